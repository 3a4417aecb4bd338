package com.hualong.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Stand-in for the framework's Config: holds the application Context (set once by
 * MyApplication.onCreate through init), the debug flag and the cache root folder.
 */
public class Config {
	private static Context context;

	public static void init(Context ctx) {
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
	}

	/** The Context given to init, or null before it; used by MyToast's context-free calls. */
	public static Context getContext() {
		return context;
	}

	/** True when the app is built debuggable. */
	public static boolean getDebug() {
		return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/** The app's cache folder; before init the JVM temp folder, so a static initializer never fails. */
	public static String getCacheRootFolder() {
		return context != null ? context.getCacheDir().getAbsolutePath() : System.getProperty("java.io.tmpdir");
	}
}
