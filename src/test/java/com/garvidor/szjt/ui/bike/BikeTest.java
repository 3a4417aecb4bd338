package com.garvidor.szjt.ui.bike;

import static com.garvidor.szjt.TestUi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.garvidor.szjt.AppTestRunner;
import com.garvidor.szjt.R;
import com.garvidor.szjt.bean.Bike;
import com.garvidor.szjt.data.OffLineDataCenter;
import com.garvidor.szjt.ui.MainActivity;
import com.garvidor.szjt.ui.MainActivityGroupRe;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A bike marker on the home map opens the bike station list, filtered by name. */
@RunWith(AppTestRunner.class)
public class BikeTest {

	@After
	public void deviceBackHome() {
		System.clearProperty("location");
	}

	@Test
	public void bikeMarkerOpensStationsFilteredByName() throws Exception {
		server.TransitServer.start();
		// The device stands by a bike station (市民广场东), so its marker is on the map.
		System.setProperty("location", "22.5405,114.0510");
		MainActivityGroupRe group = Robolectric.buildActivity(MainActivityGroupRe.class).setup().get();
		MainActivity main = (MainActivity) group.getLocalActivityManager().getActivity("main");
		ViewGroup map = (ViewGroup) main.findViewById(R.id.bmapsView);
		Intent[] tapped = new Intent[1];
		waitFor(() -> (tapped[0] = tapBikeMarker(main, map)) != null);
		Intent next = tapped[0];
		assertNotNull(next);
		String name = ((Bike) next.getSerializableExtra("bike")).getName();

		BikeActivity bikes = Robolectric.buildActivity(BikeActivity.class, next).setup().get();
		EditText box = (EditText) bikes.findViewById(R.id.input_edittext);
		ListView list = (ListView) bikes.findViewById(R.id.bike_list);
		int all = OffLineDataCenter.getBikeList(RuntimeEnvironment.getApplication()).size();
		// The box is prefilled with the tapped station's name and the list narrowed to it.
		waitFor(() -> !shown(list).isEmpty() && shown(list).size() < all);
		assertEquals(name, box.getText().toString());
		assertTrue(shown(list).size() < all);
		for (Bike b : shown(list))
			assertTrue(b.getName().contains(name) || b.getAddress().contains(name));

		// Emptying the box shows every station; a word of an address finds it; an unknown name none.
		box.setText("");
		waitFor(() -> shown(list).size() == all);
		assertEquals(all, shown(list).size());
		box.setText("北门");
		waitFor(() -> shown(list).size() == 1);
		assertEquals("图书馆北", shown(list).get(0).getName());
		box.setText("没有这个站");
		waitFor(() -> shown(list).isEmpty());
		assertTrue(shown(list).isEmpty());
	}

	/** Taps the map's icon markers (bikes and taxis) until one opens the bike stations; returns its intent. */
	private static Intent tapBikeMarker(MainActivity main, ViewGroup map) {
		for (int i = 0; i < map.getChildCount(); i++) {
			if (map.getChildAt(i).getId() != R.id.no_text_pop_bg)
				continue;
			map.getChildAt(i).performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			if (next != null && next.getComponent().getClassName().equals(BikeActivity.class.getName()))
				return next;
		}
		return null;
	}

	/** The stations the list holds. */
	private static List<Bike> shown(ListView list) {
		List<Bike> shown = new ArrayList<Bike>();
		for (int p = 0; p < list.getCount(); p++)
			if (list.getItemAtPosition(p) instanceof Bike)
				shown.add((Bike) list.getItemAtPosition(p));
		return shown;
	}
}
