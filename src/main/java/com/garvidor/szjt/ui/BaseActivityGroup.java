package com.garvidor.szjt.ui;

import android.app.ActivityGroup;
import android.content.Intent;
import android.view.View;

/**
 * An ActivityGroup whose pages are child activities started by id.
 */
public class BaseActivityGroup extends ActivityGroup {

	/**
	 * Starts (or brings back) the child activity under this id and returns its window's view.
	 */
	public View switchActivity(String id, Intent intent) {
		return getLocalActivityManager().startActivity(id, intent).getDecorView();
	}
}
