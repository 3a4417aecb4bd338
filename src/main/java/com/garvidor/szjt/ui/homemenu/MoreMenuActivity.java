/*
 * Shows the saved "more" menu items in a list and launches whichever one is tapped. initView reads
 * the list stored under "more_function", the key that CustomMenuActivity writes, and fills the
 * adapter with it; if no list is stored it only logs, and the list stays empty. Each tap goes
 * through the static open method, which uses the item's detail type to choose between starting a
 * native activity and opening a web page.
 */
package com.garvidor.szjt.ui.homemenu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hualong.framework.kit.FileKit;
import com.garvidor.szjt.MyApplication;
import com.garvidor.szjt.R;
import com.garvidor.szjt.bean.MenuItem;
import com.garvidor.szjt.cache.CacheCenter;
import com.garvidor.szjt.ui.BackActivity;
import com.garvidor.szjt.ui.WebBrowserActivity;
import com.garvidor.szjt.ui.taxi.TaxiLoginActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MoreMenuActivity extends BackActivity{
	
	private static final String TAG = MoreMenuActivity.class.getSimpleName();
	
	private ListView mListView;
	private MyAapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		setContentView(R.layout.layout_moremenu);
		setTitle("更多");
		
		mListView = (ListView) findViewById(R.id.lv_more_menu);
		mAdapter = new MyAapter(this);
		mListView.setAdapter(mAdapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				open(parent.getContext(), (MenuItem) parent.getItemAtPosition(position));
			}
		});
		
		 List<MenuItem> list = (List<MenuItem>) FileKit.getObject(this, "more_function");
		 if (list!=null) {
			 mAdapter.addAll(list);
			 mAdapter.notifyDataSetChanged();
		 }else {
			 Log.d(TAG, "menuMore is null");
		 }
	}
	
	/**
	 * Opens a menu item as the "more" list does; the launcher's bottom menu calls it too.
	 */
	public static void open(Context context, MenuItem menu) {
		// A null item does nothing, and a detail type other than "App" or "Web" passes both checks
		// without starting anything.
		if (menu != null) {
			
			if ("App".equals(menu.getDetailType())) {
				Intent tent = null;
				try {
					if ("toAlarmClock".equals(menu.getDetailObjectAndroid())) {
						// The alarm-clock entry needs a cached user phone number. Without one, the
						// taxi login screen opens instead; with one, the number is put into the
						// web page URL as the pn parameter.
						if (TextUtils.isEmpty(CacheCenter.getUserPhone())) {
							 context.startActivity(new Intent(context, TaxiLoginActivity.class));
						}else {
							tent = new Intent(context, WebBrowserActivity.class);
							tent.putExtra("url", String.format("http://alarm.example:5880/gjcx/ygjt/alarm_clock.html?pn=%s", CacheCenter.getUserPhone()));
							context.startActivity(tent);
						}
						
					}else {
						tent = new Intent();
						// Any other App item names its activity class in getDetailObjectAndroid.
						// An unknown class name is caught below and only printed, so no screen
						// opens.
						tent.setClass(context, Class.forName(menu.getDetailObjectAndroid()));
						context.startActivity(tent);
					}
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
			
			if ("Web".equals(menu.getDetailType())) {
				Intent tent = new Intent(context, WebBrowserActivity.class);
				String url = menu.getDetailWebURI();
				try {
					if ("乘车码".equals(menu.getMenuName())) {
						// Items with this name open the browser in MODE_NO_OPTIONS.
						tent.putExtra("mode", WebBrowserActivity.Mode.MODE_NO_OPTIONS);
					}
					
					if ("我要停车".equals(menu.getMenuName())) {
						// 当前定位坐标
						double lat1E6 = MyApplication.getMyLocation().latitudeE6;
						double lon1E6 = MyApplication.getMyLocation().longitudeE6;
						if (!TextUtils.isEmpty(url)) {
							url = url.replace("lng=120", "lng="+ lon1E6/1000000);
							url = url.replace("lat=30", "lat="+ lat1E6/1000000);
						}
					}
				} catch (Exception e) {
					Log.d(TAG, "error:"+e);
				}

				Log.d(TAG, "url:"+url);
				tent.putExtra("url", url);
				context.startActivity(tent);
			}
		}
	}
	
	/**
	 * Shows each item's icon and name in a list row, reusing row views through the ViewHolder
	 * stored as the view tag.
	 */
	private class MyAapter extends ArrayAdapter<MenuItem> {
		private LayoutInflater mInflater;

		public MyAapter(Context context) {
			super(context, 0);
			mInflater = LayoutInflater.from(context);
		}

		class ViewHolder {
			ImageView image;
			TextView text;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuItem menu = getItem(position);
			ViewHolder vh;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_main_more_menu, parent, false);
				vh = new ViewHolder();
				vh.image = (ImageView) convertView.findViewById(R.id.iv_more_menu);
				vh.text = (TextView) convertView.findViewById(R.id.tv_more_menu);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			if (menu != null) {
				ImageLoader.getInstance().displayImage("http://images.example/Menu/"+menu.getMenuIcon(), vh.image);
				vh.text.setText(menu.getMenuName());
			}
			
			return convertView;
		}
	}
}
