/*
 * Lists the user's favorite bus stations and bus lines in a two-group pull-to-refresh expandable
 * list. load starts one AsyncTask per group, each fetching through ServiceCenter with lessThan "0"
 * and a limit of FETCH_NUMBER. On the UI thread each task stores its list in data under its group
 * title, expands its group and calls loadFinish, which stops the refresh indicator once both tasks
 * have reported. Tapping a child opens the line or station detail screen with the favorite's id.
 * Long-pressing a child asks for confirmation and sends a delete request, after which
 * deleteResponse reloads both groups.
 */
package com.garvidor.szjt.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.hualong.framework.log.Logger;
import com.hualong.framework.view.MyToast;
import com.hualong.framework.view.PullToRefreshExpandListView;
import com.hualong.framework.view.PullToRefreshExpandListView.OnRefreshListener;
import com.garvidor.szjt.R;
import com.garvidor.szjt.data.ServiceCenter;
import com.garvidor.szjt.data.ServiceCenter.Kind;
import com.garvidor.szjt.vo.Favorite;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class MainFavoriteActivity extends BaseActivity{
	private final String TAG = getClass().getSimpleName();
	private final int FETCH_NUMBER = 50;
	/**
	 * Counts finished load tasks; it is static, so every instance of this activity shares it, and
	 * each load resets it to zero.
	 */
	private static int count = 0;
	private PullToRefreshExpandListView mListView;
	private ExpandAdapter adapter;
	/**
	 * The titles double as keys into data: index 0 holds stations and index 1 holds lines.
	 */
	private String[] groups = {"收藏的站点", "收藏的线路"};
	/**
	 * A group has no entry here until its first successful fetch, and the adapter treats a missing
	 * list as empty.
	 */
	private HashMap<String,List<Favorite>> data = new HashMap<String,List<Favorite>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mainfavorite);
		mListView = (PullToRefreshExpandListView)findViewById(R.id.expandlistview);
		
		adapter = new ExpandAdapter();
		mListView.setAdapter(adapter);
		// Loads once at creation; later loads come from pull-to-refresh and from successful
		// deletes.
		load();
		mListView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				load();
			}
		});
		
		mListView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				try{
				// Only child rows carry a Favorite tag, set in getChildView, so long-pressing a
				// group header yields null and shows no dialog.
				final Favorite fav = (Favorite)view.getTag();
				if(fav != null){
					new AlertDialog.Builder(MainFavoriteActivity.this)
					.setTitle(R.string.deleteFavorite)
					.setMessage(R.string.deleteFavorite_info)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(fav != null){
								// Only LINE_BUS and STATION_BUS favorites are sent for deletion;
								// for any other category the OK button does nothing.
								if(fav.getCategory() == Kind.LINE_BUS){
									ServiceCenter.delFavorite(Integer.parseInt(fav.getId()), Kind.LINE_BUS, deleteResponse);
								}else if(fav.getCategory() == Kind.STATION_BUS){
									ServiceCenter.delFavorite(Integer.parseInt(fav.getId()), Kind.STATION_BUS, deleteResponse);
								}
							}
						}
					})
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					})
					.show();
				}
				}catch(Exception e){
					Logger.e(TAG, "", e);
				}
				// Returning true consumes the long press in every case.
				return true;
			}
		});
		mListView.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
					long id) {
				// Consuming every group click stops a tap from collapsing or expanding a group;
				// groups are opened only by expandGroup in the fetch tasks.
				return true;
			}
		});
		mListView.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				try{
					Favorite fav = (Favorite)adapter.getChild(groupPosition, childPosition);
					Intent intent = new Intent();
					if(fav != null){
						// The category picks the detail screen, and both screens get the
						// favorite's id as the "id" extra.
						if(fav.getCategory()== Kind.LINE_BUS){
							intent.setClass(MainFavoriteActivity.this, LineInfoActivity.class);
						}else if(fav.getCategory()== Kind.STATION_BUS){
							intent.setClass(MainFavoriteActivity.this, StationInfoActivity.class);
						}	
					}	
					intent.putExtra("id", fav.getId());
					startActivity(intent);
				}catch(Exception e){
					Logger.e(TAG, e.getMessage(), e);
				}
				return true;
			}
		});
	}
	AsyncHttpResponseHandler deleteResponse = new TextHttpResponseHandler(){
		@Override
		public void onFailure(String responseBody, Throwable error) {
			super.onFailure(responseBody, error);
			MyToast.show(MainFavoriteActivity.this, R.string.delete_fail);
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseBody) {
			super.onSuccess(statusCode, headers, responseBody);
			MyToast.show(MainFavoriteActivity.this, R.string.delete_success);
			// Reloads both groups so the deleted favorite leaves the list.
			load();
		}
	};
	
	/**
	 * 加载收藏的线路和站点
	 */
	private void load(){
		// Reset before the tasks start so that loadFinish counts only this round's two
		// completions.
		count = 0;
		new GetFavLineTask("0").execute();
		new GetFavStationTask("0").execute();
	}
	private void loadFinish(){
		count++;
		// Example: lines finish first (count 1), then stations (count 2), and only then is the
		// refresh indicator stopped, whether or not either fetch returned data.
		if(count==2){
			mListView.onRefreshComplete();
		}
	}
	//group为收藏的站点或收藏的线路
	class ExpandAdapter extends BaseExpandableListAdapter {
		public Object getChild(int groupPosition, int childPosition) {
			// Assumes the group has a list; the list asks only for positions below
			// getChildrenCount, which returns 0 when there is none.
			return data.get(groups[groupPosition]).get(childPosition);
		}
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			// Inflates a fresh row on each call and hides the arrow, progress bar and schedule,
			// which the favorite rows leave unused.
			View view = LayoutInflater.from(MainFavoriteActivity.this).inflate(R.layout.listline_items, null);
			TextView line = (TextView)view.findViewById(R.id.line);
			TextView station = (TextView)view.findViewById(R.id.station);
			ImageButton direction = (ImageButton)view.findViewById(R.id.arrow);
			ProgressBar progressbar = (ProgressBar)view.findViewById(R.id.progressBar);
			TableLayout schedule = (TableLayout)view.findViewById(R.id.schedule);
			direction.setVisibility(View.INVISIBLE);
			progressbar.setVisibility(View.INVISIBLE);
			schedule.setVisibility(View.INVISIBLE);
			Favorite fav = (Favorite)getChild(groupPosition, childPosition);
			line.setText(fav.getName());
			station.setText(fav.getDesc());
			// The tag lets the long-click handler get the Favorite back from the pressed view.
			view.setTag(fav);
			return view;
		}
		public int getChildrenCount(int groupPosition) {
			if(data == null||data.get(groups[groupPosition]) ==null){
				return 0;
			}
			return data.get(groups[groupPosition]).size();
		}
		public Object getGroup(int groupPosition) {
			return groups[groupPosition];
		}
		public int getGroupCount() {
			return groups.length;
		}
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(MainFavoriteActivity.this).inflate(R.layout.listline_group, null);
			TextView title = (TextView)view.findViewById(R.id.groupTitle);
			LinearLayout group = (LinearLayout)view.findViewById(R.id.groupContent);
			title.setText(groups[groupPosition]);
			// The groupContent view is shown only when the group has no children.
			if(getChildrenCount(groupPosition)==0){
				group.setVisibility(View.VISIBLE);
			}else{
				group.setVisibility(View.GONE);
			}
			return view;
		}
		/**
		 * Ids are positions, which shift after each reload, so they are not stable.
		 */
		public boolean hasStableIds() {
			return false;
		}
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
	/**
	 * 获取收藏的站点
	 */
	private class GetFavStationTask extends AsyncTask<Void, Void, List<Favorite>>{
		String lessThan;
		public GetFavStationTask(String lessThan) {
			this.lessThan = lessThan;
		}
		@Override
		protected List<Favorite> doInBackground(Void... params) {
			List<Favorite> result = null;
			try{
				result = ServiceCenter.getFavoriteStations2(lessThan, FETCH_NUMBER);
			}catch(Exception e){
				// A failed fetch is logged and returns null.
				Logger.e("", "", e);
			}
			return result;
		}
		@Override
		protected void onPostExecute(List<Favorite> result) {
			super.onPostExecute(result);
			// On null the previous list is kept, but loadFinish still runs so the refresh
			// indicator can stop.
			if(result != null){
				data.put(groups[0], result);
				adapter.notifyDataSetChanged();
				mListView.expandGroup(0);
			}
			loadFinish();
		}
	}
	
	/**
	 * 获取收藏的线路
	 */
		private class GetFavLineTask extends AsyncTask<Void, Void, List<Favorite>>{
			String lessThan;
			public GetFavLineTask(String lessThan) {
				this.lessThan = lessThan;
			}
			@Override
			protected List<Favorite> doInBackground(Void... params) {
				List<Favorite> result = null;
				try{
					result = ServiceCenter.getFavoriteLines2(lessThan, FETCH_NUMBER);
				}catch(Exception e){
					Logger.e("", "", e);
				}
				return result;
			}
			@Override
			protected void onPostExecute(List<Favorite> result) {
				super.onPostExecute(result);
				// Works like the station task but fills group 1.
				if(result != null){
					data.put(groups[1], result);
					adapter.notifyDataSetChanged();
					mListView.expandGroup(1);
				}
				loadFinish();
			}
		}
}
