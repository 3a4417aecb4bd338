/*
 * Rechecks the saved phone number in the background. Each handled intent reads the stored phone
 * preference, asks the taxi service to check it, and clears the preference when the check fails.
 */
package com.garvidor.szjt.ui.taxi;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.hualong.framework.kit.PreferenceKit;
import com.hualong.framework.log.Logger;
import com.garvidor.szjt.MyApplication;
import com.garvidor.szjt.data.TaxiServiceCenter;

/**
 * 用户登陆验证服务
 * 
 */
public class UserAuthService extends IntentService {
	public UserAuthService() {
		super(UserAuthService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			String tel = PreferenceKit.getString(this, "PREFERENCE_USER_PHONE");
			// The check is skipped when no number is saved or the network is down, so being
			// offline never clears the stored number.
			if (!TextUtils.isEmpty(tel) && MyApplication.getInstance().isNetworkAvailable()) {
				boolean result = TaxiServiceCenter.checkUser(tel);
				if (!result)
					PreferenceKit.putString(this, "PREFERENCE_USER_PHONE", null);
			}
		} catch (Exception e) {
			// On any exception the error is only logged and the preference is left as it was.
			Logger.e("", "", e);
		}
	}
}
