package com.garvidor.szjt.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.hualong.framework.cache.ImageCache;
import com.hualong.framework.view.MyToast;
import com.garvidor.szjt.R;
import com.garvidor.szjt.bean.DataModel;

/**
 * Full-screen picture of an in-app ad. Reads the DataModel in extra "DATA_MODEL": its title goes
 * in the title bar and its url is loaded into the picture, with a spinner until it arrives.
 */
public class ImageViewer extends BackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout frame = new FrameLayout(this);
		final ImageView image = new ImageView(this);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		frame.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		final ProgressBar progress = new ProgressBar(this);
		frame.addView(progress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setContentView(frame);

		DataModel data = (DataModel) getIntent().getSerializableExtra("DATA_MODEL");
		if (data == null || data.getUrl() == null) {
			progress.setVisibility(View.GONE);
			return;
		}
		setTitle(data.getTitle());
		ImageCache.load(data.getUrl(), data.getUrl(), new ImageCache.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				progress.setVisibility(View.GONE);
				// A failed download leaves the picture empty and says so.
				if (imageDrawable == null) {
					MyToast.show(ImageViewer.this, R.string.prompt_network_error);
				} else {
					image.setImageDrawable(imageDrawable);
				}
			}
		});
	}
}
