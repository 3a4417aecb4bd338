/*
 * Walks the subway feature from the home menu entry through the line, station detail, next trains
 * and fares, then favouriting, against the local transit server. The entry class is read from the
 * offline menu list, so the test opens whatever the home function would open. Each later screen is
 * built from the intent its predecessor recorded, using TestUi.next, and waitFor covers every
 * server-backed load. The history test uses no UI and relies on the history being empty at its
 * start.
 */
package com.garvidor.szjt.ui.subway;

import static com.garvidor.szjt.TestUi.next;
import static com.garvidor.szjt.TestUi.text;
import static com.garvidor.szjt.TestUi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garvidor.szjt.AppTestRunner;
import com.garvidor.szjt.R;
import com.garvidor.szjt.bean.MenuItem;
import com.garvidor.szjt.bean.SubStation;
import com.garvidor.szjt.data.OffLineDataCenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalTime;
import java.util.List;

/** The subway from the home function: line, station, next trains, fares; a favourite shows on the entry page. */
@RunWith(AppTestRunner.class)
public class SubwayTest {
	/**
	 * The application context used both for the menu lookup and for the data center calls.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() {
		// Started before each test so that every screen load has a server to answer it.
		server.TransitServer.start();
	}

	@Test
	public void homeSubwayFunctionLeadsToNextTrainsFaresAndFavourite() throws Exception {
		Intent home = null;
		// Takes the menu item named 地铁 and makes an intent for the class named in its Android
		// detail field. If no item matches, home stays null.
		for (MenuItem m : OffLineDataCenter.getMenuItemList(app))
			if ("地铁".equals(m.getMenuName())) home = new Intent(app, Class.forName(m.getDetailObjectAndroid()));
		ActivityController<SubwayStationSelectActivity> entryCtl = Robolectric.buildActivity(SubwayStationSelectActivity.class, home).setup();
		SubwayStationSelectActivity entry = entryCtl.get();
		LinearLayout tabs = entry.findViewById(R.id.subway_lines_linear);
		// Once the lines arrive from the server, two line tabs are expected.
		waitFor(() -> tabs.getChildCount() == 2);
		// 无记录 is shown while no favourite exists.
		assertEquals("无记录", text(entry, R.id.subway_station_select_fav_number));
		waitFor(() -> !text(entry, R.id.subway_station_select_near1).isEmpty());
		// The nearest-station text must show the bare name: no 轨道交通 prefix and no trailing 站.
		assertFalse(text(entry, R.id.subway_station_select_near1).matches("轨道交通.*|.+站"));

		// Line 1 opens with its stations in the first direction; the swap button turns it round.
		tabs.getChildAt(0).performClick();
		SubwayLineActivity line = next(entry, SubwayLineActivity.class);
		ListView stations = line.findViewById(R.id.listView);
		waitFor(() -> stations.getCount() == 5);
		assertEquals("轨道交通1号线 上行至罗湾", text(line, R.id.subway_line_direction));
		assertEquals("西湖", text(row(stations, 0), R.id.station));
		assertEquals("06:30", text(row(stations, 0), R.id.first_train_time));
		line.findViewById(R.id.subway_line_change).performClick();
		// The swap reverses the order, so the former last station 罗湾 becomes row 0 and the header
		// names the other direction.
		waitFor(() -> "罗湾".equals(text(row(stations, 0), R.id.station)));
		assertEquals("轨道交通1号线 下行至西湖", text(line, R.id.subway_line_direction));

		// 会展 is served by both lines: a row per line, each with both directions' next two trains.
		stations.performItemClick(null, 1, 0);
		// After the swap, clicking position 1 opens the detail for 会展.
		SubwayStationDetailActivity detail = next(line, SubwayStationDetailActivity.class);
		ListView trains = detail.findViewById(R.id.subway_detail_listview);
		// Header views are subtracted so that only the per-line rows are counted. Row 0 is the
		// header, and rows 1 and 2 are the two lines.
		waitFor(() -> trains.getCount() - trains.getHeaderViewsCount() == 2);
		assertEquals("会展", text(detail, R.id.bus_line_row_name));
		View row1 = row(trains, 1), row2 = row(trains, 2);
		assertEquals("轨道交通1号线", text(row1, R.id.bus_line_row_name));
		assertEquals("上行至罗湾", text(row1, R.id.subway_line_time_row_content));
		assertEquals("下行至西湖", text(row1, R.id.subway_line_time_row2_content));
		assertEquals("轨道交通2号线", text(row2, R.id.bus_line_row_name));
		assertEquals("下行至海湾", text(row2, R.id.subway_line_time_row2_content));
		// Kept so the fare screen's expected arrival times can be computed from it.
		String next = text(row1, R.id.subway_line_time_row2_intime);
		// Passing the text as the assertion message puts the actual value into any failure report.
		assertTrue(next, next.startsWith("下一班: ") && text(row1, R.id.subway_line_time_row2_nexttime).startsWith("第二班: "));

		// The next train towards 西湖 opens its times and fares to the stations still ahead.
		row1.findViewById(R.id.subway_line_time_row2_intime).performClick();
		SubwayPriceActivity price = next(detail, SubwayPriceActivity.class);
		ListView fares = price.findViewById(R.id.price_listview);
		// From 会展 towards 西湖, three stations lie ahead.
		waitFor(() -> fares.getCount() == 3);
		View first = row(fares, 0);
		assertEquals("市民中心", text(first, R.id.price_row_name));
		assertEquals("2", text(first, R.id.price_row_price));
		// Characters 5 to 10 of "下一班: HH:mm" are the time. The first station ahead is expected two
		// minutes later; for example, 下一班: 08:14 gives 08:16.
		assertEquals(LocalTime.parse(next.substring(5, 10)).plusMinutes(2).toString(), text(first, R.id.price_row_time));
		assertEquals("西湖", text(row(fares, 2), R.id.price_row_name));

		// Favouriting the station puts it on the entry page, which also lists it as visited.
		detail.findViewById(R.id.subway_detail_fav_btn).performClick();
		assertEquals(app.getString(R.string.fav_success), ShadowToast.getTextOfLatestToast());
		// Pausing and resuming makes the entry page reload its favourites and history.
		entryCtl.pause().resume();
		// The favourite count text changes from 无记录 to 共1个.
		waitFor(() -> "共1个".equals(text(entry, R.id.subway_station_select_fav_number)));
		assertEquals("会展", text(entry, R.id.subway_station_select_fav1));
		assertEquals("会展", text(entry, R.id.subway_station_select_history1));
		entry.findViewById(R.id.subway_station_select_fav1).performClick();
		// Opening the favourite must pass the stored station on with its id intact.
		assertEquals("10221", ((SubStation) next(entry, SubwayStationDetailActivity.class).getIntent()
				.getSerializableExtra("station")).getId());
	}

	@Test
	public void historyKeepsTheSixNewestStationsOnceEach() {
		// Before any station is added, the history is null rather than an empty list.
		assertNull(SubwayDataCenter.getHistoryStations(app));
		for (int i = 1; i <= 7; i++)
			SubwayDataCenter.addHistoryStation(app, station("S" + i));
		SubwayDataCenter.addHistoryStation(app, station("S3"));
		// Newest comes first. After S1 to S7 the list holds S7 to S2, because S1 was dropped;
		// adding S3 again moves it to the front, giving S3 S7 S6 S5 S4 S2.
		List<SubStation> h = SubwayDataCenter.getHistoryStations(app);
		StringBuilder names = new StringBuilder();
		for (SubStation s : h)
			names.append(s.getEname());
		// S1 fell out at the seventh, S3 moved to the front instead of showing twice.
		assertEquals("S3S7S6S5S4S2", names.toString());
	}

	/**
	 * Only the ename is set, since the history assertion reads nothing else.
	 */
	private static SubStation station(String ename) {
		SubStation s = new SubStation();
		s.setEname(ename);
		return s;
	}

	/**
	 * Builds a fresh row view for the position instead of reading an on-screen child, so rows that
	 * were never laid out can still be checked.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}
}
