/*
 * Exercises the older taxi screens against the local transit server. The flows covered are
 * ordering from the map screen through the list screen, the confirm screen, the wait screen and
 * the order-check service, ordering at a map point picked before any device fix, a
 * timer-versus-manual refresh on the taxi info screen, and the login gate. Robolectric only
 * records started activities and services, so each one is built from its recorded intent. Confirm
 * results are handed back with receiveResult against the same request intent.
 */
package com.garvidor.szjt.ui.taxi;

import static com.garvidor.szjt.TestUi.next;
import static com.garvidor.szjt.TestUi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garvidor.szjt.AppTestRunner;
import com.garvidor.szjt.R;
import com.garvidor.szjt.bean.TaxiOrder;
import com.garvidor.szjt.ui.ntaxi.NTaxiMainActivity;
import com.garvidor.szjt.ui.ntaxi.NTaxiWaitActivity;
import com.hualong.framework.kit.PreferenceKit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The older taxi screens: map (TaxiMainActivity) and list (NTaxiMainActivity) ordering, and their wait screen. */
@RunWith(AppTestRunner.class)
public class OldTaxiFlowTest {
	@Before
	public void setUp() {
		server.TransitServer.start();
	}

	@Test
	public void orderFromTheListScreenWaitsAndIsTaken() throws Exception {
		// A stored phone counts as logged in. The last test stores none and gets the login screen.
		PreferenceKit.putString(RuntimeEnvironment.getApplication(), "PREFERENCE_USER_PHONE", "13900000020");
		PreferenceKit.putString(RuntimeEnvironment.getApplication(), "PREFERENCE_USER_NAME", "王");
		TaxiMainActivity map = Robolectric.buildActivity(TaxiMainActivity.class).setup().get();
		TextView address = map.findViewById(R.id.taxiAddress);
		// The pickup address is resolved asynchronously before the list screen can be opened.
		waitFor(() -> address.getText().length() > 0);
		// The right title button switches from the map screen to the list screen.
		map.findViewById(R.id.baseFrameRight).performClick();
		Activity list = next(map, NTaxiMainActivity.class);
		ListView taxis = list.findViewById(R.id.listView);
		// Both the nearby taxis and the address must have loaded before ordering.
		waitFor(() -> taxis.getCount() > 0 && ((TextView) list.findViewById(R.id.taxiAddress)).getText().length() > 0);
		String from = ((TextView) list.findViewById(R.id.taxiAddress)).getText().toString();

		// A phone-call order: the confirm screen hands its type back, so a comfort taxi comes.
		list.findViewById(R.id.callcallingtaxi).performClick();
		// The confirm intent is kept so the result can be delivered against the same request.
		Intent confirm = shadowOf(list).getNextStartedActivity();
		TaxiConfirmPoiActivity poi = Robolectric.buildActivity(TaxiConfirmPoiActivity.class, confirm).setup().get();
		poi.findViewById(R.id.taxiConfirmBtn).performClick();
		// Delivering the confirm screen's result makes the list screen submit the order and start
		// the wait screen.
		shadowOf(list).receiveResult(confirm, Activity.RESULT_OK, shadowOf(poi).getResultIntent());
		waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
		NTaxiWaitActivity waiting = next(list, NTaxiWaitActivity.class);
		assertTrue(((TextView) waiting.findViewById(R.id.box_address)).getText().toString().contains(from));
		// The wait screen only records its polling service. The test creates that service and runs
		// one check itself.
		Intent poll = shadowOf(waiting).getNextStartedService();
		Robolectric.buildIntentService(CheckOrderService.class, poll).create().handleIntent();
		// One poll that finds the order taken is enough to start the success screen.
		waitFor(() -> shadowOf(waiting).peekNextStartedActivity() != null);
		Intent success = shadowOf(waiting).getNextStartedActivity();
		assertEquals(NewTaxiSuccessActivity.class.getName(), success.getComponent().getClassName());
		// Cards A-T2xxx are the stand-in city's phone-call taxis.
		assertTrue(((TaxiOrder) success.getSerializableExtra("com.mirito.taxi.order")).getTaxiInfo().getTaxiCard().startsWith("A-T2"));
	}

	@Test
	public void aTimerRefreshOvertakingAManualOneOnTheOldTaxiMapGivesTheButtonBack() throws Exception {
		PreferenceKit.putString(RuntimeEnvironment.getApplication(), "PREFERENCE_USER_PHONE", "13900000021");
		Activity info = Robolectric.buildActivity(com.garvidor.szjt.ui.TaxiInfoActivity.class).setup().get();
		View refresh = info.findViewById(R.id.baseFrameRight);
		ReflectionHelpers.<Handler>getField(info, "mHandler").sendEmptyMessage(1); // the tick comes before the answer
		refresh.performClick();
		// The button is disabled during a manual refresh and must come back enabled even when the
		// timer's refresh ran first.
		waitFor(refresh::isEnabled);
	}

	@Test
	public void orderAtAPointPickedBeforeAnyFix() throws Exception {
		PreferenceKit.putString(RuntimeEnvironment.getApplication(), "PREFERENCE_USER_PHONE", "13900000021");
		TaxiMainActivity map = Robolectric.buildActivity(TaxiMainActivity.class).setup().get();
		TextView address = map.findViewById(R.id.taxiAddress);
		waitFor(() -> address.getText().length() > 0);
		// Clearing the app's location means the order can only take its position from the picked
		// map point.
		com.garvidor.szjt.MyApplication.setMyLocation(null); // no device fix yet
		map.findViewById(R.id.other_taxi_location).performClick();
		long t = android.os.SystemClock.uptimeMillis();
		// A single ACTION_UP at (10, 10) on the map picks that point in the other-location mode
		// entered just before.
		map.findViewById(R.id.bmapsView).dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
		waitFor(() -> address.getText().length() > 0);
		map.findViewById(R.id.normalTaxiBtn).performClick();
		Intent confirm = shadowOf(map).getNextStartedActivity();
		TaxiConfirmPoiActivity poi = Robolectric.buildActivity(TaxiConfirmPoiActivity.class, confirm).setup().get();
		poi.findViewById(R.id.taxiConfirmBtn).performClick();
		shadowOf(map).receiveResult(confirm, Activity.RESULT_OK, shadowOf(poi).getResultIntent());
		// The order id appears in preferences once the submission has succeeded.
		waitFor(() -> PreferenceKit.getString(map, "PREFERENCE_TAXI_ORDER") != null);
		// The saved latitude must equal the lat1E6 handed to the confirm screen, which is the
		// picked point.
		assertEquals(confirm.getIntExtra("lat1E6", 0), PreferenceKit.getInt(map, "PREFERENCE_TAXI_ORDER_LAT"));
		// Cancels the submitted order on the server once the check is done.
		com.garvidor.szjt.data.TaxiServiceCenter.cancelTaxiOrder(PreferenceKit.getString(map, "PREFERENCE_TAXI_ORDER"));
	}

	@Test
	public void callingWithoutLoginOpensTheLogin() throws Exception {
		Activity list = Robolectric.buildActivity(NTaxiMainActivity.class).setup().get();
		// With no stored phone, calling a taxi leads to the login screen.
		list.findViewById(R.id.callnormaltaxi).performClick();
		assertEquals(TaxiLoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}
}
