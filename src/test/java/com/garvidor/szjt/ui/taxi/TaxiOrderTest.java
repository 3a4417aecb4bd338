/*
 * Drives one taxi journey end to end through the app's own activities, with the local transit
 * server started before each test as the backend. Robolectric only records the activities and
 * services the app starts, so the test takes each recorded intent with open() or the service queue
 * and builds the component itself. It then hands a finished child's result back to its parent with
 * back(). Calls must follow the app's real order, because each open() takes the next recorded
 * start and fails on any other class. waitFor polls for the app's background work. The static
 * helpers here are shared by the other taxi tests in this package.
 */
package com.garvidor.szjt.ui.taxi;

import static com.garvidor.szjt.TestUi.text;
import static com.garvidor.szjt.TestUi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garvidor.szjt.AppTestRunner;
import com.garvidor.szjt.R;
import com.garvidor.szjt.data.TaxiServiceCenter;
import com.garvidor.szjt.ui.MainActivityGroupRe;
import com.hualong.framework.kit.PreferenceKit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.TransitServer;

/** Taxi login and ordering a taxi now: wait, confirm, track, cancel. */
@RunWith(AppTestRunner.class)
public class TaxiOrderTest {
	/**
	 * The other taxi tests use different numbers, because the server keeps verification codes,
	 * orders and the blacklist per number.
	 */
	private static final String TEL = "13912340010";

	@Before
	public void setUp() {
		// Every activity below asks this server for data, so it must be running before any of them
		// is built.
		TransitServer.start();
	}

	@Test
	public void loginThenOrderWaitConfirmTrackAndCancel() throws Exception {
		// setup() runs the group through create, start and resume, so its embedded "main" activity
		// exists and can be clicked.
		MainActivityGroupRe group = Robolectric.buildActivity(MainActivityGroupRe.class).setup().get();
		group.getLocalActivityManager().getActivity("main").findViewById(R.id.btnCallTaxi).performClick();
		ActivityController<NewTaxiMainActivity> mainCtl = open(NewTaxiMainActivity.class);
		NewTaxiMainActivity main = mainCtl.get();
		// The address line only gains its "从 " prefix once a location is resolved, and ordering
		// depends on that pickup point.
		waitFor(() -> text(main, R.id.tv_taxi_address).startsWith("从 "));

		// no stored phone, so calling a taxi leads to the login screen
		main.findViewById(R.id.btn_call_taxi).performClick();
		TaxiLoginActivity login = open(TaxiLoginActivity.class).get();
		type(login, R.id.taxi_login_et, TEL);
		type(login, R.id.taxi_name_et, "王");
		login.findViewById(R.id.registerBtn).performClick();
		// Requesting a code is asynchronous, so the test waits until the server has issued one for
		// this number and then reads it back.
		waitFor(() -> TransitServer.verificationCode(TEL) != null);
		String code = TransitServer.verificationCode(TEL);
		// TaxiRulesTest shows that login is refused with a toast until ab_ck has been clicked.
		login.findViewById(R.id.ab_ck).performClick();
		// This typed code is always wrong: the real code "0000" gets "1111", and any other code,
		// such as "4821", gets "0000".
		type(login, R.id.taxi_code_et, code.equals("0000") ? "1111" : "0000");
		login.findViewById(R.id.loginBtn).performClick();
		waitFor(() -> "验证码错误，请检查".equals(ShadowToast.getTextOfLatestToast()));
		// A failed login must not store the phone number.
		assertNull(PreferenceKit.getString(login, "PREFERENCE_USER_PHONE"));
		type(login, R.id.taxi_code_et, code);
		login.findViewById(R.id.loginBtn).performClick();
		waitFor(login::isFinishing);
		// The saved name is the typed surname with "先生" appended.
		assertEquals("王先生", PreferenceKit.getString(login, "PREFERENCE_USER_NAME"));
		back(main, login);
		// Pausing and resuming makes main run its resume work again, as returning to it on a
		// device would.
		mainCtl.pause().resume();

		// destination, precheck, blacklist check and submit lead to the wait screen
		String orderId = order(main, "火车站");
		ActivityController<NewTaxiWaitActivity> waitCtl = open(NewTaxiWaitActivity.class);
		Intent poll;
		// The home screen starts services of its own first, so the queue is drained until
		// CheckOrderService appears; if the queue runs empty first, the loop fails on a null
		// intent.
		do // skips the services the home screen started
			poll = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		while (!poll.getComponent().getClassName().equals(CheckOrderService.class.getName()));
		assertEquals(orderId, poll.getStringExtra("orderId"));
		// Robolectric does not run started services, so the captured intent is fed to a built
		// service with flags 0 and start id 1.
		Robolectric.buildIntentService(CheckOrderService.class, poll).create().startCommand(0, 1);
		waitFor(waitCtl.get()::isFinishing);
		NewTaxiSuccessActivity success = open(NewTaxiSuccessActivity.class).get();
		String card = text(success, R.id.textView_taxiCard).replace("车牌：", "");
		// The plate text is kept without its "车牌：" label so the later screens can be checked
		// against it.
		assertTrue(card.startsWith("A-T1"));
		assertTrue(text(success, R.id.textView_taxiDriver).endsWith("师傅"));
		success.findViewById(R.id.imageButton_colse).performClick();
		assertTrue(success.isFinishing());
		// After submission the server reports status 1, as in TaxiRulesTest, and after
		// confirmation status 2. A cancelled order reads -1, as at the end of this test.
		waitFor(() -> TaxiServiceCenter.getTaxiOrderStatus(orderId).getStatus() == 2);

		// the main card shows the taxi; locating it opens the map that tracks it
		mainCtl.pause().resume();
		// The taxi card only appears once main has resumed and refreshed the order state.
		waitFor(() -> main.findViewById(R.id.taxi_info_container).getVisibility() == View.VISIBLE);
		assertTrue(text(main, R.id.tv_taxi_message).contains(card));
		main.findViewById(R.id.ibtn_location).performClick();
		TaxiInfoActivity info = open(TaxiInfoActivity.class).get();
		ViewGroup map = info.findViewById(R.id.bmapView);
		// The popup view may not exist yet, so it is null-checked before its text is compared with
		// the plate.
		waitFor(() -> map.findViewById(R.id.pop_text) != null && card.equals(text(map, R.id.pop_text)));
		// a timer tick that overtakes a manual refresh gives the refresh button back
		View refresh = info.findViewById(R.id.top_refresh_ib);
		// The timer's message is queued before the click, so it is handled while the manual
		// refresh is still pending.
		info.mHandler.sendEmptyMessage(1);
		refresh.performClick();
		waitFor(refresh::isEnabled);

		// cancel while waiting ends the order
		String second = order(main, "");
		NewTaxiWaitActivity waiting = open(NewTaxiWaitActivity.class).get();
		waiting.findViewById(R.id.taxiCancelBtn).performClick();
		waitFor(waiting::isFinishing);
		// Cancelling clears the stored order id, and the server marks the order -1.
		assertNull(PreferenceKit.getString(waiting, "PREFERENCE_TAXI_ORDER"));
		assertEquals(-1, TaxiServiceCenter.getTaxiOrderStatus(second).getStatus());
	}

	/** Call taxi → destination screen → back to the main screen, which submits; returns the order id. */
	private static String order(NewTaxiMainActivity main, String destination) throws Exception {
		// main already has a phone stored at this point, so the click opens the destination screen
		// instead of login.
		main.findViewById(R.id.btn_call_taxi).performClick();
		TaxiDestinationActivity dest = open(TaxiDestinationActivity.class).get();
		type(dest, R.id.taxi_destination, destination);
		dest.findViewById(R.id.taxi_confirm_btn).performClick();
		back(main, dest);
		// Submission runs in the background after the result arrives, so the order id is stored
		// only once the server has accepted it.
		waitFor(() -> PreferenceKit.getString(main, "PREFERENCE_TAXI_ORDER") != null);
		return PreferenceKit.getString(main, "PREFERENCE_TAXI_ORDER");
	}

	/**
	 * Consumes the next recorded activity start, asserts it is cls, and builds that activity from
	 * the same intent through its full setup lifecycle.
	 */
	static <T extends Activity> ActivityController<T> open(Class<T> cls) {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup();
	}

	/**
	 * The child must already be finishing. Its intent identifies the request and is delivered,
	 * with its result code and data, to the parent's onActivityResult.
	 */
	static void back(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** Waits for the app's dialog with this title (its progress dialogs come and go meanwhile). */
	static AlertDialog dialog(String title) throws InterruptedException {
		// String.valueOf turns a null title into "null", so a dialog without a title never
		// matches. Older dialogs stay "latest" until a newer one is shown.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
