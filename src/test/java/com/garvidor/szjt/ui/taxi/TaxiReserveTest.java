/*
 * Books a reservation through the screens and checks it in two places: the history page's
 * reservations tab, and the server's reservation list for the number. The first test picks the
 * time with simulated wheel drags and follows the screens from main to the history list. The
 * second builds the booking screens directly, with no location fix and with typed addresses. It
 * reuses the open, back, type and dialog helpers of TaxiOrderTest. list() and find() give the
 * laid-out ListView of one history page, and drag() imitates a finger on a WheelView.
 */
package com.garvidor.szjt.ui.taxi;

import static com.garvidor.szjt.TestUi.text;
import static com.garvidor.szjt.TestUi.waitFor;
import static com.garvidor.szjt.ui.taxi.TaxiOrderTest.back;
import static com.garvidor.szjt.ui.taxi.TaxiOrderTest.dialog;
import static com.garvidor.szjt.ui.taxi.TaxiOrderTest.open;
import static com.garvidor.szjt.ui.taxi.TaxiOrderTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garvidor.szjt.AppTestRunner;
import com.garvidor.szjt.MyApplication;
import com.garvidor.szjt.R;
import com.garvidor.szjt.bean.ReservationOrder;
import com.garvidor.szjt.data.TaxiServiceCenter;
import com.garvidor.szjt.util.timepick.WheelView;
import com.hualong.framework.kit.PreferenceKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;

import server.TransitServer;

/** Reserve a comfort taxi for later. */
@RunWith(AppTestRunner.class)
public class TaxiReserveTest {
	@Test
	public void reserveComfortTaxiAndSeeItInReservationsTab() throws Exception {
		// There is no @Before here, so each test starts the server itself.
		TransitServer.start();
		// A stored phone lets main order without going through login.
		PreferenceKit.putString(RuntimeEnvironment.getApplication(), "PREFERENCE_USER_PHONE", "13912340020");
		NewTaxiMainActivity main = Robolectric.buildActivity(NewTaxiMainActivity.class).setup().get();
		waitFor(() -> text(main, R.id.tv_taxi_address).startsWith("从 "));
		// The bare pickup address, without its "从 " and " 出发" wrapping, is what the history row
		// must show later.
		String from = text(main, R.id.tv_taxi_address).replace("从 ", "").replace(" 出发", "");
		// The switcher puts main into reservation mode, where btn_taxi_yuyue accepts clicks.
		main.findViewById(R.id.taxi_switcher).performClick();
		assertTrue(main.findViewById(R.id.btn_taxi_yuyue).isEnabled());
		main.findViewById(R.id.btn_taxi_yuyue).performClick();
		TaxiReservationDestinationActivity dest = open(TaxiReservationDestinationActivity.class).get();
		type(dest, R.id.taxi_destination, "机场");
		dest.findViewById(R.id.taxi_button_confirm).performClick();
		TaxiReserveActivity reserve = open(TaxiReserveActivity.class).get();
		reserve.findViewById(R.id.tv_select_time).performClick();
		assertEquals(View.VISIBLE, reserve.findViewById(R.id.ll_time_pick).getVisibility());

		// tomorrow's earliest hour (07) taken back to the first day: too soon there, so the wheel
		// moves the hour to at least two hours from now on the hour
		WheelView days = reserve.findViewById(R.id.s_date), hour = reserve.findViewById(R.id.s_hour);
		drag(days, 1);
		// Moving to the next day must show hour "7" as that day's first hour before the drag back
		// to the first day.
		assertEquals("7", hour.getAdapter().getItem(hour.getCurrentItem()));
		drag(days, -1);
		reserve.findViewById(R.id.bt_time_confirm).performClick();
		String picked = text(reserve, R.id.tv_select_time);
		long at = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(picked).getTime();
		// The picked time is checked against a one-hour margin from now, which leaves room below
		// the two-hour minimum for minutes passing during the test.
		assertTrue(picked, at > System.currentTimeMillis() + 3600000);

		reserve.findViewById(R.id.bt_book_done).performClick();
		AlertDialog done = dialog(reserve.getString(R.string.success_to_book_taxi_reservation_title));
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming the success dialog finishes the booking screen. The results are then passed
		// back through the destination screen to main in the order they were opened.
		waitFor(reserve::isFinishing);
		back(dest, reserve);
		back(main, dest);

		// The first right-hand button of main's title bar opens the order history.
		main.getRightButton1().performClick();
		TaxiHistoryActivity history = open(TaxiHistoryActivity.class).get();
		history.findViewById(R.id.rb_yuyue).performClick();
		Class<?> tab = TaxiHistoryActivity.TaxiReservationHistoryFragment.class;
		// The reservations load asynchronously, and rows exist only after list() has laid them
		// out, so the test waits for a row with a start address.
		waitFor(() -> list(history, tab) != null && list(history, tab).getChildCount() > 0
				&& list(history, tab).getChildAt(0).findViewById(R.id.start_address) != null);
		View row = list(history, tab).getChildAt(0);
		assertEquals(from, text(row, R.id.start_address));
		assertEquals("机场", text(row, R.id.end_address));
		assertEquals(picked, text(row, R.id.start_time));
	}

	@Test
	public void typedAddressesAreBookedWithoutExtrasOrFix() throws Exception {
		TransitServer.start();
		String tel = "13912340021";
		PreferenceKit.putString(RuntimeEnvironment.getApplication(), "PREFERENCE_USER_PHONE", tel);
		// Idling the main looper lets the first location fix arrive; it is then cleared, so
		// booking has no device position.
		shadowOf(Looper.getMainLooper()).idle(); // the app's first fix arrives, then is gone
		MyApplication.setMyLocation(null);
		Robolectric.buildActivity(TaxiReservationDestinationActivity.class).setup(); // the step before, from a dragged point
		TaxiReserveActivity reserve = Robolectric.buildActivity(TaxiReserveActivity.class).setup().get();
		type(reserve, R.id.et_from_address, "中心公园");
		type(reserve, R.id.et_to_address, "火车站");
		// Opening and confirming the picker without dragging accepts its default time.
		reserve.findViewById(R.id.tv_select_time).performClick();
		reserve.findViewById(R.id.bt_time_confirm).performClick();
		reserve.findViewById(R.id.bt_book_done).performClick();
		dialog(reserve.getString(R.string.success_to_book_taxi_reservation_title));
		// The first entry of the server's reservation list for this number is the booking just
		// made.
		ReservationOrder booked = TaxiServiceCenter.getReservationOrderList(tel, 0, 20).get(0);
		assertEquals("中心公园", booked.getFromAddress());
		assertEquals("火车站", booked.getToAddress());
	}

	/** The list on the history page of this fragment class, laid out as on a screen. */
	static ListView list(TaxiHistoryActivity history, Class<?> page) {
		// Robolectric does not lay out windows by itself, and a ListView creates its child rows
		// only during layout. The decor view is therefore measured and laid out at a fixed
		// 720×1280; without this, getChildCount() stays 0.
		View root = history.getWindow().getDecorView();
		root.measure(MeasureSpec.makeMeasureSpec(720, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1280, MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		// Returns the list of the first fragment of the given class whose view has been created,
		// or null while none has a view yet.
		for (Fragment f : history.getSupportFragmentManager().getFragments())
			if (page.isInstance(f) && f.getView() != null)
				return find(f.getView());
		return null;
	}

	private static ListView find(View v) {
		// Depth-first search that does not descend into a ListView. The first child subtree
		// holding one is searched again to return it.
		for (int i = 0; v instanceof ViewGroup && !(v instanceof ListView) && i < ((ViewGroup) v).getChildCount(); i++)
			if (find(((ViewGroup) v).getChildAt(i)) != null)
				return find(((ViewGroup) v).getChildAt(i));
		// A leaf, or a group with no ListView below it, yields null.
		return v instanceof ListView ? (ListView) v : null;
	}

	/** Drags a wheel by whole items as a finger would (positive: later items). */
	static void drag(WheelView w, int items) {
		long t = SystemClock.uptimeMillis();
		// One item corresponds to 1.5 × TEXT_SIZE pixels. The sign is flipped because moving the
		// finger up brings later items, so items = 2 gives dy = -3 × TEXT_SIZE.
		float dy = -items * w.TEXT_SIZE * 3 / 2f;
		w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
		w.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 100 + dy, 0));
		w.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 100 + dy, 0));
		// Idling runs the scrolling and settling the wheel queued on the main looper, so its
		// current item is final when this returns.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
