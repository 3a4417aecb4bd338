/*
 * Builds the subway station picker, which shows up to six stations each from favorites, nearby
 * stations and history, plus a row of clickable line icons. Each onResume refreshes every section.
 * It first draws line icons from the cache, then starts the history task, clears and requests
 * nearby stations through a listener, starts the favorites task, and finally fetches fresh lines,
 * which are cached and redrawn. Every filled slot stores its SubStation in the view tag, and
 * itemClick reads it back to open the detail screen. Each line icon stores its Line the same way
 * for onClickListener.
 */
package com.garvidor.szjt.ui.subway;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hualong.framework.log.Logger;
import com.garvidor.szjt.R;
import com.garvidor.szjt.bean.DBSubwayStation;
import com.garvidor.szjt.bean.Line;
import com.garvidor.szjt.bean.Station;
import com.garvidor.szjt.bean.SubStation;
import com.garvidor.szjt.cache.CacheCenter;
import com.garvidor.szjt.data.OffLineDataCenter;
import com.garvidor.szjt.data.SubwayNearStationDataCenter;
import com.garvidor.szjt.data.SubwayServiceCenter;
import com.garvidor.szjt.ui.BackActivity;
import com.garvidor.szjt.xml.XmlParseException;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SubwayStationSelectActivity extends BackActivity {

	/**
	 * Container for the line icons, emptied and refilled by refreshSubwayLines.
	 */
	LinearLayout mLinearLayout;

	/**
	 * Each section has a number label, which shows loading status, "no records" or a count, and
	 * six slot views whose tags hold the SubStation to open.
	 */
	TextView mFavNumber, mFav1, mFav2, mFav3, mFav4, mFav5, mFav6;

	TextView mNearNumber, mNear1, mNear2, mNear3, mNear4, mNear5, mNear6;

	TextView mHistoryNumber, mHistory1, mHistory2, mHistory3, mHistory4,
			mHistory5, mHistory6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subway_station_select);
		setTitle(R.string.subway_station_select_title);

		initView();
	}

	@Override
	protected void onResume() {

		super.onResume();

		// Cached lines are drawn before any fetch so icons appear at once; a null cache leaves the
		// layout untouched.
		refreshSubwayLines(CacheCenter.getSubwayLines());

		// 历史记录
		new HistoryTask().execute();

		// 附近车站
		mNearNumber.setText("正在加载");
		// Nearby slots and their tags are cleared here, not in a task's onPreExecute, so stations
		// from the previous resume cannot be clicked while loading.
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
		SubwayNearStationDataCenter.getData(
				SubwayStationSelectActivity.this,
				new OffLineDataCenter.OnDataLoadedListener<List<Station>>() {

					@Override
					public void onLoadComplete(List<Station> result) {
						// A null or empty result only shows "no records"; the slots stay blank.
						if (result == null || result.size() == 0) {
							mNearNumber.setText("无记录");

						} else {

							// The label counts the whole result, not the filled slots: 8 stations
							// show "共8个" while at most six slots are filled.
							mNearNumber
									.setText(String.format("共%d个", result.size()));

							// Index i fills slot i+1, and indexes from 6 up are ignored. A station
							// that is skipped leaves its slot blank without shifting later ones:
							// if index 1 fails, slot 2 stays empty and index 2 still goes to slot
							// 3.
							for (int i = 0; i < result.size(); i++) {
								Station sta = result.get(i);
								List<SubStation> subStations = sta
										.getSubStationList();
								if (subStations != null
										&& subStations.size() != 0) {
									// Only the first substation is used, and it is replaced by the
									// offline record with the same id, which becomes the tag.
									SubStation sub = subStations.get(0);
									SubStation offlineSub = OffLineDataCenter
											.findStationById(sub.getId());
									if (offlineSub != null) {
										String name = offlineSub
												.getNameForSubway();
										if (i == 0) {
											mNear1.setText(name);
											mNear1.setTag(offlineSub);
										} else if (i == 1) {
											mNear2.setText(name);
											mNear2.setTag(offlineSub);
										} else if (i == 2) {
											mNear3.setText(name);
											mNear3.setTag(offlineSub);
										} else if (i == 3) {
											mNear4.setText(name);
											mNear4.setTag(offlineSub);
										} else if (i == 4) {
											mNear5.setText(name);
											mNear5.setTag(offlineSub);
										} else if (i == 5) {
											mNear6.setText(name);
											mNear6.setTag(offlineSub);
										}
									}
								}
							}
						}

					}
				});

		// 收藏

		new LocalFavoriteTask().execute();

		// 刷新线路
		new GetLinesTask().execute();

	}

	private void initView() {

		// Must run after setContentView and before onResume, because onResume and every task read
		// these fields.
		mLinearLayout = (LinearLayout) findViewById(R.id.subway_lines_linear);

		// 收藏
		mFavNumber = (TextView) findViewById(R.id.subway_station_select_fav_number);
		mFav1 = (TextView) findViewById(R.id.subway_station_select_fav1);
		mFav2 = (TextView) findViewById(R.id.subway_station_select_fav2);
		mFav3 = (TextView) findViewById(R.id.subway_station_select_fav3);
		mFav4 = (TextView) findViewById(R.id.subway_station_select_fav4);
		mFav5 = (TextView) findViewById(R.id.subway_station_select_fav5);
		mFav6 = (TextView) findViewById(R.id.subway_station_select_fav6);

		// 附近车站
		mNearNumber = (TextView) findViewById(R.id.subway_station_select_near_number);
		mNear1 = (TextView) findViewById(R.id.subway_station_select_near1);
		mNear2 = (TextView) findViewById(R.id.subway_station_select_near2);
		mNear3 = (TextView) findViewById(R.id.subway_station_select_near3);
		mNear4 = (TextView) findViewById(R.id.subway_station_select_near4);
		mNear5 = (TextView) findViewById(R.id.subway_station_select_near5);
		mNear6 = (TextView) findViewById(R.id.subway_station_select_near6);

		// 历史
		mHistoryNumber = (TextView) findViewById(R.id.subway_station_select_history_number);
		mHistory1 = (TextView) findViewById(R.id.subway_station_select_history1);
		mHistory2 = (TextView) findViewById(R.id.subway_station_select_history2);
		mHistory3 = (TextView) findViewById(R.id.subway_station_select_history3);
		mHistory4 = (TextView) findViewById(R.id.subway_station_select_history4);
		mHistory5 = (TextView) findViewById(R.id.subway_station_select_history5);
		mHistory6 = (TextView) findViewById(R.id.subway_station_select_history6);

	}

	/**
	 * Fetches lines off the UI thread; a parse failure returns null, which onPostExecute ignores,
	 * so the icons already shown stay.
	 */
	class GetLinesTask extends AsyncTask<Void, Void, List<Line>> {

		@Override
		protected List<Line> doInBackground(Void... params) {

			List<Line> result = null;

			try {
				result = SubwayServiceCenter.getSubwayLines();
			} catch (XmlParseException e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(List<Line> result) {
			super.onPostExecute(result);

			if (result != null) {

				// Caching before redrawing lets the next onResume show these lines immediately.
				CacheCenter.setSubwayLines(result);

				refreshSubwayLines(result);
			}

		}

	}

	/**
	 * Clears the history slots on the UI thread, then loads history in the background; any
	 * exception is logged and yields null, shown as "no records".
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
				result = SubwayDataCenter.getHistoryStations(SubwayStationSelectActivity.this);
			} catch (Exception e) {
				Logger.e("", "", e);
			}

			return result;
		}

		@Override
		protected void onPostExecute(List<SubStation> result) {
			super.onPostExecute(result);

			if (result == null || result.size() == 0) {
				mHistoryNumber.setText("无记录");
			} else {

				// Labels the count: 3 entries give "共3个", while 6 or more give "前6个".
				if (result.size() < 6) {
					mHistoryNumber.setText(String.format("共%d个", result.size()));
				} else {
					mHistoryNumber.setText("前6个");
				}

				// History entries are used as tags directly, without an offline-data lookup.
				for (int i = 0; i < result.size(); i++) {
					SubStation sub = result.get(i);
					String name = sub.getNameForSubway();
					if (i == 0) {
						mHistory1.setText(name);
						mHistory1.setTag(sub);
					} else if (i == 1) {
						mHistory2.setText(name);
						mHistory2.setTag(sub);
					} else if (i == 2) {
						mHistory3.setText(name);
						mHistory3.setTag(sub);
					} else if (i == 3) {
						mHistory4.setText(name);
						mHistory4.setTag(sub);
					} else if (i == 4) {
						mHistory5.setText(name);
						mHistory5.setTag(sub);
					} else if (i == 5) {
						mHistory6.setText(name);
						mHistory6.setTag(sub);
					}
				}
			}
		}

	}

	/**
	 * Loads favorites from DBSubwayStation.getLimit6Station in the background after clearing the
	 * six favorite slots.
	 */
	private class LocalFavoriteTask extends
			AsyncTask<Void, Void, List<SubStation>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// 收藏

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

			return DBSubwayStation.getLimit6Station();
		}

		@Override
		protected void onPostExecute(List<SubStation> result) {
			super.onPostExecute(result);

			if (result == null || result.size() == 0) {
				mFavNumber.setText("无记录");
			} else {

				// Labels the full result size.
				mFavNumber.setText(String.format("共%d个", result.size()));

				for (int i = 0; i < result.size(); i++) {
					if (result != null && result.size() != 0) {
						SubStation sub = result.get(i);
						// Each favorite is replaced by its offline record; an unknown id leaves
						// that slot blank and does not shift the ones after it.
						SubStation offlineSub = OffLineDataCenter.findStationById(sub.getId());
						if (offlineSub != null) {
							String name = offlineSub.getNameForSubway();
							if (i == 0) {
								mFav1.setText(name);
								mFav1.setTag(offlineSub);
							} else if (i == 1) {
								mFav2.setText(name);
								mFav2.setTag(offlineSub);
							} else if (i == 2) {
								mFav3.setText(name);
								mFav3.setTag(offlineSub);
							} else if (i == 3) {
								mFav4.setText(name);
								mFav4.setTag(offlineSub);
							} else if (i == 4) {
								mFav5.setText(name);
								mFav5.setTag(offlineSub);
							} else if (i == 5) {
								mFav6.setText(name);
								mFav6.setTag(offlineSub);
							}
						}
					}
				}
			}

		}
	}

	/**
	 * A cleared slot has a null tag and does nothing. Otherwise the tag is cast to SubStation,
	 * which is the only type this class stores on slot views, and passed as the "station" extra.
	 */
	public void itemClick(View view) {
		Object tag = view.getTag();
		if (tag != null) {
			SubStation sub = (SubStation) tag;
			Intent intent = new Intent(this, SubwayStationDetailActivity.class);
			intent.putExtra("station", sub);
			startActivity(intent);
		}
	}

	/**
	 * 刷新地铁线路
	 * 
	 * @param result
	 */
	private void refreshSubwayLines(List<Line> result) {
		// A null list keeps the current icons. A non-null list removes every view first, so
		// repeated refreshes from the cache and then the fetch do not duplicate icons.
		if (result != null) {
			mLinearLayout.removeAllViews();
			for (Line line : result) {
				ImageView tab = new ImageView(this);
				// Icons are square, w by w pixels, separated by a right margin; both sizes come
				// from dimension resources.
				int w = getResources().getDimensionPixelSize(
						R.dimen.bus_line_select_default_line_size);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						w, w);
				params.rightMargin = getResources().getDimensionPixelSize(
						R.dimen.bus_line_select_default_line_margin);

				// The tag is read back by onClickListener to know which line was tapped.
				tab.setTag(line);
				tab.setOnClickListener(onClickListener);
				// ImageLoader loads the icon from the line's icon address into the view
				// asynchronously.
				ImageLoader.getInstance().displayImage(line.getIcon(), tab);

				mLinearLayout.addView(tab, params);
			}
		}
	}

	/**
	 * Opens SubwayLineActivity with the Line taken from the icon's tag as the "line" extra; any
	 * exception is logged rather than thrown.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			try {

				Line line = (Line) v.getTag();

				Intent intent = new Intent(SubwayStationSelectActivity.this,
						SubwayLineActivity.class);

				intent.putExtra("line", line);

				startActivity(intent);

			} catch (Exception ex) {
				Logger.e("", "", ex);
			}

		}

	};
}
