/*
 * Shows the url extra in a WebView that fills the content area below the BackActivity bar. Each
 * finished page puts its title in the bar. Unless the mode extra is MODE_NO_OPTIONS, the refresh
 * button is shown and reloads the current page.
 */
package com.garvidor.szjt.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The in-app browser: shows the page of the "url" extra below the title bar. The refresh button
 * reloads it, except in MODE_NO_OPTIONS.
 */
public class WebBrowserActivity extends BackActivity {

	public enum Mode {
		MODE_DEFAULT, MODE_NO_OPTIONS
	}

	public static void show(Context context, String url) {
		Intent intent = new Intent(context, WebBrowserActivity.class);
		intent.putExtra("url", url);
		// Starting an activity from a non-Activity context, such as a service or the application,
		// needs FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWebView = new WebView(this);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				setTitle(view.getTitle());
			}
		});
		setContentView(mWebView);
		// A missing mode extra reads as null, which also shows the refresh button.
		if (getIntent().getSerializableExtra("mode") != Mode.MODE_NO_OPTIONS) {
			getRefreshButton().setVisibility(View.VISIBLE);
			getRefreshButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mWebView.reload();
				}
			});
		}
		mWebView.loadUrl(getIntent().getStringExtra("url"));
	}
}
