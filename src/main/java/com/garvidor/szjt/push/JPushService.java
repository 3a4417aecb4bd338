/*
 * Subclass of JPush's JCommonService that adds no behaviour of its own.
 */
package com.garvidor.szjt.push;

import cn.jpush.android.service.JCommonService;

public class JPushService extends JCommonService {
}
