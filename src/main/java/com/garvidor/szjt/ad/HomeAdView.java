/*
 * Shows home-screen ads as stacked ImageViews, one per advertisement, all hidden at first, and
 * reveals them in turn. onLoadFinish picks a reveal animation from the refresh type, checks the
 * display type, builds the tagged views and starts an AdRunner thread. The runner posts numbered
 * messages to mHandler, which runs them on the thread that constructed the view: 0 calls onStart,
 * 2 shows the view tagged 0, 3 shows and animates the view tagged arg1, and 1 calls onEnd. The
 * refresh interval sets both the animation duration and the runner's waits.
 */
package com.garvidor.szjt.ad;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.hualong.framework.cache.ImageCache;
import com.hualong.framework.log.Logger;
import com.garvidor.szjt.util.iCityMachine;

public class HomeAdView extends BaseAdView {

	private final String TAG = getClass().getSimpleName();
	/**
	 * Shared by every revealed view and kept across loads; a refresh type other than "Fade" or
	 * "Push" leaves the earlier animation in place.
	 */
	private Animation mAnimation;

	@Override
	public void onLoadStart() {
	}

	@Override
	public void onLoadFinish(final AdInfo result) {
		if (result != null) {
			if (result.getRefreshType() != null) {
				String refreshType = result.getRefreshType();
				// 动画效果。。。暂时这么判断
				if (refreshType.equalsIgnoreCase("Fade")) {// 淡入
					mAnimation = new AlphaAnimation(0, 1);
				} else if (refreshType.equalsIgnoreCase("Push")) { // 推入
					mAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
							Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
				} else if (refreshType.equalsIgnoreCase("MoveIn")) { // 移入

				} else if (refreshType.equalsIgnoreCase("Reveal")) { // 显出

				}
			}
			if (result.getRefreshInterval() != null && mAnimation != null) {
				try {
					// Seconds become animation milliseconds, so "2" gives a 2000 ms reveal.
					mAnimation.setDuration(Integer.parseInt(result.getRefreshInterval()) * 1000);
				} catch (NumberFormatException e) {
					Logger.e(TAG, "", e);
				}
			}
			try {
				if (getDisplayType() != null && result.getDisplayType() != null) {
					if (!getDisplayType().name().contains(result.getDisplayType().toUpperCase())) {
						// A mismatch returns before the runner starts, so neither onStart nor
						// onEnd is called for this load.
						return;
					}
				}
			} catch (Exception e) {
				Logger.e(TAG, "", e);
			}
			if (result.getAdList() != null) {
				// The views of an earlier load go first, so the tags below find this load's views.
				removeAllViews();
				int count = result.getAdList().size();
				for (int i = 0; i < count; i++) {
					final Advertisement adv = result.getAdList().get(i);
					final ImageView view = new ImageView(getContext());
					String eurl = iCityMachine.encode_for_common(adv.getSmallPicture());
					ImageCache.load(adv.getSmallPicture(), eurl, new ImageCache.ImageCallback() {

						@Override
						public void imageLoaded(Drawable imageDrawable, String imageUrl) {
							view.setImageDrawable(imageDrawable);
						}
					});
					// Stays hidden until a runner message reveals it.
					view.setVisibility(View.INVISIBLE);
					view.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								adv.jump(getContext());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					// Integer tags equal to the list index are how messages 2 and 3 find the view
					// again.
					view.setTag(i);
					addView(view);
				}
			}
			// Started even without an ad list, in which case the runner sends only the end
			// message.
			new Thread(new AdRunner(result)).start();
		} else {
			// A null result ends at once, without onStart.
			if (onHomeLoadListener != null) {
				this.onHomeLoadListener.onEnd();
			}
		}
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (onHomeLoadListener != null) {
					onHomeLoadListener.onStart();
				}
				break;
			case 1:
				if (onHomeLoadListener != null) {
					onHomeLoadListener.onEnd();
				}
				break;
			case 2:
				View view = findViewWithTag(0);
				view.setVisibility(View.VISIBLE);
				break;
			case 3:
				int tag = msg.arg1;
				View iv = findViewWithTag(tag);
				// A runner of an earlier load may still ask for a tag this load has not got.
				if (iv != null) {
					iv.setVisibility(View.VISIBLE);
					if (mAnimation != null) {
						// The same animation object restarts on each newly revealed view.
						iv.startAnimation(mAnimation);
					}
				}
				break;
			}
		}
	};

	class AdRunner implements Runnable {

		AdInfo mInfo;

		public AdRunner(AdInfo adInfo) {
			this.mInfo = adInfo;
		}

		@Override
		public void run() {
			try {
				if (mInfo != null && mInfo.getAdList() != null) {
					// 开始
					mHandler.sendEmptyMessage(0);
					int count = mInfo.getAdList().size();
					// With 3 ads and interval "4", views 0 and 1 appear almost together. The
					// thread then sleeps 4 + 2 s, view 2 appears at about 6 s, and after a last 4
					// s wait the end message goes out at about 10 s.
					if (count >= 1) {
						// 第一次显示不需要动画
						mHandler.sendEmptyMessage(2);
						for (int index = 1; index < count; index++) {
							Message msg = mHandler.obtainMessage();
							msg.what = 3;
							msg.arg1 = index;
							mHandler.sendMessage(msg);
							try {
								// A non-numeric interval throws before both sleeps, so the
								// remaining views are revealed without pause.
								Thread.sleep(Integer.parseInt(mInfo.getRefreshInterval()) * 1000);
								if (index != count - 1) {
									Thread.sleep(2000);
								}
							} catch (NumberFormatException e) {
								Logger.e(TAG, "", e);
							} catch (InterruptedException e) {
								Logger.e(TAG, "", e);
							}
						}
					}
				}
			} catch (Exception e) {
				Logger.e(TAG, "", e);
			}
			// 结束
			mHandler.sendEmptyMessage(1);
		}

	}

	public interface OnHomeLoadListener {

		public void onStart();

		public void onEnd();

	}

	OnHomeLoadListener onHomeLoadListener;

	public HomeAdView(Context context) {
		super(context);
		init();
	}

	private void init() {
		setBackgroundColor(getResources().getColor(android.R.color.black));
	}

	public OnHomeLoadListener getOnHomeLoadListener() {
		return onHomeLoadListener;
	}

	public void setOnHomeLoadListener(OnHomeLoadListener onHomeLoadListener) {
		this.onHomeLoadListener = onHomeLoadListener;
	}

}
