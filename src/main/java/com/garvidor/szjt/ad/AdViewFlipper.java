package com.garvidor.szjt.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * The page flipper of AdView: one page per ad, rotated at the flip interval.
 */
public class AdViewFlipper extends ViewFlipper {

	public AdViewFlipper(Context context) {
		super(context);
	}

	public AdViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
