package com.garvidor.szjt.ui.taxi;

import static com.garvidor.szjt.TestUi.next;
import static com.garvidor.szjt.TestUi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
		Activity list = next(map, NTaxiMainActivity.class);
		ListView taxis = list.findViewById(R.id.listView);
		waitFor(() -> taxis.getCount() > 0 && ((TextView) list.findViewById(R.id.taxiAddress)).getText().length() > 0);
		String from = ((TextView) list.findViewById(R.id.taxiAddress)).getText().toString();

		list.findViewById(R.id.callnormaltaxi).performClick();
		Intent confirm = shadowOf(list).getNextStartedActivity();
		assertEquals(TaxiConfirmPoiActivity.class.getName(), confirm.getComponent().getClassName());
		shadowOf(list).receiveResult(confirm, Activity.RESULT_OK, new Intent().putExtra("addressSlt", from).putExtra("type", 0));
		waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
		NTaxiWaitActivity waiting = next(list, NTaxiWaitActivity.class);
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
}
