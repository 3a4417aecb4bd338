/*
 * Hosts three weather screens (daily, hourly and PM2.5) as child activities whose views are
 * swapped into the weather_content layout, below a rotating ad bar. The three radio buttons and
 * the title back button share one click listener, and onCreate shows the daily view first.
 */
package com.garvidor.szjt.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvidor.szjt.R;
import com.garvidor.szjt.ad.AdProperties;
import com.garvidor.szjt.ad.AdView;

/**
 * 天气
 */
public class WeatherActivity extends BaseActivityGroup {
	private final String TAG = getClass().getSimpleName();

	private RelativeLayout relative = null;
	private AdView mAdView;

	/**
	 * One listener serves all four buttons by switching on the view id; any other id is ignored.
	 */
	View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.weather_day://天气视图
				showDayly();
				break;
			case R.id.weather_hour://气温视图
				showHourly();
				break;
			case R.id.weather_pm25://pm2.5视图
				showPm();
				break;
			case R.id.title_btn_back://返回键
				finish();
				break;
			default:
				break;
			}    

		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_weather_tab);

		relative = (RelativeLayout) findViewById(R.id.weather_content);
		//轮播广告栏
		mAdView = (AdView) findViewById(R.id.adview);
		// The ad bar takes its id from AdProperties for the key 109 and starts rotating at the end
		// of onCreate.
		mAdView.setAdid(AdProperties.getAdNumber("109"));
		
		RadioButton iv_hour = (RadioButton) findViewById(R.id.weather_hour);
		RadioButton iv_day = (RadioButton) findViewById(R.id.weather_day);
		RadioButton iv_pm = (RadioButton) findViewById(R.id.weather_pm25);
		iv_day.setOnClickListener(onclick);
		iv_hour.setOnClickListener(onclick);
		iv_pm.setOnClickListener(onclick);
		
		TextView title_tv = (TextView) findViewById(R.id.title_text);
		title_tv.setText(getResources().getString(R.string.weatherActivity_title));
		// 退出按钮
		ImageButton btBack = (ImageButton) findViewById(R.id.title_btn_back);
		btBack.setOnClickListener(onclick);
		showDayly();
		//开始轮播
		mAdView.start();
		
	}
	/**
	 * 每日天气
	 */
	private void showDayly(){
		Intent intent =new Intent(this,WeatherDaily.class);
		replaceView("dayly",intent);
	}


	/**
	 * 逐小时天气
	 */
	private void showHourly(){
		Intent intent =new Intent(this,WeatherHourly.class);
		replaceView("hourly",intent);
	}
	/**
	 * 空气质量
	 */
	private void showPm(){
		Intent intent =new Intent(this,WeatherPm25.class);
		replaceView("pm",intent);
	}

	private void replaceView(String id ,Intent intent){
		// switchActivity returns the child view for the given key; the container is emptied first
		// so that only one child view fills it at a time.
		View view = switchActivity(id, intent);
		relative.removeAllViews();
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		relative.addView(view, lp);
	}
	/**
	 * Back always finishes this activity, whichever child view is showing.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}
}
