package com.garvidor.szjt.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvidor.szjt.AppTestRunner;
import com.garvidor.szjt.R;
import com.garvidor.szjt.bean.Line;
import com.garvidor.szjt.data.SubwayServiceCenter;
import com.garvidor.szjt.ui.subway.SubwayLineActivity;
import com.hualong.framework.kit.FileKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The cached subway line list: what the line screen draws without asking for lines. */
@RunWith(AppTestRunner.class)
public class CacheCenterTest {
	@Test
	public void cachedLinesServeTheLineScreenAndAnUnreadableCacheIsNothing() throws Exception {
		server.TransitServer.start();
		// A fresh sandbox has no cache file yet, so the read gives null.
		assertNull(CacheCenter.getSubwayLines());
		List<Line> lines = SubwayServiceCenter.getSubwayLines();
		// Only the second line from the server is cached, so the screen's single tab and direction
		// text must come from that one line.
		CacheCenter.setSubwayLines(new ArrayList<Line>(lines.subList(1, 2)));

		// Without a "line" extra the screen opens the first cached line, and only cached tabs.
		SubwayLineActivity a = Robolectric.buildActivity(SubwayLineActivity.class).setup().get();
		// Runs the work the activity posted to the main looper before the views are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((LinearLayout) a.findViewById(R.id.line_layout_parent)).getChildCount());
		assertEquals("轨道交通2号线 上行至高新园", ((TextView) a.findViewById(R.id.subway_line_direction)).getText().toString());

		// Writes the file under the name the cache reads, "SUBWAY_LINES", with text that cannot be
		// read back as a line list.
		FileKit.save(RuntimeEnvironment.getApplication(), "not a list", "SUBWAY_LINES");
		assertNull(CacheCenter.getSubwayLines());
	}
}
