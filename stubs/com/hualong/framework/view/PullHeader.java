package com.hualong.framework.view;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Pull-to-refresh part shared by the stand-ins PullToRefreshListView and
 * PullToRefreshExpandListView: a header row that shows a hint while the list is pulled down from
 * its top and stays, saying "refreshing", until complete() is called.
 */
final class PullHeader {
	private final ListView list;
	private final TextView hint;
	private final float threshold;
	private float downY = -1;
	private boolean refreshing;

	PullHeader(ListView list) {
		this.list = list;
		threshold = 60 * list.getResources().getDisplayMetrics().density;
		hint = new TextView(list.getContext());
		hint.setGravity(Gravity.CENTER);
		int pad = (int) (threshold / 5);
		hint.setPadding(0, pad, 0, pad);
		hint.setVisibility(View.GONE);
		// The hint sits in a wrapper so that, when gone, the header row takes no height.
		LinearLayout wrapper = new LinearLayout(list.getContext());
		wrapper.addView(hint, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		list.addHeaderView(wrapper, null, false);
	}

	/** Follows a touch on the list; true when a pull from the top was released far enough to refresh. */
	boolean onTouch(MotionEvent ev) {
		if (refreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (downY < 0 && atTop()) {
				downY = ev.getY();
			}
			float pulled = downY < 0 ? 0 : ev.getY() - downY;
			hint.setText(pulled > threshold ? "松开刷新" : "下拉刷新");
			hint.setVisibility(pulled > 0 ? View.VISIBLE : View.GONE);
			return false;
		case MotionEvent.ACTION_UP:
			boolean go = downY >= 0 && ev.getY() - downY > threshold;
			downY = -1;
			refreshing = go;
			hint.setText("正在刷新…");
			hint.setVisibility(go ? View.VISIBLE : View.GONE);
			return go;
		case MotionEvent.ACTION_CANCEL:
			downY = -1;
			hint.setVisibility(View.GONE);
			return false;
		default:
			return false;
		}
	}

	void complete() {
		refreshing = false;
		hint.setVisibility(View.GONE);
	}

	private boolean atTop() {
		return list.getFirstVisiblePosition() == 0
				&& (list.getChildCount() == 0 || list.getChildAt(0).getTop() >= list.getPaddingTop());
	}
}
