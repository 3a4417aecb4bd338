/*
 * Lets the user find a bus stop by typing a name, browse nearby stops, or switch to favourite
 * stops, then act on the chosen sub-station. onCreate wires the views, reads the launch extras,
 * then loads the offline station list. Its callback drops every non-bus station, fills the name
 * adapter and calls checkInput, which shows the filtered name list when the text box has text and
 * the nearby list when it is empty. onResume fetches nearby stops while that adapter is empty.
 * currentMode, set from the extras, decides whether a tapped child opens the stop's details or is
 * handed to CustomBus.
 */
package com.garvidor.szjt.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import com.hualong.framework.kit.StringKit;
import com.hualong.framework.log.Logger;
import com.hualong.framework.view.PullToRefreshExpandListView;
import com.garvidor.szjt.R;
import com.garvidor.szjt.ad.AdProperties;
import com.garvidor.szjt.ad.AdView;
import com.garvidor.szjt.adapter.HintStationAdapter;
import com.garvidor.szjt.bean.Station;
import com.garvidor.szjt.bean.SubStation;
import com.garvidor.szjt.data.NearStationDataCenter;
import com.garvidor.szjt.data.OffLineDataCenter;
import com.garvidor.szjt.data.ServiceCenter;
import com.garvidor.szjt.ui.custom.CustomBus;

import java.util.Iterator;
import java.util.List;

public class StationActivity extends BackActivity {
	public static final String TAG = StationActivity.class.getSimpleName();
	private PullToRefreshExpandListView mListView;
	private EditText mTextView;
	/**
	 * 2 unless the launching intent carries a nonzero "station_mode", in which case initData
	 * switches it to 1; it picks the title and the child-click target.
	 */
	private int currentMode = 2;
	private List<Station> mStationList = null;
	/**
	 * Flipped by onFavClick: true while the favourites list is shown.
	 */
	private boolean isFav = false;
	private ProgressBar progressBar;
	/**
	 * Applied to the text box only after the offline list arrives in loadComplete, so the filter
	 * runs against loaded data.
	 */
	private String searchStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_station);

		initView();
		initData();
		asyncLoadData();
	}

	private void initView() {
		mTextView = (EditText) findViewById(R.id.auto_complete);
		// Every edit re-filters the name adapter and re-picks which adapter the list shows.
		mTextView.addTextChangedListener(watcher);

		mListView = (PullToRefreshExpandListView) findViewById(R.id.sub_station_list);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		// adapter holds all bus stations for name search, adapterFav the favourites, and
		// adapterNearby the nearby stops with distances shown.
		adapter = new HintStationAdapter(this);
		adapterFav = new HintStationAdapter(this);
		adapterNearby = new HintStationAdapter(this);
		adapterNearby.setShowDistance(true);
		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				try {
					ExpandableListAdapter adapter = parent.getExpandableListAdapter();
					SubStation sub = (SubStation) adapter.getChild(groupPosition, childPosition);
					// Mode 2 opens the details screen by sub-station id; any other mode passes the
					// whole SubStation to CustomBus and closes this picker.
					if (currentMode == 2) {
						Intent intent = new Intent(StationActivity.this, StationInfoActivity.class);
						intent.putExtra("id", sub.getId());
						startActivity(intent);
					} else {
						// 自定义公交选择站点
						Intent intent = new Intent(StationActivity.this, CustomBus.class);
						intent.putExtra("station", sub);
						startActivity(intent);
						finish();
					}
				} catch (Exception e) {
					Logger.e(TAG, "", e);
				}

				return false;
			}
		});
		AdView mAdView = (AdView) findViewById(R.id.ad_view_top);
		mAdView.setAdid(AdProperties.getAdNumber("105"));
		mAdView.start();
	}

	private void initData() {
		searchStr = getIntent().getStringExtra("search_text");
		String text = getIntent().getStringExtra("name");
		int mode = getIntent().getIntExtra("station_mode", 0);
		// Any nonzero value selects mode 1: a "station_mode" of 5 and of 1 both give currentMode
		// 1, and an absent extra keeps the default 2.
		if (mode != 0) {
			currentMode = 1;
		}
		if (currentMode == 2) {
			setTitle(R.string.station_title_dialog);
		} else {
			setTitle(R.string.station_title_custom);
		}

		// setText fires the watcher at once, before the station list has loaded.
		if (text != null) {
			mTextView.setText(text);
		}
	}

	private void asyncLoadData() {
		progressBar.setVisibility(View.VISIBLE);
		OffLineDataCenter.getStationList(this,
				new OffLineDataCenter.OnDataLoadedListener<List<Station>>() {
					@Override
					public void onLoadComplete(List<Station> stations) {
						progressBar.setVisibility(View.GONE);
						mStationList = stations;
						loadComplete();
					}
				});
	}

	private void loadComplete() {
		// Mutates mStationList in place before handing it to the adapter.
		removeMetroStations(mStationList);
		adapter.clear();
		adapter.addAll(mStationList);
		checkInput();

		// Setting the text triggers the watcher, which filters again and switches to the name
		// adapter.
		if (StringKit.isNotEmpty(searchStr))
			mTextView.setText(searchStr);
	}

	/**
	 * 删除地铁车站
	 */
	private static void removeMetroStations(List<Station> list) {
		// Removal goes through the iterator, so the list is not modified behind an active
		// iteration.
		Iterator<Station> iter = list.iterator();
		while (iter.hasNext()) {
			Station station = iter.next();
			if (station.getCategory() != ServiceCenter.Kind.STATION_BUS) {
				iter.remove();
			}
		}
	}

	private HintStationAdapter adapter;
	private HintStationAdapter adapterFav;
	private HintStationAdapter adapterNearby;
	TextWatcher watcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			adapter.getFilter().filter(s);
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void afterTextChanged(Editable s) {
			checkInput();
		}
	};

	/**
	 * An empty box shows nearby stops; otherwise the keyword is stored for the adapter, the filter
	 * is run and the name list replaces whatever adapter was shown.
	 */
	private void checkInput() {
		String content = mTextView.getText().toString();
		// 有过滤条件需要显示adapter
		if (StringKit.isEmpty(content)) {
			mListView.setAdapter(adapterNearby);
		} else {
			adapter.setKeyword(content);
			adapter.getFilter().filter(content);
			mListView.setAdapter(adapter);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adapterNearby == null) {
			adapterNearby = new HintStationAdapter(this);
			adapterNearby.setShowDistance(true);
		}
		// Only an empty nearby list triggers a fetch, so returning to a screen that already shows
		// nearby stops makes no new request.
		if (adapterNearby.getObjects() == null || adapterNearby.getObjects().size() == 0) {
			getNearData();
		}
	}

	private void startLoad() {
		progressBar.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.INVISIBLE);
	}

	private void stopLoad() {
		progressBar.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
	}

	private void getNearData() {
		startLoad();
		NearStationDataCenter.getData(this,
				new OffLineDataCenter.OnDataLoadedListener<List<Station>>() {
					@Override
					public void onLoadComplete(List<Station> result) {
						stopLoad();
						// A null result keeps whatever nearby stops were already listed; the
						// loading state is cleared in both cases.
						if (result != null) {
							adapterNearby.clear();
							adapterNearby.addAll(result);
						}
					}
				});
	}

	/**
	 * Turning favourites off reloads the offline list, whose callback ends in checkInput and
	 * restores the name or nearby adapter.
	 */
	public void onFavClick(View v) {
		if (isFav) {
			isFav = false;
			asyncLoadData();
		} else {
			isFav = true;
			// 获取收藏
			new GetFavTask("0").execute();
		}
	}

	private List<Station> favData = null;

	/**
	 * Runs the favourites request off the UI thread and shows the result in adapterFav.
	 */
	private class GetFavTask extends AsyncTask<Void, Void, List<Station>> {
		String lessThan;

		public GetFavTask(String lessThan) {
			this.lessThan = lessThan;
		}

		@Override
		protected List<Station> doInBackground(Void... params) {
			List<Station> result = null;
			try {
				// Passes lessThan ("0" from onFavClick) and 100 straight through; any exception
				// leaves result null.
				result = ServiceCenter.getFavoriteStations(lessThan, 100);
			} catch (Exception e) {
				Logger.e(TAG, "", e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<Station> result) {
			super.onPostExecute(result);
			// On failure the previous adapter stays on screen and isFav goes back to false, so the
			// next tap fetches the favourites again.
			if (result != null) {
				favData = result;
				if (adapterFav == null) {
					adapterFav = new HintStationAdapter(StationActivity.this);
				}
				adapterFav.clear();
				adapterFav.addAll(favData);
				mListView.setAdapter(adapterFav);
				adapterFav.notifyDataSetChanged();
			} else {
				isFav = false;
			}
		}
	}
}
