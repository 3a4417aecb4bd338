/*
 * Starts the app's home screen. MainActivity runs as a child activity inside fl_main_content, and
 * the bottom menu is rebuilt from the saved home set on every resume. onCreate also shows the
 * privacy dialog when needed, starts the download and user-auth services and logs any notification
 * extra. Later intents are forwarded to MainActivity through its static instance.
 */
package com.garvidor.szjt.ui;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvidor.szjt.R;
import com.garvidor.szjt.bean.MenuItem;
import com.garvidor.szjt.data.DownloadService;
import com.garvidor.szjt.data.OffLineDataCenter;
import com.garvidor.szjt.ui.homemenu.MoreMenuActivity;
import com.garvidor.szjt.ui.taxi.UserAuthService;
import com.garvidor.szjt.widget.PrivacyPolicyDialog;
import com.hualong.framework.kit.FileKit;
import com.hualong.framework.log.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: hosts the map home (MainActivity) and owns the bottom menu of home functions
 * (FileKit "normal_function", at most 7) followed by "more".
 */
public class MainActivityGroupRe extends ActivityGroup {
	private static final String TAG = MainActivityGroupRe.class.getSimpleName();
	private static MainActivityGroupRe mInstance;
	private LinearLayout mMenu;

	public static MainActivityGroupRe getInstance() {
		return mInstance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInstance = this;
		setContentView(R.layout.activity_main_group);
		mMenu = (LinearLayout) findViewById(R.id.ll_main_menu);
		((ViewGroup) findViewById(R.id.fl_main_content)).addView(getLocalActivityManager()
				.startActivity("main", new Intent(this, MainActivity.class)).getDecorView());
		if (!PrivacyPolicyDialog.hasAlert(this)) {
			new PrivacyPolicyDialog(this).show();
		}
		DownloadService.start(this);
		startService(new Intent(this, UserAuthService.class));
		logPush(getIntent());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilt on each return, so a set changed in CustomMenuActivity shows at once.
		showMenu();
	}

	/**
	 * Screens that go "home" come back here with CLEAR_TOP; a "station" extra centres the map.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent lets later getIntent calls see this intent's extras instead
		// of the ones that first started the group.
		setIntent(intent);
		logPush(intent);
		// MainActivity may not exist yet, and then the intent is only logged.
		if (MainActivity.getInstance() != null) {
			MainActivity.getInstance().onNewIntent(intent);
		}
	}

	private void logPush(Intent intent) {
		String extra = intent.getStringExtra("JPUSH_EXTRA");
		if (extra != null) {
			Logger.i(TAG, "opened from a notification: " + extra);
		}
	}

	/**
	 * GONE rather than INVISIBLE, so the hidden menu takes no space.
	 */
	public void showBottoMenu(boolean show) {
		mMenu.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@SuppressWarnings("unchecked")
	private List<MenuItem> getNormalFunctions() {
		List<MenuItem> normal = (List<MenuItem>) FileKit.getObject(this, "normal_function");
		if (normal == null) {
			// First start: the subscribed items of home_menu.json (at most 7) are the home set,
			// all others go to "more".
			normal = new ArrayList<MenuItem>();
			List<MenuItem> more = new ArrayList<MenuItem>();
			List<MenuItem> all = OffLineDataCenter.getMenuItemList(this);
			// A null item list still saves two empty lists, so the menu then shows only the more
			// entry.
			if (all != null) {
				// For example, with 9 subscribed items and 3 others, the first 7 subscribed go to
				// normal. The last 2 subscribed and the 3 others go to more, all kept in list
				// order.
				for (MenuItem item : all) {
					(item.isSubscribed() && normal.size() < 7 ? normal : more).add(item);
				}
			}
			// Both lists are saved together so they split the items between them, and later calls
			// read normal_function back instead of rebuilding it.
			FileKit.save(this, normal, "normal_function");
			FileKit.save(this, more, "more_function");
		}
		return normal;
	}

	private void showMenu() {
		// Old entries are removed first, because without this each resume would append another
		// copy of the menu.
		mMenu.removeAllViews();
		for (final MenuItem item : getNormalFunctions()) {
			addMenuItem(item.getMenuName(), item.getMenuIcon(), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MoreMenuActivity.open(MainActivityGroupRe.this, item);
				}
			});
		}
		addMenuItem(getString(R.string.home_more), null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivityGroupRe.this, MoreMenuActivity.class));
			}
		});
	}

	private void addMenuItem(String name, String icon, View.OnClickListener l) {
		// The row is inflated against mMenu but not attached, so the layout params set below are
		// in place before it is added.
		View v = getLayoutInflater().inflate(R.layout.item_gridview_home, mMenu, false);
		((TextView) v.findViewById(R.id.tv_gv_function)).setText(name);
		v.findViewById(R.id.iv_delate_fuction).setVisibility(View.GONE);
		if (icon != null) {
			ImageLoader.getInstance().displayImage("http://images.example/Menu/" + icon,
					(ImageView) v.findViewById(R.id.iv_gv_function));
		}
		// Width 0 with weight 1 gives every entry an equal share of the bar.
		v.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		v.setOnClickListener(l);
		mMenu.addView(v);
	}
}
