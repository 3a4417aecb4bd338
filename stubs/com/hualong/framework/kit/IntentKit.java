package com.hualong.framework.kit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the framework's IntentKit: opens the dialer with a number filled in.
 */
public class IntentKit {

	public static void call(Context context, String tel) {
		context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
	}
}
