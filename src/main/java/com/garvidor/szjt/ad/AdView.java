/*
 * Shows a server-loaded set of ad images as pages of an AdViewFlipper inside this frame.
 * BaseAdView.start runs an AdLoadTask with this view as its listener. onLoadStart chooses the flip
 * animations. onLoadFinish applies the refresh interval, rejects a result whose display type does
 * not match, adds one clickable page per advertisement, and starts flipping only when there is
 * more than one page. Each image loads asynchronously and may resize its page to the image's
 * aspect ratio, and the OnLoadListener learns after each finished load whether any page was added.
 */
package com.garvidor.szjt.ad;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ViewFlipper;

import com.hualong.framework.cache.ImageCache;
import com.hualong.framework.kit.StringKit;
import com.hualong.framework.log.Logger;
import com.garvidor.szjt.MyApplication;
import com.garvidor.szjt.R;
import com.garvidor.szjt.util.iCityMachine;

import java.util.Random;

public class AdView extends BaseAdView {
	private final String TAG = getClass().getSimpleName();
	/**
	 * Flip interval in milliseconds, used until a result supplies its own refresh interval in
	 * seconds.
	 */
	private final int DEFAULT_SHOW_TIME = 5 * 1000;
	private AdViewFlipper adFlipper;

	/**
	 * Called once per finished load with the flipper and whether at least one ad page was added in
	 * that load.
	 */
	public interface OnLoadListener {
		public void onLoadComplete(ViewFlipper flipper, boolean adloaded);
	}

	OnLoadListener onLoadListener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AdView(Context context) {
		super(context);
		init();
	}

	public AdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Skipped in the layout editor, where adFlipper therefore stays null; the realtime load mode
	 * set here is what start later passes to the task.
	 */
	private void init() {
		if (!isInEditMode()) {
			setBackgroundColor(getResources().getColor(R.color.one_percent_black));
			setmAdLoadMode(AdLoadTask.AdLoadMode.MODE_REALTIME);
			adFlipper = new AdViewFlipper(getContext());
			addView(adFlipper);

			adFlipper.setPadding(0, 0, 0, 0);
			adFlipper.setFlipInterval(DEFAULT_SHOW_TIME);
		}
	}

	private void initAnimation() {
		if (getAdAnimation() == AdAnimation.ANIMATION_RANDOM) {
			// nextInt may be negative and Java's remainder keeps the sign, so -4 % 3 is -1;
			// remainders of 2, -1 and -2 all reach the last branch and get no animation.
			int number = new Random().nextInt();
			if (number % 3 == 0) {
				adFlipper.setInAnimation(getContext(), R.anim.push_left_in);
				adFlipper.setOutAnimation(getContext(), R.anim.push_left_out);
			} else if (number % 3 == 1) {
				adFlipper.setInAnimation(getContext(), R.anim.push_up_in);
				adFlipper.setOutAnimation(getContext(), R.anim.push_up_out);
			} else {
				adFlipper.setInAnimation(null);
				adFlipper.setOutAnimation(null);
			}
		} else if (getAdAnimation() == AdAnimation.ANIMATION_PUSH_UP) {
			adFlipper.setInAnimation(getContext(), R.anim.push_up_in);
			adFlipper.setOutAnimation(getContext(), R.anim.push_up_out);
		} else if (getAdAnimation() == AdAnimation.ANIMATION_PUSH_LEFT) {
			adFlipper.setInAnimation(getContext(), R.anim.push_left_in);
			adFlipper.setOutAnimation(getContext(), R.anim.push_left_out);
		} else if (getAdAnimation() == AdAnimation.ANIMATION_NONE) {
			adFlipper.setInAnimation(null);
			adFlipper.setOutAnimation(null);
		}
	}

	public AdViewFlipper getAdFlipper() {
		return adFlipper;
	}

	public void setAdFlipper(AdViewFlipper adFlipper) {
		this.adFlipper = adFlipper;
	}

	@Override
	public void onLoadStart() {
		initAnimation();
	}

	@Override
	public void onLoadFinish(AdInfo result) {
		boolean hasAd = false;
		if (result != null && result.getAdList() != null) {
			try {
				// The interval arrives as seconds in text, so "3" becomes 3000 ms; a non-number is
				// logged and the previous interval is kept.
				if (StringKit.isNotEmpty(result.getRefreshInterval())) {
					adFlipper.setFlipInterval(Integer.parseInt(result.getRefreshInterval()) * 1000);
				}
			} catch (Exception e) {
				Logger.e(TAG, "", e);
			}
			// 检测拉取的广告和实际定义的是否相符，不符合直接退出
			try {
				if (getDisplayType() != null && result.getDisplayType() != null) {
					// This is containment, not equality: the configured enum's name must contain
					// the upper-cased server value, and any exception here lets the ads through.
					if (!getDisplayType().name().contains(result.getDisplayType().toUpperCase())) {
						if (onLoadListener != null) {
							onLoadListener.onLoadComplete(adFlipper, hasAd);
						}
						// A mismatch still notifies the listener, with false, and adds no pages.
						return;
					}
				}
			} catch (Exception e) {
				Logger.e(TAG, "", e);
			}
			// 和实际定义相符，继续
			int count = result.getAdList().size();
			for (int i = 0; i < count; i++) {
				final Advertisement ad = result.getAdList().get(i);

				// Each page is inflated fresh from the common ad layout and owns its own image
				// view and progress spinner.
				final View view = LayoutInflater.from(getContext()).inflate(R.layout.common_ad_common, null);
				final ImageView iv = (ImageView) view.findViewById(R.id.ivAdImage);
				final ProgressBar mProgress = (ProgressBar) view.findViewById(R.id.progressBar);
				iv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (ad != null) {
							ad.jump(getContext());
						}
					}
				});

				String eurl = iCityMachine.encode_for_common(ad.getSmallPicture());
				// The callback fills the image, hides the spinner and, when fit-center is on,
				// sizes the page; it may fire after the page is already in the flipper.
				ImageCache.load(ad.getSmallPicture(), eurl, new ImageCache.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						if (isFitCenter()) {
							setHeightAutoFit(view, imageDrawable);
						}
						iv.setImageDrawable(imageDrawable);
						mProgress.setVisibility(View.GONE);
					}
				});
				// Set as soon as a page is added, without waiting for its image to arrive.
				hasAd = true;
				adFlipper.addView(view);
			}
			// This counts every child of the flipper, and zero or one child leaves it still.
			if (adFlipper.getChildCount() <= 1) {
				adFlipper.stopFlipping();
			} else {
				adFlipper.startFlipping();
			}
		}

		// 广告已出，将控件的事件分发到下一层次
		if (onLoadListener != null) {
			// Also reached for a null result or a null ad list, which report false.
			onLoadListener.onLoadComplete(adFlipper, hasAd);
		}
	}

	/**
	 * 根据图片的宽高比例设置控件的高度，在LayoutParams布局中设置
	 * 
	 * @param view
	 * @param drawable
	 */
	private void setHeightAutoFit(View view, Drawable drawable) {
		if (view == null || drawable == null) {
			return;
		}
		// The intrinsic sizes are used only as a ratio by getAdHeight.
		int imgWidth = drawable.getIntrinsicWidth();
		int imgHeight = drawable.getIntrinsicHeight();
		Logger.d(TAG, String.format("Ad Image2, Width: %s , Height: %s", imgWidth, imgHeight));
		// LayoutParams resolves to FrameLayout's, since this class is a FrameLayout; the width
		// fills the parent.
		view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, getAdHeight(imgWidth, imgHeight)));
	}

	private int getAdHeight(int width, int height) {
		int screen_width = MyApplication.getDisplayMetrics().widthPixels;
		// Scales the image height to the full screen width: a 640x200 image on a 1080-pixel-wide
		// screen gives 1080 * 200 / 640 = 337.5, which rounds to 338.
		int adheight = Math.round(screen_width * height * 1.0f / width);
		Logger.d(TAG, "Ad Image, " + adheight);
		return adheight;
	}

	public OnLoadListener getOnLoadListener() {
		return onLoadListener;
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}
}
