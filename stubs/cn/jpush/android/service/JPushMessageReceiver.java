package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.NotificationMessage;

/**
 * Stand-in for the push SDK's message receiver: a plain BroadcastReceiver that turns the broadcasts
 * sent by {@link #deliver} (in place of the push service) into the callbacks below.
 */
public class JPushMessageReceiver extends BroadcastReceiver {

	/** A registration id arrived; EXTRA_DATA holds the id. */
	public static final String ACTION_REGISTER = "cn.jpush.android.action.REGISTER";
	/** The user opened a notification; EXTRA_DATA holds its extras (JSON text). */
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.action.NOTIFICATION_OPENED";
	public static final String EXTRA_DATA = "cn.jpush.android.extra.DATA";

	/** Broadcasts action with data to this app's receivers, as the push service would. */
	public static void deliver(Context context, String action, String data) {
		context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()).putExtra(EXTRA_DATA, data));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String data = intent.getStringExtra(EXTRA_DATA);
		if (ACTION_REGISTER.equals(intent.getAction())) {
			onRegister(context, data);
		} else if (ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			NotificationMessage message = new NotificationMessage();
			message.notificationExtras = data;
			onNotifyMessageOpened(context, message);
		}
	}

	public void onRegister(Context context, String registrationId) {
	}

	public void onNotifyMessageOpened(Context context, NotificationMessage message) {
	}
}
