/*
 * Searches bus lines. When the screen resumes with no list, it loads the line list through
 * OffLineDataCenter, drops every entry whose category is not LINE_BUS, and hands the rest to a
 * filtering adapter. Text typed into the search box filters that adapter, and an optional
 * search_text extra is put into the box once the data arrives. The favorites button fetches
 * favorite lines into a second adapter and swaps it in, and tapping a child in either adapter
 * opens LineInfoActivity with that SubLine.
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
import com.hualong.framework.view.MyToast;
import com.hualong.framework.view.PullToRefreshExpandListView;
import com.garvidor.szjt.R;
import com.garvidor.szjt.ad.AdProperties;
import com.garvidor.szjt.ad.AdView;
import com.garvidor.szjt.adapter.HintLineAdapter;
import com.garvidor.szjt.bean.Line;
import com.garvidor.szjt.bean.SubLine;
import com.garvidor.szjt.data.OffLineDataCenter;
import com.garvidor.szjt.data.ServiceCenter;

import java.util.Iterator;
import java.util.List;

/**
 * 线路搜索
 * 
 */
public class LineActivity extends BackActivity {
	public static final String TAG = StationActivity.class.getSimpleName();

	private PullToRefreshExpandListView mListView;
	private EditText mTextView;
	private ProgressBar mProgressBar;
	private HintLineAdapter adapter;
	/**
	 * Holds favorite lines; it is shown only after GetFavTask succeeds and is replaced by adapter
	 * on the next text change.
	 */
	private HintLineAdapter adapterFav;
	private List<Line> mLineList = null;
	private String searchStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.line);
		setTitle(R.string.search_line);
		searchStr = getIntent().getStringExtra("search_text");
		initViews();
	}

	private void initViews() {
		mTextView = (EditText) findViewById(R.id.hint_key);
		mTextView.addTextChangedListener(watcher);
		mListView = (PullToRefreshExpandListView) findViewById(R.id.hint_grid);
		mProgressBar = (ProgressBar) findViewById(R.id.hint_pbar);
		adapter = new HintLineAdapter(this);
		adapterFav = new HintLineAdapter(this);
		mListView.setAdapter(adapter);
		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// The adapter is read from the list rather than the field, so the click resolves
				// against whichever of the two adapters is attached.
				ExpandableListAdapter adapter = parent.getExpandableListAdapter();
				SubLine selectedLine = (SubLine) adapter.getChild(groupPosition, childPosition);
				Intent intent = new Intent(LineActivity.this, LineInfoActivity.class);
				intent.putExtra("line", selectedLine);
				startActivity(intent);
				return false;
			}
		});

		AdView mAdView = (AdView) findViewById(R.id.adView);
		mAdView.setAdid(AdProperties.getAdNumber("107"));
		mAdView.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading only while the list is missing or empty means that returning to this screen
		// keeps the current list and filter.
		if (mLineList == null || mLineList.size() == 0) {
			asyncLoadData();
		}
	}

	private void asyncLoadData() {
		OffLineDataCenter.getLineList(this, new OffLineDataCenter.OnDataLoadedListener<List<Line>>() {
			
			@Override
			public void onLoadComplete(List<Line> result) {
				mProgressBar.setVisibility(View.GONE);
				mLineList = result;
				loadComplete();
			}
		});
	}

	public void onFavClick(View v) {
		new GetFavTask("0").execute();
	}

	private void loadComplete() {
		// Filters in place, so mLineList itself loses the non-bus lines before the adapter gets
		// them.
		removeMetroLines(mLineList);
		adapter.addAll(mLineList);
		adapter.notifyDataSetChanged();
		// Setting the text fires watcher, which filters the just-filled adapter by the incoming
		// keyword; this has to follow addAll, or there would be nothing to filter.
		if (StringKit.isNotEmpty(searchStr)) {
			mTextView.setText(searchStr);
		}
	}
	
	private static void removeMetroLines(List<Line> list) {
		for (Iterator<Line> iter = list.iterator(); iter.hasNext();) {
			Line line = iter.next();
			if (ServiceCenter.Kind.LINE_BUS != line.getCategory()) {
				iter.remove();
			}
		}
	}

	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			adapter.setKeyword(s.toString());
			adapter.getFilter().filter(s);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Attaching adapter again after every edit switches the list back from favorites to
			// search results.
			mListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	};

	private void startLoad() {
		mProgressBar.setVisibility(View.VISIBLE);
	}

	private void stopLoad() {
		mProgressBar.setVisibility(View.GONE);
	}

	private class GetFavTask extends AsyncTask<Void, Void, List<Line>> {
		private String lessThan;

		public GetFavTask(String min) {
			lessThan = min;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startLoad();
		}

		@Override
		protected List<Line> doInBackground(Void... params) {
			// Any exception from the request is logged and turned into null, which onPostExecute
			// reports with the data_error toast.
			List<Line> ret = null;
			try {
				// Requests up to 10 favorite lines.
				ret = ServiceCenter.getFavoriteLines(lessThan, 10);
			} catch (Exception e) {
				Logger.e(TAG, "", e);
			}
			return ret;
		}

		@Override
		protected void onPostExecute(List<Line> result) {
			super.onPostExecute(result);
			stopLoad();
			if (result != null) {
				adapterFav.clear();
				adapterFav.addAll(result);
				mListView.setAdapter(adapterFav);
				adapterFav.notifyDataSetChanged();
			} else {
				MyToast.show(LineActivity.this, R.string.data_error);
			}
		}
	}
}
