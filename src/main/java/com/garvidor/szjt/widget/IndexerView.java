/*
 * Draws a horizontal row of dot images, one per ViewPager page, with the dot for the current page
 * shown in the active drawable and all others inactive. setViewPager puts a listener on the pager
 * that moves the highlight on each page selection and passes every pager callback on to an
 * optional delegate. It then calls notifyDataSetChanged, which reads the page count and current
 * item and rebuilds the dots through initView. notifyDataSetChanged reads the pager field, so it
 * needs setViewPager to have run first.
 */
package com.garvidor.szjt.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.hualong.framework.R;
import com.hualong.framework.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class IndexerView extends FrameLayout {

	private static final String TAG = IndexerView.class.getSimpleName();

	private ViewPager pager;
	private int inactive = R.drawable.lib_page_control;
	private int active = R.drawable.lib_page_control_active;
	private Context context = null;
	private List<ImageView> imageList = null;
	private LinearLayout linear = null;
	private int currentPosition = 0;
	private int margin = 2;

	public IndexerView(Context context) {
		super(context);
		init(context);
	}

	public IndexerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {

		this.context = context;
		this.imageList = new ArrayList<ImageView>();
		this.linear = new LinearLayout(context);
		this.linear.setOrientation(LinearLayout.HORIZONTAL);
		this.addView(this.linear);
	}

	public void initView(int number, int initialPosition) {

		linear.removeAllViews();
		imageList.clear();

		// With zero or one page the row is left empty, so a single page shows no dot.
		if (number > 1) {
			for (int i = 0; i < number; i++) {
				ImageView image = new ImageView(this.context);
				image.setImageResource(inactive);
				imageList.add(image);

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// The margin is in dp, so at a density of 2.0 the default 2 gives 4 px on each
				// side, or 8 px between neighbouring dots.
				int margin_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margin, context.getResources().getDisplayMetrics());
				lp.setMargins(margin_px, 0, margin_px, 0);
				linear.addView(image, lp);
			}

			// A position at or past the count is skipped and leaves every dot inactive; a negative
			// one passes this check but matches no index, with the same result.
			if (initialPosition < number) {
				setCurrentPosition(initialPosition);
			}
		}
	}

	/**
	 * The position is not range-checked: it is stored even when no dot has that index, and then
	 * every dot is drawn inactive.
	 */
	public void setCurrentPosition(int position) {
		this.currentPosition = position;
		for (int i = 0; i < imageList.size(); i++) {
			ImageView iv = imageList.get(i);
			if (i == position) {
				iv.setImageResource(active);
			} else {
				iv.setImageResource(inactive);
			}
		}
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	/**
	 * Changes only dots built by a later initView call; dots already shown keep their old spacing.
	 */
	public void setMargins(int margin) {
		this.margin = margin;
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		if (pager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}

		// This replaces any listener already on the pager, so callers get page events through
		// setOnPageChangeListener on this view instead.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				setCurrentPosition(position);
				if (delegatePageListener != null) {
					delegatePageListener.onPageSelected(position);
				}
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (delegatePageListener != null) {
					delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			public void onPageScrollStateChanged(int state) {
				if (delegatePageListener != null) {
					delegatePageListener.onPageScrollStateChanged(state);
				}
			}
		});

		notifyDataSetChanged();
	}

	public void notifyDataSetChanged() {
		Logger.d(TAG, "notifyDataSetChanged");
		int count = pager.getAdapter().getCount();
		currentPosition = pager.getCurrentItem();
		initView(count, currentPosition);
	}

	/**
	 * Read at each callback, so it can be set before or after setViewPager.
	 */
	public ViewPager.OnPageChangeListener delegatePageListener;

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		delegatePageListener = listener;
	}
}
