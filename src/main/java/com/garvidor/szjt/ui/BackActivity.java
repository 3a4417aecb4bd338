package com.garvidor.szjt.ui;

import android.widget.ImageButton;
import android.widget.TextView;

import com.garvidor.szjt.R;

/**
 * Base of almost every screen: the title bar of TaxiBackActivity (back, title, refresh) plus a
 * second right button and a right text, both hidden until a screen uses them.
 */
public class BackActivity extends TaxiBackActivity {

	public ImageButton getRefreshBtn() {
		return getRefreshButton();
	}

	public ImageButton getRightButton1() {
		return (ImageButton) findViewById(R.id.baseFrameRight1);
	}

	public TextView getRightText() {
		return (TextView) findViewById(R.id.baseFrameRightText);
	}

	public void setBackBtnVisibility(int visibility) {
		btn_back.setVisibility(visibility);
	}
}
