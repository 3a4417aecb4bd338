package com.hualong.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * Stand-in for the framework's PullToRefreshListView: a ListView that calls its OnRefreshListener
 * when pulled down from the top and released; onRefreshComplete() hides the refresh header.
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private final PullHeader header = new PullHeader(this);
	private OnRefreshListener listener;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void onRefreshComplete() {
		header.complete();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (header.onTouch(ev) && listener != null) {
			listener.onRefresh();
		}
		return super.onTouchEvent(ev);
	}
}
