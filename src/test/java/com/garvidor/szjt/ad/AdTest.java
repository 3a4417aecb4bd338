package com.garvidor.szjt.ad;

import static com.garvidor.szjt.TestUi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garvidor.szjt.AppTestRunner;
import com.garvidor.szjt.R;
import com.garvidor.szjt.bean.DataModel;
import com.garvidor.szjt.ui.ImageViewer;
import com.garvidor.szjt.ui.MainActivityGroupRe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The ad slots show and rotate the stand-in server's banners and follow a tap. */
@RunWith(AppTestRunner.class)
public class AdTest {

	@Test
	public void homeSlotRotatesServerBannersAndFollowsTaps() throws Exception {
		server.TransitServer.start();
		MainActivityGroupRe group = Robolectric.buildActivity(MainActivityGroupRe.class).setup().get();
		Activity main = group.getLocalActivityManager().getActivity("main");
		final AdView slot = (AdView) main.findViewById(R.id.ad_view);
		final AdViewFlipper flipper = slot.getAdFlipper();
		// Slot 101 has two ads on the server: an inApp picture and a browser page.
		waitFor(() -> flipper.getChildCount() == 2 && image(flipper, 0).getDrawable() != null && image(flipper, 1).getDrawable() != null);
		assertEquals(View.VISIBLE, slot.getVisibility());
		// Robolectric's window session never reports the window shown; the window manager would.
		group.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// Each banner shows for the server's 5 seconds.
		assertEquals(0, flipper.getDisplayedChild());
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals(1, flipper.getDisplayedChild());

		image(flipper, 0).performClick();
		Intent picture = shadowOf(main).getNextStartedActivity();
		assertEquals(ImageViewer.class.getName(), picture.getComponent().getClassName());
		assertTrue(((DataModel) picture.getSerializableExtra("DATA_MODEL")).getUrl().contains("ad/1031000101_1_big.png"));
		ImageViewer viewer = Robolectric.buildActivity(ImageViewer.class, picture).setup().get();
		final ImageView big = (ImageView) ((ViewGroup) ((ViewGroup) viewer.findViewById(R.id.baseFrameContent)).getChildAt(0)).getChildAt(0);
		waitFor(() -> big.getDrawable() != null);

		image(flipper, 1).performClick();
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://app.example/app/ad.html?id=1031000101_2", page.getDataString());
	}

	@Test
	public void emptySlotHidesAndPreloadKeepsFiveDays() throws Exception {
		server.TransitServer.start();
		Context app = RuntimeEnvironment.getApplication();
		// A slot without ads on the server stays hidden and empty.
		AdView empty = new AdView(app);
		final boolean[] told = new boolean[1];
		empty.setOnLoadListener((flipper, loaded) -> told[0] = !loaded);
		empty.setAdid(AdProperties.getAdNumber("100"));
		empty.start();
		waitFor(() -> told[0]);
		assertEquals(View.GONE, empty.getVisibility());
		assertEquals(0, empty.getAdFlipper().getChildCount());

		// Preload mode shows only the cached answer, which its refresh task fetches for the next time.
		File cache = new File(AdConstant.AD_PATH + AdProperties.getAdNumber("101"));
		cache.delete();
		assertEquals(View.GONE, preload(app, cache).getVisibility());
		// An answer cached more than 5 days ago is dropped, not shown.
		assertTrue(cache.setLastModified(System.currentTimeMillis() - 6 * 24 * 3600 * 1000L));
		assertEquals(View.GONE, preload(app, cache).getVisibility());
		HomeAdView shown = preload(app, cache);
		assertEquals(View.VISIBLE, shown.getVisibility());
		assertEquals(2, shown.getChildCount());
	}

	@Test
	public void homeSlotTakesAnyRefreshTypeAndReplacesAnEarlierLoad() throws Exception {
		server.TransitServer.start();
		HomeAdView home = new HomeAdView(RuntimeEnvironment.getApplication());
		final int[] ends = new int[1];
		home.setOnHomeLoadListener(new HomeAdView.OnHomeLoadListener() {
			public void onStart() {
			}

			public void onEnd() {
				ends[0]++;
			}
		});
		// MoveIn has no animation: the second ad is shown without one.
		home.onLoadFinish(info("MoveIn", "0"));
		waitFor(() -> ends[0] == 1);
		// A second load replaces the first one's ads.
		home.onLoadFinish(info("MoveIn", "0"));
		waitFor(() -> ends[0] == 2);
		assertEquals(2, home.getChildCount());
		assertEquals(View.VISIBLE, home.getChildAt(1).getVisibility());
		// An interval that is no number leaves the fade at its default length.
		home.onLoadFinish(info("Fade", "soon"));
		waitFor(() -> ends[0] == 3);
		assertEquals(View.VISIBLE, home.getChildAt(1).getVisibility());
	}

	private static AdInfo info(String refreshType, String interval) {
		AdInfo info = new AdInfo();
		info.setRefreshType(refreshType);
		info.setRefreshInterval(interval);
		List<Advertisement> ads = new ArrayList<Advertisement>();
		for (int i = 1; i <= 2; i++) {
			Advertisement ad = new Advertisement();
			ad.setSmallPicture("http://images.example/ad/" + i + ".png");
			ads.add(ad);
		}
		info.setAdList(ads);
		return info;
	}

	/** Starts a home slot in preload mode; waits for its answer and for a fresh copy in the cache. */
	private static HomeAdView preload(Context app, File cache) throws Exception {
		HomeAdView home = new HomeAdView(app);
		final boolean[] told = new boolean[1];
		home.setOnHomeLoadListener(new HomeAdView.OnHomeLoadListener() {
			public void onStart() {
				told[0] = true;
			}

			public void onEnd() {
				told[0] = true;
			}
		});
		home.setAdid(AdProperties.getAdNumber("101"));
		home.start();
		waitFor(() -> told[0] && cache.length() > 0 && cache.lastModified() > System.currentTimeMillis() - 60000);
		return home;
	}

	private static ImageView image(ViewGroup flipper, int page) {
		return (ImageView) flipper.getChildAt(page).findViewById(R.id.ivAdImage);
	}
}
