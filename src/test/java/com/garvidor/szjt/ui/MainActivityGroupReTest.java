/*
 * Drives the launcher group activity under Robolectric with the transit server running. The first
 * test reaches the home activity through the group's local activity manager under the id "main",
 * because the home views live in that embedded activity's window. It compares the taxi label with
 * the bucket computed from the same service, checks that the nearby-stop count changes with the
 * radius buttons, and checks that tapping map children opens a stop screen. The other tests check
 * the privacy dialog's two links and that destroying the group clears the home activity's static
 * instance. waitFor polls a label until its text changes.
 */
package com.garvidor.szjt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.garvidor.szjt.AppTestRunner;
import com.garvidor.szjt.R;
import com.garvidor.szjt.data.TaxiServiceCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The launcher shows the home map with what is around the device. */
@RunWith(AppTestRunner.class)
public class MainActivityGroupReTest {

	@Test
	public void homeMapShowsWhatIsAround() throws Exception {
		server.TransitServer.start();
		MainActivityGroupRe group = Robolectric.buildActivity(MainActivityGroupRe.class).setup().get();
		MainActivity main = (MainActivity) group.getLocalActivityManager().getActivity("main");
		View home = main.getWindow().getDecorView();
		TextView stops = (TextView) home.findViewById(R.id.bus_stop_number);
		TextView taxis = (TextView) home.findViewById(R.id.taxi_number);
		// Waits for the taxi label to leave its empty starting text; waitFor returns even if the
		// text never changes, and the assertion then fails.
		waitFor(taxis, "");
		// The nearby-taxi count comes from the stand-in server, as the code's own label.
		int nearby = TaxiServiceCenter.getNearbyTaxi("", com.garvidor.szjt.MyApplication.getMyLocation().longitudeE6,
				com.garvidor.szjt.MyApplication.getMyLocation().latitudeE6, "").size();
		// The bucket mirrors the label: 0 gives 无, 3 gives 稀少, 7 gives 5+, and 12 gives 10+.
		assertEquals(nearby == 0 ? "无" : nearby < 5 ? "稀少" : nearby < 10 ? "5+" : "10+", taxis.getText().toString());

		// The panel lists the stops near the device, and more of them for a larger radius.
		int at500 = count(stops);
		// The panel must name at least one stop at the starting radius.
		assertFalse(((TextView) home.findViewById(R.id.bus_station_name1)).getText().toString().isEmpty());
		((RadioButton) home.findViewById(R.id.middle)).performClick();
		// Waits until the count differs from the previous radius's count; if it stays the same,
		// the wait ends after about 5 seconds.
		waitFor(stops, stops.getText().toString());
		int at250 = count(stops);
		((RadioButton) home.findViewById(R.id.far)).performClick();
		waitFor(stops, stops.getText().toString());
		// Neighbouring radii may give equal counts, but the far radius must list strictly more
		// stops than the middle one.
		assertTrue(at250 <= at500 && at500 <= count(stops) && at250 < count(stops));

		// A stop marker on the map opens its stop screen.
		ViewGroup map = (MapView) home.findViewById(R.id.bmapsView);
		boolean opened = false;
		// getNextStartedActivity consumes the recorded intent, so each round sees only what its
		// own click started, and the loop stops at the first stop screen with a name.
		for (int i = 0; i < map.getChildCount() && !opened; i++) {
			map.getChildAt(i).performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			opened = next != null && next.getComponent().getClassName().equals(StationActivity.class.getName())
					&& next.getStringExtra("name") != null;
		}
		assertTrue(opened);
	}

	@Test
	public void privacyDialogLinksOpenTheirOwnPages() throws Exception {
		server.TransitServer.start();
		MainActivityGroupRe group = Robolectric.buildActivity(MainActivityGroupRe.class).setup().get();
		// The latest dialog is the privacy dialog shown while the group was set up.
		android.app.Dialog privacy = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		privacy.findViewById(R.id.tv_yinsi).performClick();
		// Each link starts an activity from the group with the page address in the "url" extra.
		assertEquals("http://app.example/app/privacy2.html", shadowOf((android.app.Activity) group).getNextStartedActivity().getStringExtra("url"));
		privacy.findViewById(R.id.tv_xieyi).performClick();
		assertEquals("http://app.example/app/agreement.html", shadowOf((android.app.Activity) group).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void homeMapLeftIsNotKept() {
		server.TransitServer.start();
		ActivityController<MainActivityGroupRe> group = Robolectric.buildActivity(MainActivityGroupRe.class).setup();
		assertTrue(MainActivity.getInstance() != null);
		// After a full pause, stop and destroy, the home activity's static instance must be
		// cleared.
		group.pause().stop().destroy();
		assertEquals(null, MainActivity.getInstance());
	}

	private static int count(TextView label) {
		// Labels read like "12个"; the unit is stripped before parsing, and any other text throws
		// NumberFormatException.
		return Integer.parseInt(label.getText().toString().replace("个", ""));
	}

	/** Runs background tasks and the main looper until the label's text differs from the old one. */
	static void waitFor(TextView label, String old) throws InterruptedException {
		// Polls up to 100 times, about 50 ms apart, draining the main looper each time.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (!label.getText().toString().equals(old)) return;
			Thread.sleep(50);
		}
	}
}
