/*
 * Puts each screen's layout inside the taxi_back_frame title bar. setContentView inflates the
 * given layout into its content area, hides the right side and makes the left side finish the
 * activity, and onTitleChanged copies every title into the bar.
 */
package com.garvidor.szjt.ui;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvidor.szjt.R;

/**
 * BackActivity's title bar (back and title) for screens that hold support fragments.
 */
public class BackFragmentActivity extends FragmentActivity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(R.layout.taxi_back_frame);
		getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(R.id.baseFrameContent));
		findViewById(R.id.baseFrameRight).setVisibility(View.GONE);
		findViewById(R.id.baseFrameLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		TextView tv = (TextView) findViewById(R.id.baseFrameTitle);
		// The view is null if the title changes before setContentView has installed the frame.
		if (tv != null) {
			tv.setText(title);
		}
	}
}
