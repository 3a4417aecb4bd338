/*
 * Drives the place picker, route planner and plan detail screens against the started transit
 * server. A chosen place goes back to its caller through receiveResult, using the start intent
 * peeked before the picker was built. The helpers textIn, search, pick and plans wrap the repeated
 * steps: finding a label, typing a word, choosing the first hit and waiting for plans. One test
 * follows a home-map search through marking, planning, detail, share and stop links. Another
 * checks that an empty search and an unreachable place show no result. The last seeds the saved
 * history file and checks its size cap, the swap button and the rule against identical ends.
 */
package com.garvidor.szjt.ui;

import static com.garvidor.szjt.TestUi.next;
import static com.garvidor.szjt.TestUi.text;
import static com.garvidor.szjt.TestUi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvidor.szjt.AppTestRunner;
import com.garvidor.szjt.MyApplication;
import com.garvidor.szjt.R;
import com.garvidor.szjt.bean.PoiBean;
import com.garvidor.szjt.ui.ChangeActivity.TransferHistory;
import com.hualong.framework.kit.FileKit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** A place searched from the home map, marked there, planned to from the device and shared. */
@RunWith(AppTestRunner.class)
public class TransferTest {
	private final android.app.Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Every test here searches or plans through server.TransitServer, so it is started before
		// each one.
		server.TransitServer.start();
	}

	/**
	 * Depth-first search. It returns v itself if it is a TextView with exactly this text,
	 * otherwise the first match among its children in order. It returns null when nothing matches;
	 * for a view that is not a group, the loop never runs.
	 */
	private static TextView textIn(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return (TextView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView t = textIn(((ViewGroup) v).getChildAt(i), text);
			if (t != null)
				return t;
		}
		return null;
	}

	/**
	 * Sets the keyword and calls the click handler directly with a null view. It then waits until
	 * the list's adapter is a PoiAdapter, which is taken as the answer being shown, even when that
	 * answer is empty.
	 */
	private static ListView search(StationPoiSelectActivity poi, String word) throws InterruptedException {
		((EditText) poi.findViewById(R.id.et_start_key_word)).setText(word);
		poi.onSearchClick(null);
		ListView list = (ListView) poi.findViewById(R.id.id_poi_lv);
		waitFor(() -> list.getAdapter() instanceof StationPoiSelectActivity.PoiAdapter);
		return list;
	}

	/** Picks the word's first place for a field of the planner. */
	private void pick(ChangeActivity change, int field, String word) throws Exception {
		change.findViewById(field).performClick();
		// Peeked rather than taken, so it stays queued; it is kept as the request the picker's
		// answer is delivered to.
		Intent request = shadowOf(app).peekNextStartedActivity();
		StationPoiSelectActivity poi = next(change, StationPoiSelectActivity.class);
		search(poi, word).performItemClick(null, 0, 0);
		// Hands the picker's result intent to the planner as the result of that request, as
		// returning from the picker would.
		shadowOf(change).receiveResult(request, Activity.RESULT_OK, shadowOf(poi).getResultIntent());
	}

	private static ListView plans(ChangeActivity change) throws InterruptedException {
		ListView plans = (ListView) change.findViewById(R.id.results);
		// Done once the results list has at least one row.
		waitFor(() -> plans.getAdapter().getCount() > 0);
		return plans;
	}

	@Test
	public void searchedPlaceIsMarkedPlannedAndShared() throws Exception {
		// The home screen is an activity group; its map page is the local activity registered as
		// "main".
		MainActivity main = (MainActivity) Robolectric.buildActivity(MainActivityGroupRe.class).setup().get()
				.getLocalActivityManager().getActivity("main");
		main.findViewById(R.id.btnSearchHotPoint).performClick();
		Intent request = shadowOf(app).peekNextStartedActivity();
		StationPoiSelectActivity poi = next(main, StationPoiSelectActivity.class);
		ListView found = search(poi, "科技大厦");
		assertEquals("科技大厦", ((PoiBean) found.getAdapter().getItem(0)).getName());
		found.performItemClick(null, 0, 0);
		// Picking a place finishes the picker, so its result intent is already set.
		assertTrue(poi.isFinishing());
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(poi).getResultIntent());

		// The chosen place's marker is found on the map by its label; tapping it opens the planner
		// with that place as the end.
		textIn(main.findViewById(R.id.bmapsView), "科技大厦").performClick();
		ChangeActivity change = next(main, ChangeActivity.class);
		// With only an end given, the start is the device's own position.
		assertEquals("我的位置", text(change, R.id.s_text));
		assertEquals("科技大厦", text(change, R.id.e_text));
		ListView plans = plans(change);
		Spanned head = (Spanned) ((TextView) plans.getChildAt(0).findViewById(R.id.head)).getText();
		assertTrue(head.toString().contains("路"));
		// each line name follows its kind's icon: bus lines are "…路", the others subway lines
		for (ImageSpan icon : head.getSpans(0, head.length(), ImageSpan.class)) {
			// The text from this icon's end up to the next U+FFFC character is taken as the line
			// name.
			String name = head.subSequence(head.getSpanEnd(icon), head.length()).toString().split("\uFFFC")[0];
			// The span's source is the drawable id as text, chosen by whether the name has 路; the
			// name doubles as the failure message.
			assertEquals(name, String.valueOf(name.contains("路") ? R.drawable.ic_bus : R.drawable.ic_subway), icon.getSource());
		}
		plans.performItemClick(plans.getChildAt(0), 0, 0);

		PlanDetailActivity detail = next(change, PlanDetailActivity.class);
		assertEquals("从我的位置\n到科技大厦", text(detail, R.id.text));
		ViewGroup segments = (ViewGroup) detail.findViewById(R.id.routeContainer);
		String firstStop = ((TextView) segments.getChildAt(0).findViewById(R.id.textStation)).getText().toString();
		View endRow = segments.getChildAt(segments.getChildCount() - 1);
		assertTrue(((TextView) segments.getChildAt(1).findViewById(R.id.text2)).getText().toString().contains("路 ("));
		// Checks that the second segment is drawn with the bus route icon.
		assertEquals(R.drawable.ic_routeitem_bus, shadowOf(((ImageView) segments.getChildAt(1).findViewById(R.id.icon_bus)).getDrawable()).getCreatedFromResId());
		detail.onShareClick(null);
		// The share goes through a chooser, whose intent carries the ACTION_SEND intent in
		// EXTRA_INTENT.
		Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The shared text starts with both ends and names the first segment's boarding stop in 【】.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).matches("从我的位置到科技大厦的路线：从【" + firstStop + "】乘坐.*"));

		endRow.findViewById(R.id.textStation).performClick();
		Intent stop = shadowOf(app).getNextStartedActivity();
		assertEquals(StationInfoActivity.class.getName(), stop.getComponent().getClassName());
		assertNotNull(stop.getStringExtra("id"));
		// the map opens once the plan's stops have loaded in the background
		waitFor(() -> endRow.findViewById(R.id.imageView1).performClick() && shadowOf(app).peekNextStartedActivity() != null);
		assertNotNull(shadowOf(app).getNextStartedActivity().getSerializableExtra("station"));
	}

	@Test
	public void noMatchShowsNoResult() throws Exception {
		StationPoiSelectActivity poi = Robolectric.buildActivity(StationPoiSelectActivity.class).setup().get();
		assertEquals(0, search(poi, "无此地点").getAdapter().getCount());

		// The E6 values give latitude 22.7 and longitude 114.3 (22700000 / 10^6), a place for
		// which the planner is expected to find no route.
		PoiBean far = new PoiBean();
		far.setName("远郊");
		far.setLatE6(22700000);
		far.setLonE6(114300000);
		Robolectric.buildActivity(ChangeActivity.class, new Intent(app, ChangeActivity.class).putExtra("extra_poi", far)).setup();
		waitFor(() -> app.getString(R.string.change_no_result).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void historySwapAndSameEnds() throws Exception {
		List<TransferHistory> old = new ArrayList<>();
		for (int i = 0; i < 10; i++) {
			PoiBean s = new PoiBean(), e = new PoiBean();
			s.setName("我的位置");
			e.setName("地点" + i);
			old.add(new TransferHistory(s, e));
		}
		// Ten saved trips, from 我的位置 to 地点0 through 地点9, stored under the key the planner reads.
		FileKit.save(app, old, "station_history");
		// the planner as the home function opens it
		ChangeActivity change = Robolectric.buildActivity(ChangeActivity.class,
				new Intent().setClassName(app, "com.garvidor.szjt.ui.ChangeActivity")).setup().get();
		// With no end chosen yet, the results list shows the ten history rows.
		assertEquals(10, ((ListView) change.findViewById(R.id.results)).getAdapter().getCount());

		pick(change, R.id.e_text, "科技大厦");
		plans(change);
		@SuppressWarnings("unchecked")
		List<TransferHistory> saved = (List<TransferHistory>) FileKit.getObject(app, "station_history");
		assertEquals(10, saved.size());
		assertEquals("科技大厦", saved.get(0).end.getName());
		// Ten old trips plus one new one make eleven. The new trip goes in front and 地点9, the last
		// one, is dropped, so 地点8 ends the list.
		assertEquals("地点8", saved.get(9).end.getName());

		// Cleared so that the wait below can see the swap set it again.
		MyApplication.startStation = null;
		change.findViewById(R.id.swap_btn).performClick();
		assertEquals("科技大厦", text(change, R.id.s_text));
		// After the swap the old end becomes the start, and the end field is back to its prompt.
		assertEquals(app.getString(R.string.input_end), text(change, R.id.e_text));
		waitFor(() -> MyApplication.startStation != null);
		assertEquals("科技大厦", MyApplication.startStation.getName());
		assertEquals("我的位置", MyApplication.endStation.getName());

		pick(change, R.id.e_text, "科技大厦");
		// Picking the same place as the start is refused with a toast, and the end field is reset.
		assertEquals(app.getString(R.string.start_end_same), ShadowToast.getTextOfLatestToast());
		assertEquals(app.getString(R.string.input_end), text(change, R.id.e_text));
	}
}
