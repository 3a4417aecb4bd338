/*
 * Switches the settings screen to Wi-Fi only and calls DownloadService.start after each network
 * change. On mobile the service starts before the switch but not after it, on Wi-Fi it starts, and
 * with no network it does not.
 */
package com.garvidor.szjt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListView;

import com.garvidor.szjt.AppTestRunner;
import com.garvidor.szjt.data.DownloadService;
import com.garvidor.szjt.util.PreferenceSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

/** The settings screen's Wi-Fi-only choice decides whether the launch starts the data download. */
@RunWith(AppTestRunner.class)
public class SettingsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void wifiOnlySettingHoldsDownloadsBackOffWifi() {
		SettingPreference settings = Robolectric.buildActivity(SettingPreference.class,
				new Intent(app, SettingPreference.class)).setup().get();
		ListView list = settings.getListView();
		// Three rows are expected, and the first one opens the choice dialog used below.
		assertEquals(3, list.getCount());
		network(ConnectivityManager.TYPE_MOBILE);
		// With the stored default, mobile still gets the download, so the default is not Wi-Fi
		// only.
		assertTrue(startsDownload());

		// Choose "仅Wi-Fi" in the first setting's dialog.
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Runs the main looper's queued work so the dialog is showing before it is fetched; the
		// idle after the choice lets it close.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("仅Wi-Fi", dialog.getListView().getItemAtPosition(1).toString());
		// A null view at position 1 picks the second entry, the one checked just above.
		dialog.getListView().performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(!dialog.isShowing() && PreferenceSetting.isWifiOnly());
		assertFalse(startsDownload());
		network(ConnectivityManager.TYPE_WIFI);
		assertTrue(startsDownload());

		// Without a network nothing starts, whatever the setting.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertFalse(startsDownload());
	}

	/**
	 * Makes the active network a connected, available NetworkInfo of the given type with subtype
	 * 0.
	 */
	private void network(int type) {
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Calls the launch's DownloadService.start and tells whether it started the service. */
	private boolean startsDownload() {
		DownloadService.start(app);
		Intent started = shadowOf(app).getNextStartedService();
		// Taking the next intent also empties the queue, and the null check proves each call
		// queued at most one service, so every call sees only its own start.
		assertNull(shadowOf(app).getNextStartedService());
		return started != null && started.getComponent().getClassName().equals(DownloadService.class.getName());
	}
}
