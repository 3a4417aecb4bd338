/*
 * Shows three short station lists (favourites, nearby stations and recently viewed stations), each
 * with a count label and six fixed slots, plus a search box. Every onResume clears the slots and
 * reloads all three lists. History and favourites load through AsyncTasks that read on a
 * background thread and fill slots in onPostExecute, and nearby stations load through a
 * NearStationDataCenter callback. Each filled slot keeps its SubStation as the view tag, and
 * lineItemClick reads that tag to open StationInfoActivity, so tapping a slot whose tag is null
 * does nothing. initView must run in onCreate before onResume, because all the loaders write to
 * the fields it assigns.
 */
package com.garvidor.szjt.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hualong.framework.kit.StringKit;
import com.hualong.framework.log.Logger;
import com.garvidor.szjt.R;
import com.garvidor.szjt.bean.DBSubStation;
import com.garvidor.szjt.bean.Station;
import com.garvidor.szjt.bean.SubStation;
import com.garvidor.szjt.data.NearStationDataCenter;
import com.garvidor.szjt.data.OffLineDataCenter;

import java.util.List;

public class StationSelectActivityNew extends BackActivity {
	EditText searchText;
	Button searchBtn;
	/**
	 * Count labels for each section; each shows a loading text, a no-records text or a count.
	 */
	TextView mHistoryNumber;
	TextView mFavNumber;
	TextView mNearNumber;

	/**
	 * Six fixed slots per section: slot n shows the item at list index n-1 and holds that
	 * SubStation as its tag, or null while empty.
	 */
	TextView mFav1;
	TextView mFav2;
	TextView mFav3;
	TextView mFav4;
	TextView mFav5;
	TextView mFav6;

	TextView mNear1;
	TextView mNear2;
	TextView mNear3;
	TextView mNear4;
	TextView mNear5;
	TextView mNear6;

	TextView mHistory1;
	TextView mHistory2;
	TextView mHistory3;
	TextView mHistory4;
	TextView mHistory5;
	TextView mHistory6;

	TextView mFavText;
	TextView mNearText;
	TextView mHistoryText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_station_select_new);
		this.setTitle(R.string.stationActivity_title);

		initView();
	}

	@Override
	protected void onResume() {
		// Reloading here rather than only in onCreate refreshes every list each time the user
		// comes back to this screen.
		super.onResume();
		//加载历史记录
		new HistoryTask().execute();

		// Slots and their tags are cleared before the nearby load starts, so a tap during loading
		// finds a null tag and is ignored instead of opening a station from the previous load.
		mNearNumber.setText("正在加载");
		mNear1.setText("");
		mNear1.setTag(null);
		mNear2.setText("");
		mNear2.setTag(null);
		mNear3.setText("");
		mNear3.setTag(null);
		mNear4.setText("");
		mNear4.setTag(null);
		mNear5.setText("");
		mNear5.setTag(null);
		mNear6.setText("");
		mNear6.setTag(null);
		//加载附近站点
		NearStationDataCenter.getData(StationSelectActivityNew.this, new OffLineDataCenter.OnDataLoadedListener<List<Station>>() {
			@Override
			public void onLoadComplete(List<Station> result) {
				// A null or empty result shows the no-records label and leaves all six slots
				// blank.
				if(result == null || result.size() == 0) {
					mNearNumber.setText("无记录");
				} else {
					// The count is the full list size even above six; for example, 9 stations show
					// a count of 9 while only indexes 0 to 5 fill slots.
					mNearNumber.setText(String.format("共%d个", result.size()));
					for(int i = 0; i < result.size(); i++) {
						Station sta = result.get(i);
						// A station without sub-stations is skipped, but slots are picked by the
						// list index i, so skipping station 2 leaves mNear3 blank rather than
						// moving later stations up.
						if(sta.getSubStationList() != null && sta.getSubStationList().size() != 0) {
							SubStation sub = sta.getSubStationList().get(0);//获取子站点
							String stationName = "";
							if(sub != null && StringKit.isNotEmpty(sub.getName())) {
								// Only the first sub-station is shown, with every occurrence of 公交
								// removed from its name; a null or empty name leaves the slot text
								// empty.
								stationName = sub.getName().replace("公交", "");
							}
							if(i == 0) {
								mNear1.setText(stationName);
								mNear1.setTag(sub);
							} else if(i == 1) {
								mNear2.setText(stationName);
								mNear2.setTag(sub);
							} else if(i == 2) {
								mNear3.setText(stationName);
								mNear3.setTag(sub);
							} else if(i == 3) {
								mNear4.setText(stationName);
								mNear4.setTag(sub);
							} else if(i == 4) {
								mNear5.setText(stationName);
								mNear5.setTag(sub);
							} else if(i == 5) {
								mNear6.setText(stationName);
								mNear6.setTag(sub);
							}
						}
					}
				}
			}
		});

		//加载收藏站点
		new NewFavoriteTask().execute();
		
	}
 
	private void initView() {
		mFavText = (TextView) this.findViewById(R.id.station_new_collection_select);
		mNearText = (TextView) this.findViewById(R.id.station_new_near_select);
		mHistoryText = (TextView) this.findViewById(R.id.station_new_history_select);
		mFavText.setText("收藏的站点");
		mNearText.setText("附近的站点");
		mHistoryText.setText("历史查看站点");

		searchBtn = (Button) this.findViewById(R.id.station_new_search_button);
		searchText = (EditText) this.findViewById(R.id.station_new_search_text);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The trimmed query goes to StationActivity under the key search_text; an empty
				// box still opens that screen, with an empty string.
				Intent intent = new Intent(StationSelectActivityNew.this,StationActivity.class);
				String text = searchText.getText().toString().trim();
				intent.putExtra("search_text", text);
				startActivity(intent);
			}
		});
		
		mFavNumber = (TextView) this.findViewById(R.id.station_new_collection_number_text);
		mFav1 = (TextView) this.findViewById(R.id.station_new_collection1_text);
		mFav2 = (TextView) this.findViewById(R.id.station_new_collection2_text);
		mFav3 = (TextView) this.findViewById(R.id.station_new_collection3_text);
		mFav4 = (TextView) this.findViewById(R.id.station_new_collection4_text);
		mFav5 = (TextView) this.findViewById(R.id.station_new_collection5_text);
		mFav6 = (TextView) this.findViewById(R.id.station_new_collection6_text);
		
		mNearNumber = (TextView) this.findViewById(R.id.station_new_near_number_text);
		mNear1 = (TextView) this.findViewById(R.id.station_new_near1_text);
		mNear2 = (TextView) this.findViewById(R.id.station_new_near2_text);
		mNear3 = (TextView) this.findViewById(R.id.station_new_near3_text);
		mNear4 = (TextView) this.findViewById(R.id.station_new_near4_text);
		mNear5 = (TextView) this.findViewById(R.id.station_new_near5_text);
		mNear6 = (TextView) this.findViewById(R.id.station_new_near6_text);
		
		mHistoryNumber = (TextView) this.findViewById(R.id.station_new_history_number_text);
		mHistory1 = (TextView) this.findViewById(R.id.station_new_history1_text);
		mHistory2 = (TextView) this.findViewById(R.id.station_new_history2_text);
		mHistory3 = (TextView) this.findViewById(R.id.station_new_history3_text);
		mHistory4 = (TextView) this.findViewById(R.id.station_new_history4_text);
		mHistory5 = (TextView) this.findViewById(R.id.station_new_history5_text);
		mHistory6 = (TextView) this.findViewById(R.id.station_new_history6_text);
	}

	/**
	 * 区域点击
	 * @param view
	 */
	public void lineItemClick(View view){
		//跳转详情页面
		Object tag = view.getTag();
		// Cleared slots carry a null tag and are ignored; every loader in this class stores only
		// SubStation objects as tags, which the cast relies on.
		if(tag != null) {
			SubStation subStation = (SubStation)tag;
			// A sub-station whose id is null or empty does not open the detail screen.
			if(subStation != null && StringKit.isNotEmpty(subStation.getId())) {
				// The whole SubStation is put under the key station, so its type must be one that
				// Intent.putExtra accepts, such as Serializable or Parcelable.
				Intent intent = new Intent(this, StationInfoActivity.class);   
				intent.putExtra("station", subStation);
				startActivity(intent);
			}
		}
	}


	/**
	 * onPreExecute runs on the UI thread inside execute, so the history slots are already cleared
	 * before onResume moves on to the nearby load.
	 */
	class HistoryTask extends AsyncTask<Void, Void, List<SubStation>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mHistoryNumber.setText("正在加载");
			mHistory1.setText("");
			mHistory1.setTag(null);
			mHistory2.setText("");
			mHistory2.setTag(null);
			mHistory3.setText("");
			mHistory3.setTag(null);
			mHistory4.setText("");
			mHistory4.setTag(null);
			mHistory5.setText("");
			mHistory5.setTag(null);
			mHistory6.setText("");
			mHistory6.setTag(null);
		}
		@Override
		protected List<SubStation> doInBackground(Void... params) {
			List<SubStation> result = null;
			try {
				// Any exception is logged and becomes a null result, which onPostExecute shows as
				// no records.
				result = StationDataCenter.getHistoryStations(StationSelectActivityNew.this);
			} catch (Exception e) {
				Logger.e("", "", e);
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(List<SubStation> result) {
			super.onPostExecute(result);
			if(result == null || result.size() == 0) {
				mHistoryNumber.setText("无记录");
			} else {
				// Fewer than six entries give an exact count, e.g. 4 entries show 共4个; six or more
				// show 前6个, and only indexes 0 to 5 are placed.
				if(result.size() < 6) {
					mHistoryNumber.setText(String.format("共%d个", result.size()));
				} else {
					mHistoryNumber.setText("前6个");
				}
				for(int i = 0; i < result.size(); i++) {
					SubStation sub = result.get(i);
					String stationName = sub.getName();
					
					// 公交 is stripped only from non-empty names; a null or empty name is set as it
					// is.
					if(StringKit.isNotEmpty(stationName)) {
						stationName = sub.getName().replace("公交", "");
					}
					
					if(i == 0) {
						mHistory1.setText(stationName);
						mHistory1.setTag(sub);
					} else if(i == 1) {
						mHistory2.setText(stationName);
						mHistory2.setTag(sub);
					} else if(i == 2) {
						mHistory3.setText(stationName);
						mHistory3.setTag(sub);
					} else if(i == 3) {
						mHistory4.setText(stationName);
						mHistory4.setTag(sub);
					} else if(i == 4) {
						mHistory5.setText(stationName);
						mHistory5.setTag(sub);
					} else if(i == 5) {
						mHistory6.setText(stationName);
						mHistory6.setTag(sub);
					}
				}
			}
			
				
		}
	}
	
	/**
	 * Reads favourites through DBSubStation.getLimit6Station on a background thread and fills the
	 * favourite slots the same way as the history task.
	 */
	class NewFavoriteTask extends AsyncTask<Void, Void, List<SubStation>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mFavNumber.setText("正在加载");
			mFav1.setText("");
			mFav1.setTag(null);
			mFav2.setText("");
			mFav2.setTag(null);
			mFav3.setText("");
			mFav3.setTag(null);
			mFav4.setText("");
			mFav4.setTag(null);
			mFav5.setText("");
			mFav5.setTag(null);
			mFav6.setText("");
			mFav6.setTag(null);
		}

		@Override
		protected List<SubStation> doInBackground(Void... params) {
			List<SubStation> result = null;
			try {
				result = DBSubStation.getLimit6Station();
			} catch (Exception e) {
				Logger.e("", "", e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<SubStation> result) {
			super.onPostExecute(result);
			// Failure or an empty list shows no records; otherwise the label shows the exact list
			// size, without the 前6个 form that the history section uses.
			if(result == null || result.size() == 0) {
				mFavNumber.setText("无记录");
			} else {
				mFavNumber.setText(String.format("共%d个", result.size()));
				for(int i = 0; i < result.size(); i++) {
					SubStation sub = result.get(i);
					// Null entries are skipped but still use up their slot index, leaving that
					// slot blank.
					if(sub != null) {
						String stationName = sub.getName().replace("公交", "");
						if(i == 0) {
							mFav1.setText(stationName);
							mFav1.setTag(sub);
						} else if(i == 1) {
							mFav2.setText(stationName);
							mFav2.setTag(sub);
						} else if(i == 2) {
							mFav3.setText(stationName);
							mFav3.setTag(sub);
						} else if(i == 3) {
							mFav4.setText(stationName);
							mFav4.setTag(sub);
						} else if(i == 4) {
							mFav5.setText(stationName);
							mFav5.setTag(sub);
						} else if(i == 5) {
							mFav6.setText(stationName);
							mFav6.setTag(sub);
						}
					}
				}
			}
			
		}
	}
}
