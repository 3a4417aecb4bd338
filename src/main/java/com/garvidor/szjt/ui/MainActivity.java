/*
 * Runs the home map screen: a Baidu map with traffic and the device position, markers for bus
 * stations, bike points, taxis and a chosen destination, and a sliding panel listing up to three
 * nearby bus stops and subway stations for a chosen distance. Each fix from the LocationClient is
 * stored in MyApplication and, like each finger lift on the map, starts a MapTask and a BikeTask.
 * Each marker task reads the map level and corner positions on the UI thread and filters offline
 * data in the background. Back on the UI thread, it removes markers that have left the screen and
 * adds missing ones to static maps keyed by name. Lookup and marker tasks are cancelled and
 * replaced on each new request, so only the latest result reaches the views. Static fields share
 * the marker maps, the station list loaded and sorted once per process, and the instance returned
 * by getInstance.
 */
package com.garvidor.szjt.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.hualong.framework.kit.PreferenceKit;
import com.hualong.framework.kit.StringKit;
import com.hualong.framework.log.Logger;
import com.garvidor.szjt.MyApplication;
import com.garvidor.szjt.R;
import com.garvidor.szjt.ad.AdProperties;
import com.garvidor.szjt.ad.AdView;
import com.garvidor.szjt.bean.Bike;
import com.garvidor.szjt.bean.PoiBean;
import com.garvidor.szjt.bean.Station;
import com.garvidor.szjt.bean.SubStation;
import com.garvidor.szjt.bean.TaxiInfo;
import com.garvidor.szjt.data.NearStationDataCenter;
import com.garvidor.szjt.data.OffLineDataCenter;
import com.garvidor.szjt.data.SubwayNearStationDataCenter;
import com.garvidor.szjt.data.TaxiServiceCenter;
import com.garvidor.szjt.ui.map.BikeNoTextPopupOverlay;
import com.garvidor.szjt.ui.map.HomePopupOverlay;
import com.garvidor.szjt.ui.map.HotPointOverlay;
import com.garvidor.szjt.ui.map.TaxiNoTextPopupOverlay;
import com.garvidor.szjt.ui.subway.SubwayStationDetailActivity;
import com.garvidor.szjt.ui.taxi.NewTaxiMainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MainActivity extends Activity {
	private MapView mMapView;
	public LocationClient mLocationClient = null;
	private HotPointOverlay mDestination;
	private BMapManager mBMapMan;
	private CheckBox mCbZoomMap;
	private ImageView switcher;
	private LinearLayout bottom;
	private TextView taxiNumber, bikeNumber, busStopNumber,
			subStationNumber;
	private Button callTaxi;
	private AdView mAdView;
	/**
	 * Phone number read from preferences in onCreate and handed to NearTaxiTask; it is empty until
	 * then.
	 */
	private String mTel = "";
	private static MainActivity mInstance;
	/**
	 * Kept per instance, so the camera jumps to the first location fix after each onCreate, and
	 * later fixes leave the camera where the user moved it.
	 */
	private boolean isFirst = true;
	/**
	 * These static maps hold the current station and bike markers. Each new instance starts them
	 * afresh, since markers belong to one map, and onDestroy drops them; they are created on the
	 * first task result.
	 */
	private static HashMap<String, HomePopupOverlay> staMap = null;
	private static List<Station> stationList = null;
	private static HashMap<String, BikeNoTextPopupOverlay> bikeMap = null;
	public static final String TAG = MainActivity.class.getSimpleName();

	private LinearLayout linearTop,linearSub,linearBus1,linearBus2;
	private RadioGroup rgDistance;
	private TextView subStation1, subStation2, subStation3;
	private TextView mNear1, mNear2, mNear3, mNear4, mNear5, mNear6;
	private Animation inFromUp, outFromUp;
	/**
	 * MapTask lists stations only when the map level is above this. Together with the below-200
	 * test in the map touch listener, a touch adds station markers only for levels 17 to 199.
	 */
	private final int MIN_MAP_LEVEL = 16;

	/**
	 * 构造函数
	 */
	public MainActivity() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		staMap = null;
		bikeMap = null;
		// initmap returns early when mBMapMan is null, so the manager has to exist before initmap
		// runs.
		mBMapMan = new BMapManager();
		mBMapMan.init();
		setContentView(R.layout.activity_main_new);
		// Assigned before the views are built. getInstance returns null until the first onCreate
		// runs and after the instance is destroyed, and otherwise returns the latest instance.
		mInstance = this;
		// Order matters: initView finds mMapView, which initmap checks and uses, and
		// initNearbyViews finds the panel views before starting the first bus and subway lookups.
		initView();
		initmap();
		initAd();
		initNearbyViews();
		// Read before the taxi task is built, because NearTaxiTask copies the number in its
		// constructor.
		mTel = PreferenceKit.getString(this,
				"PREFERENCE_USER_PHONE");
		Logger.d(TAG, "======loadingtaxiTask===============");
		// The taxi lookup runs once per onCreate, not on later location fixes.
		new NearTaxiTask(mTel).execute();

	}

	
	/**
	 * 获取MainActivity实例对象
	 * @return
	 */
	public static MainActivity getInstance() {
		return mInstance;
	}

	
	/**
	 * 初始化广告数据
	 */
	private void initAd() {
		mAdView = (AdView) findViewById(R.id.ad_view);
		mAdView.setAdid(AdProperties.getAdNumber("101"));
		mAdView.start();
	}

	
	/**
	 * 初始化地图相关视图
	 */
	private void initView() {
		mMapView = (MapView) findViewById(R.id.bmapsView);
		ImageButton btnLocation = (ImageButton) findViewById(R.id.btnLocation);
		btnLocation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Does nothing until MyLocationListener has stored a first fix; after that it
				// recenters on the latest fix at zoom 17.
				if (MyApplication.getMyLocation() != null)
					mMapView.getMap().setMapStatus(
							MapStatusUpdateFactory
									.newMapStatus(new MapStatus.Builder()
											.target(MyApplication.getMyLocation())
											.zoom(17).build()));
			}
		});

		ImageButton btnSearchHotPoint = (ImageButton) findViewById(R.id.btnSearchHotPoint);
		btnSearchHotPoint.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						StationPoiSelectActivity.class);
				// Request code 1000 is the one onActivityResult handles to place the chosen
				// destination marker.
				startActivityForResult(intent,
						1000);
			}
		});

		mCbZoomMap = (CheckBox) findViewById(R.id.cbZoomMap);
		mCbZoomMap
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The new state is inverted before it is passed on, so checking the box
						// calls showBottoMenu(false) and unchecking it calls showBottoMenu(true).
						isChecked = !isChecked;
						MainActivityGroupRe.getInstance().showBottoMenu(
								isChecked);
					}
				});
	}

	public void checkMap(boolean selected) {
		// setChecked only fires the listener above when the state actually changes, so passing the
		// current state leaves the bottom menu alone.
		mCbZoomMap.setChecked(selected);
	}

	private void initNearbyViews() {
		switcher = (ImageView) findViewById(R.id.switcher);
		bottom = (LinearLayout) findViewById(R.id.linearBottom);
		taxiNumber = (TextView) findViewById(R.id.taxi_number);
		callTaxi = (Button) findViewById(R.id.btnCallTaxi);
		bikeNumber = (TextView) findViewById(R.id.bike_number);
		busStopNumber = (TextView) findViewById(R.id.bus_stop_number);
		subStationNumber = (TextView) findViewById(R.id.subway_station_number);
		
		
		linearTop = (LinearLayout)findViewById(R.id.linearTop);
		linearSub = (LinearLayout)findViewById(R.id.linearSub);
		subStation1 = (TextView) findViewById(R.id.near1); 
		subStation2 = (TextView) findViewById(R.id.near2); 
		subStation3 = (TextView) findViewById(R.id.near3); 
		
		linearBus1 = (LinearLayout)findViewById(R.id.linearBus1);
		linearBus2 = (LinearLayout)findViewById(R.id.linearBus2);
		mNear1 = (TextView) findViewById(R.id.bus_station_name1);
		mNear2 = (TextView) findViewById(R.id.bus_station_name2);
		mNear3 = (TextView) findViewById(R.id.bus_station_name3);
		mNear4 = (TextView) findViewById(R.id.bus_station_name4);
		mNear5 = (TextView) findViewById(R.id.bus_station_name5);
		mNear6 = (TextView) findViewById(R.id.bus_station_name6);
		rgDistance = (RadioGroup) findViewById(R.id.distance_group);
		rgDistance.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// far maps to 1000, middle to 250 and near to 500; each change restarts both
				// nearby lookups with that distance.
				switch (checkedId) {
					case R.id.far:
						getNearbyBusAndStation(1000);
						break;
					case R.id.middle:
						getNearbyBusAndStation(250);
						break;
					case R.id.near:
						getNearbyBusAndStation(500);
						break;
					default:
						break;
				}
			}

		});

		inFromUp = AnimationUtils.loadAnimation(this,
				R.anim.in_from_up);
		outFromUp = AnimationUtils.loadAnimation(this,
				R.anim.out_to_up);
		// The in animation marks the panel as drawn at its start and keeps the switcher disabled
		// until it ends, so a second tap cannot start the opposite animation halfway through.
		inFromUp.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				drawed = true;
				switcher.setImageResource(R.drawable.green_up);
				switcher.setEnabled(false);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				switcher.setEnabled(true);
			}
		});
		// drawed is cleared as soon as the slide-out starts, but the panel is only set to GONE at
		// the end, so it stays visible while it moves.
		outFromUp.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				drawed = false;
				switcher.setImageResource(R.drawable.green_down);
				switcher.setEnabled(false);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				switcher.setEnabled(true);
				bottom.setVisibility(View.GONE);
			}
		});
		switcher.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After a slide-out the panel is GONE, so it is made visible first or the in
				// animation would have nothing to show.
				if (bottom.getVisibility() == View.INVISIBLE
						|| bottom.getVisibility() == View.GONE) {
					bottom.setVisibility(View.VISIBLE);
				}

				// drawed picks the direction; callTaxi is enabled only while the panel is shown or
				// sliding in.
				if (drawed) {
					bottom.startAnimation(outFromUp);
					callTaxi.setEnabled(false);
				} else {
					bottom.startAnimation(inFromUp);
					callTaxi.setEnabled(true);
				}
			}
		});
		callTaxi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, NewTaxiMainActivity.class);
				startActivity(intent);
			}
		});
		// The first lookup uses 500, the same distance as the near option.
		getNearbyBusAndStation(500);
	}

	/**
	 * True from the start of the slide-in animation until the start of the slide-out; read by the
	 * switcher and onRadioClick.
	 */
	private boolean drawed = false;

	/**
	 * Opens the panel when a distance option is tapped while the panel is hidden. The lookup for
	 * the new distance is started by the rgDistance listener, not here.
	 */
	public void onRadioClick(View v) {
		switch (v.getId()) {
			case R.id.far:
			case R.id.middle:
			case R.id.near:
				if (!drawed) {
					if (bottom.getVisibility() == View.INVISIBLE
							|| bottom.getVisibility() == View.GONE) {
						bottom.setVisibility(View.VISIBLE);
					}
					// drawed is false inside this branch, so this always takes the else path: the
					// panel slides in and callTaxi is enabled.
					if (drawed) {
						bottom.startAnimation(outFromUp);
						callTaxi.setEnabled(false);
					} else {
						bottom.startAnimation(inFromUp);
						callTaxi.setEnabled(true);
					}
				}
				break;
		}
	}

	/**
	 * The last marker tasks are kept so showStation and showBike can cancel them before starting
	 * new ones, and so onDestroy can stop them.
	 */
	private MapTask mapTask = null;
	private BikeTask bikeTask = null;

	public void getNearbyBusAndStation(int distance) {
		// cancel(true) keeps an older task's onPostExecute from running, so a slow result for a
		// previous distance cannot overwrite a newer one. New instances are built because an
		// AsyncTask can execute only once.
		if (busTask != null) {
			busTask.cancel(true);
		}
		if (stationTask != null) {
			stationTask.cancel(true);
		}
		busTask = new GetNearbyBusStation(distance);
		busTask.execute();
		stationTask = new GetNearySubwayStation(distance);
		stationTask.execute();
	}

	/**
	 * 跳转到地铁站详情页
	 * 
	 * @param view
	 */
	public void subClick(View view) {
		// The tag is set only by GetNearySubwayStation, to a station record from offline data.
		// Slots cleared in onPreExecute carry a null tag, so tapping them does nothing.
		SubStation sta = null;
		Object tag = view.getTag();
		if (tag != null) {
			sta = (SubStation) tag;
			Intent it = new Intent(this, SubwayStationDetailActivity.class);
			it.putExtra("station", sta);
			startActivity(it);
		}
	}
	/**
	 * 跳转到站点信息页
	 * 
	 * @param view
	 */
	public void lineItemClick(View view) {
		// Tags come from GetNearbyBusStation; a sub-station with an empty id is ignored even
		// though its slot shows a name.
		Object tag = view.getTag();
		if (tag != null) {
			SubStation subStation = (SubStation) tag;
			if (subStation != null && StringKit.isNotEmpty(subStation.getId())) {
				Intent intent = new Intent(this, StationInfoActivity.class);
				intent.putExtra("station", subStation);
				startActivity(intent);
			}
		}
	}

	/**
	 * Held so getNearbyBusAndStation can cancel the last pair; every distance change replaces both
	 * tasks.
	 */
	private GetNearbyBusStation busTask = null;
	private GetNearySubwayStation stationTask = null;

	class GetNearbyBusStation extends AsyncTask<Void, Void, List<Station>> {
		private int distance;

		public GetNearbyBusStation(int distance) {
			this.distance = distance;
		}

		@Override
		protected List<Station> doInBackground(Void... params) {
			// Any exception is logged and yields null, which onPostExecute ignores: the slots stay
			// blank and the count keeps its old text.
			List<Station> stationList = null;
			try {
				stationList = NearStationDataCenter.getNearByStations(
						MainActivity.this, distance);
			} catch (Exception e) {
				Logger.d(TAG, e.toString());
			}
			return stationList;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Text and tags are cleared before the lookup, so a tap during loading finds no
			// station.
			mNear1.setText("");
			mNear2.setText("");
			mNear3.setText("");
			mNear4.setText("");
			mNear5.setText("");
			mNear6.setText("");

			mNear1.setTag(null);
			mNear2.setTag(null);
			mNear3.setTag(null);
			mNear4.setTag(null);
			mNear5.setTag(null);
			mNear6.setTag(null);
		}

		@Override
		protected void onPostExecute(List<Station> result) {
			super.onPostExecute(result);
			if (result != null) {
				int size = result.size();
				// The count is capped at the three slots that get filled: 7 stations show "3个" and
				// 2 stations show "2个".
				int limitSize = size > 3 ? 3 : size;
				busStopNumber.setText(limitSize + "个");
				// An empty result hides both rows; otherwise only the first row is shown, and the
				// second row stays hidden either way.
				if (size == 0) {
					linearBus1.setVisibility(View.GONE);
					linearBus2.setVisibility(View.GONE);
				} else {
					linearBus1.setVisibility(View.VISIBLE);
					linearBus2.setVisibility(View.GONE);
				}
				// Every result is visited, but only indexes 0 to 2 fill a view. A station with no
				// sub-stations leaves its slot blank and later stations do not move up: if station
				// 1 has none, mNear2 stays empty and station 2 goes to mNear3.
				for (int i = 0; i < size; i++) {
					Station sta = result.get(i);
					if (sta.getSubStationList() != null
							&& sta.getSubStationList().size() != 0) {
						// Only the first sub-station is shown, and it becomes the tag that
						// lineItemClick opens.
						SubStation st = sta.getSubStationList().get(0);
						String basename = "";
						if (st != null && StringKit.isNotEmpty(st.getName())) {
							// 去掉站名中的“公交”
							basename = st.getName().replace("公交", "").trim();
						}
						if (i == 0) {
							mNear1.setText(basename);
							mNear1.setTag(st);
						} else if (i == 1) {
							mNear2.setText(basename);
							mNear2.setTag(st);
						} else if (i == 2) {
							mNear3.setText(basename);
							mNear3.setTag(st);
						}
					}
				}
			}
		}

	}

	class GetNearySubwayStation extends AsyncTask<Void, Void, List<Station>> {
		private int distance;

		public GetNearySubwayStation(int distance) {
			this.distance = distance;
		}

		@Override
		protected List<Station> doInBackground(Void... params) {
			List<Station> stationList = null;
			try {
				stationList = SubwayNearStationDataCenter.getNearByStations(
						MainActivity.this, distance);
			} catch (Exception e) {
				Logger.d(TAG, e.toString());
			}
			return stationList;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			subStation1.setText("");
			subStation2.setText("");
			subStation3.setText("");
	
			subStation1.setTag(null);
			subStation2.setTag(null);
			subStation3.setTag(null);
		}

		@Override
		protected void onPostExecute(List<Station> result) {
			super.onPostExecute(result);
			if (result != null) {
				int size = result.size();
				int limitSize = size > 3 ? 3 : size;

				// Capped at three, as for bus stops; a null result leaves the count and the row
				// visibility unchanged.
				subStationNumber.setText(limitSize + "个");
				if (size>0) {
					linearSub.setVisibility(View.VISIBLE);
					
					for (int i = 0; i < size; i++) {
						Station sta = result.get(i);
						if (sta.getSubStationList() != null
								&& sta.getSubStationList().size() != 0) {
							SubStation st = sta.getSubStationList().get(0);
							String basename = "";
							
							// The nearby result supplies only the id. The shown name and the tag
							// come from the offline record, and when no record is found the slot
							// stays blank.
							SubStation station = OffLineDataCenter
									.findStationById(st.getId());
							if (station != null) {
								basename = station.getNameForSubway();
								if (i == 0) {
									subStation1.setText(basename);
									subStation1.setTag(station);
								} else if (i == 1) {
									subStation2.setText(basename);
									subStation2.setTag(station);
								} else if (i == 2) {
									subStation3.setText(basename);
									subStation3.setTag(station);
								}
							}
						}
					}
				}else {
					linearSub.setVisibility(View.GONE);
				}
			}
		}

	}

	/**
	 * 初始化地图及定位
	 */
	private void initmap() {
		// Returns before any map or location setup if the view or the manager is missing, so no
		// fixes are requested.
		if (null == mMapView || null == mBMapMan) {
			return;
		}
		
		mMapView.getMap().setTrafficEnabled(true);
		// Fixed starting centre, shown until the first fix arrives in MyLocationListener.
		LatLng gp=new LatLng(31.3036,120.5880);
		MapStatus mapStatus = new MapStatus.Builder().zoom(17).target(gp).build();
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
		mMapView.getMap().setMapStatus(mapStatusUpdate);
		
		 //显示我的位置 
		mMapView.getMap().setMyLocationEnabled(true);

		// Once started, the client sends fixes to MyLocationListener on the interval set below;
		// onPause stops it and onResume starts it again.
		mLocationClient = new LocationClient(
				getApplicationContext());
		//声明 定位 监听 函数
		MyLocationListener myLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(myLocationListener); 
		
        Logger.i(TAG, "--------------addPopView------------->"
                + mMapView.getMapLevel());
		
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式为高精度
		option.setCoorType("bd09ll");// 百度经纬度坐标
		option.setScanSpan(5000);// 设置发起定位请求间隔时间为5000ms
		option.setIsNeedAddress(true);//设置定位结果包含地址信息
		option.setNeedDeviceDirect(true);//设置定位结果包含手机方向
		mLocationClient.setLocOption(option); 
		mLocationClient.start();
		mMapView.showScaleControl(true);
		mMapView.showZoomControls(false);
		
		mMapView.getMap().setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
			@Override
			public void onTouch(MotionEvent event) {
				try {
					// Markers are refreshed only when the finger lifts, not on every move. Below
					// level 200 both marker tasks run for the new view; at 200 or above all
					// station and bike markers are removed.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (mMapView.getMapLevel() < 200) {
							showStation();// 显示站标记及名称
						} else {
							clearStation();// 清除站标记及名称
						}
						
						if (mMapView.getMapLevel() < 200) {
							showBike();// 显示自行车点标记
						} else {
							clearBike();// 清除自行车点标记
						}

					}
				} catch (Exception ex) {
					Logger.e(TAG, "", ex);
				}
			}
		});

		// 刷新地图
		mMapView.refreshDrawableState();

	}

	private void showStation() {
		// Only the newest task can change markers, because a cancelled task never reaches
		// onPostExecute.
		if (mapTask != null) {
			mapTask.cancel(true);
		}
		mapTask = new MapTask();
		mapTask.execute();
	}
	
	private void clearStation() {
		if (null != staMap) {
			// Each overlay is removed from the map and its entry is dropped through the iterator,
			// which avoids a ConcurrentModificationException. The emptied HashMap is kept, so
			// later tasks reuse it.
			Iterator<String> iterator = staMap.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				HomePopupOverlay pop = staMap.get(key);
				Log.d(TAG, "--------doclear----------");
				pop.remove();
				iterator.remove();
			}
		}
	}

	private void showBike() {
		// 显示自行车点标记
		if (bikeTask != null) {
			bikeTask.cancel(true);
		}
		bikeTask = new BikeTask();
		bikeTask.execute();
	}

	private void clearBike() {
		// Same removal as clearStation, for bike overlays.
		if (null != bikeMap) {
			Iterator<String> iterator = bikeMap.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				BikeNoTextPopupOverlay pop = bikeMap.get(key);
				pop.remove();
				iterator.remove();
			}
		}
	}

	// 获取当前在地图显示范围内的自行车点，并把不在地图显示范围内的标记清除掉
	class BikeTask extends AsyncTask<Void, Void, List<Bike>> 
	{
		// The map is read on the UI thread before the task runs: its level and the positions at
		// its corners. The background work then compares coordinates and never touches the map.
		private int mapLevel;
		private LatLng topLeft, bottomRight;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mapLevel = mMapView.getMapLevel();
			Projection projection = mMapView.getMap().getProjection();
			// The corners of the whole MapView are taken on the UI thread. doInBackground uses
			// them as a latitude and longitude box.
			topLeft = projection.fromScreenLocation(new Point(0, 0));
			bottomRight = projection.fromScreenLocation(new Point(mMapView.getWidth(), mMapView.getHeight()));
		}

		@Override
		protected List<Bike> doInBackground(Void... params) 
		{
			List<Bike> bikeList = null;
			try
			{
					// At level 200 or above nothing is loaded and null is returned, so
					// onPostExecute only prunes off-screen markers and leaves the count as it was.
					if (mapLevel < 200) {
						bikeList = OffLineDataCenter.getBikeList(MainActivity.this);
						
						if (bikeList != null) {
							Iterator<Bike> iter = bikeList.iterator();
							while (iter.hasNext()) {
								Bike bike = iter.next();
								// Bikes with a zero lat or lon are dropped, and so are bikes whose
								// position falls outside the map view, edges included.
								if (bike.getLat() == 0 || bike.getLon()==0) {
									iter.remove();
								} else {
									// 跳出不在屏幕上的位置点
									if (bike.getLon() < topLeft.longitude || bike.getLon() > bottomRight.longitude
											|| bike.getLat() > topLeft.latitude || bike.getLat() < bottomRight.latitude)
									{
										iter.remove();
									}
								}
							}
						}
						
					}
			
			} 
			catch (Exception ex) 
			{
				Logger.e(TAG, "", ex);
			}
			return bikeList;
		}
		@Override
		protected void onPostExecute(List<Bike> result) {
			super.onPostExecute(result);
			// The first result creates an empty map. Later results first drop markers whose
			// projected point falls outside the view, so markers that are still visible are kept
			// and not redrawn.
			if (bikeMap == null) {
				bikeMap = new HashMap<String, BikeNoTextPopupOverlay>();
			} else {
				// 删除图标
				Iterator<String> iterator = bikeMap.keySet().iterator();
				int mapW = mMapView.getWidth();
				int mapH = mMapView.getHeight();
				while (iterator.hasNext()) {
					String key = iterator.next();
					BikeNoTextPopupOverlay pop = bikeMap.get(key);

					LatLng la = new LatLng(pop.getBike().getLat(), pop.getBike().getLon());
	
					Point point = mMapView.getMap().getProjection().toScreenLocation(la);
					// 跳出不在屏幕上的位置点
					if (point.x < 0 || point.x > mapW
							|| point.y < 0 || point.y > mapH) {
						pop.remove();
						iterator.remove();
					}
				}
			}
			if (result != null) {
				// The count covers every bike left after the filter, including bikes whose names
				// repeat.
				bikeNumber.setText(result.size() + "个");
				for (int i = 0; i < result.size(); i++) {
					Bike bike = result.get(i);
					
					if (bike != null && bike.getLat() != 0 && bike.getLon() != 0) {
						// The name is the key: a bike that already has a marker is not added
						// again, and a second bike with the same name gets no marker of its own.
						if (!bikeMap.containsKey(bike.getName())) {
							BikeNoTextPopupOverlay pop = new BikeNoTextPopupOverlay(
									MainActivity.this, mMapView, bike);
							bikeMap.put(bike.getName(), pop);
						}
					}
				}
			}
		}
	}

	// 获取当前在地图显示范围内的公交站，并把不在地图显示范围内的标记清除掉
	class MapTask extends AsyncTask<Void, Void, List<Station>> {
		private boolean runFlag = true;
		// Read on the UI thread, as in BikeTask: the map level and the positions at the corners of
		// the area searched.
		private int mapLevel;
		private LatLng topLeft, bottomRight;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mapLevel = mMapView.getMapLevel();
			// Unlike BikeTask, the box comes from the display size rather than the MapView and
			// covers the top half of the screen; on a 1080×1920 display the far corner is the
			// point (1080, 960).
			int width = MyApplication.getInstance().getDisplayMetrics().widthPixels;
			int height = MyApplication.getInstance().getDisplayMetrics().heightPixels;
			height = height / 2;
			Projection projection = mMapView.getMap().getProjection();
			topLeft = projection.fromScreenLocation(new Point(0, 0));
			bottomRight = projection.fromScreenLocation(new Point(width, height));
		}

		@Override
		protected List<Station> doInBackground(Void... params) {
			List<Station> list = null;
			try {
				// stationList is static, so it is loaded and sorted once per process and reused by
				// every later MapTask. The sort key is the sum of the first sub-station's lat and
				// lon. Stations without sub-stations sort first.
				if (stationList == null) {
					stationList = OffLineDataCenter
							.getStationList(MainActivity.this);
					if (stationList != null) {
						Collections.sort(stationList, new Comparator<Station>() {
							@Override
							public int compare(Station lhs, Station rhs) {
								boolean lNone = lhs.getSubStationList() == null
										|| lhs.getSubStationList().size() == 0;
								boolean rNone = rhs.getSubStationList() == null
										|| rhs.getSubStationList().size() == 0;
								if (lNone || rNone) {
									return Boolean.compare(rNone, lNone);
								}
								SubStation lst = lhs.getSubStationList().get(0);
								SubStation rst = rhs.getSubStationList().get(0);

								// Example: first sub-stations at lat 30.1, lon 120.1 (key 150.2)
								// and lat 30.0, lon 120.1 (key 150.1) put the second station
								// first.
								return Double.compare(lst.getLat() + lst.getLon(), rst.getLon()
										+ rst.getLat());
							}
						});
					}
				}

				int count = 0;
				// At level 16 or below list stays null, so onPostExecute only removes off-screen
				// markers.
				if (mapLevel > MIN_MAP_LEVEL
						&& stationList != null) {
					Iterator<Station> iter = stationList.iterator();
					list = new ArrayList<Station>();
							while (iter.hasNext() && runFlag) {
						Station sta = iter.next();
						if (sta.getSubStationList() == null
								|| sta.getSubStationList().size() == 0) {
							continue;
						}

						SubStation sub = sta.getSubStationList().get(0);
						if (sub.getLat() == 0 || sub.getLon() == 0) {
							continue;
						}

						// Strict comparisons leave out a stop that lies exactly on the edge of the
						// box, whereas BikeTask keeps bikes on the edge.
						if (sub.getLon() > topLeft.longitude && sub.getLon() < bottomRight.longitude
								&& sub.getLat() < topLeft.latitude && sub.getLat() > bottomRight.latitude) {
							count++;
							list.add(sta);
						}
					}
								}
			} catch (Exception ex) {
				Logger.e(TAG, "", ex);
				// On any exception the partial list is dropped, so no markers are added.
				list = null;
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<Station> result) {
			super.onPostExecute(result);
			// Same reconciliation as BikeTask: markers are positioned from the first sub-station
			// and looked up by station name.
			if (staMap == null) {
				staMap = new HashMap<String, HomePopupOverlay>();
			} else {
				// 删除图标
				Iterator<String> iterator = staMap.keySet().iterator();
				int mapW = mMapView.getWidth();
				int mapH = mMapView.getHeight();
				while (iterator.hasNext()) {
					String key = iterator.next();
					HomePopupOverlay pop = staMap.get(key);

					LatLng la = new LatLng(pop.getStation().getLat(), pop
							.getStation().getLon());
					Point point = mMapView.getMap().getProjection().toScreenLocation(la);
					// 跳出不在屏幕上的位置点
					if (point.x < 0 || point.x > mapW
							|| point.y < 0 || point.y > mapH) {
						pop.remove();
						iterator.remove();
					}
				}
			}
			if (result != null) {
				for (int i = 0; i < result.size(); i++) {
					Station sta = result.get(i);
					if (sta == null || sta.getSubStationList().size() == 0) {
						continue;
					}
					
					// A station whose name already has a marker is skipped, so stations with the
					// same name share a single marker.
					if (!staMap.containsKey(sta.getName())) {
						HomePopupOverlay pop = new HomePopupOverlay(
								MainActivity.this, mMapView, sta.getSubStationList().get(0));
						staMap.put(sta.getName(), pop);
					}
				}
			}
		}
	}

	class NearTaxiTask extends AsyncTask<Void, Void, List<TaxiInfo>> {
		String customerTel;

		public NearTaxiTask(String tel) {

			Logger.i(TAG, "------LODINGTAXI--------");
			this.customerTel = tel;
		}

		@Override
		protected List<TaxiInfo> doInBackground(Void... params) {
			List<TaxiInfo> info = null;

			try {
				// Coordinates are sent as E6 integers. If no fix is stored yet and getMyLocation
				// returns null, the NullPointerException is caught, null is returned and
				// onPostExecute shows nothing.
				info = TaxiServiceCenter.getNearbyTaxi(customerTel,
						(int) MyApplication.getMyLocation().longitudeE6,
						(int) MyApplication.getMyLocation().latitudeE6, "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return info;
		}

		@Override
		protected void onPostExecute(List<TaxiInfo> result) {
			super.onPostExecute(result);
			if (result != null) {
				int size = result.size();
				// The label is a bucket, not the exact count; see getTaxiStatus.
				taxiNumber.setText(getTaxiStatus(size));
				for (int i = 0; i < result.size(); i++) {
					TaxiInfo taxiInfo = result.get(i);
					// One overlay is created for each taxi; the overlays are not stored in this
					// class.
					new TaxiNoTextPopupOverlay(MainActivity.this,
							mMapView, taxiInfo,true);

				}
			}
		}
	}

	/**
	 * 定位 监听 函数
	 *
	 */
	public class MyLocationListener extends BDAbstractLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Fixes that arrive when there is no map view are ignored.
			if (location == null || mMapView == null)
				return;
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(location.getDirection()).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mMapView.getMap().setMyLocationData(locData);

			LatLng la = new LatLng (location.getLatitude(),  location.getLongitude());
			// Stored in MyApplication, where the location button and NearTaxiTask read it.
			MyApplication.setMyLocation(la);
			// Only the first fix recentres the map, and it keeps the current zoom.
			if (isFirst) {
				mMapView.getMap().setMapStatus(
						MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(la).build()));
				isFirst = false;
			}
			// Every fix reruns both marker tasks whatever the level; BikeTask applies its own 200
			// limit, while MapTask only applies the lower limit.
			showStation();
			showBike();
		}
	}

	/**
	 * Buckets: 0 or less gives "无", 1 to 4 gives "稀少", 5 to 9 gives "5+" and 10 or more gives
	 * "10+"; for example 7 gives "5+".
	 */
	private String getTaxiStatus(int count) {
		String returnValue = "无";
		if (count <= 0) {
			returnValue = "无";
		} else if (count < 5) {
			returnValue = "稀少";
		} else {
			returnValue = count < 10 ? "5+" : "10+";
		}

		return returnValue;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
			case 1000:
				// A cancelled pick or missing data leaves the current destination marker in place.
				if (RESULT_OK == resultCode && data != null) {
					PoiBean poiBean = (PoiBean) data
							.getSerializableExtra("extra_poi");
					if (poiBean != null) {
						// Only one destination marker exists at a time: the old one is removed
						// before the new one is built.
						if (mDestination != null) {
							mDestination.remove();
						}
						mDestination = new HotPointOverlay(
								this, mMapView, poiBean);
						mMapView.refreshDrawableState();
						LatLng destPoint = new LatLng(poiBean.getLat(),poiBean.getLon());
						mMapView.getMap().setMapStatus(
								MapStatusUpdateFactory
										.newMapStatus(new MapStatus.Builder()
												.target(destPoint)
												.build()));
					}
				}
				break;

			default:
				break;
		}
	}


	@Override
	protected void onPause() {
		try {
			// Errors are logged so that the map view still gets paused and super.onPause still
			// runs.
			mLocationClient.stop();
		} catch (Exception ex) {
			Logger.e(TAG, "", ex);
		}
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		try {
			// Errors here are swallowed without logging, and the map view still resumes.
			mLocationClient.start();
		} catch (Exception ex) {
		}
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The instance and the markers of this map are let go, unless a newer instance already
		// holds them; the marker tasks are stopped so they cannot fill the maps again.
		if (mInstance == this) {
			mInstance = null;
			staMap = null;
			bikeMap = null;
		}
		if (mapTask != null) {
			mapTask.cancel(true);
		}
		if (bikeTask != null) {
			bikeTask.cancel(true);
		}
		// The tasks are cancelled before this, so no pending result touches the destroyed map
		// view.
		mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onNewIntent(Intent i) {
		super.onNewIntent(i);
		// Intents without a station extra change nothing. With one, the map centres on the station
		// at zoom 5.
		final SubStation station = (SubStation) i
				.getSerializableExtra("station");
		if (station != null) {

			LatLng geo = new LatLng (station.getLat(), station.getLon());

			mMapView.getMap()
					.setMapStatus(
							MapStatusUpdateFactory
									.newMapStatus(new MapStatus.Builder()
											.target(geo)
											.zoom(5)
											.build()));

			mMapView.invalidate();
		}

	}

}
