/*
 * Shows an hourly weather list on screen. onResume starts a worker thread that fetches the hourly
 * list, trying up to three times while XmlParseException is thrown. The worker copies the entries
 * into a new list, adding a date-only "23:30" row before each "23:00" entry, and stores it in
 * weatherList. It then posts message 1 (success) or 4 (failure) to a main-thread Handler, which
 * either swaps the loading panel for the list and hands weatherList to the adapter, or shows a
 * failure toast. The worker thread writes weatherList and the handler reads it.
 */
package com.garvidor.szjt.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.hualong.framework.log.Logger;
import com.hualong.framework.view.MyToast;
import com.garvidor.szjt.MyApplication;
import com.garvidor.szjt.R;
import com.garvidor.szjt.adapter.WeatherAdapter;
import com.garvidor.szjt.bean.Weather;
import com.garvidor.szjt.data.WeatherServiceCenter;
import com.garvidor.szjt.xml.XmlParseException;

import java.util.ArrayList;
import java.util.List;

public class WeatherHourly extends Activity{
	
	private final String TAG = this.getClass().getSimpleName();
	private ListView lv = null;
	private List<Weather> weatherList = null;
	private WeatherAdapter adapter = null;
	private Handler handler = null;
	private RelativeLayout progressLayout = null;
	private LinearLayout dayLayout = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather_hourly);
		
		progressLayout = (RelativeLayout)findViewById(R.id.loading_panel);
		dayLayout = (LinearLayout)findViewById(R.id.weather_day_layout);
		lv = (ListView)findViewById(R.id.weather_day_weather_list);
		
    	// weatherList is still null here; the fetched rows reach the adapter later, through
    	// setWeatherList in the handler.
    	adapter = new WeatherAdapter(this, weatherList, lv);
    	lv.setAdapter(adapter);
    	// The worker thread posts to this handler, so it has to exist before onResume starts a
    	// fetch, which onCreate running first ensures.
    	createHandler();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// weatherList stays null until a fetch returns a list, so coming back after a success does
		// not refetch, while each resume after a failure tries again.
		if(weatherList == null){
			getWeatherData();
		}
	}

	
    private void getWeatherData(){
    	// With no network no thread starts and no message is sent, so the screen stays as the
    	// layout first shows it.
    	if(MyApplication.getInstance().isNetworkAvailable()){
    		new Thread(){
    			public void run() {
    				super.run();
    				// i is declared outside the loop so it still holds its value afterwards: 3
    				// only when all three attempts threw, since a success breaks out early.
    				int i;
    				List<Weather> list = null;
    				// up to three attempts
    				for(i=0;i<3;i++){
    					try{
        		    		list = WeatherServiceCenter.getWeatherHourly();
        		    		break;
        		    	}catch(XmlParseException e){
        		    		Logger.e(TAG, e.getMessage(), e);
        		    	}
    				}
    	    		
    	    		// For example, two parse failures followed by a success leave i at 2, so the
    	    		// else branch runs.
    	    		if(i>=3){		// failed
    	    			handler.sendEmptyMessage(4);
    	    		}else{
    	    			// A null list from a call that did not throw skips building rows but still
    	    			// sends message 1, so the handler passes on whatever weatherList already
    	    			// holds.
    	    			if(list!=null){
    	    				// Filled in a list of this thread's own and set only when full, so another
    	    				// fetch's thread never changes the list the adapter shows.
    	    				List<Weather> rows = new ArrayList<Weather>();
    	    				for (int j = 0; j < list.size(); j++) {
    							Weather weather = list.get(j);
    							String time = weather.getTime();
    							// For entries 22:00, 23:00 the rows become 22:00, 23:30 (time and
    							// date only), 23:00, because the extra row is added before the
    							// entry itself.
    							if ("23:00".equals(time)) {
    								Weather wea = new Weather();
    								wea.setTime("23:30");
    								wea.setDate(weather.getDate());
    								rows.add(wea);
    							}
    							rows.add(weather);
    						}
    	    				weatherList = rows;
    	    			}
    					handler.sendEmptyMessage(1);
    	    		}
    			};
    		}.start();
    	}
	}
    
    
    private void createHandler(){
    	handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				case 1:
					// The panel is hidden only here, so after a failure toast the loading panel is
					// still showing.
					progressLayout.setVisibility(View.GONE);
					dayLayout.setVisibility(View.VISIBLE);
					adapter.setWeatherList(weatherList);
					adapter.notifyDataSetChanged();
					break;
				case 4:
					MyToast.show(WeatherHourly.this,"获取24小时天气失败!");
					break;
				}
			};
		};
    }
    
    
	
}
