/*
 * Lets the user choose a taxi destination from a pickup address and coordinates passed in the
 * launching intent, either by typing it or by tapping a remembered entry. Typed destinations join
 * a history list that FileKit stores under "DESTINATION_HISTORY"; onCreate loads this list, and
 * the list view shows it. Both paths open TaxiReserveActivity with request code 0, passing the
 * destination, the start address and both coordinates. When that screen returns, this one finishes
 * with RESULT_OK and the chosen destination.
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
import com.hualong.framework.view.MyToast;
import com.garvidor.szjt.R;
import com.garvidor.szjt.adapter.TaxiDestinationHistoryAdapter;
import com.garvidor.szjt.ui.BackActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打车目的地选择
 */
public class TaxiReservationDestinationActivity extends BackActivity {
	private final String TAG = getClass().getSimpleName();
	private TextView mTvStartInfo;
	private Button taxiConfirmBtn;
	private EditText taxiDestination;
	private ListView mListView;
	private String addressTo;
	private String start;
	private TaxiDestinationHistoryAdapter adapter;

	private List<String> mHistoryList = new ArrayList<String>();
	private int lat1E6;
	private int lon1E6;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taxi_reservation_set_destination);
		setTitle(R.string.taxi_title);
		// The pickup point comes from these extras; when an extra is absent the coordinate is 0.
		lat1E6 = this.getIntent().getIntExtra("lat1E6", 0);
		lon1E6 = this.getIntent().getIntExtra("lon1E6", 0);

		// 获取之前打车界面 自行输入地址历史缓存
		try {
			// If loading throws, the error is only logged and the empty list from the field
			// initializer stays in use.
			mHistoryList = (List<String>) FileKit.getObject(this,
					"DESTINATION_HISTORY");
		} catch (Exception e) {
			Logger.d(TAG, e.toString());
		}
		// Views must exist before initData fills them, and addressTo must be read first so
		// initData can prefill the field.
		initViews();

		addressTo = getIntent().getStringExtra("addressTo");
		initData();
	}

	// 初始化控件
	private void initViews() {
		start = this.getIntent().getStringExtra("start");
		mTvStartInfo = (TextView) findViewById(R.id.tv_start_info);
		mTvStartInfo.setText("从 " + start + " 出发");
		taxiDestination = (EditText) findViewById(R.id.taxi_destination);
		mListView = (ListView) findViewById(R.id.taxi_reservation_history_list);
		taxiConfirmBtn = (Button) findViewById(R.id.taxi_button_confirm);
	}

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
				// Covers a null history from the loaded object, so the size read and the later add
				// cannot fail.
				if (mHistoryList == null) {
					mHistoryList = new ArrayList<String>();
				}
				boolean isAdded = false;
				int size = mHistoryList.size();
				addressTo = taxiDestination.getText().toString().trim();
				if (TextUtils.isEmpty(addressTo)) {
					MyToast.show("请输入目的地");
					return;
				}
				// Duplicates are matched by exact equality after trimming. For example, with
				// history ["A", "B"], typing " B " trims to "B", finds a match and adds nothing.
				for (int i = 0; i < size; i++) {
					String mData = mHistoryList.get(i);
					if (mData.equals(addressTo)) {
						isAdded = true;
					}
				}
				if (isAdded == false) {
					mHistoryList.add(addressTo);
				}
				// The list is written back on every confirm, even when nothing was added.
				FileKit.save(TaxiReservationDestinationActivity.this,
						mHistoryList, "DESTINATION_HISTORY");

				Intent addressToSet = new Intent(
						TaxiReservationDestinationActivity.this,
						TaxiReserveActivity.class);
				addressToSet.putExtra("destination", addressTo);
				addressToSet.putExtra("address", start);
				addressToSet.putExtra("lat1E6", lat1E6);
				addressToSet.putExtra("lon1E6", lon1E6);
				startActivityForResult(addressToSet, 0);
			}
		});

	}

	AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Tapping a history entry reuses it as is and leaves the stored history unchanged.
			String data = (String) parent.getItemAtPosition(position);
			if (data != null) {
				addressTo = data;
				Intent intent = new Intent(
						TaxiReservationDestinationActivity.this,
						TaxiReserveActivity.class);
				intent.putExtra("destination", addressTo);
				intent.putExtra("address", start);
				intent.putExtra("lat1E6", lat1E6);
				intent.putExtra("lon1E6", lon1E6);
				// Request code 0 is the value onActivityResult checks for.
				startActivityForResult(intent, 0);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.i(TAG, "NewTaxiMainActivity onActivityResult");
		// resultCode is not checked, so this activity returns the destination and closes however
		// TaxiReserveActivity ended.
		if (requestCode == 0) {
			Intent addressToSet = new Intent();
			addressToSet.putExtra("destination", addressTo);
			setResult(RESULT_OK, addressToSet);
			finish();
		}
	}

}
