package com.garvidor.szjt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Steps the screen tests share: waiting for background work, following started screens, reading texts. */
public final class TestUi {
	private TestUi() {
	}

	/** Runs the main looper while background tasks go on until done holds (at most 20 s), then asserts it. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** Builds the next activity started from from, which must be a cls. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The text of the TextView with this id. */
	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Each row of the list as it is drawn: its non-empty texts, space-separated, a line per row. */
	public static String rows(ListView list) {
		StringBuilder b = new StringBuilder();
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			StringBuilder row = new StringBuilder();
			collect(list.getAdapter().getView(i, null, list), row);
			b.append(row.toString().trim().replaceAll("\n+", " ")).append('\n');
		}
		return b.toString();
	}

	/** Every visible text of the screen, one per line. */
	public static String screen(Activity a) {
		StringBuilder b = new StringBuilder();
		collect(a.getWindow().getDecorView(), b);
		return b.toString();
	}

	/** Adds the visible texts of v and its children to b, one per line. */
	public static void collect(View v, StringBuilder b) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView)
			b.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), b);
	}

	/** The overlays the stand-in map holds (it has no getter for them). */
	@SuppressWarnings("unchecked")
	public static List<Object> overlays(MapView map) {
		try {
			Field f = BaiduMap.class.getDeclaredField("overlays");
			f.setAccessible(true);
			return (List<Object>) f.get(map.getMap());
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
