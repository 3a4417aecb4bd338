package com.garvidor.szjt.ui.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.garvidor.szjt.AppTestRunner;
import com.garvidor.szjt.R;
import com.garvidor.szjt.ui.ntaxi.NTaxiMainActivity;
import com.garvidor.szjt.ui.ntaxi.NTaxiWaitActivity;
import com.hualong.framework.kit.PreferenceKit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** The older taxi screens: map (TaxiMainActivity) and list (NTaxiMainActivity) ordering, and their wait screen. */
@RunWith(AppTestRunner.class)
public class OldTaxiFlowTest {
	@Before
	public void setUp() {
		server.TransitServer.start();
	}

	@Test
	public void orderFromTheListScreenWaitsAndIsTaken() throws Exception {
		PreferenceKit.putString(RuntimeEnvironment.getApplication(), "PREFERENCE_USER_PHONE", "13900000020");
		PreferenceKit.putString(RuntimeEnvironment.getApplication(), "PREFERENCE_USER_NAME", "王");
		TaxiMainActivity map = Robolectric.buildActivity(TaxiMainActivity.class).setup().get();
		TextView address = map.findViewById(R.id.taxiAddress);
		waitFor(() -> address.getText().length() > 0);
		map.findViewById(R.id.baseFrameRight).performClick();
		Activity list = Robolectric.buildActivity(NTaxiMainActivity.class, shadowOf(map).getNextStartedActivity()).setup().get();
		ListView taxis = list.findViewById(R.id.listView);
		waitFor(() -> taxis.getCount() > 0 && ((TextView) list.findViewById(R.id.taxiAddress)).getText().length() > 0);
		String from = ((TextView) list.findViewById(R.id.taxiAddress)).getText().toString();

		list.findViewById(R.id.callnormaltaxi).performClick();
		Intent confirm = shadowOf(list).getNextStartedActivity();
		assertEquals(TaxiConfirmPoiActivity.class.getName(), confirm.getComponent().getClassName());
		shadowOf(list).receiveResult(confirm, Activity.RESULT_OK, new Intent().putExtra("addressSlt", from).putExtra("type", 0));
		waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
		Intent wait = shadowOf(list).getNextStartedActivity();
		assertEquals(NTaxiWaitActivity.class.getName(), wait.getComponent().getClassName());

		NTaxiWaitActivity waiting = Robolectric.buildActivity(NTaxiWaitActivity.class, wait).setup().get();
		assertTrue(((TextView) waiting.findViewById(R.id.box_address)).getText().toString().contains(from));
		Intent poll = shadowOf(waiting).getNextStartedService();
		Robolectric.buildIntentService(CheckOrderService.class, poll).create().handleIntent();
		waitFor(() -> shadowOf(waiting).peekNextStartedActivity() != null);
		assertEquals(NewTaxiSuccessActivity.class.getName(), shadowOf(waiting).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void callingWithoutLoginOpensTheLogin() throws Exception {
		Activity list = Robolectric.buildActivity(NTaxiMainActivity.class).setup().get();
		list.findViewById(R.id.callnormaltaxi).performClick();
		assertEquals(TaxiLoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}
}
