/*
 * Checks the rules behind taxi login and ordering, each against the local server started before
 * every test. The login screen's local checks and the server's result codes are tested together,
 * partly through the UI and partly by calling TaxiServiceCenter directly. The repeat-order
 * precheck and the blacklist are set up with direct server calls and then met through main's
 * dialogs. One test swaps in a Robolectric shadow for HttpKit so it can read the nearby-taxi
 * lookup URL. The remaining tests cover a recycled list row and which point, device or dragged, a
 * pickup uses.
 */
package com.garvidor.szjt.ui.taxi;

import static com.garvidor.szjt.TestUi.text;
import static com.garvidor.szjt.TestUi.waitFor;
import static com.garvidor.szjt.ui.taxi.TaxiOrderTest.back;
import static com.garvidor.szjt.ui.taxi.TaxiOrderTest.dialog;
import static com.garvidor.szjt.ui.taxi.TaxiOrderTest.open;
import static com.garvidor.szjt.ui.taxi.TaxiOrderTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.garvidor.szjt.AppTestRunner;
import com.garvidor.szjt.MyApplication;
import com.garvidor.szjt.R;
import com.garvidor.szjt.bean.TaxiInfo;
import com.garvidor.szjt.data.TaxiServiceCenter;
import com.garvidor.szjt.ui.WebBrowserActivity;
import com.garvidor.szjt.ui.ntaxi.NTaxiNearbyAdapter;
import com.hualong.framework.kit.PreferenceKit;
import com.hualong.framework.net.HttpKit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import server.TransitServer;

/** The rules taxi login and ordering rest on: login checks, the server's result codes, the repeat-order precheck, the blacklist. */
@RunWith(AppTestRunner.class)
public class TaxiRulesTest {
	@Before
	public void setUp() {
		TransitServer.start();
	}

	@Test
	public void loginChecksAndResultCodes() throws Exception {
		TaxiLoginActivity login = Robolectric.buildActivity(TaxiLoginActivity.class).setup().get();
		// Ten digits fail the local phone check before any request is sent.
		type(login, R.id.taxi_login_et, "1391234001");
		type(login, R.id.taxi_name_et, "欧阳小明");
		login.findViewById(R.id.registerBtn).performClick();
		assertEquals("请正确输入手机号", ((EditText) login.findViewById(R.id.taxi_login_et)).getError().toString());
		// Eleven digits starting with 2 pass the local check, since the error moves to the name
		// field, but the server refuses them later.
		type(login, R.id.taxi_login_et, "23912340011");
		// A five-character name is refused, while the four-character one typed later passes.
		type(login, R.id.taxi_name_et, "欧阳小明明");
		login.findViewById(R.id.registerBtn).performClick();
		assertEquals("请正确输入姓名", ((EditText) login.findViewById(R.id.taxi_name_et)).getError().toString());
		type(login, R.id.taxi_name_et, "欧阳小明");
		// A code is typed, so only the agreement step is still missing and the toast must be about
		// that.
		type(login, R.id.taxi_code_et, "1234");
		login.findViewById(R.id.loginBtn).performClick();
		assertEquals("请先同意《用户协议》和《隐私政策》", ShadowToast.getTextOfLatestToast());
		// the server refuses a number that is not a mobile one: code 99, not 0
		login.findViewById(R.id.registerBtn).performClick();
		waitFor(() -> "获取失败,请重新获取!".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(TransitServer.verificationCode("23912340011"));
		// The same refusal appears as a direct call: the server returns code 99 with its message.
		TaxiServiceCenter.Result r = TaxiServiceCenter.getVerificationCode("23912340011", 0, "王");
		assertEquals("99", r.getCode());
		assertEquals("其他错误", r.getMessage());
		// A code that was never issued for this number gets result code 3.
		r = TaxiServiceCenter.login("13912340011", "1234");
		assertEquals("3", r.getCode());
		assertEquals("验证码错误，请检查", r.getMessage());
	}

	@Test
	public void repeatOrderPrecheckAndBlacklist() throws Exception {
		String tel = "13912340012";
		String id = null;
		// Four orders are submitted and each reaches status 1. The first three are cancelled, and
		// the fourth stays open for the repeat-order prompt below.
		for (int i = 0; i < 4; i++) {
			id = TaxiServiceCenter.submitTaxiOrder(tel, 31303600, 120588000, 0, "中心公园", "", -1);
			TaxiServiceCenter.getTaxiOrderStatus(id);
			assertEquals(1, TaxiServiceCenter.getTaxiOrderStatus(id).getStatus());
			if (i < 3) // three taxis sent and then cancelled today put the number on the blacklist
				assertTrue(TaxiServiceCenter.cancelTaxiOrder(id));
		}
		PreferenceKit.putString(RuntimeEnvironment.getApplication(), "PREFERENCE_USER_PHONE", tel);
		NewTaxiMainActivity main = Robolectric.buildActivity(NewTaxiMainActivity.class).setup().get();
		waitFor(() -> text(main, R.id.tv_taxi_address).startsWith("从 "));
		main.findViewById(R.id.btn_call_taxi).performClick();
		TaxiDestinationActivity dest = open(TaxiDestinationActivity.class).get();
		// Confirming an empty destination is enough to trigger submission on return to main.
		dest.findViewById(R.id.taxi_confirm_btn).performClick();
		back(main, dest);
		// Main first warns about the still-open order; accepting the warning leads to the server's
		// refusal for the blacklisted number.
		dialog("重复召车提醒").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AlertDialog refused = dialog("召车失败");
		// The refusal shows the phone number in groups of 3, 4 and 4 digits.
		assertTrue(shadowOf(refused).getMessage().toString().contains("139 1234 0012"));
		assertNull(PreferenceKit.getString(main, "PREFERENCE_TAXI_ORDER"));
		// The refusal dialog's positive button opens the in-app browser on the blacklist help
		// page, delivered as the "url" extra.
		refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent help = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WebBrowserActivity.class.getName(), help.getComponent().getClassName());
		assertEquals("http://taxi.example/app/hmd.html", help.getStringExtra("url"));
		TaxiServiceCenter.cancelTaxiOrder(id); // frees its taxi for the other tests
	}

	/** The lookup's URL is kept instead of asked. */
	@Implements(HttpKit.class)
	public static class AskedUrl {
		/**
		 * Only the latest call's URL is kept, so the test reads it right after its single lookup.
		 */
		static String url;

		@Implementation
		protected static String getStringResponse(String u) {
			url = u;
			return "<Taxis/>";
		}
	}

	@Test
	@Config(shadows = AskedUrl.class)
	public void nearbyTaxiLookupSendsTheAddressEncodedOnce() throws Exception {
		TaxiServiceCenter.getNearbyTaxi("13912340013", 114057900, 22543100, "中心公园");
		// getQueryParameter undoes the URL encoding. A single Base64 decode must then give the
		// original text, which proves the address was encoded only once.
		String address = Uri.parse(AskedUrl.url).getQueryParameter("address");
		assertEquals("中心公园", new String(Base64.decode(address, Base64.DEFAULT), "UTF-8"));
	}

	@Test
	public void recycledNearbyRowKeepsItsOwnTaxisAddress() throws Exception {
		// looked has coordinates but no address, so the adapter must look one up. known already
		// has one.
		TaxiInfo looked = new TaxiInfo(), known = new TaxiInfo();
		looked.setTaxiCard("A-T1001");
		looked.setLatitudeE6(22543100);
		looked.setLongitudeE6(114057900);
		known.setTaxiCard("A-T1002");
		known.setAddress("火车站");
		NTaxiNearbyAdapter adapter = new NTaxiNearbyAdapter(RuntimeEnvironment.getApplication());
		adapter.setTaxiList(Arrays.asList(looked, known));
		View row = adapter.getView(0, null, null); // starts the first taxi's address lookup
		adapter.getView(1, row, null); // the row is reused for the second taxi meanwhile
		// Once the lookup has filled in the first taxi's address, the reused row must still show
		// the second taxi's.
		waitFor(() -> looked.getAddress() != null);
		assertEquals("火车站", text(row, R.id.nearby_item_address));
	}

	@Test
	public void pickupPointIsTheDraggedOneUntilRefreshed() throws Exception {
		PreferenceKit.putString(RuntimeEnvironment.getApplication(), "PREFERENCE_USER_PHONE", "13912340014");
		NewTaxiMainActivity main = Robolectric.buildActivity(NewTaxiMainActivity.class).setup().get();
		waitFor(() -> text(main, R.id.tv_taxi_address).startsWith("从 "));
		// The device's own fix, taken before any drag.
		int device = MyApplication.getMyLocation().getLatitudeE6();
		drag(main);
		// Refreshing drops the dragged point, so the address confirmation started next gets the
		// device latitude.
		main.findViewById(R.id.btn_taxi_refresh).performClick();
		main.findViewById(R.id.tv_taxi_address).performClick();
		assertEquals(device, startedLat1E6());

		// no device fix: the dragged point serves the address confirmation, the reservation and the order
		drag(main);
		MyApplication.setMyLocation(null);
		// With the device fix gone, the test waits for the address line to show again from the
		// dragged point before clicking it.
		waitFor(() -> main.findViewById(R.id.tv_taxi_address).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.tv_taxi_address).performClick();
		int dragged = startedLat1E6();
		assertNotEquals(device, dragged);
		// The switcher enables the reservation button, whose started screen must also carry the
		// dragged latitude.
		main.findViewById(R.id.taxi_switcher).performClick();
		main.findViewById(R.id.btn_taxi_yuyue).performClick();
		assertEquals(dragged, startedLat1E6());
		main.findViewById(R.id.btn_call_taxi).performClick();
		TaxiDestinationActivity dest = open(TaxiDestinationActivity.class).get();
		dest.findViewById(R.id.taxi_confirm_btn).performClick();
		back(main, dest);
		waitFor(() -> PreferenceKit.getString(main, "PREFERENCE_TAXI_ORDER") != null);
		// The stored order latitude must be the dragged one as well.
		assertEquals(dragged, PreferenceKit.getInt(main, "PREFERENCE_TAXI_ORDER_LAT"));
		// Cancels the order so its taxi is free for other tests.
		TaxiServiceCenter.cancelTaxiOrder(PreferenceKit.getString(main, "PREFERENCE_TAXI_ORDER"));
	}

	/** Drags the map 200 pixels right and down with one finger. */
	private static void drag(Activity a) {
		// The finger moves from (100, 100) to (300, 300) in three events 50 ms apart.
		View map = a.findViewById(R.id.bmapView);
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300, 300, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300, 300, 0));
	}

	private static int startedLat1E6() {
		// Takes the next recorded activity start and reads its lat1E6 extra, 0 if absent. It fails
		// with a null intent if nothing was started.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getIntExtra("lat1E6", 0);
	}
}
