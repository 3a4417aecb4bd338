/*
 * Holds the ad cache folder, under the framework cache root, where per-slot XML is stored.
 */
package com.garvidor.szjt.ad;

import com.hualong.framework.Config;

/**
 * 广告相关常量
 *
 */

public class AdConstant {

    public static final String AD_PATH = Config.getCacheRootFolder() + "/ad/";

}
