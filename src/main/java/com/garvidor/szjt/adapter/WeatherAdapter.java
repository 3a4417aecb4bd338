/*
 * Lists weather entries, one row per time slot, from the list passed to the constructor or later
 * to setWeatherList. An entry whose time is exactly "23:30" becomes a date row: its date takes the
 * place of the time and the other fields are blanked. Other rows show time, description and
 * temperature and load their icon through ImageCache asynchronously. The ImageView's tag holds the
 * URL of the icon the row currently expects, so a recycled row drops images that arrive for an
 * entry it no longer shows.
 */
package com.garvidor.szjt.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hualong.framework.cache.ImageCache;
import com.garvidor.szjt.R;
import com.garvidor.szjt.bean.Weather;
import com.garvidor.szjt.data.WeatherServiceCenter;
import com.garvidor.szjt.util.iCityMachine;

import java.util.List;

public class WeatherAdapter extends BaseAdapter {

	private Context context;
	private List<Weather> weatherList = null;
	private ListView lv = null;

	public WeatherAdapter(Context context, List<Weather> weatherList, ListView lv) {
		this.context = context;
		this.weatherList = weatherList;
		this.lv = lv;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so getView is never asked for a row of a null list.
		return weatherList == null ? 0 : weatherList.size();
	}

	@Override
	public Object getItem(int position) {
		return weatherList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Weather weather = weatherList.get(position);
		String time = weather.getTime();
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_weather, null);
			holder = new ViewHolder();
			holder.time = (TextView) convertView.findViewById(R.id.time); // 时间
			holder.weatherIcon = (ImageView) convertView.findViewById(R.id.weather_icon); // 天气图标
			holder.weather = (TextView) convertView.findViewById(R.id.weather); // 天气描述
			holder.temperature = (TextView) convertView.findViewById(R.id.temperature); // 温度
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Date rows also clear the icon tag, so a load started earlier for this recycled row
		// cannot draw an icon into it.
		if ("23:30".equals(time)) {
			holder.time.setText(weather.getDate());
			holder.weather.setText("");
			holder.temperature.setText("");
			holder.weatherIcon.setImageBitmap(null);
			holder.weatherIcon.setTag(null);
		} else {
			holder.time.setText(time);
			holder.weather.setText(weather.getWeather());
			holder.temperature.setText(weather.getTemperature());
			
			String weatherIcon = weather.getWeatherIcon();
			// Without an icon name, the image and tag are cleared for the same reason as on date
			// rows.
			if (weatherIcon == null || weatherIcon.length() == 0) {
				holder.weatherIcon.setImageBitmap(null);
				holder.weatherIcon.setTag(null);
			} else {
				// Cleared first so a recycled row does not show the previous entry's icon while
				// the new one loads.
				holder.weatherIcon.setImageDrawable(null);
				String url = WeatherServiceCenter.getWeatherIconUrl(0, weatherIcon);
				String eurl = iCityMachine.encode_for_weather(url);
				// The callback writes into this row's holder only while the row still shows this
				// icon's entry, as its tag tells. A null drawable leaves the icon empty.
				final ViewHolder iconHolder = holder;
				// The tag holds the plain url, which is the value the callback compares against.
				// The encoded form is only handed to ImageCache.load.
				holder.weatherIcon.setTag(url);
				ImageCache.load(url, eurl, new ImageCache.ImageCallback() {
					
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						if (imageDrawable != null && imageUrl.equals(iconHolder.weatherIcon.getTag())) {
							iconHolder.weatherIcon.setImageDrawable(imageDrawable);
						}
					}
				});
			}
		}
		return convertView;
	}

	public void setWeatherList(List<Weather> weatherList) {
		// Only replaces the reference. The caller must call notifyDataSetChanged for the rows to
		// redraw.
		this.weatherList = weatherList;
	}

	/**
	 * Caches the four views of a weather row in the row's tag.
	 */
	private class ViewHolder {
		TextView time;
		ImageView weatherIcon;
		TextView weather;
		TextView temperature;
	}

}
