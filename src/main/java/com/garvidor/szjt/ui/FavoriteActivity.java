/*
 * Shows the user's favorite stations and lines in a two-group expandable list and, for each
 * favorite the user opens, a table of live data fetched in the background. On create, two
 * AsyncTasks fetch the favorite stations and lines. Each task stores its list in data under the
 * matching group title, refreshes the adapter and expands its group. Opening a child row sets that
 * Favorite's visibility to VISIBLE and starts a task that fills the row's table, reusing lists
 * held in the two caches keyed by the favorite's id.
 */
package com.garvidor.szjt.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.hualong.framework.R;
import com.hualong.framework.log.Logger;
import com.garvidor.szjt.bean.LineInfo;
import com.garvidor.szjt.bean.StationInfo;
import com.garvidor.szjt.data.ServiceCenter;
import com.garvidor.szjt.util.CommonUtils;
import com.garvidor.szjt.vo.Favorite;

import java.util.HashMap;
import java.util.List;

public class FavoriteActivity extends BackActivity {
	private final String TAG = getClass().getSimpleName();
	/**
	 * Page size passed to both favorite-list requests.
	 */
	private final int FETCH_NUMBER = 50;
	/**
	 * Counts finished favorite-list tasks: load resets it and loadFinish increments it, so
	 * reaching 2 means both the station and line requests have returned, with or without data.
	 */
	private static int count = 0;
	/**
	 * Group titles double as keys into data; index 0 holds favorite stations and index 1 favorite
	 * lines, and the adapter maps group positions through this array.
	 */
	private String groups[] = {"收藏的站点", "收藏的线路"};
	private HashMap<String, List<Favorite>> data = new HashMap<String, List<Favorite>>();
	/**
	 * Live results for line favorites, keyed by favorite id; GetRTLineTask fills it and reads it
	 * before going to the network.
	 */
	HashMap<String, List<StationInfo>> stationCache = new HashMap<String, List<StationInfo>>();
	/**
	 * Live results for station favorites, keyed by favorite id; GetRTStationTask fills it and
	 * reads it before going to the network.
	 */
	HashMap<String, List<LineInfo>> lineCache = new HashMap<String, List<LineInfo>>();
	private ExpandAdapter adapter;
	private ExpandableListView mListView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expand_list);
		setTitle(R.string.favorite);
		mListView = (ExpandableListView)findViewById(R.id.expand_list);
		adapter = new ExpandAdapter();
		mListView.setAdapter(adapter);
		// Both fetches start after the adapter is attached, since their callbacks call
		// notifyDataSetChanged on it and expandGroup on the list.
		load();
		
		mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				
				// Returning true marks the header click as handled, so tapping a header never
				// collapses or expands its group; groups are opened only by the fetch tasks.
				return true;
			}
		});
		
		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				
				return false;
			}
		});
	}
	
	private void load() {
		// Reset before the two tasks start so that loadFinish counts only this round.
		count = 0;
		new GetFavLineTask("0").execute();
		new GetFavStationTask("0").execute();
	}
	
	private void loadFinish() {
		count++;
		if (count == 2) {
			
		}
	}
	
	class ExpandAdapter extends BaseExpandableListAdapter {
		RotateAnimation animation_forward, animation_reverse;
		
		public ExpandAdapter() {
			animation_forward = new RotateAnimation(0f, 90f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			animation_forward.setFillAfter(true);
			animation_forward.setDuration(200);
			
			animation_reverse = new RotateAnimation(90f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			animation_reverse.setFillAfter(true);
			animation_reverse.setDuration(200);
		}
		
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Needs the group's list to be present; getChildrenCount reports 0 until it is, so the
			// list does not ask for children before then.
			return data.get(groups[groupPosition]).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, so whether the table is open lives in the
			// Favorite's visibility field rather than in the view; the icon and the table are
			// restored from that field below.
			View view = LayoutInflater.from(FavoriteActivity.this).inflate(R.layout.fav_child, null);
			TextView tv1 = (TextView)view.findViewById(R.id.fav_child_tv1);
			TextView tv2 = (TextView)view.findViewById(R.id.fav_child_tv2);
			final ImageButton btn = (ImageButton)view.findViewById(R.id.fav_child_drop);
			final ProgressBar pb = (ProgressBar)view.findViewById(R.id.fav_child_pb);
			final TableLayout table = (TableLayout)view.findViewById(R.id.fav_child_table);
			
			final Favorite fav = (Favorite)getChild(groupPosition, childPosition);
			
			tv1.setText(fav.getName());
			tv2.setText(fav.getDesc());
			btn.setImageResource(fav.getVisibility() == View.VISIBLE ? R.drawable.reverse : R.drawable.forward);
			table.setVisibility(fav.getVisibility());
			
			// Tapping the row toggles the favorite: opening shows the table and fetches its
			// content, while closing only hides the table and keeps whatever it held.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Logger.d(TAG, "---Item Click---");
					if (fav.getVisibility() == View.GONE) {
						btn.setImageResource(R.drawable.reverse);
						table.setVisibility(View.VISIBLE);
						fav.setVisibility(View.VISIBLE);
						loadData(fav, table, pb);
					} else {
						btn.setImageResource(R.drawable.forward);
						table.setVisibility(View.GONE);
						fav.setVisibility(View.GONE);
					}
				}
			});
			// Rebuilding a row that is already open fetches again, because the freshly inflated
			// table is empty; ids already loaded are served from the caches instead of the
			// network.
			loadData(fav, table, pb);
			
			return view;
		}
		
		/**
		 * Only open favorites are fetched. LINE_BUS favorites get a station-by-station list,
		 * STATION_BUS favorites get the lines at the station, and any other category leaves the
		 * table empty.
		 */
		private void loadData(Favorite fav, TableLayout table, ProgressBar pb) {
			if (fav.getVisibility() == View.VISIBLE) {
				if (fav.getCategory() == ServiceCenter.Kind.LINE_BUS) {
					new GetRTLineTask(table, fav.getId(), pb).execute();
				} else if (fav.getCategory() == ServiceCenter.Kind.STATION_BUS) {
					new GetRTStationTask(table, fav.getId(), pb).execute();
				}
			}
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			int size = 0;
			// A group whose fetch has not returned, or returned null, reports no children.
			if (data != null && data.get(groups[groupPosition]) != null) {
				size = data.get(groups[groupPosition]).size();
			}
			return size;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groups[groupPosition];
		}

		@Override
		public int getGroupCount() {
			return groups.length;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(FavoriteActivity.this).inflate(R.layout.group_item, null);
			TextView tv = (TextView)view.findViewById(R.id.group_tv);
			LinearLayout group = (LinearLayout)view.findViewById(R.id.group_loading);
			tv.setText(groups[groupPosition]);
			// The loading indicator stays visible while the group is empty, which also covers a
			// fetch that returned null or an empty list.
			if (getChildrenCount(groupPosition) == 0) {
				group.setVisibility(View.VISIBLE);
			} else {
				group.setVisibility(View.GONE);
			}
			return view;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}
	
	/**
	 * Fills one open station favorite's table with a row per LineInfo, showing its name, station
	 * and distance text.
	 */
	private class GetRTStationTask extends AsyncTask<Void, Void, List<LineInfo>> {
		TableLayout layout;
		String id;
		ProgressBar pbar;
		
		public GetRTStationTask(TableLayout layout, String id, ProgressBar pb) {
			this.layout = layout;
			this.id = id;
			this.pbar = pb;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (layout != null) {
				// Clearing first keeps a repeated fetch from appending a second copy of the rows.
				layout.removeAllViews();
			}
			if (pbar != null) {
				pbar.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		protected List<LineInfo> doInBackground(Void... params) {
			// A cached list is reused without a network call, so the rows shown for an id stay as
			// first loaded for the life of this activity.
			List<LineInfo> data = lineCache.get(id);
			if (data == null) {
				data = ServiceCenter.getStationRTInfo(id);
			}
			return data;
		}
		
		@Override
		protected void onPostExecute(List<LineInfo> result) {
			super.onPostExecute(result);
			
			if (result != null && layout != null) {
				// Every non-null result is cached, including one just read from the cache.
				lineCache.put(id, result);
				
				View head = LayoutInflater.from(FavoriteActivity.this).inflate(R.layout.rt_station_head, null);
				layout.addView(head);
				// Dividers go only between items: for three lines the table gets head, item,
				// divider, item, divider, item.
				boolean isNotFirst = false;
				for (final LineInfo lineInfo : result) {
					if (isNotFirst) {
						View line = LayoutInflater.from(FavoriteActivity.this).inflate(R.layout.line, null);
						layout.addView(line);
					}
					View view = LayoutInflater.from(FavoriteActivity.this).inflate(R.layout.rt_station_item, null);
					TextView tv1 = (TextView)view.findViewById(R.id.rt_station_item_tv1);
					TextView tv2 = (TextView)view.findViewById(R.id.rt_station_item_tv2);
					TextView tv3 = (TextView)view.findViewById(R.id.rt_station_item_tv3);
					tv1.setText(lineInfo.getName());
					tv2.setText(lineInfo.getStation());
					String html = CommonUtils.getDistanceDesc(lineInfo.getDistance());
					// getDistanceDesc returns HTML markup; when it returns null the distance cell
					// is left blank.
					if (html != null) {
						tv3.setText(Html.fromHtml(html));
					}
					layout.addView(view);
					isNotFirst = true;
				}
			}
			// Hidden with INVISIBLE whether or not data arrived, so the bar keeps its layout
			// space.
			if (pbar != null) {
				pbar.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Fetches favorite lines, stores them under groups[1] and expands that group.
	 */
	private class GetFavLineTask extends AsyncTask<Void, Void, List<Favorite>> {
		String lessThan;
		
		public GetFavLineTask(String lessThan) {
			this.lessThan = lessThan;
		}
		
		@Override
		protected List<Favorite> doInBackground(Void... params) {
			return ServiceCenter.getFavoriteLines2(lessThan, FETCH_NUMBER);
		}
		
		@Override
		protected void onPostExecute(List<Favorite> result) {
			super.onPostExecute(result);
			
			// A null result leaves the group empty with its loading indicator showing, but it
			// still counts toward loadFinish.
			if (result != null) {
				data.put(groups[1], result);
				adapter.notifyDataSetChanged();
				mListView.expandGroup(1);
			}
			
			loadFinish();
		}
	}
	
	/**
	 * Fills one open line favorite's table with each StationInfo's name and in-time, using the
	 * same clear, cache, header and divider steps as GetRTStationTask.
	 */
	private class GetRTLineTask extends AsyncTask<Void, Void, List<StationInfo>> {
		TableLayout layout;
		String id;
		ProgressBar pbar;
		
		public GetRTLineTask(TableLayout layout, String id, ProgressBar pb) {
			this.layout = layout;
			this.id = id;
			this.pbar = pb;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (layout != null) {
				layout.removeAllViews();
			}
			if (pbar != null) {
				pbar.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		protected List<StationInfo> doInBackground(Void... params) {
			List<StationInfo> data = stationCache.get(id);
			if (data == null) {
				data = ServiceCenter.getLineRTInfo(id);
			}
			return data;
		}
		
		@Override
		protected void onPostExecute(List<StationInfo> result) {
			super.onPostExecute(result);
			
			if (result != null && layout != null) {
				stationCache.put(id, result);
				
				View head = LayoutInflater.from(FavoriteActivity.this).inflate(R.layout.rt_bus_head, null);
				layout.addView(head);
				boolean isNotFirst = false;
				for (StationInfo stationInfo : result) {
					if (isNotFirst) {
						View line = LayoutInflater.from(FavoriteActivity.this).inflate(R.layout.line, null);
						layout.addView(line);
					}
					View view = LayoutInflater.from(FavoriteActivity.this).inflate(R.layout.rt_bus_item, null);
					TextView tv1 = (TextView)view.findViewById(R.id.rt_bus_item_tv1);
					TextView tv2 = (TextView)view.findViewById(R.id.rt_bus_item_tv2);
					tv1.setText(stationInfo.getName());
					tv2.setText(stationInfo.getInTime());
					layout.addView(view);
					isNotFirst = true;
				}
			}
			if (pbar != null) {
				pbar.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Fetches favorite stations into groups[0] and expands group 0, in the same way as
	 * GetFavLineTask.
	 */
	private class GetFavStationTask extends AsyncTask<Void, Void, List<Favorite>> {
		String lessThan;
		
		public GetFavStationTask(String lessThan) {
			this.lessThan = lessThan;
		}
		
		@Override
		protected List<Favorite> doInBackground(Void... params) {
			return ServiceCenter.getFavoriteStations2(lessThan, FETCH_NUMBER);
		}
		
		@Override
		protected void onPostExecute(List<Favorite> result) {
			super.onPostExecute(result);
			
			if (result != null) {
				data.put(groups[0], result);
				adapter.notifyDataSetChanged();
				mListView.expandGroup(0);
			}
			
			loadFinish();
		}
	}
	
}
