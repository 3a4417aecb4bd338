/*
 * Lets the user pick a taxi destination and returns it to the calling activity as the
 * "destination" extra of a RESULT_OK result. onCreate loads previously used destinations through
 * FileKit under "DESTINATION_HISTORY", binds the views, reads the "type" and "addressTo" extras,
 * and then initData prefills the text box and wires the history list, the confirm button and the
 * "跳过" header text. Tapping a history row returns that row. Confirming returns the trimmed text
 * and saves it to history if it is new. Skipping returns a result with no destination at all.
 */
package com.garvidor.szjt.ui.taxi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hualong.framework.kit.FileKit;
import com.hualong.framework.kit.StringKit;
import com.hualong.framework.log.Logger;
import com.garvidor.szjt.R;
import com.garvidor.szjt.adapter.TaxiDestinationHistoryAdapter;
import com.garvidor.szjt.ui.BackActivity;

import java.util.ArrayList;
import java.util.List;

public class TaxiDestinationActivity extends BackActivity {
	private final String TAG = getClass().getSimpleName();
	private TextView mTvStartInfo;
	private ListView mListView;
	private EditText taxiDestination;
	private Button taxiConfirmBtn;
	private List<String> mHistoryList = new ArrayList<String>();
	private TaxiDestinationHistoryAdapter adapter;
	private int type;
	private String addressTo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.taxi_destination);
		setTitle(R.string.taxi_destination_title);
		// If loading throws, the exception is only logged and mHistoryList keeps its initial empty
		// list; a null result from the load is handled later by the confirm handler.
		try {
			mHistoryList = (List<String>) FileKit.getObject(this,
					"DESTINATION_HISTORY");
		} catch (Exception e) {
			Logger.d(TAG, e.toString());
		}
		initViews();
		// The extras must be read before initData, which prefills the text box from addressTo.
		type = getIntent().getIntExtra("type", 0);
		addressTo = getIntent().getStringExtra("addressTo");
		initData();
	}

	private void initViews() {
		String start = getIntent().getStringExtra("start");
		mTvStartInfo = (TextView) findViewById(R.id.start_info);
		mTvStartInfo.setText("从 " + start + " 出发");
		getRightText().setVisibility(View.VISIBLE);
		getRightText().setText("跳过");
		taxiDestination = (EditText) findViewById(R.id.taxi_destination);
		mListView = (ListView) findViewById(R.id.taxi_destination_history_list);
		taxiConfirmBtn = (Button) findViewById(R.id.taxi_confirm_btn);
	}

	/**
	 * Returns the tapped history string unchanged; a null row sends no result and leaves the
	 * screen open.
	 */
	AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String item = (String) parent.getItemAtPosition(position);
			if (item != null) {
				Intent intent = new Intent();
				intent.putExtra("destination", item);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	};

	private void initData() {
		if (StringKit.isNotEmpty(addressTo)) {
			taxiDestination.setText(addressTo);
		}
		adapter = new TaxiDestinationHistoryAdapter(this);
		adapter.setHistoryList(mHistoryList);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(onItemClick);

		taxiConfirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The loaded history can be null, so it is created here before size() and add()
				// are called.
				if (mHistoryList == null) {
					mHistoryList = new ArrayList<String>();
				}
				boolean isAdded = false;
				int size = mHistoryList.size();
				String destination = taxiDestination.getText().toString()
						.trim();
				// Blank or whitespace-only input returns an empty-string destination and leaves
				// the history file untouched.
				if (TextUtils.isEmpty(destination)) {
					destination = "";
					Intent intent = new Intent();
					intent.putExtra("destination", destination);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					// An exact-match scan after trimming: with history ["A","B"] and input " B ",
					// the text trims to "B", matches, and nothing is appended.
					for (int i = 0; i < size; i++) {
						String history = mHistoryList.get(i);
						if (history.equals(destination)) {
							isAdded = true;
						}
					}

					// Keep the destination in the saved history unless it is already there
					if (!isAdded) {
						mHistoryList.add(destination);
					}
					// The whole list is written back on every non-empty confirm, even when no
					// entry was added.
					FileKit.save(TaxiDestinationActivity.this, mHistoryList,
							"DESTINATION_HISTORY");
					Intent intent = new Intent();
					intent.putExtra("destination", destination);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});

		// Skipping sends RESULT_OK with no "destination" extra, so the caller can tell it apart
		// from an empty confirm, which sends "".
		getRightText().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
