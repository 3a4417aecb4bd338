/*
 * Shows the bus lines that stop at one station, passed in as the "station" intent extra, with a
 * checkbox per line, and saves the ticked ones. On each resume, GetLinesTask fetches the station's
 * lines from ServiceCenter, fills in each line's direction from OffLineDataCenter, and hands the
 * list to LineAdapter. Row checkboxes add or remove entries in selectedLines. The confirm button
 * turns the station and the selected values into a CustomTypeBus, saves it with FileKit under a
 * key picked from MyApplication.currentCustomRelativeLayoutId, and closes the screen.
 */
package com.garvidor.szjt.ui.custom;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.hualong.framework.kit.FileKit;
import com.hualong.framework.log.Logger;
import com.hualong.framework.view.MyToast;
import com.garvidor.szjt.MyApplication;
import com.garvidor.szjt.R;
import com.garvidor.szjt.bean.LineInfo;
import com.garvidor.szjt.bean.SubLine;
import com.garvidor.szjt.bean.SubStation;
import com.garvidor.szjt.data.OffLineDataCenter;
import com.garvidor.szjt.data.ServiceCenter;
import com.garvidor.szjt.ui.BackActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lets the user tick bus lines at one station and saves them with that station into the current
 * custom slot. Each opening of this screen starts with no line ticked.
 */
public class CustomBus extends BackActivity {

	/**
	 * Tag for every Logger call in this activity, including those from the inner task.
	 */
	private final String TAG = this.getClass().getSimpleName();

	ListView mListView;
	View mProgress;
	LineAdapter adapter;
	SubStation station;

	// 选中的公交线路，以线路id为键
	Map<String, LineInfo> selectedLines = new LinkedHashMap<String, LineInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_bus);
		setTitle(R.string.custom_bus);
		initView();

		// The toolbar's refresh button is reused as the confirm button.
		getRefreshButton().setImageResource(R.drawable.abc_ic_ok);
		getRefreshButton().setVisibility(View.VISIBLE);
		getRefreshButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Logger.d(TAG,"checked line's number : "+ selectedLines.size());

					// With nothing ticked, a toast is shown and the screen stays open without
					// saving.
					if (selectedLines == null || selectedLines.size() == 0) {
						MyToast.show(R.string.custom_bus_toast);
						return;
					}

					CustomTypeBus bean = new CustomTypeBus();
					bean.setStation(station);
					List<LineInfo> linelist = new ArrayList<LineInfo>(selectedLines.values());
					bean.setLineList(linelist);
					//save data

					if(MyApplication.currentCustomRelativeLayoutId == R.id.item_168){
						// The file key depends on which custom slot is current; if the id matches
						// none of the three, nothing is written but the screen still finishes.
						FileKit.save(getApplicationContext(), bean, "CUSTOM_ITEM_1");
					}else if(MyApplication.currentCustomRelativeLayoutId == R.id.item_home_shangban){
						FileKit.save(getApplicationContext(), bean, "CUSTOM_ITEM_2");
					}else if(MyApplication.currentCustomRelativeLayoutId == R.id.item_bapu_dongyi1){
						FileKit.save(getApplicationContext(), bean, "CUSTOM_ITEM_3");
					}
					
					CustomBus.this.finish();
				} catch (Exception e) {
					// Any exception during saving is only logged, and finish is skipped, so the
					// screen stays open.
					Logger.e(TAG, "",e);
				}
			}
		});

		try {
			// If the extra is absent or of another type, station stays null and onResume loads no
			// lines.
			station = (SubStation) getIntent().getSerializableExtra("station");
		} catch (Exception e) {
			Logger.e(TAG, "",e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Lines are fetched again on every resume; selectedLines is not cleared, so ticks made
		// earlier survive because rows are matched by line id.
		if (station != null) {
			new GetLinesTask(station.getId()).execute();
		}
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.listview);
		// Selection is tracked through the row checkboxes and selectedLines, not the list's
		// checked position.
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mProgress = findViewById(R.id.progress);
		adapter = new LineAdapter(CustomBus.this);
		mListView.setAdapter(adapter);
	}

	class GetLinesTask extends AsyncTask<Void, Void, List<LineInfo>> {

		String station_id;

		public GetLinesTask(String station_id) {
			this.station_id = station_id;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress view is shown on the UI thread before the background fetch starts.
			mProgress.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<LineInfo> doInBackground(Void... params) {
			List<LineInfo> lines = null;
			try {
				lines = ServiceCenter.getStationInfo(station_id);
				if (lines != null) {
					for (LineInfo lineInfo : lines) {
						if (lineInfo != null) {
							// Direction comes from offline data matched by line id; lines with no
							// offline match keep whatever direction the service returned.
							SubLine line = OffLineDataCenter.findLineById(lineInfo.getId());
							if (line != null) {
								lineInfo.setDirection(line.getDirection());
							}
						}
					}
				}
			} catch (Exception e) {
				// If getStationInfo throws, null is returned; a later failure returns the list
				// with only some directions filled.
				Logger.e(TAG, "",e);
			}
			return lines;
		}

		@Override
		protected void onPostExecute(List<LineInfo> result) {
			super.onPostExecute(result);
			mProgress.setVisibility(View.INVISIBLE);
			// A null or empty result leaves the adapter's previous list in place.
			if (result == null || result.size() == 0)
				return;

			adapter.setLineList(result);
			adapter.notifyDataSetChanged();
		}
	}

	class LineAdapter extends BaseAdapter {
		List<LineInfo> lineList;
		Context mContext;

		public LineAdapter(Context mContext) {
			this.mContext = mContext;
		}

		@Override
		public int getCount() {
			// Before the first successful load the list has no rows.
			return lineList == null ? 0 : lineList.size();
		}

		@Override
		public Object getItem(int position) {
			return lineList != null ? lineList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_custom_bus, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.tv_line_name);
				holder.direction = (TextView) convertView.findViewById(R.id.tv_line_direction);
				holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final LineInfo mLine = (LineInfo) getItem(position);
			if (mLine != null) {
				holder.name.setText(mLine.getName());
				holder.direction.setText(mLine.getDirection());
				if (selectedLines.containsKey(mLine.getId())) {
					// The old listener is detached before setChecked, so restoring state on a
					// recycled row cannot fire the listener bound to the row's previous line. For
					// example, when a row moves from line A to line B, setChecked(false) would
					// otherwise remove A.
					holder.checkbox.setOnCheckedChangeListener(null);
					holder.checkbox.setChecked(true);
				} else {
					holder.checkbox.setOnCheckedChangeListener(null);
					holder.checkbox.setChecked(false);
				}
			}

			// A fresh listener is bound on each bind so that it captures this position's line.
			holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						if (!selectedLines.containsKey(mLine.getId())) {
							selectedLines.put(mLine.getId(), mLine);
						}
					} else {
						if (selectedLines.containsKey(mLine.getId())) {
							selectedLines.remove(mLine.getId());
						}
					}
				}
			});

			return convertView;
		}

		/**
		 * This only swaps the reference; the caller must call notifyDataSetChanged, as
		 * onPostExecute does.
		 */
		public void setLineList(List<LineInfo> lineList) {
			this.lineList = lineList;
		}

		class ViewHolder {
			TextView name;
			TextView direction;
			CheckBox checkbox;
		}
	}
}
