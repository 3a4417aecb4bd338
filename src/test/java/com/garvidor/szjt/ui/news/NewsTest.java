package com.garvidor.szjt.ui.news;

import static com.garvidor.szjt.TestUi.next;
import static com.garvidor.szjt.TestUi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvidor.szjt.AppTestRunner;
import com.garvidor.szjt.R;
import com.garvidor.szjt.bean.News;
import com.garvidor.szjt.bean.NewsBanner;
import com.garvidor.szjt.data.NewsServiceCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.LocalTime;
import java.util.List;

/** News categories, a paged list with its banner, and an item opened by its kind. */
@RunWith(AppTestRunner.class)
public class NewsTest {

	@Test
	public void categoriesListNewsAndOpenEachKind() throws Exception {
		server.TransitServer.start();
		NewsMainActivity main = Robolectric.buildActivity(NewsMainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NewsMainActivity.class)).setup().get();
		// Tabs: the categories of stubs/data/newstypes.txt.
		final ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(0);
		waitFor(() -> tabs.getChildCount() > 0);
		assertEquals(3, tabs.getChildCount());
		assertEquals("通知公告", ((TextView) tabs.getChildAt(0)).getText().toString());

		// The first category: a page of 20, then "more" brings the last 2 of its 22 notices.
		final ListView notices = list(main, "g-notice");
		waitFor(() -> notices.getAdapter().getCount() > 2);
		assertEquals(1 + 20 + 1, notices.getAdapter().getCount());
		Button more = (Button) notices.getAdapter().getView(21, null, notices);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		waitFor(() -> notices.getAdapter().getCount() > 22);
		assertEquals(1 + 22 + 1, notices.getAdapter().getCount());
		assertEquals(View.GONE, more.getVisibility());
		// The banner above the list: the server's two gauges.
		View banner = ((ViewGroup) notices.getAdapter().getView(0, null, notices)).findViewById(R.id.view_group);
		waitFor(() -> banner.getVisibility() == View.VISIBLE);
		assertEquals(2, ((ViewPager) banner.findViewById(R.id.banner)).getAdapter().getCount());

		// A MAP notice opens the map with a marker, a TEXT one the text with its picture.
		MapActivity map = open(main, notices, 1, MapActivity.class);
		assertEquals("1路临时绕行", ((TextView) map.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(1, ((List<?>) field(map.findViewById(R.id.bmapView), "map", "overlays")).size());
		NewsDetailActivity text = open(main, notices, 2, NewsDetailActivity.class);
		assertTrue(((TextView) text.findViewById(R.id.tv_content)).getText().toString().contains("23:00"));
		ImageView picture = (ImageView) text.findViewById(R.id.iv_news);
		assertEquals(View.VISIBLE, picture.getVisibility());
		assertNotNull(picture.getDrawable());

		// The second category: a CHART item draws the server's buses per hour until now.
		tabs.getChildAt(1).performClick();
		final ListView ops = list(main, "g-ops");
		waitFor(() -> ops.getAdapter().getCount() > 2);
		MPLineActivity chart = open(main, ops, 1, MPLineActivity.class);
		final View chartView = chart.findViewById(R.id.chart1);
		waitFor(() -> field(chartView, "data") != null);
		assertEquals(LocalTime.now().getHour() + 1, ((List<?>) field(chartView, "data", "xValues")).size());
	}

	@Test
	public void unknownKindsOpenAsTextAndBadAnswersGiveNothing() throws Exception {
		server.TransitServer.start();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// Kinds are matched exactly: "map" is no MAP, so the item opens as text.
		News odd = News.parseNews("{\"code\":\"0\",\"Info\":[{\"Title\":\"t\",\"MessageType\":\"map\",\"Lat\":22.54}]}").getData().get(0);
		NewsDetailActivity.in(host, odd);
		assertEquals(NewsDetailActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		NewsDetailActivity.in(host, null);
		assertNull(shadowOf(host).getNextStartedActivity());
		// Not JSON: null, which the screens show as a network error.
		assertNull(News.parseNews("<html>"));
		// A chart of an unknown business type is refused by the server.
		assertFalse(NewsServiceCenter.getLine2("nothing").isSuceed());
		assertNull(NewsServiceCenter.getNewsList(null, 1));
	}

	@Test
	public void gaugeBetweenTheThresholdsStaysInItsBand() throws Exception {
		NewsBanner gauge = new NewsBanner();
		gauge.setMinValue(0);
		gauge.setMinThresholdValue(20);
		gauge.setMaxThresholdValue(80);
		gauge.setMaxValue(100);
		gauge.setCurrentValue(79);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		Fragment f = NewsItemBannerFragment.newInstance(gauge);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
		// Just under the upper threshold the pointer stands just under its 83.3 degrees.
		float to = (Float) field(f.getView().findViewById(R.id.banner_pointer).getAnimation(), "mToDegrees");
		assertTrue(to > 80 && to < 83.3f);
	}

	/** The list of the category page with this guid. */
	private static ListView list(NewsMainActivity main, String guid) throws Exception {
		waitFor(() -> page(main, guid) != null);
		return find((ViewGroup) page(main, guid).getView(), ListView.class);
	}

	private static Fragment page(NewsMainActivity main, String guid) {
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof NewsItemFragment && guid.equals(f.getArguments().getString("news_type_guid")) && f.getView() != null)
				return f;
		return null;
	}

	/** Taps the row at position (the banner is row 0) and builds the screen it starts. */
	private static <A extends Activity> A open(NewsMainActivity main, ListView lv, int position, Class<A> expected) {
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		return next(main, expected);
	}

	private static <V> V find(ViewGroup g, Class<V> type) {
		for (int i = 0; i < g.getChildCount(); i++) {
			View v = g.getChildAt(i);
			V found = type.isInstance(v) ? type.cast(v) : v instanceof ViewGroup ? find((ViewGroup) v, type) : null;
			if (found != null) return found;
		}
		return null;
	}

	/** What the stand-in view holds (it has no getters for it). */
	private static Object field(Object o, String... path) {
		try {
			for (String name : path) {
				Field f = o.getClass().getDeclaredField(name);
				f.setAccessible(true);
				o = f.get(o);
			}
			return o;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
