/*
 * Sends the stored Huawei device token, together with the cached user phone, to the server's bind
 * endpoint. The token comes from the preference written by HuaweiPushReceiver.onToken, and the
 * request goes through ServiceManager, so it carries the headers added by ServiceInterceptor. The
 * call is asynchronous and its outcome is ignored, so it can safely be repeated.
 */
package com.garvidor.szjt.push;

import android.text.TextUtils;

import com.hualong.framework.kit.PreferenceKit;
import com.hualong.framework.log.Logger;
import com.garvidor.szjt.MyApplication;
import com.garvidor.szjt.bean.CommonResult;
import com.garvidor.szjt.cache.CacheCenter;
import com.garvidor.szjt.service.ServiceManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HuaweiPushUtils {

    private static final String TAG = JPushUtils.class.getSimpleName();

    /**
     * 绑定华为推送 device token
     */
    public static void bind() {
        // Reads the token saved by HuaweiPushReceiver.onToken; this is empty until a token has
        // arrived.
        String deviceToken = PreferenceKit.getString(MyApplication.getInstance(),
                "PUSH_DEVICE_TOKEN");
        // Without a token no request is made, so an early call does nothing and the binding waits
        // for the onToken call.
        if (TextUtils.isEmpty(deviceToken)) {
            Logger.i(TAG, "bind failure, huawei push device-token is null");
        } else {
            // With no cached phone, the request is still sent with an empty phone field rather
            // than being skipped.
            String phone = "";
            if (!TextUtils.isEmpty(CacheCenter.getUserPhone())) {
                phone = CacheCenter.getUserPhone();
            }
            // Runs asynchronously; both callbacks do nothing, so a failed bind is not retried
            // here.
            ServiceManager.getInstance().bindUserHuaweiDeviceToken(phone, deviceToken).enqueue(new Callback<CommonResult>() {
                @Override
                public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                    // do nothing
                }

                @Override
                public void onFailure(Call<CommonResult> call, Throwable throwable) {
                    // do nothing
                }
            });
        }
    }
}
