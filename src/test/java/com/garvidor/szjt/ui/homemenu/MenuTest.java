package com.garvidor.szjt.ui.homemenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garvidor.szjt.AppTestRunner;
import com.garvidor.szjt.MyApplication;
import com.garvidor.szjt.R;
import com.garvidor.szjt.bean.MenuItem;
import com.garvidor.szjt.ui.MainActivityGroupRe;
import com.garvidor.szjt.ui.SettingPreference;
import com.garvidor.szjt.ui.WebBrowserActivity;
import com.garvidor.szjt.ui.taxi.TaxiLoginActivity;
import com.hualong.framework.kit.PreferenceKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Arrange the home functions and open the extra ones. */
@RunWith(AppTestRunner.class)
public class MenuTest {

	@Test
	public void movedFunctionsOpenFromHomeMenuAsFromMoreList() {
		server.TransitServer.start();
		ActivityController<MainActivityGroupRe> home = Robolectric.buildActivity(MainActivityGroupRe.class).setup();
		ViewGroup menu = (ViewGroup) home.get().findViewById(R.id.ll_main_menu);
		assertEquals(-1, indexOf(menu, "设置"));
		MoreMenuActivity more = (MoreMenuActivity) next(click(menu, home.get().getString(R.string.home_more)));

		// "定制菜单" in the more list opens the editor; three home functions go out, three come in.
		CustomMenuActivity custom = (CustomMenuActivity) next(tap(list(more, R.id.lv_more_menu), "定制菜单"));
		for (String out : new String[] { "意见反馈", "天气", "资讯" }) {
			tap(list(custom, R.id.gv_normal_function), out);
		}
		for (String in : new String[] { "设置", "我要停车", "公交闹钟" }) {
			tap(list(custom, R.id.gv_more_function), in);
		}
		((CheckBox) custom.findViewById(R.id.cb_done_edit_normal_function)).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(custom).getResultCode());
		assertTrue(custom.isFinishing());

		// The launcher's menu opens each kind of item as the more list does.
		home.pause().resume();
		assertEquals(-1, indexOf(menu, "意见反馈"));
		assertTrue(next(click(menu, "设置")) instanceof SettingPreference);

		// The alarm needs a logged-in phone: first the login screen, then the page with the phone.
		assertTrue(next(click(menu, "公交闹钟")) instanceof TaxiLoginActivity);
		PreferenceKit.putString(home.get(), "PREFERENCE_USER_PHONE", "13800000000");
		Intent alarm = shadowOf(click(menu, "公交闹钟")).getNextStartedActivity();
		assertEquals(WebBrowserActivity.class.getName(), alarm.getComponent().getClassName());
		assertTrue(alarm.getStringExtra("url").endsWith("?pn=13800000000"));

		// A web item opens its page in the app's browser, the parking one at the device position.
		WebBrowserActivity web = (WebBrowserActivity) next(click(menu, "我要停车"));
		String url = "http://app.example/app/parking.html?lng=" + MyApplication.getMyLocation().longitudeE6 / 1e6
				+ "&lat=" + MyApplication.getMyLocation().latitudeE6 / 1e6;
		assertEquals(url, shadowOf((WebView) ((ViewGroup) web.findViewById(R.id.baseFrameContent)).getChildAt(0)).getLastLoadedUrl());
	}

	@Test
	public void fullHomeSetKeepsItsSeven() {
		Robolectric.buildActivity(MainActivityGroupRe.class).setup();
		CustomMenuActivity custom = Robolectric.buildActivity(CustomMenuActivity.class).setup().get();
		// Seven home functions already: "设置" stays where it is and the code's toast says why.
		tap(list(custom, R.id.gv_more_function), "设置");
		assertEquals("您的常用功能已满7个，请编辑后再添加。", ShadowToast.getTextOfLatestToast());
		assertEquals(7, list(custom, R.id.gv_normal_function).getCount());
	}

	private static int indexOf(ViewGroup menu, String name) {
		for (int i = 0; i < menu.getChildCount(); i++) {
			if (name.equals(((TextView) menu.getChildAt(i).findViewById(R.id.tv_gv_function)).getText().toString())) {
				return i;
			}
		}
		return -1;
	}

	private static Activity click(ViewGroup menu, String name) {
		int i = indexOf(menu, name);
		assertFalse(name, i < 0);
		menu.getChildAt(i).performClick();
		return (Activity) menu.getContext();
	}

	private static AdapterView<?> list(Activity a, int id) {
		return (AdapterView<?>) a.findViewById(id);
	}

	/** Taps the item of that name as the user would and returns the list's activity. */
	private static Activity tap(AdapterView<?> list, String name) {
		for (int i = 0; i < list.getCount(); i++) {
			if (name.equals(((MenuItem) list.getItemAtPosition(i)).getMenuName())) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
				shadowOf(Looper.getMainLooper()).idle();
				return (Activity) list.getContext();
			}
		}
		throw new AssertionError("no item " + name);
	}

	/** Builds the activity that the given one started last. */
	@SuppressWarnings("unchecked")
	private static Activity next(Activity started) {
		Intent intent = shadowOf(started).getNextStartedActivity();
		try {
			return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent)
					.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
