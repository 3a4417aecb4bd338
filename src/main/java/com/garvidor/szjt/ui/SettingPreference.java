/*
 * Shows the settings screen built from the setting_preference resource.
 */
package com.garvidor.szjt.ui;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.garvidor.szjt.R;

public class SettingPreference extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.layout.setting_preference);
	}
}
