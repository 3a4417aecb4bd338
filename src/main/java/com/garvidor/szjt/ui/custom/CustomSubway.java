/*
 * Shows the stations of one subway line in a list and hands the tapped station on to
 * CustomSubwayFinal. onCreate builds the list and loads a line by id right away, and the two line
 * buttons reload it with another id. Each load runs in a GetLineTask, which fetches the stations
 * off the UI thread and puts them into the shared SubwayLineAdapter. mProgress stays visible while
 * the task runs.
 */
package com.garvidor.szjt.ui.custom;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.hualong.framework.log.Logger;
import com.garvidor.szjt.R;
import com.garvidor.szjt.bean.SubStation;
import com.garvidor.szjt.data.SubwayServiceCenter;
import com.garvidor.szjt.ui.BackActivity;
import com.garvidor.szjt.ui.subway.SubwayLineAdapter;
import com.garvidor.szjt.xml.XmlParseException;

import java.util.List;

public class CustomSubway extends BackActivity{
	private final String TAG = getClass().getSimpleName();
	
	ListView mListView;
	
	View mProgress;
	
	SubwayLineAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subway_list);
		setTitle(R.string.custom_subway);
		initView();
		loadDefaultLine();
	}
	
	private void initView(){
		mListView = (ListView) findViewById(R.id.list);
		mProgress = findViewById(R.id.progress);
		
		adapter = new SubwayLineAdapter(this);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Object object = parent.getItemAtPosition(position);
				if(object!=null){
					// The adapter's rows hold SubStation objects, so the cast holds for any
					// non-null row. The station goes out as a serializable extra under "station",
					// the key CustomSubwayFinal reads.
					SubStation sta = (SubStation) object;
					
					//进入下一位置
					Intent intent = new Intent(CustomSubway.this, CustomSubwayFinal.class);
					intent.putExtra("station", sta);
					startActivity(intent);
					
					// Closing this screen keeps it off the back stack, so backing out of the next
					// screen skips this list.
					finish();
				}
			}
		});
	}
	
	public void onBtnClick(View view){
		int line_id = 0;
		switch (view.getId()) {
		case R.id.btn_line1:
			line_id = 10000681;
			break;
		case R.id.btn_line2_3:
			line_id = 10001786;
			break;

		default:
			break;
		}
		
		loadLine(line_id);
	}
	
	
	private void loadDefaultLine(){
		loadLine(10000681);
	}
	
	
	private void loadLine(int subway_line_id){
		// A new load starts only when no task exists or the last one has finished. A tap while a
		// line is still loading is ignored, so two results never race to fill the adapter.
		if(mGetLineTask==null||mGetLineTask.getStatus()==AsyncTask.Status.FINISHED){
			mGetLineTask =  new GetLineTask(subway_line_id);
			mGetLineTask.execute();
		}
	}
	
	GetLineTask mGetLineTask;
	
	class GetLineTask extends AsyncTask<Void, Void, List<SubStation>>{
		int subway_line_id;
		
		public GetLineTask(int subway_line_id) {
			this.subway_line_id = subway_line_id;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgress.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected List<SubStation> doInBackground(Void... params) {
			List<SubStation> list = null;
			try {
				list = SubwayServiceCenter.getSubwayLineInfo(subway_line_id);
			} catch (XmlParseException e) {
				Logger.e(TAG, "", e);
			}
			// Null comes back when parsing fails, and onPostExecute then keeps the current list.
			return list;
		}
		
		@Override
		protected void onPostExecute(List<SubStation> result) {
			super.onPostExecute(result);
			// The spinner is hidden whether or not loading succeeded.
			mProgress.setVisibility(View.INVISIBLE);
			if(result!=null){
				adapter.setStationList(result);
				adapter.notifyDataSetChanged();
			}
		}
	}

}
