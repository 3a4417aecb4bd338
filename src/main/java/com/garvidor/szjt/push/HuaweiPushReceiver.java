/*
 * Receives Huawei push callbacks, logging notification clicks and incoming messages and passing
 * each to the base receiver unchanged. When a non-empty device token arrives, it saves the token
 * to preferences and then calls HuaweiPushUtils.bind, which reads that same preference and sends
 * it to the server. The save must happen before the bind call, or bind finds no token and sends
 * nothing.
 */
package com.garvidor.szjt.push;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.hualong.framework.kit.PreferenceKit;
import com.hualong.framework.log.Logger;
import com.huawei.hms.support.api.push.PushReceiver;

public class HuaweiPushReceiver extends PushReceiver {

    private static final String TAG = HuaweiPushReceiver.class.getSimpleName();

    @Override
    public void onEvent(Context context, Event event, Bundle bundle) {
        Logger.w(TAG, "收到通知栏消息点击事件, onEvent");
        super.onEvent(context, event, bundle);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] bytes, Bundle bundle) {
        Logger.w(TAG, "onPushMsg, Bundle");
        return super.onPushMsg(context, bytes, bundle);
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        super.onPushState(context, pushState);
    }

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        super.onToken(context, token, extras);
        Logger.w(TAG, "收到onToken: " + token);
        // An empty or null token is only logged, so the stored token and the server binding are
        // left as they were.
        if (!TextUtils.isEmpty(token)) {
            Logger.w(TAG, "收到onToken: " + token);
            // The key must match the one HuaweiPushUtils.bind reads.
            PreferenceKit.putString(context, "PUSH_DEVICE_TOKEN", token);
            HuaweiPushUtils.bind();
        }
    }
}
