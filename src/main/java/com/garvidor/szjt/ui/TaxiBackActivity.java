/*
 * Wraps the content view of every subclass in a shared frame with a title bar, a back button and a
 * refresh button. Both shorter setContentView overloads funnel into the one taking a View and
 * params. That overload inflates the frame, places the given view in its content area stretched to
 * fill it, binds the bar's widgets and only then installs the frame. Title setters and
 * getRefreshButton act on those widgets only after setContentView has run; before that the title
 * calls are ignored and the button is null.
 */
package com.garvidor.szjt.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garvidor.szjt.R;

/**
 *
 * <p>Description: 标题栏继承Activity,直接把标题栏放到该界面</p>
 */
public class TaxiBackActivity extends Activity {
	@Override
	public void setContentView(int layoutResID) {
		// Inflating with a null parent drops the layout root's own layout params, so the next
		// overload supplies fill-parent ones.
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}
	
	@Override
	public void setContentView(View view) {
		setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
	}
	
	
	private View titleBar; 	//标题栏
	private TextView title;	//标题
	ImageButton btn_back;	//返回
	/**
	 * Protected so subclasses can show and wire the refresh button themselves.
	 */
	protected ImageButton btn_refresh;//刷新
	

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		View mainView = getLayoutInflater().inflate(R.layout.taxi_back_frame, null);
		titleBar = mainView.findViewById(R.id.baseFrameTitleBar);
		FrameLayout content = (FrameLayout) mainView.findViewById(R.id.baseFrameContent);
		btn_back = (ImageButton)mainView.findViewById(R.id.baseFrameLeft);
		btn_refresh = (ImageButton)mainView.findViewById(R.id.baseFrameRight);
		title =  (TextView) mainView.findViewById(R.id.baseFrameTitle);
		
		content.addView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		
		//默认回退,如果子Activity有回退事件处理 只需在其重新实现即可
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The caller's params apply to the whole frame, while the content view itself always fills
		// the content area.
		super.setContentView(mainView, params);
	}
	
	@Override
	public void setTitle(CharSequence chars) {
		if(title != null){
			title.setText(chars);
		}
	}
	@Override
	public void setTitle(int titleId) {
		setTitle(getText(titleId));
	}
	
	@Override
	public void setTitleColor(int textColor) {
		if(title != null){
			title.setTextColor(textColor);
		}
		
	}
	public ImageButton getRefreshButton(){
		return btn_refresh;
	}
	
	
}
