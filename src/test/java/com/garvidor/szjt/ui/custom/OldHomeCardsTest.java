/*
 * Drives the older three-card home screen in Robolectric against the local transit server, which
 * is started before each test. It checks that each card's editor either saves a card under a
 * CUSTOM_ITEM_n key through FileKit or refuses to, and that the home screen shows the saved card
 * after a pause and resume. The saved and deleted keys show that the second card maps to slot 2
 * and the third card to slot 3. Robolectric only records the activities that get started, so each
 * editor is built from the recorded intent or from a hand-made one.
 */
package com.garvidor.szjt.ui.custom;

import static com.garvidor.szjt.TestUi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.garvidor.szjt.AppTestRunner;
import com.garvidor.szjt.R;
import com.garvidor.szjt.bean.SubStation;
import com.garvidor.szjt.ui.MainActivityWithoutMap;
import com.garvidor.szjt.ui.subway.SubwayLineActivity;
import com.hualong.framework.kit.FileKit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

/** The older home with three display cards (MainActivityWithoutMap) and its card editors. */
@RunWith(AppTestRunner.class)
public class OldHomeCardsTest {
	/**
	 * The three card containers, in layout order. An unsaved card shows its subway, bus and taxi
	 * chooser views.
	 */
	private static final int[] CARDS = { R.id.item_168, R.id.item_home_shangban, R.id.item_bapu_dongyi1 };
	private ActivityController<MainActivityWithoutMap> home;

	/**
	 * The server starts before the home screen is built, so the activity's first loads reach it.
	 * setup() runs create, start and resume.
	 */
	@Before
	public void setUp() {
		server.TransitServer.start();
		home = Robolectric.buildActivity(MainActivityWithoutMap.class).setup();
	}

	@Test
	public void subwayCardSavedFromTheLineScreenShowsItsNextTrains() throws Exception {
		// Before anything is saved, every card offers the subway chooser.
		for (int id : CARDS)
			assertNotNull(card(id).findViewById(R.id.my_view_subway));
		card(R.id.item_home_shangban).findViewById(R.id.my_view_subway).performClick();
		// The click only records the start of the line screen with EXTRA_IS_CUSTOMIZATION set, so
		// the test builds that screen itself from the recorded intent.
		Intent edit = shadowOf(home.get()).getNextStartedActivity();
		assertTrue(edit.getBooleanExtra("EXTRA_IS_CUSTOMIZATION", false));

		SubwayLineActivity lines = Robolectric.buildActivity(SubwayLineActivity.class, edit).setup().get();
		ListView list = lines.findViewById(R.id.listView);
		// Lines load asynchronously, and the list needs at least three rows before position 2 can
		// be clicked.
		waitFor(() -> list.getCount() > 2);
		// In customization mode a row click saves the choice and finishes the screen. The key
		// CUSTOM_ITEM_2 shows that the second card received it.
		list.performItemClick(null, 2, 2);
		assertTrue(lines.isFinishing());
		assertNotNull(FileKit.getObject(lines, "CUSTOM_ITEM_2"));

		// Pausing and resuming makes the home screen reread the saved cards. Without this step the
		// card would still show its choosers.
		home.pause().resume();
		TextView next = card(R.id.item_home_shangban).findViewById(R.id.my_bus_ext_content);
		// The next-train text comes from the server after the resume, so the test waits for it
		// instead of reading it at once.
		waitFor(() -> next.getText().toString().startsWith("下一班："));
		String name = ((TextView) card(R.id.item_home_shangban).findViewById(R.id.my_bus_textView)).getText().toString();
		assertEquals("1号线 市民中心 往罗湾方向", name);
		// Only the edited card changes; the first card still offers its choosers.
		assertNotNull(card(R.id.item_168).findViewById(R.id.my_view_subway));
	}

	@Test
	public void busCardSavedFromTheStopsLinesShowsThem() throws Exception {
		card(R.id.item_168).findViewById(R.id.my_view_bus).performClick();
		// The card asks the stop picker for station_mode 1. The test then supplies the picked stop
		// itself.
		assertEquals(1, shadowOf(home.get()).getNextStartedActivity().getIntExtra("station_mode", 0));
		SubStation stop = new SubStation();
		stop.setId("10041");
		stop.setName("市民广场");
		CustomBus bus = Robolectric.buildActivity(CustomBus.class, new Intent().putExtra("station", stop)).setup().get();
		ListView list = bus.findViewById(R.id.listview);
		waitFor(() -> list.getCount() > 0);
		String line = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_line_name)).getText().toString();
		((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.checkbox)).performClick();
		// The refresh button acts as OK. With one line ticked, it saves and finishes the screen.
		bus.getRefreshButton().performClick();
		assertTrue(bus.isFinishing());

		home.pause().resume();
		assertEquals("市民广场 " + line.replace("路", ""), ((TextView) card(R.id.item_168).findViewById(R.id.my_bus_textView)).getText().toString());

		// Opened again, for another stop, nothing is ticked: OK asks for a line and saves nothing.
		stop.setId("10042");
		CustomBus again = Robolectric.buildActivity(CustomBus.class, new Intent().putExtra("station", stop)).setup().get();
		again.getRefreshButton().performClick();
		// With nothing ticked, OK keeps the screen open and only shows the toast.
		assertFalse(again.isFinishing());
		assertEquals(again.getString(R.string.custom_bus_toast), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void subwayCardNeedsALineAndTheTaxiScreenLetsGoOfItsListener() throws Exception {
		card(R.id.item_bapu_dongyi1).findViewById(R.id.my_view_subway).performClick();
		SubStation none = new SubStation();
		none.setEname("NOWHERE");
		CustomSubwayFinal pick = Robolectric.buildActivity(CustomSubwayFinal.class, new Intent().putExtra("station", none)).setup().get();
		// The progress view is hidden once the lookup for the unknown station has ended, so OK is
		// pressed only after the empty answer has arrived.
		waitFor(() -> pick.findViewById(R.id.line_progress).getVisibility() != View.VISIBLE);
		// No line came: OK saves nothing and the screen stays.
		pick.getRefreshButton().performClick();
		assertFalse(pick.isFinishing());
		assertNull(FileKit.getObject(pick, "CUSTOM_ITEM_3"));

		// The taxi editor is taken through its whole lifecycle. Afterwards its location client's
		// private listeners list, read by reflection, must be empty.
		CustomTaxi taxi = Robolectric.buildActivity(CustomTaxi.class).setup().pause().stop().destroy().get();
		Field listeners = LocationClient.class.getDeclaredField("listeners");
		listeners.setAccessible(true);
		assertTrue(((List<?>) listeners.get(taxi.mLocationClient)).isEmpty());
	}

	@Test
	public void onlySavedCardsCanBeDeleted() throws Exception {
		MainActivityWithoutMap a = home.get();
		// With no saved card, the manage button only shows the noitem toast.
		a.findViewById(R.id.btn_atmgr).performClick();
		assertEquals(a.getString(R.string.noitem), ShadowToast.getTextOfLatestToast());

		CustomTypeTaxi taxi = new CustomTypeTaxi();
		taxi.setOrderAddress("中心公园");
		// The taxi card is saved directly under slot 3, skipping its editor, and the resume then
		// loads it.
		FileKit.save(a, taxi, "CUSTOM_ITEM_3");
		home.pause().resume();
		a.findViewById(R.id.btn_atmgr).performClick();
		// In manage mode a delete button appears only on saved cards.
		assertEquals(View.GONE, a.findViewById(R.id.item_btn_del_1).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.item_btn_del_3).getVisibility());
		a.findViewById(R.id.item_btn_del_3).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work posted by the dialog's OK before the saved file is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(FileKit.getObject(a, "CUSTOM_ITEM_3"));
		// After the deletion, the third card goes back to offering its choosers.
		assertNotNull(card(R.id.item_bapu_dongyi1).findViewById(R.id.my_view_taxi));
	}

	/**
	 * Looks the card up in the current home activity each time it is called.
	 */
	private View card(int id) {
		return home.get().findViewById(id);
	}
}
