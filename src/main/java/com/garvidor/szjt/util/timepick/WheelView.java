package com.garvidor.szjt.util.timepick;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical picker wheel: shows the current item in the middle between two lines, with two
 * fainter neighbours above and below, and the label after the current item. Dragging moves the
 * current item one step per item height. When a drag ends on another item, the message code is
 * sent to the handler set with setmHandler; setCurrentItem and setAdapter send nothing.
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;

	/** Item text size in pixels; read at every measure and draw. */
	public int TEXT_SIZE;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private WheelAdapter adapter;
	private int currentItem = 0;
	private String label;
	private int messageCode;
	private Handler mHandler;
	/** Drag offset of the items in pixels, within half an item height. */
	private float offset = 0;
	private float lastY;
	private int itemAtDown;

	public WheelView(Context context) {
		super(context);
		init();
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		TEXT_SIZE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics());
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	/**
	 * The current item stays where it is, moved back into range if the new adapter is shorter.
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		setCurrentItem(currentItem);
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Indexes past either end select the first or last item.
	 */
	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		currentItem = Math.max(0, Math.min(index, count - 1));
		offset = 0;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public void setMessageCode(int messageCode) {
		this.messageCode = messageCode;
	}

	public void setmHandler(Handler handler) {
		this.mHandler = handler;
	}

	private int itemHeight() {
		return TEXT_SIZE * 3 / 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		paint.setTextSize(TEXT_SIZE);
		int chars = adapter == null ? 2 : Math.max(2, adapter.getMaximumLength());
		float width = paint.measureText("0") * (chars + 2) + (label == null ? 0 : paint.measureText(label) * 2);
		setMeasuredDimension(resolveSize((int) width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(itemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int h = itemHeight();
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		paint.setTextSize(TEXT_SIZE);
		paint.setColor(0xffcccccc);
		paint.setStrokeWidth(2);
		canvas.drawLine(0, centerY - h / 2f, getWidth(), centerY - h / 2f, paint);
		canvas.drawLine(0, centerY + h / 2f, getWidth(), centerY + h / 2f, paint);
		if (adapter == null) {
			return;
		}
		// Text baseline that centres a line of text on a given y.
		float baseline = -(paint.descent() + paint.ascent()) / 2;
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			String text = adapter.getItem(i);
			if (text == null) {
				continue;
			}
			float y = centerY + (i - currentItem) * h + offset;
			paint.setColor(i == currentItem ? 0xff333333 : 0xff999999);
			canvas.drawText(text, centerX, y + baseline, paint);
			if (i == currentItem && label != null) {
				paint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(label, centerX + paint.measureText(text) / 2 + TEXT_SIZE / 4f, y + baseline, paint);
				paint.setTextAlign(Paint.Align.CENTER);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return false;
		}
		int h = itemHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			itemAtDown = currentItem;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			// Dragging down brings earlier items to the middle.
			while (offset > h / 2f && currentItem > 0) {
				currentItem--;
				offset -= h;
			}
			while (offset < -h / 2f && currentItem < adapter.getItemsCount() - 1) {
				currentItem++;
				offset += h;
			}
			offset = Math.max(-h / 2f, Math.min(h / 2f, offset));
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			offset = 0;
			invalidate();
			if (currentItem != itemAtDown && mHandler != null) {
				mHandler.sendEmptyMessage(messageCode);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
