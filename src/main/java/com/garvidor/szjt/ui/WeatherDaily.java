/*
 * Fetches a list of daily forecasts on a background thread and shows one inflated row per day in
 * dayLayout, with line images between rows. onResume starts the fetch only while weatherList is
 * still null and the network is available, and thread_running_flag stops a second task from
 * starting while one runs. When the task ends, refresh rebuilds the rows and initData fills each
 * row, loads its icon through ImageCache and appends it to the layout.
 */
package com.garvidor.szjt.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hualong.framework.cache.ImageCache;
import com.hualong.framework.log.Logger;
import com.hualong.framework.view.MyToast;
import com.garvidor.szjt.MyApplication;
import com.garvidor.szjt.R;
import com.garvidor.szjt.bean.Weather;
import com.garvidor.szjt.data.WeatherServiceCenter;
import com.garvidor.szjt.util.DateUtil;
import com.garvidor.szjt.util.iCityMachine;

import java.util.List;

/**
 * 每日天气
 */
public class WeatherDaily extends Activity {
	private final String TAG = getClass().getSimpleName();
	
	/**
	 * Stays null until a fetch succeeds; once it is set, later resumes no longer fetch.
	 */
	private List<Weather> weatherList = null;
	private RelativeLayout progressLayout  = null;
	private LinearLayout dayLayout = null;
	/**
	 * True from onPreExecute until the end of onPostExecute; both run on the UI thread, as does
	 * the check in getWeatherData.
	 */
	private boolean thread_running_flag = false; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_weather_daily);
		progressLayout = (RelativeLayout) findViewById(R.id.weather_daily_progress_layout);
		dayLayout = (LinearLayout) findViewById(R.id.weather_daily_layout);

	}

	@Override
	protected void onResume() {
		super.onResume();
		if(weatherList == null) {
			//获取天气数据
			getWeatherData();
		}
	}

	/**
	 * 获取天气数据
	 */
	private void getWeatherData() {
		// Without network nothing starts, so the progress layout stays visible and the next resume
		// tries again.
		if(MyApplication.getInstance().isNetworkAvailable()) {
			if(!thread_running_flag) { //线程未在更新数据时才启动
				new DailyWeatherTask().execute();
			}
		}
	}

	private void refresh() {
		// Old rows are removed first, so repeated refreshes do not pile up duplicates.
		dayLayout.removeAllViews();
		for(int i = 0; i < weatherList.size(); i++) {
			Weather wea = weatherList.get(i);
			View view = LayoutInflater.from(this).inflate(R.layout.activity_weather_item, null);
			ImageView weatherIcon = (ImageView) view.findViewById(R.id.weather_img);
			weatherIcon.setTag("ICONi");	
			// initData adds the row to dayLayout itself, so the separator below lands after it.
			initData(view, wea);
			//如果倒数第一项，不加line
			boolean IS_LINE_SHOW = false;
			// A separator follows every row except the last; for 3 days the layout holds row,
			// line, row, line, row.
			if(i != weatherList.size() -1) {
				IS_LINE_SHOW = true;
			}
			if(IS_LINE_SHOW) {
				ImageView line = new ImageView(this);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
						LinearLayout.LayoutParams.WRAP_CONTENT);
				line.setLayoutParams(layoutParams);
				line.setImageResource(R.drawable.line);
				dayLayout.addView(line);
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void initData(View ll, Weather wea) {

		final ImageView weatherIcon = (ImageView) ll.findViewById(R.id.weather_img);
		// 日期
		TextView date = (TextView) ll.findViewById(R.id.weather_date);
		// 天气状况
		TextView weather = (TextView) ll.findViewById(R.id.weather);
		// 气温
		TextView temperature = (TextView) ll.findViewById(R.id.temperature);
		// 风级和风向
		TextView wind = (TextView) ll.findViewById(R.id.wind);

		String week = DateUtil.getMDStr(wea.getDate());
		String weatherStr = getResources().getString(R.string.weatherActivity_weather_lable) + ": " + wea.getWeather();
		// Temperature reads as low~high; for example, a low of 18 and a high of 25 give 18~25
		// after the label.
		String temperatureStr = getResources().getString(R.string.weatherActivity_temperature_lable) + ": " + wea.getTemperatureLow() + "~" + wea.getTemperatureHigh();
		String windStr = getResources().getString(R.string.weatherActivity_wind_lable) + ": " + wea.getWind();

		//设置信息
		date.setText(week);
		weather.setText(weatherStr);
		temperature.setText(temperatureStr);
		wind.setText(windStr);


		// 天气图标
		String url = WeatherServiceCenter.getWeatherIconUrl(1, wea.getWeatherIcon());
		// ImageCache.load receives both the icon URL and its form from
		// iCityMachine.encode_for_weather, and the callback sets the drawable once the image is
		// loaded.
		String eurl = iCityMachine.encode_for_weather(url);
		ImageCache.load(url, eurl, new ImageCache.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				weatherIcon.setImageDrawable(imageDrawable);
			}
		});
		//添加项到布局
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// Each row has weight 1, so rows share the spare space in dayLayout evenly, while
		// separators have no weight and keep their own size.
		lp.weight = 1;
		dayLayout.addView(ll, lp);
	}


	/**
	 * 每日天气信息AsyncTask
	 *
	 */
	class DailyWeatherTask extends AsyncTask<Void, Integer, List<Weather>>{

		@Override
		protected void onPostExecute(List<Weather> result) {
			super.onPostExecute(result);
			//隐藏进度条
			progressLayout.setVisibility(View.GONE);
			//显示天气
			dayLayout.setVisibility(View.VISIBLE);
			if(result != null) {
				weatherList = result;
				refresh();
			} else {
				// weatherList stays null on failure, so the next onResume fetches again.
				MyToast.show(WeatherDaily.this, "获取两日天气失败!");
			}
			// The flag is cleared only after the result is handled, so no second task can start
			// mid-update.
			thread_running_flag = false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs synchronously inside execute, so the flag is already set before
			// any later getWeatherData check.
			thread_running_flag = true;
		}

		@Override
		protected List<Weather> doInBackground(Void... params) {
			List<Weather> result = null;
			try {
				// Any exception is logged and becomes a null result, which onPostExecute treats as
				// a failure.
				result = WeatherServiceCenter.getWeatherDayly();
			} catch (Exception e) {
				Logger.e(TAG, e.getMessage(), e);
			}
			return result;
		}
	}
}
