/*
 * Lets the user pick a station from a locally loaded list that is filtered as they type, and
 * returns the chosen Station to the caller. onCreate builds the views, applies any "text" extra,
 * then loads the list asynchronously. When the list arrives, loadComplete hands it to the adapter
 * and reapplies the current search text. The footer button or the search button runs an online
 * keyword lookup whose results are appended as name-only stations, and the searched flag blocks
 * repeat lookups until the text changes. Tapping a row sets RESULT_OK with the station under
 * "station" and finishes.
 */
package com.garvidor.szjt.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.hualong.framework.log.Logger;
import com.garvidor.szjt.R;
import com.garvidor.szjt.adapter.StationAdapter;
import com.garvidor.szjt.bean.Station;
import com.garvidor.szjt.data.OffLineDataCenter;
import com.garvidor.szjt.data.ServiceCenter;

import java.util.List;

/**
 * <p/>
 * Title: 输站充名称选择Activity
 * </p>
 * <p/>
 * Description: 由搜索框和list列表组成，支持即时搜索过滤
 * </p>
 */
public class StationSelectActivity extends Activity {
	public static final String TAG = StationSelectActivity.class.getSimpleName();

	private StationAdapter mAdapter = null;

	private List<Station> mStationList = null;

	private ListView mListView;
	private EditText mEditText;
	private View mFooterContent;
	private Button mBtnMore;
	private ProgressBar mPbMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_station_select);

		// Setting the extra text fires the text watcher, so initViews must run first; the filter
		// it triggers runs before the station list is loaded, which is why loadComplete applies
		// the text again.
		String text = this.getIntent().getStringExtra("text");
		initViews();
		if (text != null) {
			mEditText.setText(text);
		}

		asyncLoadData();
	}

	private void initViews() {
		mEditText = (EditText) findViewById(R.id.station_edt_search);
		mEditText.addTextChangedListener(mWatcher);

		mListView = (ListView) findViewById(R.id.station_listview);
		mListView.setOnItemClickListener(onItemClick);
		mListView.setVisibility(View.INVISIBLE);
		// The footer holds the online search button and its progress bar, and sits below the
		// filtered rows.
		View footer = View.inflate(this, R.layout.footer_more, null);
		mFooterContent = footer.findViewById(R.id.footer_more_content);
		mBtnMore = (Button) footer.findViewById(R.id.footer_btn);
		mBtnMore.setText(R.string.btn_search);
		mBtnMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doSearch();
			}
		});
		mPbMore = (ProgressBar) footer.findViewById(R.id.footer_pb);
		mPbMore.setVisibility(View.GONE);

		mListView.addFooterView(footer);
		mAdapter = new StationAdapter(StationSelectActivity.this, mListView);
		mListView.setAdapter(mAdapter);
	}

	private void asyncLoadData() {
		OffLineDataCenter.getStationList(StationSelectActivity.this, new OffLineDataCenter.OnDataLoadedListener<List<Station>>() {
			@Override
			public void onLoadComplete(List<Station> result) {
				mStationList = result;
				// Passing false leaves the edit text's selection untouched, so only the filter is
				// reapplied.
				loadComplete(false);
			}
		});
	}

	/**
	 * Gives the adapter the full list, then re-filters with whatever is typed; with empty text no
	 * filter is applied. With selectFirst true and the text "ab", characters 0 to 2 are selected.
	 */
	private void loadComplete(boolean selectFirst) {
		mAdapter.setAllStationList(mStationList);
		String searchText = mEditText.getText().toString();
		if (searchText.length() > 0) {
			mAdapter.getFilter().filter(searchText);
			if (selectFirst) {
				mEditText.setSelection(0, searchText.length());
			}
		}
	}

	/**
	 * 点击回退按钮
	 * 
	 * @param v
	 */
	public void onBackClick(View v) {
		finish();
	}

	/**
	 * 点击搜索按钮
	 * 
	 * @param v
	 */
	public void onSearchClick(View v) {
		doSearch();
	}

	/**
	 * Set after an online lookup returns a result and reset by every text change, so a query is
	 * not sent again until the text is edited.
	 */
	private boolean searched = false;

	/**
	 * 执行在线搜索数据
	 */
	private void doSearch() {
		// Repeated taps after a successful lookup do nothing until the text changes.
		if (!searched) {
			String word = mEditText.getText().toString();
			new GetKeywordsTask(word).execute();
		}
	}

	/**
	 * 
	 * <p>
	 * Title: 获取在线搜索的关键字(站点名称)
	 * </p>
	 */
	class GetKeywordsTask extends AsyncTask<Void, Void, List<String>> {
		private String word;

		private ProgressDialog mProgressDialog;

		public GetKeywordsTask(String words) {
			this.word = words;
			mProgressDialog = new ProgressDialog(StationSelectActivity.this);
			mProgressDialog.setMessage("处理中...");
		}

		@Override
		protected void onPreExecute() {
			// Swaps the footer button for its progress bar while the lookup runs; onPostExecute
			// swaps them back.
			mBtnMore.setVisibility(View.INVISIBLE);
			mPbMore.setVisibility(View.VISIBLE);
			if (mProgressDialog != null) {
				mProgressDialog.show();
			}
		}

		@Override
		protected List<String> doInBackground(Void... params) {
			List<String> keywords = null;
			try {
				// Runs off the main thread; any failure is logged and leaves keywords null.
				keywords = ServiceCenter.getKeyWords(word);
			} catch (Exception e) {
				Logger.e(TAG, "", e);
			}

			return keywords;
		}

		@Override
		protected void onPostExecute(List<String> result) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}

			mBtnMore.setVisibility(View.VISIBLE);
			mPbMore.setVisibility(View.INVISIBLE);
			// A null result from a failed lookup leaves the footer visible and searched false, so
			// the user can retry.
			if (result != null) {
				mFooterContent.setVisibility(View.GONE);
				for (String keyword : result) {
					Station station = new Station();
					station.setName(keyword);
					// Keywords are added to the adapter's current rows as stations that carry only
					// a name.
					mAdapter.add(station);
				}
				mAdapter.notifyDataSetChanged();
				searched = true;
			}
		}
	}

	private TextWatcher mWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Any edit reopens the footer and allows a new online lookup, then filters the list by
			// the new text.
			searched = false;
			mFooterContent.setVisibility(View.VISIBLE);
			mAdapter.getFilter().filter(s);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The item comes from the adapter, so it is the filtered row the user tapped, not an
			// index into mStationList.
			Station station = (Station) parent.getItemAtPosition(position);
			Intent intent = new Intent();
			intent.putExtra("station", station);
			setResult(RESULT_OK, intent);
			finish();
		}
	};
}
