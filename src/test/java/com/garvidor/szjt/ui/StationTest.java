package com.garvidor.szjt.ui;

import static com.garvidor.szjt.TestUi.next;
import static com.garvidor.szjt.TestUi.overlays;
import static com.garvidor.szjt.TestUi.rows;
import static com.garvidor.szjt.TestUi.screen;
import static com.garvidor.szjt.TestUi.text;
import static com.garvidor.szjt.TestUi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.inner.GeoPoint;
import com.garvidor.szjt.AppTestRunner;
import com.garvidor.szjt.MyApplication;
import com.garvidor.szjt.R;
import com.garvidor.szjt.adapter.StationAdapter;
import com.garvidor.szjt.bean.Station;
import com.garvidor.szjt.bean.SubStation;
import com.garvidor.szjt.data.NearStationDataCenter;
import com.garvidor.szjt.data.OffLineDataCenter;
import com.garvidor.szjt.data.ServiceCenter;
import com.hualong.framework.kit.MapKit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A bus stop looked up from the home function, with its arrivals, walking route and favourite. */
@RunWith(AppTestRunner.class)
public class StationTest {

	@Before
	public void setUp() {
		server.TransitServer.start();
		System.setProperty("transit.clock", "08:00");
	}

	@After
	public void tearDown() {
		System.clearProperty("transit.clock");
	}

	@Test
	public void stopOpensWithArrivalsWalkAndFavourite() throws Exception {
		ActivityController<StationSelectActivityNew> entry = Robolectric.buildActivity(StationSelectActivityNew.class,
				new Intent(RuntimeEnvironment.getApplication(), StationSelectActivityNew.class)).setup();
		StationSelectActivityNew select = entry.get();
		waitFor(() -> text(select, R.id.station_new_near_number_text).startsWith("共"));
		assertEquals("无记录", text(select, R.id.station_new_collection_number_text));

		// An empty search lists the nearby stops, as many and in the order of the entry page.
		select.findViewById(R.id.station_new_search_button).performClick();
		StationActivity nearby = next(select, StationActivity.class);
		ExpandableListView near = (ExpandableListView) nearby.findViewById(R.id.sub_station_list);
		waitFor(() -> near.getExpandableListAdapter() != null && near.getExpandableListAdapter().getGroupCount() > 0);
		assertEquals(text(select, R.id.station_new_near_number_text), "共" + near.getExpandableListAdapter().getGroupCount() + "个");
		assertEquals(text(select, R.id.station_new_near1_text), group(near, 0));

		((EditText) select.findViewById(R.id.station_new_search_text)).setText("市民");
		select.findViewById(R.id.station_new_search_button).performClick();
		StationActivity search = next(select, StationActivity.class);
		ExpandableListView hits = (ExpandableListView) search.findViewById(R.id.sub_station_list);
		waitFor(() -> hits.getExpandableListAdapter() != null && hits.getExpandableListAdapter().getGroupCount() == 1);
		assertEquals("市民广场", group(hits, 0));
		hits.expandGroup(0);
		hits.performItemClick(null, hits.getHeaderViewsCount() + 1, 0);

		// Stop A of 市民广场 at 08:00: each line's nearest bus on the way here, and at the stop B opposite.
		StationInfoActivity info = next(search, StationInfoActivity.class);
		ListView lines = (ListView) info.findViewById(R.id.station_list);
		waitFor(() -> rows(lines).contains("科技园"));
		assertEquals("1 西湖公园 还有3站 火车站 还有3站\n2 南山路口 还有1站 科技园 还有2站\n", rows(lines));
		assertTrue(screen(info).contains("市民广场\n\nA站台\nB站台"));

		info.findViewById(R.id.ib_map).performClick();
		StationMapActivity map = next(info, StationMapActivity.class);
		MapView mapView = (MapView) map.findViewById(R.id.map);
		mapView.findViewById(R.id.bt_walk).performClick();
		// The walking route: its line and a marker at each end.
		waitFor(() -> overlays(mapView).size() == 3);

		// Back on the entry page the favourite and the history show the stop, and open it again.
		info.findViewById(R.id.ib_fav).performClick();
		entry.pause().resume();
		waitFor(() -> text(select, R.id.station_new_collection1_text).equals("市民广场"));
		assertEquals("市民广场", text(select, R.id.station_new_history1_text));
		select.findViewById(R.id.station_new_collection1_text).performClick();
		Intent again = shadowOf(select).getNextStartedActivity();
		assertEquals("10041", ((SubStation) again.getSerializableExtra("station")).getId());
	}

	@Test
	public void beforeTheFirstBusLinesSayNotDeparted() throws Exception {
		// Before any bus leaves, each line names its first stop, both at this stop and opposite.
		System.setProperty("transit.clock", "05:30");
		StationInfoActivity info = Robolectric.buildActivity(StationInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), StationInfoActivity.class).putExtra("id", "10041")).setup().get();
		ListView lines = (ListView) info.findViewById(R.id.station_list);
		waitFor(() -> rows(lines).contains("科技园"));
		assertEquals("1 西湖公园 未发车 火车站 未发车\n2 南山路口 未发车 科技园 未发车\n", rows(lines));
	}

	@Test
	public void stationListsFollowWhatTheUserDoes() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Clearing the search box empties the station list and tells the list so.
		ListView list = new ListView(app);
		StationAdapter adapter = new StationAdapter(app, list);
		adapter.setAllStationList(OffLineDataCenter.getStationList(app));
		list.setAdapter(adapter);
		int[] changes = { 0 };
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		adapter.getFilter().filter("市民");
		waitFor(() -> adapter.getCount() > 0);
		adapter.getFilter().filter("");
		waitFor(() -> adapter.getCount() == 0);
		assertEquals(2, changes[0]);

		// Nearby stops come nearest first, by whichever of their stops is in range: at 金融街, stop B
		// of 市民广场 is in range and its stop A (left at 0 m by a lookup there) is not.
		NearStationDataCenter.getNearByStations(app, ServiceCenter.Kind.STATION_BUS, 100, new GeoPoint(22540000, 114050000));
		long toA = MapKit.getDistance(22.54, 114.05, 22.533, 114.056), toB = MapKit.getDistance(22.53985, 114.05015, 22.533, 114.056);
		StringBuilder names = new StringBuilder();
		for (Station s : NearStationDataCenter.getNearByStations(app, ServiceCenter.Kind.STATION_BUS, (int) (toA + toB) / 2,
				new GeoPoint(22533000, 114056000)))
			names.append(s.getName()).append(' ');
		assertEquals("金融街 会展中心 体育中心 市民广场 ", names.toString());

		// A walking route asked for on a stop's map that is then left is not drawn on it.
		MyApplication.setMyLocation(new LatLng(22.5431, 114.0579));
		ActivityController<StationMapActivity> map = Robolectric.buildActivity(StationMapActivity.class,
				new Intent(app, StationMapActivity.class).putExtra("station", OffLineDataCenter.findStationById("10041"))
						.putExtra("maponly", true)).setup();
		MapView mapView = (MapView) map.get().findViewById(R.id.map);
		mapView.findViewById(R.id.bt_walk).performClick();
		map.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(overlays(mapView).isEmpty());
	}

	@Test
	public void historyKeepsTheSixLatestStops() {
		android.content.Context app = RuntimeEnvironment.getApplication();
		for (String name : new String[] { "a", "b", "c", "d", "e", "f", "g", "c" }) {
			SubStation s = new SubStation();
			s.setName(name);
			StationDataCenter.addHistoryStation(app, s);
		}
		StringBuilder names = new StringBuilder();
		for (SubStation s : StationDataCenter.getHistoryStations(app))
			names.append(s.getName());
		assertEquals("cgfedb", names.toString());
	}

	private static String group(ExpandableListView list, int i) {
		ExpandableListAdapter a = list.getExpandableListAdapter();
		return ((TextView) a.getGroupView(i, false, null, list)).getText().toString();
	}
}
