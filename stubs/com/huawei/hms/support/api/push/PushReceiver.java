package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the phone maker's push receiver: a plain BroadcastReceiver that turns the broadcasts
 * sent by {@link #deliver} (in place of the push service) into the callbacks below. The intent's
 * extras are passed on as the callbacks' Bundle.
 */
public class PushReceiver extends BroadcastReceiver {

	public enum Event {
		NOTIFICATION_OPENED
	}

	/** EXTRA_DATA holds the token. */
	public static final String ACTION_TOKEN = "com.huawei.hms.action.TOKEN";
	/** EXTRA_DATA holds the message text (sent on as UTF-8 bytes). */
	public static final String ACTION_PUSH_MSG = "com.huawei.hms.action.PUSH_MSG";
	/** EXTRA_DATA holds an {@link Event} name. */
	public static final String ACTION_EVENT = "com.huawei.hms.action.EVENT";
	/** EXTRA_DATA holds "true" or "false". */
	public static final String ACTION_PUSH_STATE = "com.huawei.hms.action.PUSH_STATE";
	public static final String EXTRA_DATA = "com.huawei.hms.extra.DATA";

	/** Broadcasts action with data to this app's receivers, as the push service would. */
	public static void deliver(Context context, String action, String data) {
		context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()).putExtra(EXTRA_DATA, data));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String data = intent.getStringExtra(EXTRA_DATA);
		Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
		if (ACTION_TOKEN.equals(action)) {
			onToken(context, data, extras);
		} else if (ACTION_PUSH_MSG.equals(action)) {
			onPushMsg(context, data == null ? new byte[0] : data.getBytes(StandardCharsets.UTF_8), extras);
		} else if (ACTION_EVENT.equals(action)) {
			onEvent(context, Event.valueOf(data), extras);
		} else if (ACTION_PUSH_STATE.equals(action)) {
			onPushState(context, Boolean.parseBoolean(data));
		}
	}

	public void onToken(Context context, String token, Bundle extras) {
	}

	/** Returns whether the message was handled; the base class handles none. */
	public boolean onPushMsg(Context context, byte[] msg, Bundle extras) {
		return false;
	}

	public void onEvent(Context context, Event event, Bundle extras) {
	}

	public void onPushState(Context context, boolean pushState) {
	}
}
