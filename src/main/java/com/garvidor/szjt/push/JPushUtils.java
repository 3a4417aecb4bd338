/*
 * Sends the stored JPush registration ID, together with the cached user phone, to the server's
 * bind endpoint. The ID comes from the preference written by MyJPushMessageReceiver.onRegister,
 * and the request goes through ServiceManager and its interceptor. The call is asynchronous and
 * its outcome is ignored, so it can safely be repeated.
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

public class JPushUtils {

    private static final String TAG = JPushUtils.class.getSimpleName();

    /**
     * 绑定JPush Registration ID
     */
    public static void bind() {
        // Reads the ID saved by MyJPushMessageReceiver.onRegister; it stays empty until
        // registration has happened.
        String registrationID = PreferenceKit.getString(MyApplication.getInstance(),
                "JPUSH_REGISTER_ID");
        // Without an ID no request is made, so a call before registration does nothing.
        if (TextUtils.isEmpty(registrationID)) {
            Logger.i(TAG, "bind failure, jpush registerId is null");
        } else {
            // With no cached phone, the request is still sent with an empty phone field.
            String phone = "";
            if (!TextUtils.isEmpty(CacheCenter.getUserPhone())) {
                phone = CacheCenter.getUserPhone();
            }
            // Runs asynchronously; both callbacks ignore the result, so failures are not retried
            // here.
            ServiceManager.getInstance().bindJPush(phone, registrationID).enqueue(new Callback<CommonResult>() {
                @Override
                public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                    // do nothing
                }

                @Override
                public void onFailure(Call<CommonResult> call, Throwable t) {
                    // do nothing
                }
            });
        }
    }
}
