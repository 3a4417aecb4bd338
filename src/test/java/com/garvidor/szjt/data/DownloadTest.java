package com.garvidor.szjt.data;

import static com.garvidor.szjt.TestUi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;

import com.garvidor.szjt.AppTestRunner;
import com.garvidor.szjt.bean.Bike;
import com.garvidor.szjt.bean.Station;
import com.garvidor.szjt.ui.MainActivityGroupRe;
import com.garvidor.szjt.util.iCityMachine;
import com.hualong.framework.kit.FileKit;
import com.hualong.framework.kit.PreferenceKit;
import com.hualong.framework.net.HttpKit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;

/**
 * At launch the data download fetches the newer lists the server offers, checks and saves
 * them, and the offline data then comes from the saved copy; a list failing its checksum is refused.
 */
@RunWith(AppTestRunner.class)
public class DownloadTest {
	private static final String NEW_BIKE = "测试新站";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * served is the directory that was served before the test; copy is the temporary directory
	 * served during it.
	 */
	private Path served, copy;

	/** The server's data, with one bike station added since the app's own list. */
	@Before
	public void newerBikeList() throws Exception {
		server.TransitServer.start();
		copy = Files.createTempDirectory("transit-data");
		// serveData returns the earlier directory, which restore() serves again. The copy only
		// needs the files in place before the first request.
		served = server.TransitServer.serveData(copy, 0);
		for (File f : served.toFile().listFiles())
			Files.copy(f.toPath(), copy.resolve(f.getName()));
		Files.write(copy.resolve("bikes.txt"), (NEW_BIKE + "|测试路1号|22.5431|114.0579\n").getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.APPEND);
	}

	@After
	public void restore() throws Exception {
		// Puts the original data directory back so later tests see the app's usual lists.
		server.TransitServer.serveData(served, 0);
		for (File f : copy.toFile().listFiles())
			f.delete();
		copy.toFile().delete();
		forgetOfflineBikes();
	}

	@Test
	public void launchDownloadsNewerListsThatOfflineDataThenReads() throws Exception {
		Robolectric.buildActivity(MainActivityGroupRe.class).setup();
		runStartedDownload();
		// Asks the server for the same update list the service reads. Each list's "time" there
		// must equal the "date_" preference the download stored.
		JSONObject offered = new JSONObject(HttpKit.getStringResponse(iCityMachine.encode("lists/LAST_UPDATE_TIME.JSON")));
		for (String list : new String[] { "bike", "line", "station" }) {
			assertEquals(offered.getJSONObject(list).getString("time"), PreferenceKit.getString(app, "date_" + list, ""));
			assertTrue(FileKit.exists(app, list + ".json"));
		}
		// Drops the bikes read at launch, so the next read must use the downloaded bike.json that
		// contains NEW_BIKE.
		forgetOfflineBikes();
		assertTrue(names(OffLineDataCenter.getBikeList(app)).contains(NEW_BIKE));
	}

	@Test
	public void listFailingItsChecksumIsRefused() throws Exception {
		// The checksum test serves the same copy with 1 as the second argument. It then expects no
		// list to be saved.
		server.TransitServer.serveData(copy, 1);
		DownloadService.start(app);
		runStartedDownload();
		for (String list : new String[] { "bike", "line", "station" }) {
			assertFalse(FileKit.exists(app, list + ".json"));
			// An empty string is the default passed here, so it means no date was stored.
			assertEquals("", PreferenceKit.getString(app, "date_" + list, ""));
		}
		forgetOfflineBikes();
		assertFalse(names(OffLineDataCenter.getBikeList(app)).contains(NEW_BIKE));
	}

	@Test
	public void offlineListsLetGoOfTheirListeners() throws Exception {
		// A filled station cache answers at once and keeps no hold on the listener.
		OffLineDataCenter.getStationList(app);
		int[] answers = { 0 };
		OffLineDataCenter.OnDataLoadedListener<List<Station>> listener = data -> answers[0]++;
		OffLineDataCenter.getStationList(app, listener);
		assertEquals(1, answers[0]);
		assertFalse(((List<?>) field("mStationListeners").get(null)).contains(listener));

		// A line list that cannot be read ends the load quietly.
		field("cacheLine").set(null, null);
		OffLineDataCenter.getLineList(new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				throw new Resources.NotFoundException("line.json");
			}
		}, data -> answers[0]++);
		Field loading = field("isLoadingLine");
		waitFor(() -> {
			try {
				return !loading.getBoolean(null);
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
		// The count is still 1 from the station answer, so the failed line load never called its
		// listener.
		assertEquals(1, answers[0]);
	}

	private static Field field(String name) throws NoSuchFieldException {
		Field f = OffLineDataCenter.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** Runs the service the code started, as the system would. */
	private void runStartedDownload() {
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.class.getName(), intent.getComponent().getClassName());
		// Calls onHandleIntent directly on the test thread, so the download has finished when this
		// returns.
		Robolectric.buildIntentService(DownloadService.class, intent).create().get().onHandleIntent(intent);
	}

	/** The offline lists are read once per process; this stands for the app's next start. */
	private static void forgetOfflineBikes() throws Exception {
		Field cache = OffLineDataCenter.class.getDeclaredField("cacheBikeList");
		cache.setAccessible(true);
		cache.set(null, null);
	}

	private static String names(List<Bike> bikes) {
		StringBuilder b = new StringBuilder();
		for (Bike bike : bikes)
			b.append(bike.getName()).append('|');
		return b.toString();
	}
}
