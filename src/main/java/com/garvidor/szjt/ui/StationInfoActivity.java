/*
 * Shows one bus stop's lines with live arrival data for both of its sub-stations, and lets the
 * user favourite the stop or open its map. onCreate resolves the sub-station from the offline
 * data, records it in history, then starts a chain of three background tasks. GetAllLinesTask
 * loads the static line list into mInfoList. GetStationRTInfosTask merges this sub-station's live
 * data into it by line id. GetAnotherStationRTInfosTask finds a same-named sibling sub-station and
 * merges its live data into the "second" fields by line name. Each task hands mInfoList to the
 * adapter, and the loading animation stays up from the first task's start until the last one
 * finishes.
 */
package com.garvidor.szjt.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hualong.framework.kit.StringKit;
import com.hualong.framework.log.Logger;
import com.hualong.framework.view.MyToast;
import com.hualong.framework.view.PullToRefreshListView;
import com.garvidor.szjt.R;
import com.garvidor.szjt.ad.AdProperties;
import com.garvidor.szjt.ad.AdView;
import com.garvidor.szjt.bean.DBSubStation;
import com.garvidor.szjt.bean.LineInfo;
import com.garvidor.szjt.bean.Station;
import com.garvidor.szjt.bean.SubStation;
import com.garvidor.szjt.data.OffLineDataCenter;
import com.garvidor.szjt.data.ServiceCenter;
import com.garvidor.szjt.util.CommonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class StationInfoActivity extends Activity {
	private final String TAG = getClass().getSimpleName();
	private SubStation mStation = null;
	/**
	 * Set by GetAnotherStationRTInfosTask to the first sub-station sharing mStation's name but not
	 * its id.
	 */
	private SubStation anotherStation = null;
	private boolean isFav = false;
	private PullToRefreshListView mListView;
	private LineInfoAdapter mAdapter = null;
	/**
	 * Static line list copied in by GetAllLinesTask; the two live-data tasks write arrival fields
	 * into its elements from background threads.
	 */
	private CopyOnWriteArrayList<LineInfo> mInfoList = null;
	private Station mMainStation;
	private View mLoading;
	private TextView mTvText1, mTvText2;
	private TextView mIbFav, mIbMap;
	private ProgressBar mProgressBar;
	private TextView mPosition, mPositionSecond;

	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			LineInfo info = (LineInfo) parent.getItemAtPosition(position);
			if (info != null) {
				Intent intent = new Intent(StationInfoActivity.this, LineInfoActivity.class);
				intent.putExtra("id", info.getId());
				startActivity(intent);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_station_info);

		// The "id" extra wins; the id of a passed "station" object is used only when that extra is
		// empty.
		String id = getIntent().getStringExtra("id");
		mStation = (SubStation) getIntent().getSerializableExtra("station");
		if (StringKit.isEmpty(id) && mStation != null)
			id = mStation.getId();

		// 站点
		mMainStation = (Station) getIntent().getSerializableExtra("main_station");
		// initViews must run first because initStation and loadData write into the views it looks
		// up.
		initViews();
		initAd();
		initStation(id);
		loadData();
	}

	private void initStation(String id) {
		// mStation is replaced by the offline lookup; if the id is unknown it becomes null and
		// loadData starts no tasks.
		mStation = OffLineDataCenter.findStationById(id);
		if (mStation != null) {
			mTvText1.setText(mStation.getNameForBus());
			mTvText2.setText("");
			mPosition.setText(mStation.getPosition());
			mPositionSecond.setText("");
			StationDataCenter.addHistoryStation(this, mStation);
			// The map button appears only when both coordinates are nonzero.
			if (mStation.getLat() != 0 && mStation.getLon() != 0) {
				mIbMap.setVisibility(View.VISIBLE);
			} else {
				mIbMap.setVisibility(View.GONE);
			}
		}
	}

	private void loadData() {
		if (mStation != null) {
			// Also called on pull-to-refresh, so the favourite state and the whole task chain are
			// re-run.
			isFav = DBSubStation.isSaved(mStation);
			if (isFav) {
				mIbFav.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.favourite_1, 0, 0);
			}
			new GetAllLinesTask(mStation.getId()).execute();
		}
	}

	private void initViews() {
		mPosition = (TextView) findViewById(R.id.position);
		mPositionSecond = (TextView) findViewById(R.id.position_second);

		mLoading = findViewById(R.id.loading);
		((TextView) findViewById(R.id.header_title)).setText(R.string.station_title_info);

		mTvText1 = (TextView) findViewById(R.id.tv_text_1);
		mTvText2 = (TextView) findViewById(R.id.tv_text_2);
		mIbFav = (TextView) findViewById(R.id.ib_fav);
		mIbMap = (TextView) findViewById(R.id.ib_map);
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
		mListView = (PullToRefreshListView) this.findViewById(R.id.station_list);
		mListView.setOnItemClickListener(onItemClick);
		// Pulling down reruns loadData, whose first task calls onRefreshComplete when done.
		mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadData();
			}
		});
		mAdapter = new LineInfoAdapter(this);
		mListView.setAdapter(mAdapter);
		// Stays hidden until GetAllLinesTask returns.
		mListView.setVisibility(View.GONE);
	}

	private void initAd() {
		AdView mAdView = (AdView) findViewById(R.id.ad_view);
		mAdView.setAdid(AdProperties.getAdNumber("106"));
		mAdView.start();
	}

	/**
	 * 顶部按钮监听
	 */
	public void onHeaderBtnClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			finish();
			break;
		case R.id.header_right:
			Intent intent = new Intent(this, MainActivityGroupRe.class);
			// CLEAR_TOP with SINGLE_TOP returns to an existing main screen and closes every
			// activity stacked above it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			break;
		}
	}

	public void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.ib_map:
			if (mStation != null) {
				// 显示车站地图
				Intent intent = new Intent(this, StationMapActivity.class);
				intent.putExtra("station", mStation);
				intent.putExtra("maponly", true);
				startActivity(intent);
			}
			break;
		case R.id.ib_fav:
			onFavClick();
			break;

		}
	}

	/**
	 * 收藏处理
	 */
	private void onFavClick() {
		// Toggles the local favourite record and swaps the icon between favourite_0 and
		// favourite_1 to match.
		if (mStation != null) {
			if (isFav) {
				isFav = false;
				DBSubStation.unFavor(mStation);
				mIbFav.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.favourite_0, 0, 0);
				MyToast.show(R.string.line_unfavorite);
			} else {
				isFav = true;
				if (mStation != null) {
					DBSubStation dbSubStation = mStation.getDBSubStation();
					dbSubStation.save();
					mIbFav.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.favourite_1, 0, 0);
					MyToast.show(R.string.line_favorite);
				}
			}
		}
	}

	/**
	 * Renders each line with its name and, for both sub-stations, the next station and distance;
	 * with no list set it reports zero rows.
	 */
	static class LineInfoAdapter extends BaseAdapter {

		static class ViewHolder {
			TextView name;
			TextView station;
			TextView distance;
			TextView stationSencond;
			TextView distanceSecond;
		}

		private Context mContext;
		private List<LineInfo> mInfoList;

		public LineInfoAdapter(Context context) {
			mContext = context;
		}

		public LineInfoAdapter(Context context, List<LineInfo> list) {
			mContext = context;
			mInfoList = list;
		}

		public void setInfoList(List<LineInfo> list) {
			mInfoList = list;
		}

		@Override
		public int getCount() {
			return mInfoList != null ? mInfoList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			LineInfo info = null;
			if (mInfoList != null) {
				info = mInfoList.get(position);
			}
			return info;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder vh;
			// New rows cache their child views in a ViewHolder tag so recycled rows skip the
			// lookups.
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.item_linestation_info, null);
				vh = new ViewHolder();
				vh.name = (TextView) convertView.findViewById(R.id.text);
				vh.station = (TextView) convertView.findViewById(R.id.line_state);
				vh.distance = (TextView) convertView.findViewById(R.id.distance);
				vh.stationSencond = (TextView) convertView.findViewById(R.id.line_state_second);
				vh.distanceSecond = (TextView) convertView.findViewById(R.id.distance_second);

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			LineInfo item = (LineInfo) getItem(position);
			if (item != null) {
				// Cleared first so a recycled row does not keep the previous line's name when this
				// one is empty.
				vh.name.setText("");
				String name = item.getName();
				if (!TextUtils.isEmpty(name)) {
					// Every "路" character is stripped from the shown name; the sibling-station
					// merge compares names stripped the same way.
					name = name.replace("路", "");
					vh.name.setText(name);
				}
				vh.station.setText(item.getStation());
				vh.stationSencond.setText(item.getStationSecond());
				int iDistance1 = item.getDistance();
				int iDistance2 = item.getDistanceSecond();

				// Each distance becomes an HTML string through CommonUtils.getDistanceDesc and is
				// rendered with Html.fromHtml.
				vh.distance.setText(Html.fromHtml(CommonUtils.getDistanceDesc(iDistance1)));
				vh.distanceSecond.setText(Html.fromHtml(CommonUtils.getDistanceDesc(iDistance2)));
			}

			return convertView;
		}

	}

	/**
	 * Fills the second set of arrival fields from the sibling sub-station of the same stop, then
	 * returns the merged mInfoList.
	 */
	class GetAnotherStationRTInfosTask extends AsyncTask<Void, Void, List<LineInfo>> {
		@Override
		protected List<LineInfo> doInBackground(Void... params) {
			List<LineInfo> result = null;
			try {

				List<Station> staList = OffLineDataCenter.getStationList(StationInfoActivity.this);
				if (staList != null) {
					for (int i = 0; i < staList.size(); i++) {
						// The first station whose name equals mStation's is used, and within it
						// the first sub-station with a different id; both loops stop there.
						if (staList.get(i).getName().equals(mStation.getName())) {
							List<SubStation> subs = staList.get(i).getSubStationList();
							for (int j = 0; j < subs.size(); j++) {
								if (!subs.get(j).getId().equals(mStation.getId())) {
									anotherStation = subs.get(j);
									break;
								}
							}
							break;
						}
					}
				}
				if (anotherStation != null) {
					// The position label is a view, so it is set on the UI thread while this
					// method continues in the background.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mPositionSecond.setText(anotherStation.getPosition());
						}
					});
					result = ServiceCenter.getStationRTInfo(anotherStation.getId());

					Log.e(TAG, String.format("B Station ID: %s, NAME: %s", anotherStation.getId(), anotherStation.getName()));

					for (int j = 0; result != null && j < result.size(); j++) {
						LineInfo infoRT = result.get(j);
						Log.e(TAG, String.format("B ID: %s, NAME: %s", infoRT.getId(), infoRT.getName()));
						if (!TextUtils.isEmpty(infoRT.getName())) {
							// Lines are matched by name: a live entry named "12" matches a static
							// line named "12路" once "路" is stripped; the first match wins.
							for (int i = 0; i < mInfoList.size(); i++) {
								LineInfo infoOriginal = mInfoList.get(i);
								String name = infoOriginal.getName();
								if (name != null) {
									name = name.replace("路", "");
								}
								if (infoRT.getName().equals(name)) {
									infoOriginal.setDistanceSecond(infoRT.getDistance());
									infoOriginal.setDirectionSecond(infoRT.getDirection());
									infoOriginal.setStationSecond(infoRT.getStation());
									break;
								}
							}
						}
					}
				}
				// Returned even when no sibling was found, so the adapter still receives the first
				// sub-station's data.
				result = mInfoList;

			} catch (Exception e) {
				Logger.e(TAG, "", e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<LineInfo> result) {
			super.onPostExecute(result);
			// 取消旋转Loading
			mLoading.setVisibility(View.GONE);

			// Runs after the loading animation is hidden, so the animation ends with this task
			// whether it succeeds or fails.
			if (result != null) {
				// 更新数据
				mAdapter.setInfoList(result);
				mAdapter.notifyDataSetChanged();
			} else {
				MyToast.show(StationInfoActivity.this, R.string.error_toast);
			}
		}
	}

	/**
	 * Merges live arrival data for this sub-station into mInfoList, matching each live entry to
	 * the static line with the same id.
	 */
	class GetStationRTInfosTask extends AsyncTask<Void, Void, List<LineInfo>> {
		private String id;

		public GetStationRTInfosTask(String id) {
			this.id = id;

		}

		@Override
		protected List<LineInfo> doInBackground(Void... params) {
			List<LineInfo> result = null;
			try {
				result = ServiceCenter.getStationRTInfo(id);

				Log.e(TAG, String.format("A Station ID: %s", id));
				// mInfoList is returned only when the live request succeeded and the static list
				// exists; otherwise the raw result, possibly null, reaches onPostExecute.
				if (result != null && mInfoList != null) {
					Map<String, LineInfo> mLineInfosMap = new HashMap<String, LineInfo>();
					for (int j = 0; j < result.size(); j++) {
						LineInfo infoRT = result.get(j);
						Log.e(TAG, String.format("A ID: %s, NAME: %s", infoRT.getId(), infoRT.getName()));
						for (int i = 0; i < mInfoList.size(); i++) {
							LineInfo infoStatic = mInfoList.get(i);
							// Only the first static line with the same id is updated; live entries
							// with no matching id are ignored.
							if (infoStatic.getId().equals(infoRT.getId())) {
								infoStatic.setDistance(infoRT.getDistance());
								infoStatic.setDirection(infoRT.getDirection());
								infoStatic.setStation(infoRT.getStation());
								mLineInfosMap.put(infoStatic.getName(), infoStatic);
								break;
							}
						}
					}
					result = mInfoList;
				}
			} catch (Exception e) {
				Logger.e(TAG, "", e);
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(List<LineInfo> result) {
			// The sibling lookup is started before the result check, so it runs even when this
			// request failed.
			new GetAnotherStationRTInfosTask().execute();

			if (result != null) {
				// 更新数据
				mAdapter.setInfoList(result);
				mAdapter.notifyDataSetChanged();
			} else {
				MyToast.show(StationInfoActivity.this, R.string.error_toast);
			}
		}
	}

	/**
	 * First task of the chain: loads the static line list for the id and, on success, starts the
	 * live-data task.
	 */
	class GetAllLinesTask extends AsyncTask<Void, Void, List<LineInfo>> {
		private String id;

		public GetAllLinesTask(String id) {
			this.id = id;
		}

		@Override
		protected List<LineInfo> doInBackground(Void... params) {
			List<LineInfo> result = null;
			try {
				result = ServiceCenter.getStationInfo(id);
			} catch (Exception e) {
				Logger.e(TAG, "", e);
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			// 正在加载前，显示Loading
			mLoading.setVisibility(View.VISIBLE);
			// The loading view's background must be an AnimationDrawable, or this cast throws.
			AnimationDrawable drawable = (AnimationDrawable) mLoading.getBackground();
			drawable.start();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(List<LineInfo> result) {
			// Runs on success and failure alike, so the list becomes visible and a pending
			// pull-to-refresh is closed either way.
			mProgressBar.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			mListView.onRefreshComplete();
			if (result != null) {
				// The copy holds the same LineInfo objects as result, so arrival fields written
				// later by the live-data tasks also appear in rows drawn from result.
				mInfoList = new CopyOnWriteArrayList<LineInfo>(result);
				mAdapter.setInfoList(result);
				mAdapter.notifyDataSetChanged();
				// 取得列表以后，进行异步加载线路信息
				new GetStationRTInfosTask(id).execute();
			} else {
				// On failure the chain stops here, so the loading animation has to be hidden in
				// this branch.
				mLoading.setVisibility(View.GONE);
				MyToast.show(StationInfoActivity.this, R.string.error_toast);
			}
		}
	}

}
