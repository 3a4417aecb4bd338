package com.garvidor.szjt.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Taxi type switch: off means a normal taxi, on a comfort taxi. It starts off and otherwise looks
 * and behaves like SwitchView.
 */
public class TaxiSwitchView extends SwitchView {

	public interface OnCheckedChangeListener {
		void onCheckedChanged(boolean isChecked);
	}

	public TaxiSwitchView(Context context) {
		super(context);
		setChecked(false);
	}

	public TaxiSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setChecked(false);
	}

	public void setOnCheckedChangeListener(final OnCheckedChangeListener listener) {
		super.setOnCheckedChangeListener(listener == null ? null : new SwitchView.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(boolean isOn) {
				listener.onCheckedChanged(isOn);
			}
		});
	}
}
