/*
 * Shows the arrival times and prices along one subway train, opened when a time is tapped in the
 * station adapter. onCreate wires the views first. It then reads the launching intent's "line"
 * SubLine and its "subway_time" choice, picks the first or second train id, and starts a
 * PriceTask. The task fetches the list off the main thread and fills the SubwayPriceAdapter.
 * Tapping a row turns its SubwayPrice into a SubStation and opens the station detail screen, and
 * the home button returns to the main activity group.
 */
package com.garvidor.szjt.ui.subway;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.hualong.framework.log.Logger;
import com.garvidor.szjt.R;
import com.garvidor.szjt.bean.SubLine;
import com.garvidor.szjt.bean.SubStation;
import com.garvidor.szjt.bean.SubwayPrice;
import com.garvidor.szjt.data.SubwayServiceCenter;
import com.garvidor.szjt.ui.BackActivity;
import com.garvidor.szjt.ui.MainActivityGroupRe;

import java.util.List;

/**
 * 显示地铁价格
 */
public class SubwayPriceActivity extends BackActivity {

	/**
	 * Log tag taken from the runtime class name.
	 */
	private final String TAG = getClass().getSimpleName();
	/**
	 * Latest query started; kept so that a new query can cancel the previous one first.
	 */
	PriceTask mPriceTask;
	private ListView mListView;
	private SubwayPriceAdapter mAdapter;
	private View mProgress;
	private TextView mMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_subway_price);

		setTitle(R.string.subway_price_title);

		// initView must run before initData, because the task's callbacks use mProgress and
		// mAdapter.
		initView();

		initData();
	}

	private void initView() {
		mProgress = findViewById(R.id.subway_price_progress);
		mMessage = (TextView) findViewById(R.id.message);
		mListView = (ListView) findViewById(R.id.price_listview);
		mAdapter = new SubwayPriceAdapter(this);
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// Only the id, name and English name are copied into a new SubStation, which
					// is what SubwayStationDetailActivity reads from the "station" extra.
					SubwayPrice station = (SubwayPrice) parent.getItemAtPosition(position);

					SubStation sta = new SubStation();
					sta.setId(station.getStationId());
					sta.setName(station.getStationName());
					sta.setEname(station.getStationEName());

					Intent intent = new Intent(SubwayPriceActivity.this, SubwayStationDetailActivity.class);
					intent.putExtra("station", sta);
					startActivity(intent);
				} catch (Exception e) {
					// A failed cast or launch is logged and the tap does nothing.
					Logger.e(TAG, "", e);
				}
			}
		});
		getRefreshButton().setImageResource(R.drawable.nav_home);
		getRefreshButton().setVisibility(View.VISIBLE);

		getRefreshButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				final Intent i = new Intent(SubwayPriceActivity.this, MainActivityGroupRe.class);
				// CLEAR_TOP together with SINGLE_TOP reuses an existing main screen and finishes
				// every activity above it, instead of stacking a new copy.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				SubwayPriceActivity.this.startActivity(i);
			}
		});
	}

	private void initData() {
		try {
			Bundle mBundle = getIntent().getExtras();
			// Without extras no query is started.
			if (mBundle != null) {

				SubLine sub = (SubLine) mBundle.getSerializable("line");
				// A value of 1 selects the first train; any other value (2 from the adapter, or 0
				// when the extra is missing) selects the second train id.
				int banci = mBundle.getInt("subway_time");

				// The line id is held as a string; a non-numeric id throws, the exception is
				// logged below and no query starts.
				int line_id = Integer.parseInt(sub.getId());
				int station_id = sub.getInStationId();
				int train_id;
				if (banci == 1) {
					train_id = sub.getInTrainId();
				} else {
					train_id = sub.getInTrainIdSecond();
				}

				startQuery(line_id, station_id, train_id);
			}
		} catch (Exception e) {
			Logger.e("", "", e);
		}
	}

	private void startQuery(int line_id, int station_id, int train_id) {
		// cancel(true) keeps a previous task's onPostExecute from running, so an older result
		// cannot overwrite a newer one.
		if (mPriceTask != null) {
			mPriceTask.cancel(true);
		}

		mPriceTask = new PriceTask(line_id, station_id, train_id);
		mPriceTask.execute();
	}
	
	class PriceTask extends AsyncTask<Void, Void, List<SubwayPrice>> {

		int line_id;
		int station_id;
		int train_id;
		
		public PriceTask(int line_id, int station_id, int train_id) {
			this.line_id = line_id;
			this.station_id = station_id;
			this.train_id = train_id;
		}
		
		@Override
		protected List<SubwayPrice> doInBackground(Void... params) {
			List<SubwayPrice> subwayLineTime = null;
			try {
				// Any failure in the service call is logged and null is returned, which
				// onPostExecute treats as no data.
				subwayLineTime = SubwayServiceCenter.getSubwayLineTime(line_id, station_id, train_id);
			} catch (Exception e) {
				Logger.e(TAG, "", e);
			}
			return subwayLineTime;
		}

		protected void onPostExecute(List<SubwayPrice> result) {
			super.onPostExecute(result);
			mProgress.setVisibility(View.GONE);

			// On null the list keeps its earlier rows, while the progress view is hidden in either
			// case.
			if (result != null) {
				// Clearing first makes the new result replace the rows instead of appending to
				// them.
				mAdapter.clear();
				mAdapter.addAll(result);
				mAdapter.notifyDataSetChanged();
			}
		};

		protected void onPreExecute() {
			super.onPreExecute();
			mProgress.setVisibility(View.VISIBLE);
		}
	}
}
