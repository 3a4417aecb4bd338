/*
 * Common base for ad views. It holds the ad id, load mode, animation choice, expected display type
 * and fit-center flag that subclasses read. start launches an AdLoadTask for the id, registers
 * this view as the task's load listener, and so requires setAdid first. Subclasses implement the
 * listener callbacks to build their own views from the result.
 */
package com.garvidor.szjt.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.hualong.framework.log.Logger;

public abstract class BaseAdView extends FrameLayout implements AdLoadTask.OnAdLoadListener {

	private final String TAG = getClass().getSimpleName();
	private final int DEFAULT_SHOW_TIME = 5 * 1000; // 5second
	private String adid;
	private AdLoadTask.AdLoadMode mAdLoadMode;
	private AdLoadTask task = null;
	private AdAnimation adAnimation = AdAnimation.ANIMATION_RANDOM;
	private AdDisplayType displayType = null; // 为null就代表不判断，在实际使用中再开启
	/**
	 * Read by AdView to decide whether a loaded image resizes its page to the image's aspect
	 * ratio; on by default.
	 */
	private boolean isFitCenter = true;

	public BaseAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseAdView(Context context) {
		super(context);
	}

	public BaseAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public String getAdid() {
		return adid;
	}

	public void setAdid(String adid) {
		this.adid = adid;
	}

	public AdAnimation getAdAnimation() {
		return adAnimation;
	}

	public void setAdAnimation(AdAnimation animation) {
		this.adAnimation = animation;
	}

	public AdDisplayType getDisplayType() {
		return displayType;
	}

	public void setDisplayType(AdDisplayType displayType) {
		this.displayType = displayType;
	}

	public boolean isFitCenter() {
		return isFitCenter;
	}

	public void setFitCenter(boolean isFitCenter) {
		this.isFitCenter = isFitCenter;
	}

	public AdLoadTask.AdLoadMode getAdLoadMode() {
		return mAdLoadMode;
	}

	public void setmAdLoadMode(AdLoadTask.AdLoadMode mAdLoadMode) {
		this.mAdLoadMode = mAdLoadMode;
	}

	public void start() {
		try {
			String aid = getAdid();
			// A missing id throws inside the try, so it is only logged and no task starts.
			if (aid == null) {
				throw new RuntimeException("adid can't be null");
			}

			// A repeated start first asks the earlier task to cancel, then replaces the reference
			// with a new task.
			if (task != null) {
				task.cancel(true);
			}
			task = new AdLoadTask(this, aid);
			task.setOnAdLoadListener(this);
			// Without a mode set here, the task keeps its own default.
			if (mAdLoadMode != null) {
				task.setMode(mAdLoadMode);
			}
			task.execute();
		} catch (Exception e) {
			Logger.e(TAG, e.getMessage(), e);
		}
	}

}
