/*
 * Opens a fixed web page in WebBrowserActivity via the "url" extra; a null context does nothing.
 */
package com.garvidor.szjt.ui.taxi;

import android.content.Context;
import android.content.Intent;

import com.garvidor.szjt.ui.WebBrowserActivity;

public class TaxiIntentKit {
	
	public static void showBlackHtml(Context context){
		if (context == null) return;
		Intent intent = new Intent(context, WebBrowserActivity.class);
		intent.putExtra("url", "http://taxi.example/app/hmd.html");
		context.startActivity(intent);
	}
}
