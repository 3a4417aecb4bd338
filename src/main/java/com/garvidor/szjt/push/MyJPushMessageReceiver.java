/*
 * Handles JPush callbacks. On registration it stores the registration ID and then binds it to the
 * server through JPushUtils. When a notification is opened, it starts MainActivityGroupRe and
 * passes along the notification's extras string.
 */
package com.garvidor.szjt.push;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.hualong.framework.kit.PreferenceKit;
import com.hualong.framework.log.Logger;
import com.garvidor.szjt.ui.MainActivityGroupRe;

public class MyJPushMessageReceiver extends JPushMessageReceiver {

    /**
     * TAG：当前类的日志标记
     */
    private final String TAG = getClass().getSimpleName();

    @Override
    public void onRegister(Context context, String registrationId) {
        super.onRegister(context, registrationId);
        Logger.d(TAG, "[MyReceiver] 接收到推送下来的注册码：" + registrationId);
        // Stored before JPushUtils.bind is called, because bind reads the ID from this preference;
        // unlike the Huawei receiver, there is no empty-value check here.
        PreferenceKit.putString(context, "JPUSH_REGISTER_ID", registrationId);
        JPushUtils.bind();
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
        super.onNotifyMessageOpened(context, notificationMessage);
        Logger.d(TAG, "[MyReceiver] 用户点击打开了通知");
        try {
            String extra = notificationMessage.notificationExtras;
            // The extras are passed as a raw string under "JPUSH_EXTRA" for the activity to read.
            Intent artIntent = new Intent(context, MainActivityGroupRe.class);
            artIntent.putExtra("JPUSH_EXTRA", extra);
            // NEW_TASK is needed because a receiver context is not an activity; CLEAR_TOP removes
            // activities above an existing MainActivityGroupRe instead of stacking a new copy on
            // top of them.
            artIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(artIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
