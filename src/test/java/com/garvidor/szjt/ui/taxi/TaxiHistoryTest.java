/*
 * Seeds the local transit server with 21 orders for one phone, then checks the history list. The
 * checks cover the first page of 20, the status of a recycled row, rating the finished order with
 * its record kept on the server, and loading the 21st order with more. The open, type and list
 * helpers come from the other taxi tests.
 */
package com.garvidor.szjt.ui.taxi;

import static com.garvidor.szjt.TestUi.text;
import static com.garvidor.szjt.TestUi.waitFor;
import static com.garvidor.szjt.ui.taxi.TaxiOrderTest.open;
import static com.garvidor.szjt.ui.taxi.TaxiOrderTest.type;
import static com.garvidor.szjt.ui.taxi.TaxiReserveTest.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.RatingBar;

import com.garvidor.szjt.AppTestRunner;
import com.garvidor.szjt.R;
import com.garvidor.szjt.bean.TaxiOrder;
import com.garvidor.szjt.data.TaxiServiceCenter;
import com.hualong.framework.kit.PreferenceKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import server.TransitServer;

/** Taxi history, paged with "more", and rating a finished order. */
@RunWith(AppTestRunner.class)
public class TaxiHistoryTest {
	/**
	 * One phone owns every seeded order and is also the logged-in user.
	 */
	private static final String TEL = "13912340030";

	@Test
	public void historyPagesAndAFinishedOrderIsRated() throws Exception {
		TransitServer.start();
		for (int i = 1; i < 21; i++) // 21 orders: one more than a page; the newest is finished
			TaxiServiceCenter.submitTaxiOrder(TEL, 31303600, 120588000, 0, "起点 " + i, "", -1);
		// The 21st order is created last, so it is the newest and the first row of the list.
		String finished = TaxiServiceCenter.submitTaxiOrder(TEL, 31303600, 120588000, 0, "起点 21", "", -1);
		// Two status reads come before the confirm, which must succeed. The row then shows this
		// order as 召车成功.
		TaxiServiceCenter.getTaxiOrderStatus(finished);
		TaxiServiceCenter.getTaxiOrderStatus(finished);
		assertTrue(TaxiServiceCenter.confirmTaxiOrder(finished));
		PreferenceKit.putString(RuntimeEnvironment.getApplication(), "PREFERENCE_USER_PHONE", TEL);

		NewTaxiMainActivity main = Robolectric.buildActivity(NewTaxiMainActivity.class).setup().get();
		// The first right button on the taxi main screen opens the history.
		main.getRightButton1().performClick();
		TaxiHistoryActivity history = open(TaxiHistoryActivity.class).get();
		Class<?> tab = TaxiHistoryActivity.TaxiHistoryFragment.class;
		waitFor(() -> list(history, tab) != null && list(history, tab).getChildCount() > 1);
		HeaderViewListAdapter rows = (HeaderViewListAdapter) list(history, tab).getAdapter();
		// The wrapped adapter excludes the footer, so 20 is exactly one page.
		assertEquals(20, rows.getWrappedAdapter().getCount());
		list(history, tab).setSelection(0); // the test window is not in touch mode: the focused "more" scrolled it
		View row = list(history, tab).getChildAt(0);
		assertEquals("起点 21", text(row, R.id.taxi_address));
		assertEquals("召车成功", text(row, R.id.taxi_history_result));
		// a row recycled from the finished order shows the unfinished order's own status
		View recycled = rows.getWrappedAdapter().getView(1, rows.getWrappedAdapter().getView(0, null, null), null);
		// Row 0's view, built from the finished order, is passed as the convertView for row 1. The
		// unfinished order must replace the rating text with its own.
		assertEquals("未完成的订单不能评价", text(recycled, R.id.evaluation_status));
		row.findViewById(R.id.evaluation_button).performClick();
		EvaluationActivity rate = open(EvaluationActivity.class).get();
		// Submitting without a rating only shows the toast.
		rate.findViewById(R.id.button_toevaluation).performClick();
		assertEquals(rate.getString(R.string.evaluation_msg), ShadowToast.getTextOfLatestToast());
		((RatingBar) rate.findViewById(R.id.ratingBar_evaluation)).setRating(4);
		// Four stars show 很好！
		assertEquals("很好！", text(rate, R.id.textView_star));
		type(rate, R.id.editText_evaluation, "准时, 车内干净");
		rate.findViewById(R.id.button_toevaluation).performClick();
		waitFor(rate::isFinishing);
		assertEquals(rate.getString(R.string.evaluation_success), ShadowToast.getTextOfLatestToast());
		// The server's evaluation records are searched by order id to check what was sent.
		Map<String, String> kept = TransitServer.records("evaluation").stream()
				.filter(m -> finished.equals(m.get("orderID"))).findFirst().get();
		assertEquals("4", kept.get("star"));
		assertEquals("准时, 车内干净", kept.get("remark"));

		// The last row of the header-wrapped adapter is the more footer.
		View more = rows.getView(rows.getCount() - 1, null, null);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		Adapter orders = rows.getWrappedAdapter();
		// The second page adds the one remaining order, the oldest, at index 20, after which the
		// footer hides.
		waitFor(() -> orders.getCount() == 21);
		assertEquals("起点 1", ((TaxiOrder) orders.getItem(20)).getAddress());
		assertEquals(View.GONE, more.getVisibility());
	}
}
