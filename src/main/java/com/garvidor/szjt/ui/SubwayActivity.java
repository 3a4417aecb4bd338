/*
 * Shows the subway map from the asset subway.png in a TouchView that is added to the content
 * layout at runtime. onCreate calls initViews before loadContent because the background load later
 * hands the decoded bitmap to mTouchView.
 */
package com.garvidor.szjt.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.hualong.framework.log.Logger;
import com.hualong.framework.view.TouchView;
import com.garvidor.szjt.MyApplication;
import com.garvidor.szjt.R;

import java.io.IOException;
import java.io.InputStream;

public class SubwayActivity extends BackActivity {
	public static final String TAG= SubwayActivity.class.getSimpleName();
	
	private TouchView mTouchView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subway);
		setTitle(R.string.subwayActivity_title);
		
		initViews();
		
		loadContent();
	}

	private void initViews() {
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.content);
		mTouchView = new TouchView(this);
		rl.addView(mTouchView);
	}
	
	private void loadContent() {
		// Decoding runs on the application thread pool, off the UI thread, and the bitmap is set
		// through runOnUiThread because views may only be changed on the UI thread.
		MyApplication.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = getAssets().open("subway.png");
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPurgeable = true;
					options.inInputShareable = true;
					final Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
					in.close();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mTouchView.setImageBitmap(bitmap);
						}
					});
				} catch (IOException e) {
					// On a read error the failure is only logged, and the view stays without an
					// image.
					Logger.e(TAG, e.getMessage(), e);
				}
			}
		});
	}
}
