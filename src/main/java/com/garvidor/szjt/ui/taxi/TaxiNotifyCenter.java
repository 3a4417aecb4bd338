/*
 * Posts status-bar notifications from the application context. Every notification uses id 0, so a
 * new one replaces the one shown, and removeAlarm clears whichever it is. showWaitAlarm opens
 * NewTaxiWaitActivity, and showSuccessAlarm opens NewTaxiSuccessActivity with the order as an
 * extra, both through showAlarm.
 */
package com.garvidor.szjt.ui.taxi;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.garvidor.szjt.MyApplication;
import com.garvidor.szjt.R;
import com.garvidor.szjt.bean.TaxiOrder;

public class TaxiNotifyCenter {

	public static void showWaitAlarm(String title, String content){
		Context mContext = MyApplication.getInstance();
		Intent intent = new Intent();
		intent.setClass(mContext, NewTaxiWaitActivity.class);
		// Flags 0 reuse any matching PendingIntent; this intent carries no extras, so reuse
		// changes nothing.
		PendingIntent pi = PendingIntent.getActivity(mContext, 0, intent, 0);
		showAlarm(title, content, pi);
	}
	
	public static void showSuccessAlarm(String title, String content, TaxiOrder order){
		Context mContext = MyApplication.getInstance();
		Intent intent = new Intent();
		intent.setClass(mContext, NewTaxiSuccessActivity.class);
		intent.putExtra("com.mirito.taxi.order", order);
		// 更新已有 PendingIntent 的 extras，避免携带旧订单
		PendingIntent pi = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		showAlarm(title, content, pi);
	}
	
	/**
	 * Sound is the only default; tapping opens pi and removes the notification, and a null pi
	 * leaves it with no tap action.
	 */
	public static void showAlarm(String title, String message, PendingIntent pi){
		Context mContext = MyApplication.getInstance();
		// 点击通知后，通知消失
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
			.setSmallIcon(R.drawable.ic_launcher)
			.setTicker(message)
			.setContentTitle(title)
			.setContentText(message)
			.setDefaults(Notification.DEFAULT_SOUND)
			.setAutoCancel(true);
		if (pi != null) {
			builder.setContentIntent(pi);
		}
		NotificationManager manager =
				(NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// 发送通知到状态栏
		manager.notify(0, builder.build());
	}
	public static void removeAlarm(){
		Context mContext = MyApplication.getInstance();
		NotificationManager manager =
				(NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels id 0, the only id showAlarm uses.
		manager.cancel(0);
	}
}
