/*
 * Shows live arrivals for one subway station passed in the "station" extra, together with a
 * favourite toggle, an ad view and a clock line. onCreate builds the views, reads the station and
 * its saved state, and then calls showDetail. showDetail runs again on pull-to-refresh and from
 * the message button. Each time it stamps the current time, records the station in history and
 * starts a GetComingLineTask. The task fetches lines by the station's English name and passes them
 * to SubwayStationAdapter, or shows the message button when nothing came back.
 */
package com.garvidor.szjt.ui.subway;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hualong.framework.log.Logger;
import com.hualong.framework.view.MyToast;
import com.hualong.framework.view.PullToRefreshListView;
import com.garvidor.szjt.R;
import com.garvidor.szjt.ad.AdProperties;
import com.garvidor.szjt.ad.AdView;
import com.garvidor.szjt.bean.DBSubwayStation;
import com.garvidor.szjt.bean.Line;
import com.garvidor.szjt.bean.SubStation;
import com.garvidor.szjt.data.SubwayServiceCenter;
import com.garvidor.szjt.ui.BackActivity;
import com.garvidor.szjt.ui.MainActivityGroupRe;
import com.garvidor.szjt.xml.XmlParseException;

import java.util.Calendar;
import java.util.List;

/**
 * 地铁站详情
 */
public class SubwayStationDetailActivity extends BackActivity {

	private final String TAG = getClass().getSimpleName();
	Button msgBtn;
	View mProgress;
	SubStation station;
	TextView line_name;
	TextView line_time;
	PullToRefreshListView mListView;
	SubwayStationAdapter adapter;

	ImageView favBtn;

	// 广告窗口
	AdView mAdView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_subway_detail);

		setTitle(R.string.subway_detail_title);

		// Refresh Btn
		getRefreshButton().setImageResource(R.drawable.nav_home);
		getRefreshButton().setVisibility(View.VISIBLE);

		getRefreshButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					final Intent i = new Intent(SubwayStationDetailActivity.this, MainActivityGroupRe.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					SubwayStationDetailActivity.this.startActivity(i);
				} catch (Exception e) {
					Logger.e(TAG, "", e);
				}
			}
		});

		initView();

		// Read after initView so that showDetail can use the views; a missing extra gives null,
		// and showDetail and onFavClick then do nothing.
		station = (SubStation) getIntent().getSerializableExtra("station");
		// isFav must be set before showDetail, which picks the favourite icon from it.
		isFav = DBSubwayStation.isSaved(station);
		showDetail();
	}

	private void initView() {
		mProgress = findViewById(R.id.subway_detail_progress);
		mListView = (PullToRefreshListView) findViewById(R.id.subway_detail_listview);
		adapter = new SubwayStationAdapter(this);
		mListView.setAdapter(adapter);
		line_name = (TextView) findViewById(R.id.bus_line_row_name);
		line_time = (TextView) findViewById(R.id.subway_detail_time);

		// 下拉刷新监听器
		mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				showDetail();
			}
		});

		msgBtn = (Button) findViewById(R.id.bus_line_msg_btn);
		msgBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDetail();
			}
		});

		favBtn = (ImageView) findViewById(R.id.subway_detail_fav_btn);
		favBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFavClick();
			}
		});

		// 广告
		mAdView = (AdView) findViewById(R.id.ad_view);
		mAdView.setAdid(AdProperties.getAdNumber("111"));
		mAdView.start();
	}

	private void showDetail() {
		if (station != null) {
			line_name.setText(station.getNameForSubway());

			if (isFav) {
				favBtn.setImageResource(R.drawable.coll_btn_s_on);
			} else {
				favBtn.setImageResource(R.drawable.coll_btn_s);
			}

			Calendar now = Calendar.getInstance();
			// Example: at 9:05 in the morning this gives "现在时刻: 09:05", because %02d pads each
			// field to two digits and HOUR_OF_DAY runs from 0 to 23.
			String time = String.format("现在时刻: %02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
			line_time.setText(time);
			// A new task starts on every call and earlier ones are not cancelled, so whichever
			// task finishes last sets the list.
			new GetComingLineTask(station.getEname()).execute();

			// History is recorded on every showDetail, refreshes included.
			SubwayDataCenter.addHistoryStation(this, station);
		}
	}
	/**
	 * 是否收藏
	 */
	boolean isFav = false;

	/**
	 * 处理收藏、未收藏按钮的点击事件
	 */
	private void onFavClick() {
		if (station != null) {
			if (isFav) {
				// do unfav
				isFav = false;
				DBSubwayStation.unFavor(station);
				favBtn.setImageResource(R.drawable.coll_btn_n_def);
				MyToast.show(R.string.unfav_success);
			} else {
				// do fav
				isFav = true;
				// Favouriting saves a DBSubwayStation built from the station; unfavouriting
				// removes it through unFavor.
				DBSubwayStation.getDBSubwayStation(station).save();
				favBtn.setImageResource(R.drawable.coll_btn_checked);
				MyToast.show(R.string.fav_success);
			}
		}
	}

	class GetComingLineTask extends AsyncTask<Void, Void, List<Line>> {

		String subway_station_ename;

		public GetComingLineTask(String subway_station_ename) {
			this.subway_station_ename = subway_station_ename;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgress.setVisibility(View.VISIBLE);
			// The message button is hidden while loading; onPostExecute shows it again only on an
			// empty result.
			msgBtn.setVisibility(View.GONE);
		}

		protected List<Line> doInBackground(Void... params) {
			List<Line> comingSubwayInfo = null;
			try {
				// Only XmlParseException is caught here; it is logged and null is returned.
				comingSubwayInfo = SubwayServiceCenter.getComingSubwayInfo(subway_station_ename);
			} catch (XmlParseException e) {
				Logger.e(TAG, "", e);
			}
			return comingSubwayInfo;
		}

		protected void onPostExecute(List<Line> result) {
			super.onPostExecute(result);

			// Both the progress view and the pull-to-refresh header are reset, whether or not data
			// arrived.
			mProgress.setVisibility(View.INVISIBLE);

			mListView.onRefreshComplete();

			// Null and empty are treated alike: the old list stays, and the message button offers
			// a retry through showDetail.
			if (result != null && result.size() != 0) {
				adapter.setLineList(result);
				adapter.notifyDataSetChanged();
			} else {
				msgBtn.setVisibility(View.VISIBLE);
			}
		};
	}
}
