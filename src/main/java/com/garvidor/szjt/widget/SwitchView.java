package com.garvidor.szjt.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Two-state switch drawn in code: a rounded track, green when on and grey when off, with a white
 * knob at the right or left end. A tap flips it and tells the listener; setChecked does not. It
 * starts on: the taxi card's one-tap order fires when the user switches it off.
 */
public class SwitchView extends View {

	public interface OnCheckedChangeListener {
		void onCheckedChanged(boolean isOn);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF track = new RectF();
	private boolean checked = true;
	private OnCheckedChangeListener listener;

	public SwitchView(Context context) {
		super(context);
		setClickable(true);
	}

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		invalidate();
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean performClick() {
		setChecked(!checked);
		if (listener != null) {
			listener.onCheckedChanged(checked);
		}
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		float r = h / 2;
		track.set(0, 0, getWidth(), h);
		paint.setColor(checked ? 0xff4cd964 : 0xffcccccc);
		canvas.drawRoundRect(track, r, r, paint);
		paint.setColor(0xffffffff);
		canvas.drawCircle(checked ? getWidth() - r : r, r, r - Math.max(2, h / 14), paint);
	}
}
