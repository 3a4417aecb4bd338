package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the push SDK's host service: the app declares a subclass of it; it offers no binding.
 */
public class JCommonService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
