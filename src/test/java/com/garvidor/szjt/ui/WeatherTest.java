/*
 * Checks the weather screen, whose daily, hourly and air-quality tabs are local activities of
 * WeatherActivity, against the started transit server. It also checks what those tabs rest on: the
 * XML handlers that turn server answers into Weather records, the AQI bands in PmUtils, and two
 * timing rules of the lists. Loading happens off the main thread, so the screen tests either poll
 * with waitFor or drive the AsyncTask executor and the main looper by hand.
 */
package com.garvidor.szjt.ui;

import static com.garvidor.szjt.TestUi.text;
import static com.garvidor.szjt.TestUi.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garvidor.szjt.AppTestRunner;
import com.garvidor.szjt.R;
import com.garvidor.szjt.adapter.WeatherAdapter;
import com.garvidor.szjt.bean.Weather;
import com.garvidor.szjt.util.PmUtils;
import com.garvidor.szjt.xml.XmlParse;
import com.garvidor.szjt.xml.XmlParseException;
import com.garvidor.szjt.xml.XmlPmHandler;
import com.garvidor.szjt.xml.XmlWeatherHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The weather screen's three tabs, and the rules they rest on. */
@RunWith(AppTestRunner.class)
public class WeatherTest {

	@Test
	public void threeTabsShowTheServersWeather() throws Exception {
		server.TransitServer.start();
		// The home function opens its detailObjectAndroid class with a plain intent.
		WeatherActivity group = Robolectric.buildActivity(WeatherActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WeatherActivity.class)).setup().get();

		// Daily (shown first): one row per day of stubs/data/weather.txt, rows split by lines.
		final WeatherDaily daily = (WeatherDaily) group.getLocalActivityManager().getActivity("dayly");
		final LinearLayout days = (LinearLayout) daily.findViewById(R.id.weather_daily_layout);
		waitFor(() -> days.getChildCount() > 0);
		// Seven day rows with a divider between each pair make 7 * 2 - 1 = 13 children, with day
		// rows at even indexes, so index 2 is the second day.
		assertEquals(7 * 2 - 1, days.getChildCount());
		assertEquals("天气: 多云", text(days.getChildAt(0), R.id.weather));
		assertEquals("温度: 23~29", text(days.getChildAt(0), R.id.temperature));
		assertEquals("风力: 南风3级", text(days.getChildAt(2), R.id.wind));

		// Hourly: 24 hours from now, with a date row put before 23:00.
		group.findViewById(R.id.weather_hour).performClick();
		final ListView hours = (ListView) group.getLocalActivityManager().getActivity("hourly")
				.findViewById(R.id.weather_day_weather_list);
		waitFor(() -> hours.getAdapter().getCount() > 0);
		ListAdapter a = hours.getAdapter();
		// 24 hour rows plus the one date row give 25 entries.
		assertEquals(25, a.getCount());
		int dateRow = -1;
		for (int i = 0; i < a.getCount(); i++)
			if ("23:30".equals(((Weather) a.getItem(i)).getTime())) dateRow = i;
		// The date row is the entry whose time is 23:30; the entry right after it is the 23:00
		// hour.
		assertEquals("23:00", ((Weather) a.getItem(dateRow + 1)).getTime());
		// The date row shows, in its time field, the date of the hour that follows it.
		assertEquals(((Weather) a.getItem(dateRow + 1)).getDate(), text(a.getView(dateRow, null, hours), R.id.time));
		// Skips index 0 when the date row is there, so that an hour row is checked.
		View first = a.getView(dateRow == 0 ? 1 : 0, null, hours);
		assertTrue(text(first, R.id.time).matches("\\d\\d:00"));
		assertTrue(text(first, R.id.temperature).matches("\\d+"));

		// Air quality: one row per site of stubs/data/aqi.txt, coloured by its level.
		group.findViewById(R.id.weather_pm25).performClick();
		final ListView sites = (ListView) group.getLocalActivityManager().getActivity("pm")
				.findViewById(R.id.weather_pm25_weather_list);
		waitFor(() -> sites.getAdapter().getCount() > 0);
		assertEquals(4, sites.getAdapter().getCount());
		View row = sites.getAdapter().getView(3, null, sites);
		assertEquals("64", text(row, R.id.weather_pm_average));
		assertEquals("良", text(row, R.id.weather_pm_level));
		// Site 3, with an average of 64, is level 良 and gets the yellow rgb(255, 255, 0)
		// background.
		assertEquals(Color.rgb(255, 255, 0), ((ColorDrawable) row.getBackground()).getColor());
	}

	@Test
	public void serverDocumentsParseAndBrokenOnesFail() throws Exception {
		XmlWeatherHandler w = new XmlWeatherHandler();
		XmlParse.parse(in("<WeatherList><WeatherNode><CityName>SUZHOUSHI</CityName><Date>2024-05-01</Date>"
				+ "<Time>08:00</Time><Temperature>19</Temperature><TemperatureLow>15</TemperatureLow>"
				+ "<TemperatureHigh>24</TemperatureHigh><Weather>Cloudy</Weather><WeatherIcon>02</WeatherIcon>"
				+ "<Wind>NE 3</Wind></WeatherNode><WeatherNode><Time>09:00</Time></WeatherNode></WeatherList>"), w);
		// A record is taken when its <Weather> closes: the node without one is left out.
		List<Weather> list = w.getWeatherList();
		assertEquals(1, list.size());
		assertEquals("Cloudy", list.get(0).getWeather());
		assertEquals("15~24", list.get(0).getTemperatureLow() + "~" + list.get(0).getTemperatureHigh());
		assertEquals("NE 3", list.get(0).getWind());
		XmlPmHandler p = new XmlPmHandler();
		XmlParse.parse(in("<AQI><CITYNAME>SUZHOUSHI</CITYNAME><POINT><POINTNAME>Site A</POINTNAME><HOUR>56</HOUR>"
				+ "<DAY>48</DAY><TIMESTAMP>20240501080000</TIMESTAMP></POINT></AQI>"), p);
		// <DAY> fills pm_day, and the timestamp is kept as plain text.
		assertEquals("48", p.getWeatherList().get(0).getPm_day());
		assertEquals("20240501080000", p.getWeatherList().get(0).getTimeStamp());
		// A cut-off answer fails the parse: the hourly tab retries and then shows its failure toast.
		try {
			XmlParse.parse(in("<WeatherList><WeatherNode><Weather>Cloudy</Weather>"), new XmlWeatherHandler());
			// Reached only if the unclosed document parses without an XmlParseException.
			fail();
		} catch (XmlParseException expected) {
		}
	}

	@Test
	public void aqiLevelsFollowTheBands() {
		// getLevel returns grade, name, a third field (N/A here) and the colour as a decimal int
		// string. 50 is still band one, 51 starts band two, 300 is still band five, and 301 is
		// past it.
		assertArrayEquals(new String[] { "一级", "优", "N/A", "" + Color.rgb(0, 228, 0) }, PmUtils.getLevel("50"));
		assertEquals("二级", PmUtils.getLevel("51")[0]);
		assertEquals("五级", PmUtils.getLevel("300")[0]);
		assertEquals("严重污染", PmUtils.getLevel("301")[1]);
		// Input that is not a number gives N/A in each text field and colour 0.
		assertArrayEquals(new String[] { "N/A", "N/A", "N/A", "0" }, PmUtils.getLevel("--"));
	}

	@Test
	public void airQualityRowsChangeOnlyWithTheListsNotice() throws Exception {
		server.TransitServer.start();
		List<Runnable> loads = new ArrayList<Runnable>();
		// Background parts of AsyncTasks are collected here instead of run, so the test decides
		// when the load runs.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		WeatherPm25 pm = Robolectric.buildActivity(WeatherPm25.class).setup().get();
		ListView sites = (ListView) pm.findViewById(R.id.weather_pm25_weather_list);
		// The load has run, its answer not yet reached the main thread: the rows stay as told.
		loads.get(0).run();
		// The load's result is still queued on the main looper, and the adapter has not been
		// notified yet.
		assertEquals(0, sites.getAdapter().getCount());
		shadowOf(Looper.getMainLooper()).idle();
		// Idling delivers the result, and the four sites appear.
		assertEquals(4, sites.getAdapter().getCount());
	}

	@Test
	public void aReusedRowGetsNoIconOfItsEarlierEntry() throws Exception {
		server.TransitServer.start();
		Weather hour = new Weather();
		hour.setTime("22:00");
		hour.setWeatherIcon("reused");
		Weather date = new Weather();
		date.setTime("23:30");
		date.setDate("2024-05-01");
		ListView lv = new ListView(RuntimeEnvironment.getApplication());
		// Positions 0 and 2 are the same hour with icon name "reused"; position 1 is a date row.
		WeatherAdapter adapter = new WeatherAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(hour, date, hour), lv);
		// The hour's row is reused for the date row before the hour's icon arrives.
		View row = adapter.getView(0, null, lv);
		// The row built for position 0 is recycled for the date row before position 0's icon load
		// can finish.
		adapter.getView(1, row, lv);
		ImageView icon = (ImageView) row.findViewById(R.id.weather_icon);
		Drawable cleared = icon.getDrawable();
		final ImageView other = (ImageView) adapter.getView(2, null, lv).findViewById(R.id.weather_icon);
		// Position 2's icon arriving shows that the "reused" icon load has finished.
		waitFor(() -> other.getDrawable() != null);
		Thread.sleep(500);
		// The sleep and idle let any late icon delivery for the recycled row land before the
		// check.
		shadowOf(Looper.getMainLooper()).idle();
		// The recycled row keeps the drawable it had right after the reuse, not the hour's icon.
		assertSame(cleared, icon.getDrawable());
	}

	/**
	 * Encodes the XML as UTF-8 bytes for the parser.
	 */
	private static ByteArrayInputStream in(String xml) {
		return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
	}
}
