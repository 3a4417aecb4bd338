/*
 * Loads offline station, line, bike and menu-item lists and keeps each in a static cache; later
 * calls are answered with a fresh copy of that cache. Each synchronous getter first tries an
 * app-local file, then falls back to the bundled asset of the same name when the file is skipped,
 * fails to parse or yields an empty list. For stations, lines and bikes the local file is only
 * tried when a preference value allows it. The overloads for those three that take a listener run
 * the same getters inside AsyncTasks and report on completion. findStationById and findLineById
 * lazily index sub-items by id from the cached lists, and all caches, loading flags and listeners
 * are static and shared by every caller.
 */
package com.garvidor.szjt.data;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hualong.framework.kit.FileKit;
import com.hualong.framework.kit.PreferenceKit;
import com.hualong.framework.kit.StringKit;
import com.hualong.framework.log.Logger;
import com.garvidor.szjt.MyApplication;
import com.garvidor.szjt.bean.Bike;
import com.garvidor.szjt.bean.Line;
import com.garvidor.szjt.bean.MenuItem;
import com.garvidor.szjt.bean.Station;
import com.garvidor.szjt.bean.SubLine;
import com.garvidor.szjt.bean.SubStation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OffLineDataCenter {
	private static final String TAG = OffLineDataCenter.class.getSimpleName();

	/**
	 * Callback for the asynchronous getters; for stations and lines it receives a copy of the
	 * cache, so changing that list leaves the cache untouched.
	 */
	public interface OnDataLoadedListener<T> {
		public void onLoadComplete(T data);
	}

	private static List<Station> cacheStation = null;

	private static List<Line> cacheLine = null;

	private static boolean isLoadingStation = false;

	private static boolean isLoadingLine = false;

	private static HashMap<String, SubLine> cacheLineMap;

	private static HashMap<String, SubStation> cacheStationMap;

	private static OnDataLoadedListener<List<Line>> mLineListener = null;

	/**
	 * Station requests waiting for a load; every one is answered by the next successful
	 * LoadStationListTask, unlike the single line listener.
	 */
	private static List<OnDataLoadedListener<List<Station>>> mStationListeners = new ArrayList<OnDataLoadedListener<List<Station>>>();

	private static List<Bike> cacheBikeList;

	private static List<MenuItem> cacheMenuItemList;

	/**
	 * 得到离线站点列表
	 * 
	 * @param context
	 *            Android Context
	 * @param listener
	 *            站点列表加载完成后的回调
	 */
	public static void getStationList(Context context, OnDataLoadedListener<List<Station>> listener) {
		// A filled cache answers at once. Otherwise the listener is registered, so a request made
		// while a load runs is still answered by onPostExecute, which clears the list after
		// notifying.
		if (cacheStation != null) {
			if (null != listener)
				listener.onLoadComplete(new ArrayList<Station>(cacheStation));
		} else {
			synchronized (mStationListeners) {
				mStationListeners.add(listener);
			}
			if (!isLoadingStation)
				new LoadStationListTask(context).execute();
		}
	}

	/**
	 * Does its file and asset reading on the calling thread; the listener overload runs it from a
	 * background task instead.
	 */
	public static List<Station> getStationList(Context context) {
		if (cacheStation != null) {
			return new ArrayList<Station>(cacheStation);
		}
		String data = null;
		try {
			// The local file is used only when the stored value sorts after the default string;
			// with no stored value the default comes back, compareTo gives 0, and the file is
			// skipped.
			String localdate = PreferenceKit.getString(context, "date_station", "20140630105118");
			if ("20140630105118".compareTo(localdate) < 0 && FileKit.exists(context, "station.json")) {
				data = FileKit.getString(context, "station.json");
				if (data != null) {
					cacheStation = Station.getList(new JSONObject(data));
					Logger.d(TAG, "_STATION_: " + cacheStation.size());
				}
			}

		} catch (Exception e) {
			Logger.e(TAG, e.getMessage(), e);
		}
		try {
			// Also reached when the file exists but threw while parsing (that exception is only
			// logged) or parsed to an empty list, so the bundled asset is read instead.
			if (cacheStation == null || cacheStation.size() == 0) {
				data = StringKit.stream2String(context.getAssets().open("station.json"));
				if (data != null) {
					cacheStation = Station.getList(new JSONObject(data));
					Logger.d(TAG, "_STATION_: " + cacheStation.size());
				}
			}
		} catch (Exception e) {
			Logger.e(TAG, e.getMessage(), e);
		}

		if (cacheStation != null) {
			return new ArrayList<Station>(cacheStation);
		}
		// Null only when both sources produced nothing; the cache stays null, so the next call
		// tries again.
		return null;
	}

	/**
	 * Static synchronized, so it shares the class lock with the prepare map methods; if the first
	 * build got a null list the map stays null and the next call tries again.
	 */
	public static synchronized SubStation findStationById(String id) {
		if (cacheStationMap == null) {
			List<Station> staList = getStationList(MyApplication.getInstance());
			prepareStationMap(staList);
		}
		SubStation sub = null;
		if (cacheStationMap != null)
			sub = cacheStationMap.get(id);
		return sub;
	}

	/**
	 * 得到离线线路列表
	 * 
	 * @param context
	 *            Android Context
	 * @param listener
	 *            线路列表加载完成后的回调
	 */

	public static void getLineList(Context context, OnDataLoadedListener<List<Line>> listener) {
		if (cacheLine != null) {
			if (null != listener)
				listener.onLoadComplete(new ArrayList<Line>(cacheLine));
		} else {
			// Only one line listener is held: a second request made while a load runs replaces the
			// first, which is then never called.
			mLineListener = listener;
			if (!isLoadingLine)
				new LoadLineListTask(context).execute();
		}
	}

	public static List<Line> getLineList(Context context) {
		if (cacheLine != null) {
			return new ArrayList<Line>(cacheLine);
		}
		String data = null;
		try {
			String localdate = PreferenceKit.getString(context, "date_line", "20140630105118");
			if ("20140630105118".compareTo(localdate) < 0 && FileKit.exists(context, "line.json")) {
				data = FileKit.getString(context, "line.json");
				if (data != null) {
					cacheLine = Line.getList(new JSONObject(data));
					Logger.d(TAG, "_Line_: " + cacheLine.size());
				}
			}
		} catch (Exception e) {
			Logger.e(TAG, e.getMessage(), e);
		}
		try {
			if (cacheLine == null || cacheLine.size() == 0) {
				data = StringKit.stream2String(context.getResources().getAssets().open("line.json"));
				if (data != null) {
					cacheLine = Line.getList(new JSONObject(data));
				}
			}
		} catch (Exception e) {
			Logger.e(TAG, e.getMessage(), e);
		}
		if (cacheLine != null) {
			// Sorting by Line's natural order happens only on this load path, so the cached list
			// stays sorted for every later copy; station lists are not sorted.
			Collections.sort(cacheLine);
			return new ArrayList<Line>(cacheLine);
		}
		return null;
	}

	public static synchronized SubLine findLineById(String id) {
		if (cacheLineMap == null) {
			List<Line> lines = getLineList(MyApplication.getInstance());
			prepareLineMap(lines);
		}
		SubLine sub = null;
		if (cacheLineMap != null)
			sub = cacheLineMap.get(id);
		return sub;
	}

	static LoadBikeTask bikeTask = null;

	/**
	 * The listener must not be null when the cache is filled. Each uncached request cancels the
	 * previous bike task, and a cancelled AsyncTask skips onPostExecute, so only the newest
	 * request's listener is answered.
	 */
	public static void getBikeList(Context context, OnDataLoadedListener<List<Bike>> listener) {
		if (cacheBikeList != null) {
			listener.onLoadComplete(new ArrayList<Bike>(cacheBikeList));
		} else {
			if (bikeTask != null)
				bikeTask.cancel(true);
			bikeTask = new LoadBikeTask(context);
			bikeTask.setListener(listener);
			bikeTask.execute();
		}
	}
	
	static LoadMenuItemTask menuItemTask = null;
	
	

	/**
	 * Parses home_menu.json with Gson into a List of MenuItem; unlike the other lists, no
	 * preference value gates the local file, so any readable, non-empty file wins over the asset.
	 */
	public static List<MenuItem> getMenuItemList(Context context) {
		if (cacheMenuItemList != null) {
			return new ArrayList<MenuItem>(cacheMenuItemList);
		}
		String data = null;
		try {
			if (FileKit.exists(context, "home_menu.json")) {
				data = FileKit.getString(context, "home_menu.json");
				if (data != null) {
					Gson json = new Gson();
					cacheMenuItemList = json.fromJson(data, new TypeToken<List<MenuItem>>() {
					}.getType());
				}
			}
		} catch (Exception e) {
			Logger.e(TAG, e.getMessage(), e);
		}
		try {
			if (cacheMenuItemList == null || cacheMenuItemList.size() == 0) {
				data = StringKit.stream2String(context.getAssets().open("home_menu.json"));
				if (data != null) {
					Gson json = new Gson();
					cacheMenuItemList = json.fromJson(data, new TypeToken<List<MenuItem>>() {
					}.getType());
				}
			}
		} catch (Exception e) {
			Logger.e(TAG, e.getMessage(), e);
		}
		if (cacheMenuItemList != null) {
			return new ArrayList<MenuItem>(cacheMenuItemList);
		}
		return null;
	}

	public static List<Bike> getBikeList(Context context) {
		if (cacheBikeList != null) {
			return new ArrayList<Bike>(cacheBikeList);
		}
		String data = null;
		try {
			// Same gate as stations and lines, with its own key and default; here the root is a
			// JSON array rather than an object, and the log records the text length, not the item
			// count.
			String localdate = PreferenceKit.getString(context, "date_bike", "20140507112615");
			if ("20140507112615".compareTo(localdate) < 0 && FileKit.exists(context, "bike.json")) {
				data = FileKit.getString(context, "bike.json");
				if (data != null) {
					cacheBikeList = Bike.fromJsonArray(new JSONArray(data));
					Logger.d(TAG, "_BIKE_: " + data.length());
				}
			}
		} catch (Exception e) {
			Logger.e(TAG, e.getMessage(), e);
		}
		try {
			if (cacheBikeList == null || cacheBikeList.size() == 0) {
				data = StringKit.stream2String(context.getAssets().open("bike.json"));
				if (data != null) {
					cacheBikeList = Bike.fromJsonArray(new JSONArray(data));
				}
			}
		} catch (Exception e) {
			Logger.e(TAG, e.getMessage(), e);
		}
		if (cacheBikeList != null) {
			return new ArrayList<Bike>(cacheBikeList);
		}
		return null;
	}

	/**
	 * Merges into any existing map instead of replacing it; a sub-line id seen twice keeps the
	 * SubLine put last.
	 */
	private static synchronized void prepareLineMap(List<Line> lines) {
		if (lines != null) {
			int j = 0;
			if (cacheLineMap == null) {
				cacheLineMap = new HashMap<String, SubLine>();
			}
			while (lines != null && j < lines.size()) {
				List<SubLine> subs = lines.get(j).getSubLines();
				if (subs != null) {
					for (int i = 0; i < subs.size(); i++) {
						cacheLineMap.put(subs.get(i).getId(), subs.get(i));
					}
				}
				j++;
			}
		}
	}

	private static synchronized void prepareStationMap(List<Station> staList) {
		if (staList != null) {
			Iterator<Station> it = staList.iterator();
			if (cacheStationMap == null) {
				cacheStationMap = new HashMap<String, SubStation>();
			}
			while (it.hasNext()) {
				Station sta = it.next();
				List<SubStation> subs = sta.getSubStationList();
				if (subs != null) {
					for (int i = 0; i < subs.size(); i++) {
						SubStation sub = subs.get(i);
						cacheStationMap.put(sub.getId(), sub);
					}
				}
			}
		}
	}

	/**
	 * isLoadingStation is set in onPreExecute, which runs inside execute on the calling thread, so
	 * getStationList launches no second task while this one runs.
	 */
	static class LoadStationListTask extends AsyncTask<Void, Void, List<Station>> {
		private Context context = null;

		public LoadStationListTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoadingStation = true;
		}

		@Override
		protected List<Station> doInBackground(Void... params) {
			List<Station> result = null;
			try {
				result = getStationList(context);
				// Builds the id map on the worker thread too, so findStationById later finds it
				// ready.
				prepareStationMap(result);
			} catch (Exception e) {
				Logger.e(TAG, "", e);
				result = null;
			}
			return result;
		}

		protected void onPostExecute(List<Station> result) {
			isLoadingStation = false;
			// Overwrites the cache with the task's result; after a failed load that is null, so
			// the next request starts a fresh load.
			cacheStation = result;

			// After a failed load the waiting listeners are neither called nor cleared, and the
			// next successful load answers them.
			if (mStationListeners.size() > 0 && cacheStation != null) {

				// One copy is shared by all waiting listeners, so a listener that edits it changes
				// what the others see.
				List<Station> list = new ArrayList<Station>(cacheStation);
				for (OnDataLoadedListener<List<Station>> listener : mStationListeners) {
					if (null != listener)
						listener.onLoadComplete(list);
				}
				mStationListeners.clear();
			}
		}
	}

	static class LoadLineListTask extends AsyncTask<Void, Void, List<Line>> {
		private Context context = null;

		public LoadLineListTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoadingLine = true;
		}

		@Override
		protected List<Line> doInBackground(Void... params) {
			List<Line> result = null;
			try {
				result = getLineList(context);
				prepareLineMap(result);
			} catch (Exception e) {
				Logger.e(TAG, "", e);
				result = null;
			}
			return result;
		}

		/**
		 * Reads cacheLine rather than result, since getLineList already filled the cache on the
		 * worker thread.
		 */
		protected void onPostExecute(List<Line> result) {
			isLoadingLine = false;
			if (null != mLineListener && cacheLine != null)
				mLineListener.onLoadComplete(new ArrayList<Line>(cacheLine));
			// The line listener is one-shot: after a failed load it is dropped unanswered.
			mLineListener = null;

		}
	}

	static class LoadBikeTask extends AsyncTask<Void, Void, List<Bike>> {
		private Context context = null;

		private OnDataLoadedListener<List<Bike>> listener;

		public void setListener(OnDataLoadedListener<List<Bike>> listener) {
			this.listener = listener;
		}

		public LoadBikeTask(Context context) {
			this.context = context;
		}

		@Override
		protected List<Bike> doInBackground(Void... params) {
			List<Bike> result = null;
			try {
				result = getBikeList(context);
			} catch (Exception e) {
				Logger.e(TAG, "", e);
			}
			return result;
		}

		/**
		 * Unlike the station and line tasks, the listener is called even when result is null.
		 */
		protected void onPostExecute(List<Bike> result) {
			if (null != listener)
				listener.onLoadComplete(result);

		}
	}
	
	
	static class LoadMenuItemTask extends AsyncTask<Void, Void, List<MenuItem>> {
		private Context context = null;

		private OnDataLoadedListener<List<MenuItem>> listener;

		@Override
		protected List<MenuItem> doInBackground(Void... params) {
			List<MenuItem> result = null;
			try {
				result = getMenuItemList(context);
			} catch (Exception e) {
				Logger.e(TAG, "", e);
			}
			return result;
		}

		protected void onPostExecute(List<MenuItem> result) {
			if (null != listener)
				listener.onLoadComplete(result);

		}
	}
}
