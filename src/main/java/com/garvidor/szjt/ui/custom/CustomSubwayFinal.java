/*
 * Lets the user pick one of the lines serving a station and saves that station and line as a
 * custom item. The station arrives as the "station" extra. Each onResume runs a GetComingLineTask
 * that looks up lines by the station's ename and fills LineAdapter. Row taps move the adapter's
 * currentSelected index, which drives the radio buttons and is read again by the OK button. The OK
 * handler stores a CustomTypeSubway through FileKit under a key chosen from
 * MyApplication.currentCustomRelativeLayoutId, then closes the screen.
 */
package com.garvidor.szjt.ui.custom;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.hualong.framework.kit.FileKit;
import com.hualong.framework.log.Logger;
import com.hualong.framework.view.MyToast;
import com.garvidor.szjt.MyApplication;
import com.garvidor.szjt.R;
import com.garvidor.szjt.bean.SubLine;
import com.garvidor.szjt.bean.SubStation;
import com.garvidor.szjt.data.SubwayServiceCenter;
import com.garvidor.szjt.ui.BackActivity;
import com.garvidor.szjt.xml.XmlParseException;

import java.util.List;

public class CustomSubwayFinal extends BackActivity{
	
	private final String TAG = getClass().getSimpleName();
	
	ListView mListView;
	
	LineAdapter adapter;
	
	View mProgress;
	
	SubStation subStation;
	
	String subway_station_ename = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_subway_line_list);
		setTitle(R.string.bus_line);
		
		// The title bar's refresh button is reused as the confirm button.
		getRefreshButton().setImageResource(R.drawable.btn_ok);
		getRefreshButton().setVisibility(View.VISIBLE);
		getRefreshButton().setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					CustomTypeSubway subway = new CustomTypeSubway();
					subway.setStation(subStation);
					// This uses the adapter's own selection index, not the ListView's checked
					// item. The index starts at 0, so the first line is used unless another is
					// tapped. Without loaded lines there is none, and nothing is saved.
					SubLine line = (SubLine) adapter.getItem(adapter.getCurrentSelected());
					if (line == null) {
						MyToast.show(R.string.custom_bus_toast);
						return;
					}
					subway.setLine(line);
					
					// The file key follows which home item started the custom flow. If the id
					// matches none of the three, nothing is saved, but the screen still closes.
					if(MyApplication.currentCustomRelativeLayoutId==R.id.item_168){
						FileKit.save(getApplicationContext(), subway, "CUSTOM_ITEM_1");
					}else if(MyApplication.currentCustomRelativeLayoutId==R.id.item_home_shangban){
						FileKit.save(getApplicationContext(), subway, "CUSTOM_ITEM_2");
					}else if(MyApplication.currentCustomRelativeLayoutId==R.id.item_bapu_dongyi1){
						FileKit.save(getApplicationContext(), subway, "CUSTOM_ITEM_3");
					}
					
					finish();
				} catch (Exception e) {
					Logger.e(TAG, "", e);
				}
			}
		});
		
		// The list, adapter and mProgress are set up here because the task started in onResume
		// writes to them.
		initView();
		
		try {
			subStation = (SubStation) getIntent().getSerializableExtra("station");
			// Without the extra, getEname throws and the error is logged. The ename then stays
			// null and is passed to the lookup as it is.
			subway_station_ename = subStation.getEname();
		} catch (Exception e) {
			Logger.e(TAG, "", e);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A fresh task runs on every resume, so the line list reloads each time the screen returns
		// to the front.
		new GetComingLineTask(subway_station_ename).execute();
	}
	
	private void initView(){
		mListView = (ListView) findViewById(R.id.line_list);
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mProgress = findViewById(R.id.line_progress);
		
		adapter = new LineAdapter(this);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The selection lives in the adapter rather than the ListView. Redrawing the list
				// makes getView move the checked radio to the tapped row.
				adapter.setCurrentSelected(position);
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	
	class GetComingLineTask extends AsyncTask<Void, Void, List<SubLine>>{
		
		String subway_station_ename;
		
		public GetComingLineTask(String subway_station_ename) {
			this.subway_station_ename = subway_station_ename;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgress.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected List<SubLine> doInBackground(Void... params) {
			List<SubLine> list = null;
			try {
				list = SubwayServiceCenter.getSubwayInfo(subway_station_ename);
			} catch (XmlParseException e) {
				Logger.e(TAG, "", e);
			}
			return list;
		}
		
		@Override
		protected void onPostExecute(List<SubLine> result) {
			super.onPostExecute(result);
			mProgress.setVisibility(View.INVISIBLE);
			// A null or empty result leaves the previous list and selection untouched.
			if (result!=null&&result.size()!=0) {
				adapter.setLineList(result);
				adapter.notifyDataSetChanged();
			}
		}
	}
	

	/**
	 * Holds the lines for the list and the index of the chosen row. currentSelected starts at 0
	 * and is not reset when setLineList swaps in a new list.
	 */
	class LineAdapter extends BaseAdapter{
		Context mContext;
		
		List<SubLine> lineList;
		
		public LineAdapter(Context context) {
			this.mContext = context;
		}
		
		public int getCount() {
			return lineList==null?0:lineList.size();
		}

		public Object getItem(int position) {
			return lineList!=null?lineList.get(position):null;
		}

		public long getItemId(int position) {
			return position;
		}
		
		int currentSelected = 0;

		/**
		 * Rows are recycled through a ViewHolder stored as the view's tag, so the three child
		 * views are looked up only once per inflated row.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView==null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.more_subway_line_list_item, null);
				
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.direction = (TextView) convertView.findViewById(R.id.direction);
				holder.radio = (RadioButton) convertView.findViewById(R.id.radio);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			SubLine mLine = (SubLine) getItem(position);
			
			if(mLine!=null){
				holder.name.setText(mLine.getNameForSubway());
				// Joins the direction type and the direction with "至". For example, type "A" and
				// direction "B" give "A至B".
				String direction = mLine.getDirectionType() + "至" + mLine.getDirection();
				holder.direction.setText(direction);
			}
			
			// Both branches are needed because a recycled row may still carry the checked state of
			// the row it showed before.
			if(getCurrentSelected()==position){
				holder.radio.setChecked(true);
			}else{
				holder.radio.setChecked(false);
			}
			
			return convertView;
		}
		
		
		public void setLineList(List<SubLine> lineList) {
			this.lineList = lineList;
		}
		
		public int getCurrentSelected() {
			return currentSelected;
		}
		
		public void setCurrentSelected(int currentSelected) {
			this.currentSelected = currentSelected;
		}
		
		class ViewHolder{
			TextView name,direction;
			
			RadioButton radio;
		}
	}

}
