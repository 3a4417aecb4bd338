package com.garvidor.szjt.ui;

import static com.garvidor.szjt.TestUi.collect;
import static com.garvidor.szjt.TestUi.next;
import static com.garvidor.szjt.TestUi.overlays;
import static com.garvidor.szjt.TestUi.rows;
import static com.garvidor.szjt.TestUi.screen;
import static com.garvidor.szjt.TestUi.text;
import static com.garvidor.szjt.TestUi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.baidu.mapapi.map.MapView;
import com.garvidor.szjt.AppTestRunner;
import com.garvidor.szjt.R;
import com.garvidor.szjt.bean.LineLatAndLon;
import com.garvidor.szjt.bean.SubLine;
import com.garvidor.szjt.data.ServiceCenter;
import com.garvidor.szjt.vo.MapLine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A bus line looked up from the home function, with its real-time buses, route map and favourite. */
@RunWith(AppTestRunner.class)
public class LineTest {

	@Before
	public void setUp() {
		server.TransitServer.start();
		// 1路 leaves either end every 10 min from 06:00 and takes 3 min a stop: at 08:00 one bus stands
		// at the first stop and the one of 07:50 has left the fourth (市民广场), reached at 07:59.
		System.setProperty("transit.clock", "08:00");
	}

	@After
	public void tearDown() {
		System.clearProperty("transit.clock");
	}

	@Test
	public void lineOpensWithBusesMapAndFavourite() throws Exception {
		ActivityController<LineSelectActivity> entry = Robolectric.buildActivity(LineSelectActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LineSelectActivity.class)).setup();
		LineSelectActivity select = entry.get();
		waitFor(() -> text(select, R.id.favorites_number).equals("无记录"));
		((EditText) select.findViewById(R.id.edit_search)).setText("1路");
		select.findViewById(R.id.btn_search).performClick();

		LineActivity search = next(select, LineActivity.class);
		ExpandableListView hits = (ExpandableListView) search.findViewById(R.id.hint_grid);
		waitFor(() -> hits.getExpandableListAdapter().getGroupCount() == 1);
		hits.expandGroup(0);
		hits.performItemClick(null, hits.getHeaderViewsCount() + 1, 0);

		LineInfoActivity info = next(search, LineInfoActivity.class);
		ListView stops = (ListView) info.findViewById(R.id.lv_data);
		waitFor(() -> rows(stops).contains("A-1011"));
		assertEquals("西湖公园 08:00:00 A-1012\n文化中心\n图书馆\n市民广场 07:59:00 A-1011\n会展中心\n东门\n火车站\n", rows(stops));
		String shown = screen(info);
		assertTrue(shown, shown.contains("1路\n西湖公园→火车站") && shown.contains("起点：西湖公园") && shown.contains("终点：火车站"));

		waitFor(() -> info.findViewById(R.id.ib_show).isEnabled());
		info.findViewById(R.id.ib_show).performClick();
		LineShowActivity show = next(info, LineShowActivity.class);
		MapView map = (MapView) show.findViewById(R.id.map_show);
		// The route as one line through the stops, and a marker on each stop.
		assertEquals(1, overlays(map).size());
		StringBuilder markers = new StringBuilder();
		collect(map, markers);
		assertEquals("西湖公园\n文化中心\n图书馆\n市民广场\n会展中心\n东门\n火车站\n", markers.toString());

		// Back on the entry page the favourite and the history show the line, and open it again.
		info.findViewById(R.id.ib_fav).performClick();
		entry.pause().resume();
		waitFor(() -> text(select, R.id.favorites_number1).equals("1路"));
		assertEquals("1路", text(select, R.id.history_number1));
		select.findViewById(R.id.favorites_number1).performClick();
		assertEquals("101", shadowOf(select).getNextStartedActivity().getStringExtra("id"));
		info.findViewById(R.id.ib_fav).performClick();
		entry.pause().resume();
		waitFor(() -> text(select, R.id.favorites_number).equals("无记录"));

		// An unknown line leaves the search list empty.
		((EditText) search.findViewById(R.id.hint_key)).setText("999路");
		waitFor(() -> hits.getExpandableListAdapter().getGroupCount() == 0);

		// The swap control shows the way back with its own buses.
		info.findViewById(R.id.layout_swap_main).performClick();
		waitFor(() -> rows(stops).contains("A-1111"));
		assertEquals("火车站 08:00:00 A-1112\n东门\n会展中心\n市民广场 07:59:00 A-1111\n图书馆\n文化中心\n西湖公园\n", rows(stops));
		// and the map gets the way back's route
		waitFor(() -> info.findViewById(R.id.ib_show).isEnabled());
		info.findViewById(R.id.ib_show).performClick();
		MapLine back = (MapLine) shadowOf(info).getNextStartedActivity().getSerializableExtra("line_show_id");
		LineLatAndLon first = ServiceCenter.getLineLatAndLonList(back.getLineId()).get(0);
		assertEquals(first.getLat(), back.getPointList().get(0).getLat(), 0);
		assertEquals(first.getLon(), back.getPointList().get(0).getLon(), 0);
	}

	@Test
	public void lineUnknownOfflineOpensEmpty() throws Exception {
		ActivityController<LineInfoActivity> c = Robolectric.buildActivity(LineInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LineInfoActivity.class).putExtra("id", "999")).setup();
		// the refresh timer's first tick comes at once and finds no line to refresh
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", text(c.get(), R.id.tv_text1));
		c.destroy();
	}

	@Test
	public void historyKeepsTheSixLatestLines() {
		android.content.Context app = RuntimeEnvironment.getApplication();
		for (String name : new String[] { "a", "b", "c", "d", "e", "f", "g", "c" }) {
			SubLine l = new SubLine();
			l.setName(name);
			LineDataCenter.addHistoryLine(app, l);
		}
		StringBuilder names = new StringBuilder();
		for (SubLine l : LineDataCenter.getHistoryLines(app))
			names.append(l.getName());
		assertEquals("cgfedb", names.toString());
	}
}
