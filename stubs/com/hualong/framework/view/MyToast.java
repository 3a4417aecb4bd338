package com.hualong.framework.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.hualong.framework.Config;

/**
 * Stand-in for the framework's MyToast: short Toasts. The forms without a Context use the one
 * given to Config.init. Calls from a background thread are passed to the main thread.
 */
public class MyToast {

	public static void show(String text) {
		show(Config.getContext(), text);
	}

	public static void show(int resId) {
		show(Config.getContext(), resId);
	}

	public static void show(Context context, int resId) {
		if (context != null) {
			show(context, context.getString(resId));
		}
	}

	public static void show(final Context context, final String text) {
		if (context == null) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
