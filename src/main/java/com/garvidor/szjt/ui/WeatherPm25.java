/*
 * Shows a list of PM2.5 readings on screen. While no list has been loaded, onResume starts a
 * DataAsync task. The task shows the loading panel, fetches readings for the fixed argument
 * "SUZHOUSHI" on a worker thread, and back on the main thread stores them in weatherList and
 * refreshes PmAdapter. PmAdapter keeps no list of its own and reads that field directly. Each row
 * shows a reading's time and daily value, plus the state, level and background colour that
 * PmUtils.getLevel gives for that value.
 */
package com.garvidor.szjt.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hualong.framework.log.Logger;
import com.garvidor.szjt.R;
import com.garvidor.szjt.bean.Weather;
import com.garvidor.szjt.data.WeatherServiceCenter;
import com.garvidor.szjt.util.DateUtil;
import com.garvidor.szjt.util.PmUtils;
import com.garvidor.szjt.xml.XmlParseException;

import java.util.List;

public class WeatherPm25 extends Activity {

	private final String TAG = this.getClass().getSimpleName();
	private ListView lv = null;
	/**
	 * Null until a task returns a list; it decides both whether onResume loads again and what
	 * PmAdapter counts.
	 */
	private List<Weather> weatherList = null;
	private PmAdapter mPmAdapter;
	
	private RelativeLayout progressLayout = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weater_pm25);

		progressLayout = (RelativeLayout) findViewById(R.id.loading_panel);
		lv = (ListView) findViewById(R.id.weather_pm25_weather_list);
		// The adapter is attached before any data exists; getCount returns 0 while weatherList is
		// null, so the list starts empty.
		mPmAdapter = new PmAdapter();
		lv.setAdapter(mPmAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume before a successful load starts a new task, so the task that finishes last
		// decides the list shown.
		if (weatherList == null) {
			// 异步加载数据
			new DataAsync().execute();
		}
	}
	
	

	
	/**
	 * doInBackground runs on a worker thread, while onPreExecute and onPostExecute run on the main
	 * thread around it.
	 */
	class DataAsync extends AsyncTask<String, Integer, List<Weather>>{

		@Override
		protected List<Weather> doInBackground(String... params) {
			try {
				Logger.i(TAG, "-----------get PM2.5 list----------");
				// The list goes to onPostExecute, which sets the field that PmAdapter reads. After a
				// parse failure the field keeps its earlier value, which is null on a first load, and
				// onResume will start another load.
				return WeatherServiceCenter.getWeatherPm("SUZHOUSHI");
			} catch (XmlParseException e) {
				Logger.e(TAG, e.getMessage(), e);
			}
			// Reached only after a parse failure; onPostExecute then leaves weatherList as it was.
			return null;
		}

		@Override
		protected void onPostExecute(List<Weather> result) {
			super.onPostExecute(result);
			// The panel is hidden whether or not data arrived. The list is set and announced
			// together here on the main thread, so the adapter's count never changes unannounced.
			progressLayout.setVisibility(View.GONE);
			if(result != null){
				weatherList = result;
				mPmAdapter.notifyDataSetChanged();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs before doInBackground, so the panel is visible for the whole fetch and is
			// hidden again in onPostExecute.
			progressLayout.setVisibility(View.VISIBLE);
		}
	}
	
	
	
	class PmAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The null check lets the list render with no rows before the first successful load.
			return weatherList != null ? weatherList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Has no null check of its own; getView calls it only for positions the list asks for,
			// which stay below getCount.
			return weatherList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			if (convertView == null) {
				// The row is inflated with no parent, so the list view places it itself when
				// getView returns it.
				convertView = LayoutInflater.from(WeatherPm25.this).inflate(R.layout.weather_pm25_item, null);
				viewHolder = new ViewHolder();
				viewHolder.time = (TextView) convertView.findViewById(R.id.weather_pm_time);
				viewHolder.average = (TextView) convertView.findViewById(R.id.weather_pm_average);
				viewHolder.level = (TextView) convertView.findViewById(R.id.weather_pm_level);
				viewHolder.state = (TextView) convertView.findViewById(R.id.weather_pm_state);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			Weather weather = (Weather) getItem(position);

			if (weather == null) {
				return null;
			}

			// Without a timestamp the time view is not set, so it keeps whatever text the reused
			// view already held.
			if (weather.getTimeStamp() != null) {
				viewHolder.time.setText(DateUtil.getMDStr2(weather.getTimeStamp()));
			}

			viewHolder.average.setText(weather.getPm_day());

			// From the getLevel result, index 0 is shown as the state and index 1 as the level;
			// index 3 is used as the colour, and index 2 is not used here.
			String[] pmDes = PmUtils.getLevel(weather.getPm_day());
			viewHolder.state.setText(pmDes[0]);
			viewHolder.level.setText(pmDes[1]);
			// The colour string is parsed as a decimal int, so a value that is not an integer
			// throws NumberFormatException while the row is drawn.
			convertView.setBackgroundColor(Integer.parseInt(pmDes[3]));

			return convertView;
		}

		private class ViewHolder {
			TextView time;
			TextView average;
			TextView level;
			TextView state;
		}
	}

}
