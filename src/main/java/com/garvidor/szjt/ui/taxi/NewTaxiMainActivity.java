/*
 * Lets the user pick a taxi pickup point on a map, shows taxi availability, nearby places and
 * nearby taxis around it, and drives the call and reservation flows. On each touch release, the
 * map point under the fixed marker icon becomes otherPt. When otherPt is set, it overrides the
 * device location kept in MyApplication for every lookup and order. Each lookup is an AsyncTask
 * that updates views in onPostExecute, and starting a new lookup of the same kind cancels the
 * previous one. Calling a taxi runs from a login check to the destination screen (request 3), a
 * duplicate-order precheck, a blacklist check and order submission, which stores the order in
 * preferences and opens the waiting screen.
 */
package com.garvidor.szjt.ui.taxi;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.BaiduMap.OnMapTouchListener;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.inner.GeoPoint;
import com.hualong.framework.kit.FileKit;
import com.hualong.framework.kit.IntentKit;
import com.hualong.framework.kit.PreferenceKit;
import com.hualong.framework.kit.StringKit;
import com.hualong.framework.log.Logger;
import com.hualong.framework.view.MyToast;
import com.garvidor.szjt.MyApplication;
import com.garvidor.szjt.R;
import com.garvidor.szjt.ad.AdProperties;
import com.garvidor.szjt.ad.AdView;
import com.garvidor.szjt.bean.CommonResult;
import com.garvidor.szjt.bean.PoiBean;
import com.garvidor.szjt.bean.ReservationOrder;
import com.garvidor.szjt.bean.TaxiInfo;
import com.garvidor.szjt.bean.TaxiOrder;
import com.garvidor.szjt.bean.TaxiStatus;
import com.garvidor.szjt.data.ServiceCenter;
import com.garvidor.szjt.data.TaxiServiceCenter;
import com.garvidor.szjt.ui.BackActivity;
import com.garvidor.szjt.ui.map.TaxiNoTextPopupOverlay;
import com.garvidor.szjt.vo.TaxiOrderInfo;
import com.garvidor.szjt.widget.TaxiSwitchView;
import com.garvidor.szjt.widget.TaxiSwitchView.OnCheckedChangeListener;
import com.garvidor.szjt.xml.XmlParseException;

import java.util.ArrayList;
import java.util.List;

public class NewTaxiMainActivity extends BackActivity {
	
	private final String TAG = getClass().getSimpleName();
	private BMapManager mBMapMan;
	private MapView mMapView;
	public LocationClient mLocationClient;
	private MyLocationListener myLocationListener;
	private String mTel = null;
	private String mUserName = null;
	
	private GeoPoint otherPt = null; // 地图中心的位置
	private List<PoiBean> mPoiList = null;
	
	private TextView taxiAddress;// 出发地址地点
	
	private Button mBtnYuyue;

	private ImageView taxiOtherLocation; // 其定位图标按钮
	
	private List<TaxiNoTextPopupOverlay> taxiPopupOverlayList;
	
	private TaxiSwitchView taxi_switcher;
	
	private MapStatus mapStatus;
	/**
	 * True until a location fix recenters the map. It is set false in MyLocationListener, which is
	 * the only place it changes after initialisation, so it stays false for the rest of this
	 * activity's life.
	 */
	private boolean needLocationChangedRefresh = true;
	
	private TextView mTvNormalTaxi;// 普通租车文字
	private TextView mTvDiandiaoTaxi;// 舒适型出租车文字
	private TextView mTvTaxiInfoReduced;// 召车信息已申请缩小化
	private TextView mTvTaxiCardMessage;// 召车信息卡牌等信息
	
	private LinearLayout mLlTaxiInfoContainer;// 召车信息容器
	private ImageButton mIbCall;// 拨打电话
	private ImageButton mIbLocation;// 跳转到地图
	private ImageButton mIbHide;// 隐藏召车信息容器
	private AdView mAdView;// 广告
	
	/**
	 * Text colours for the two taxi-type labels: green marks the selected type, black the other.
	 */
	private int green;
	private int black;
	
	/**
	 * The pickup address. It is filled from the first nearby place or from the confirmation screen
	 * (request 2). While it is empty, both callTaxi and yuyue stop with a toast.
	 */
	private String start = "";
	/**
	 * The destination returned by request 3 or 4. It is handed back to the destination screens as
	 * a preset on the next call.
	 */
	private String addressTo = "";
	
	/**
	 * One non-cancelable spinner shared by the precheck and blacklist tasks. Each task shows it
	 * before it runs and dismisses it in onPostExecute.
	 */
	private ProgressDialog mpDialog;
	/**
	 * The phone number of the taxi that accepted the order, set by GetTaxiInfoTask. The call
	 * button does nothing while this is empty.
	 */
	private String answerTaxiPhone;
	/**
	 * Read only in onResume, where the waiting screen opens only while this is null.
	 */
	private AlertDialog dialog;
	
	/**
	 * Handles the accepted-taxi panel: dial the driver, open the taxi detail screen, or swap
	 * between the full panel and the one-line summary, which always have opposite visibility.
	 */
	OnClickListener onTaxiInfoClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.ibtn_taxi_phone:
				if (!TextUtils.isEmpty(answerTaxiPhone)) {
					try {
						IntentKit.call(NewTaxiMainActivity.this, answerTaxiPhone);
					} catch (Exception e) {
						// 没有SIM卡的时候，拨打电话异常
					}
				}
				break;
			case R.id.ibtn_location:
				intent = new Intent(NewTaxiMainActivity.this, TaxiInfoActivity.class);
				break;
			case R.id.ibtn_hide:
				mTvTaxiInfoReduced.setVisibility(View.VISIBLE);
				mLlTaxiInfoContainer.setVisibility(View.GONE);
				break;
			case R.id.tv_taxi_message_reduced:
				mTvTaxiInfoReduced.setVisibility(View.GONE);
				mLlTaxiInfoContainer.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			// Only the ibtn_location case builds an intent, so the other cases act in place.
			if (intent != null)
				startActivity(intent);

		}
	};
	
	OnClickListener userListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.baseFrameRight1:
				// The history button. Without a saved phone it first goes through login with
				// request code 5.
				mTel = PreferenceKit.getString(NewTaxiMainActivity.this, "PREFERENCE_USER_PHONE");
				if (StringKit.isEmpty(mTel)) {
					Intent intent = new Intent(NewTaxiMainActivity.this, TaxiLoginActivity.class);
					startActivityForResult(intent, 5);
				} else {
					startActivity(new Intent(NewTaxiMainActivity.this, TaxiHistoryActivity.class));
				}

				break;
			// The user button always opens the login screen with request code 0. With a saved
			// phone, it pre-fills user_tel and user_name. onActivityResult ignores code 0, so the
			// login icon is refreshed by onResume instead.
			case R.id.baseFrameRight:
				mTel = PreferenceKit.getString(NewTaxiMainActivity.this, "PREFERENCE_USER_PHONE");
				mUserName = PreferenceKit.getString(NewTaxiMainActivity.this, "PREFERENCE_USER_NAME");
				if (StringKit.isEmpty(mTel)) {
					Intent intent = new Intent(NewTaxiMainActivity.this, TaxiLoginActivity.class);
					startActivityForResult(intent, 0);
				} else {
					Intent intent = new Intent(NewTaxiMainActivity.this, TaxiLoginActivity.class);
					intent.putExtra("user_tel", mTel);
					intent.putExtra("user_name", mUserName);
					startActivityForResult(intent, 0);
				}
				break;
			default:
				break;
			}
		}

	};
	
	/**
	 * Each field holds the latest task of its kind so that the next request can cancel it. A
	 * cancelled AsyncTask skips onPostExecute, so a slow older response cannot overwrite a newer
	 * one.
	 */
	GetTaxiPoiTask poiTask = null;
	NearTaxiTask nearTaxiTask = null;
	GetTaxiStatusTask taxiStatusTask = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		PreferenceKit.putBoolean(this, "new_for_taxi", true);//首次进入打车界面标识
		// The map manager is initialised before setContentView inflates the MapView.
		mBMapMan = new BMapManager();
		mBMapMan.init();
		
		setContentView(R.layout.activity_new_taxi_main);
		
		setTitle(R.string.taxi);
		// The title bar's refresh button serves as the user/login button. onResume switches its
		// image between the logged-in and logged-out icons.
		getRefreshButton().setImageResource(R.drawable.taxi_user_has_not_login);
		getRefreshButton().setVisibility(View.VISIBLE);
		getRefreshButton().setOnClickListener(userListener);
		getRightButton1().setImageResource(R.drawable.icon_nav_history_taxi);
		getRightButton1().setVisibility(View.VISIBLE);
		getRightButton1().setOnClickListener(userListener);
		
		initView();
		initMap();
		
	}
	
	private void initView() {
		green = getResources().getColor(R.color.custom_text_green);
		black = getResources().getColor(R.color.custom_text_black);
		mTvNormalTaxi = (TextView) findViewById(R.id.tv_normal_taxi);
		mTvDiandiaoTaxi = (TextView) findViewById(R.id.tv_diaodian_taxi);
		
		mTvNormalTaxi.setTextColor(green);
		
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBtnYuyue = (Button) findViewById(R.id.btn_taxi_yuyue);
		
		taxiAddress = (TextView) findViewById(R.id.tv_taxi_address);
		taxiOtherLocation = (ImageView) findViewById(R.id.iv_taxi_location);
		taxi_switcher = (TaxiSwitchView) findViewById(R.id.taxi_switcher);
		// Checked means the comfort type: its label turns green and the reservation button is
		// enabled. Unchecked restores the normal type and disables reservation.
		taxi_switcher.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(boolean isChecked) {
				if (taxi_switcher.isChecked()) {
					mTvNormalTaxi.setTextColor(black);
					mTvDiandiaoTaxi.setTextColor(green);
					mBtnYuyue.setEnabled(true);
				} else {
					mTvNormalTaxi.setTextColor(green);
					mTvDiandiaoTaxi.setTextColor(black);
					mBtnYuyue.setEnabled(false);
				}
			}
		});
		
		mTvTaxiInfoReduced = (TextView) findViewById(R.id.tv_taxi_message_reduced);
		mTvTaxiCardMessage = (TextView) findViewById(R.id.tv_taxi_message);
		mLlTaxiInfoContainer = (LinearLayout) findViewById(R.id.taxi_info_container);
		mIbCall = (ImageButton) findViewById(R.id.ibtn_taxi_phone);
		mIbLocation = (ImageButton) findViewById(R.id.ibtn_location);
		mIbHide = (ImageButton) findViewById(R.id.ibtn_hide);
		
		// Built once here and reused by the precheck and blacklist tasks.
		mpDialog = new ProgressDialog(this);
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mpDialog.setTitle("提示");
		mpDialog.setMessage("正在为您创建订单...");
		mpDialog.setIndeterminate(false);
		mpDialog.setCancelable(false);
		
		// Tapping the address opens the pickup confirmation screen, which comes back through
		// request 2.
		taxiAddress.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmPoi();
			}
		});
		mTvTaxiInfoReduced.setOnClickListener(onTaxiInfoClick);
		mIbCall.setOnClickListener(onTaxiInfoClick);
		mIbLocation.setOnClickListener(onTaxiInfoClick);
		mIbHide.setOnClickListener(onTaxiInfoClick);
		taxiPopupOverlayList = new ArrayList<TaxiNoTextPopupOverlay>();
		
		mAdView = (AdView) findViewById(R.id.adview_banner);
		mAdView.setAdid(AdProperties.getAdNumber("104"));
		mAdView.start();
		findViewById(R.id.keruyun_tel).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IntentKit.call(NewTaxiMainActivity.this , "95128");
			}
		});
		
	}
	
	/**
	 * Starts the camera at zoom 15 on the last known location, sets up the location client with
	 * fixes every 5000 ms and a direction, and installs the drag-to-pick touch handling.
	 */
	private void initMap() {
		if (mMapView == null || mBMapMan == null) {
			return;
		}
		
		// The fallback map centre, used when MyApplication has no location yet.
		LatLng gp = new LatLng(31.3036, 120.588);
		if (MyApplication.getMyLocation() != null) {
			mapStatus = new MapStatus.Builder()
										.zoom(15.0F)
										.target(MyApplication.getMyLocation())
										.build();
		} else {
			mapStatus = new MapStatus.Builder()
										.zoom(15.0F)
										.target(gp)
										.build();
		}
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
		mMapView.getMap().setMapStatus(mapStatusUpdate);
		
		mMapView.showScaleControl(true);
	    // 开启定位图层
	    mMapView.getMap().setMyLocationEnabled(true);
	    // 定位初始化
	    mLocationClient = new LocationClient(getApplicationContext());
	    myLocationListener = new MyLocationListener();
	    mLocationClient.registerLocationListener(myLocationListener);
	    	
	    LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationMode.Hight_Accuracy);// 设置定位模式
        option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
        option.setScanSpan(5000);// 设置发起定位请求的间隔时间为5000ms
        option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
        option.setNeedDeviceDirect(true);// 返回的定位结果包含手机机头的方向
        mLocationClient.setLocOption(option);
        mLocationClient.start();
        
        this.mMapView.showZoomControls(false);
        // On finger release, the centre of the marker icon is projected to map coordinates. The
        // pickup point is therefore whatever lies under the fixed marker, not where the finger
        // lifted. During a drag the address is hidden, and GetTaxiPoiTask shows it again when it
        // finishes.
        mMapView.getMap().setOnMapTouchListener(new OnMapTouchListener() {
			
			@Override
			public void onTouch(MotionEvent event) {
                try {
                	if (event.getAction() == MotionEvent.ACTION_UP) {
                		// Example: a marker at left 500 with width 40 and top 800 with height 60
                		// gives the point (520, 830).
                		int x = taxiOtherLocation.getLeft() + (taxiOtherLocation.getWidth() / 2);
                		int y = taxiOtherLocation.getTop() + (taxiOtherLocation.getHeight() / 2);
                		
						Point point = new Point(x, y);
										
						Logger.i(TAG, point + "=========================");
						LatLng otherll = mMapView.getMap().getProjection().fromScreenLocation(point);
						
						// E6 values are degrees times 1,000,000, so 31.3036 becomes 31303600.
						otherPt = new GeoPoint(otherll.latitudeE6, otherll.longitudeE6);
						// All three lookups run for the new point. The nearby-taxi lookup uses
						// mTel as last read, which may be null if no phone is saved.
						refreshTaxtStatus(otherPt);
						refreshNearbyPOI(otherPt);
						refreshNearbyTaxi(mTel, otherPt);
                	 } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                		taxiAddress.setVisibility(View.GONE);
                	 } 
                } catch (Exception e) {
					Logger.e(TAG, "", e);
                }
			}
		});
        mMapView.refreshDrawableState();
	}
	
	/**
	 * Cancels the running status task and starts a new one. A null location makes the task return
	 * null, so the labels keep the plain type names set in its onPreExecute.
	 */
	private void refreshTaxtStatus(GeoPoint location) {
		if (taxiStatusTask != null) {
			taxiStatusTask.cancel(true);
		}
		taxiStatusTask = new GetTaxiStatusTask(location);
		taxiStatusTask.execute();
	}
	
	/**
	 * Same cancel-then-restart pattern. A null pt makes NearTaxiTask fall back to MyApplication's
	 * location.
	 */
	private void refreshNearbyTaxi(String tel, GeoPoint pt) {
		if (nearTaxiTask != null) {
			nearTaxiTask.cancel(true);
		}
		nearTaxiTask = new NearTaxiTask(tel, pt);
		nearTaxiTask.execute();
	}
	
	/**
	 * Same pattern. A null location reaches GetTaxiPoiTask as 0/0, which skips the lookup and
	 * shows the input prompt.
	 */
	private void refreshNearbyPOI(GeoPoint location) {
		if (poiTask != null) {
			poiTask.cancel(true);
		}
		poiTask = new GetTaxiPoiTask(location);
		poiTask.execute();
	}
	
	/**
	 * Set by the call button just before callTaxi. postOrder reads it several asynchronous steps
	 * later, so the order uses the type chosen at the last call-button press.
	 */
	private int checkedType = 0; // 0 普通型出租 1 舒适型出租
	
	
	/**
	 * 点击事件
	 * 
	 * @param view
	 */
	public void btnClick(View view) {
		String tel = PreferenceKit.getString(this, "PREFERENCE_USER_PHONE");
		LatLng location = MyApplication.getMyLocation();
		switch (view.getId()) {
		// Reservations are meant for the comfort type. With the normal type selected, the user
		// must confirm first, and yuyue then runs without changing the switcher.
		case R.id.btn_taxi_yuyue:
			// 预约
			if (taxi_switcher.isChecked()) {
				yuyue();
			} else {
				new AlertDialog.Builder(this)
						.setTitle("预约提示")
						.setMessage("预约仅支持舒适型出租车。是否继续？")
						.setPositiveButton("继续", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								yuyue();
							}
						})
						.setNegativeButton("取消", null)
						.show();
			}
			
			break;
		case R.id.btn_call_taxi:
			// 召车
			if (taxi_switcher.isChecked()) {
				checkedType = 1;
				callTaxi();
			} else {
				checkedType = 0;
				callTaxi();
			}
			break;
		// Does nothing until a device location is known.
		case R.id.btn_taxi_refresh:
			if (MyApplication.getMyLocation() != null) {
				mMapView.getMap().setMapStatus(MapStatusUpdateFactory
						.newMapStatus(new MapStatus.Builder().target(MyApplication.getMyLocation()).zoom(15.0F).build()));
				
				// Refreshes all three views for the device location and clears otherPt, so the
				// pickup point is the device location again. A later drag sets it again.
				otherPt = null;
				final GeoPoint gp = MyApplication.getMyLocationGeoPoint();
				refreshTaxtStatus(gp);
				refreshNearbyPOI(gp);
				refreshNearbyTaxi(mTel, gp);
			}
			break;
		}
	}
	
	/**
	 * Checks gates in order. With no saved phone, it opens login (request 0, whose result is
	 * ignored, so the user taps again). With no pickup, it shows a toast. Otherwise it opens the
	 * destination screen as request 3, whose result starts the precheck chain.
	 */
	private void callTaxi() {
		String tel = PreferenceKit.getString(this, "PREFERENCE_USER_PHONE");
		if (TextUtils.isEmpty(tel)) {
			Intent intent = new Intent(this, TaxiLoginActivity.class);
			startActivityForResult(intent, 0);
		} else if (StringKit.isEmpty(start)) {
			MyToast.show("请您确认出发地");
		} else {
			Intent intent = new Intent(this, TaxiDestinationActivity.class);
			intent.putExtra("start", start);
			if (StringKit.isNotEmpty(addressTo)) {
				intent.putExtra("addressTo", addressTo);
			}
			startActivityForResult(intent, 3);
		}
	}

	/**
	 * Uses the same gates as callTaxi, then opens the reservation destination screen with the
	 * pickup in E6 coordinates. When request 4 returns, onActivityResult only stores addressTo.
	 */
	private void yuyue() {
		String tel = PreferenceKit.getString(this, "PREFERENCE_USER_PHONE");
		if (TextUtils.isEmpty(tel)) {
			Intent intent = new Intent(this, TaxiLoginActivity.class);
			startActivityForResult(intent, 0);
		} else if (StringKit.isEmpty(start)) {
			MyToast.show("请您确认出发地");
		} else {
			// Without a fix and a dragged point, both coordinates fall back to 0.
			int lat1E6 = MyApplication.getMyLocation() != null ? (int) MyApplication.getMyLocation().latitudeE6 : 0;
			int lon1E6 = MyApplication.getMyLocation() != null ? (int) MyApplication.getMyLocation().longitudeE6 : 0;
			// A dragged point overrides the device location.
			if (otherPt != null) {
				lat1E6 = (int) otherPt.getLatitudeE6();
				lon1E6 = (int) otherPt.getLongitudeE6();
			}
			Intent intent = new Intent(this, TaxiReservationDestinationActivity.class);
			intent.putExtra("start", start);
			intent.putExtra("lat1E6", lat1E6);
			intent.putExtra("lon1E6", lon1E6);
			if (StringKit.isNotEmpty(addressTo)) {
				intent.putExtra("addressTo", addressTo);
			}
			startActivityForResult(intent, 4);
		}
	}
	
	/**
	 * Restarts location fixes, ignoring any failure, and forwards the resume to the MapView.
	 */
	private void loadMap() {
		try {
			mLocationClient.start();
		} catch (Exception e) {
		}
		mMapView.onResume();
	}
	
	private void unloadMap() {
		try {
			mLocationClient.stop();
		} catch (Exception e) {
			Logger.e(TAG, "", e);
		}
		mMapView.onPause();
	}

	/**
	 * Stops location fixes and pauses the map view before the activity pauses.
	 */
	@Override
	protected void onPause() {
		unloadMap();
		super.onPause();
	}

	/**
	 * onPause has stopped the fixes; the listener and the map view are released here. The map
	 * manager stays: its static init() is the app-wide engine the home map also runs on.
	 */
	@Override
	protected void onDestroy() {
		mLocationClient.unRegisterLocationListener(myLocationListener);
		mMapView.onDestroy();
		super.onDestroy();
	}

	/**
	 * Looks up the accepted taxi at the pickup point (the dragged point, else the device
	 * location). That task then refreshes nearby taxis. Next, this method updates the login icon
	 * and reopens the waiting screen while a pending order id is stored.
	 */
	@Override
	protected void onResume() {
		loadMap();
		super.onResume();
		GeoPoint refreshLocation = otherPt;
		if (refreshLocation == null) {
			refreshLocation = MyApplication.getMyLocationGeoPoint();
		}
		if (refreshLocation != null) {
			// Read before the task is built because the constructor captures the phone. A null
			// phone makes the task return at once.
			mTel = PreferenceKit.getString(this, "PREFERENCE_USER_PHONE");
			new GetTaxiInfoTask(mTel, refreshLocation).execute();
		}
		// 访问更新后末次打车用户名跟电话
		mTel = PreferenceKit.getString(this, "PREFERENCE_USER_PHONE");
		mUserName = PreferenceKit.getString(this, "PREFERENCE_USER_NAME");
		if (StringKit.isNotEmpty(mTel)) {
			getRefreshButton().setImageResource(R.drawable.taxi_user_has_login);
		} else {
			getRefreshButton().setImageResource(R.drawable.taxi_user_has_not_login);
		}
		String unContactOrder = PreferenceKit.getString(this, "PREFERENCE_TAXI_ORDER");
		// PostRequestTask writes this key on a successful order. While it holds a value, every
		// resume opens the waiting screen.
		if (unContactOrder != null && dialog == null) {
			showWaitTaxiView(this);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.i(TAG, "NewTaxiMainActivity onActivityResult");
		// Only RESULT_OK with a nonzero code is handled. Login uses code 0, so returning from
		// login changes nothing here, and onResume picks up the new phone. Codes 2, 3 and 4 assume
		// data is non-null.
		if (resultCode == RESULT_OK) {
			if (requestCode != 0) {
				// Code 5 comes from the history button when no phone was saved. After a successful
				// login the history screen is opened.
				if (requestCode == 5) {
					startActivity(new Intent(getApplicationContext(), TaxiHistoryActivity.class));
				} else if (requestCode == 2) {//确认地址
					// The confirmed pickup replaces the one taken from nearby places. A later drag
					// overwrites it again with the first nearby place.
					start = data.getStringExtra("addressSlt");
					if (StringKit.isNotEmpty(start)) {
						taxiAddress.setText("从 " + start + " 出发");
					} else {
						taxiAddress.setText("点击输入出发地");
					}
				} else if (requestCode == 3) {//输入目的地
					addressTo = data.getStringExtra("destination");
					// The destination from the call flow starts the chain of precheck, then
					// blacklist check, then postOrder.
					new PrecheckBeforeSubmitNewOrder().execute();
				} else if (requestCode == 4) {//输入预约的目的地
					addressTo = data.getStringExtra("destination");
				}
			}
		}
	}
	
	/**
	 * Submits at the dragged point, else at the device location. The activity is the context, so
	 * the task's dialog and preference writes use it.
	 */
	private void postOrder(int direction) {
		if (otherPt != null) {
			new PostRequestTask(this, otherPt, mTel, start, addressTo, checkedType, direction).execute();
		} else {
			new PostRequestTask(this, MyApplication.getMyLocationGeoPoint(), mTel, start, addressTo, checkedType, direction).execute();
		}
	}
	
	/**
	 * Static, so the static PostRequestTask can open the waiting screen with only a Context. A
	 * null context does nothing.
	 */
	public static void showWaitTaxiView(Context mContext) {
		if (mContext != null) {
			Intent intent = new Intent(mContext, NewTaxiWaitActivity.class);
			mContext.startActivity(intent);
		}
	}
	/**
	 * 确认地址
	 */
	private void confirmPoi() {
		String tel = PreferenceKit.getString(this, "PREFERENCE_USER_PHONE");
		// Without a fix and a dragged point, both coordinates fall back to 0.
		int lat1E6 = MyApplication.getMyLocation() != null ? (int) MyApplication.getMyLocation().latitudeE6 : 0;
		int lon1E6 = MyApplication.getMyLocation() != null ? (int) MyApplication.getMyLocation().longitudeE6 : 0;
		Intent intent = new Intent(this, TaxiConfirmPoiActivity.class);
		if (otherPt != null) {
			lat1E6 = (int) otherPt.getLatitudeE6();
			lon1E6 = (int) otherPt.getLongitudeE6();
		}
		intent.putExtra("lat1E6", lat1E6);
		intent.putExtra("lon1E6", lon1E6);
		
		intent.putExtra("address", start);
		intent.putExtra("tel", tel);
		TaxiOrderInfo info = new TaxiOrderInfo();
		info.setPoiList(mPoiList);
		intent.putExtra("data", info);
		startActivityForResult(intent, 2);
	}
	
	/**
	 * Captures the point as E6 integers when it is built. A null point leaves 0/0, which
	 * doInBackground treats as having no point.
	 */
	private class GetTaxiPoiTask extends AsyncTask<Void, Void, List<PoiBean>> {
		
		int lat1E6 = 0;
		int lon1E6 = 0;
		
		public GetTaxiPoiTask(GeoPoint geo) {
			if (geo != null) {
				this.lat1E6 = (int) geo.getLatitudeE6();
				this.lon1E6 = (int) geo.getLongitudeE6();
			}
		}

		@Override
		protected List<PoiBean> doInBackground(Void... params) {
			List<PoiBean> retList = null;
			// No network call is made at 0/0. The null result shows the input prompt.
			if (lat1E6 == 0 && lon1E6 == 0) {
				retList = null;
			} else {
				try {
					retList = TaxiServiceCenter.getNearbyPOIList(lat1E6, lon1E6, 10);
					// When no places are returned, the point is reverse-geocoded into a single
					// place at distance 0, so the list still has a first entry. If geocoding
					// throws, the empty list is returned and the prompt is shown.
					if (retList == null || retList.size() == 0) {
						retList = new ArrayList<PoiBean>();//地理编码信息
						GeoPoint location = new GeoPoint(lat1E6, lon1E6);//用户定位的地址
						String address = TaxiServiceCenter.geoCoder(location);
						PoiBean poi = new PoiBean();
						poi.setLatE6(lat1E6);
						poi.setLonE6(lon1E6);
						poi.setName(address);
						poi.setDistance(0L);
						retList.add(poi);
					}
				} catch (Exception e) {
					Logger.e(TAG, "", e);
				}
			}
			return retList;
		}
		
		@Override
		protected void onPreExecute() {
			// The address stays hidden while the lookup runs.
			taxiAddress.setVisibility(View.GONE);
		}
		
		@Override
		protected void onPostExecute(List<PoiBean> result) {
			taxiAddress.setVisibility(View.VISIBLE);
			// Replaced even with null or an empty list. confirmPoi passes this value on.
			mPoiList = result;
			if (result != null && result.size() > 0) {
				// The trimmed name of the first place becomes the pickup. A blank name shows the
				// prompt and clears the list, so the confirmation screen gets no places.
				start = mPoiList.get(0).getName().trim();
				if (StringKit.isNotEmpty(start)) {
					taxiAddress.setText("从 " + start + " 出发");
				} else {
					taxiAddress.setText("点击输入出发地");
					mPoiList.clear();
				}
			} else {
				taxiAddress.setText("点击输入出发地");
			}
		}
		
	}
	
	/**
	 * Static, so it holds its own dialog and context rather than the activity's fields. The
	 * six-argument constructor passes direction -1.
	 */
	public static class PostRequestTask extends AsyncTask<Void, Void, String> {
		private Context mContext;
		private GeoPoint location;
		private String tel;
		private String address;
		private String addressTo;
		private int type;
		private int direction;
		
		private ProgressDialog mpDialog;

		public PostRequestTask(Context context, GeoPoint location, String tel, String address, String addressTo, int type) {
			this(context, location, tel, address, addressTo, type, -1);
		}
		
		public PostRequestTask(Context context, GeoPoint location, String tel, String address, String addressTo, int type,
				int direction) {
			mContext = context;
			this.location = location;
			this.tel = tel;
			this.address = address;
			this.addressTo = addressTo;
			this.type = type;
			this.direction = direction;
			
			mpDialog = new ProgressDialog(context);
			mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mpDialog.setTitle("提示");
			mpDialog.setMessage("正在为您创建订单...");
			mpDialog.setIndeterminate(false);
			mpDialog.setCancelable(false);
		}

		@Override
		protected String doInBackground(Void... params) {
			String code = null;
			try {
				int lat = 0;
				int lon = 0;
				if (location != null) {
					lat = (int) location.getLatitudeE6();
					lon = (int) location.getLongitudeE6();
				}
				// The E6 value is divided back to degrees (31303600 becomes 31.3036) before
				// conversion, and the converted E6 value is what gets submitted. When conversion
				// returns null, the unconverted values are sent.
				GeoPoint converted = ServiceCenter.convertToGpsCoord(lat / 1E06, lon / 1E06);
				if (converted != null) {
					lat = (int) converted.getLatitudeE6();
					lon = (int) converted.getLongitudeE6();
				}
				// Any non-null code counts as success. Any exception leaves null, which shows the
				// failure toast.
				code = TaxiServiceCenter.submitTaxiOrder(tel, lat, lon, type, address, addressTo, direction);
			} catch (Exception e) {
				Logger.e("", "", e);
			}
			return code;
		}
		
		@Override
		protected void onPreExecute() {
			if (mpDialog != null) {
				mpDialog.show();
			}
		}
		
		@Override
		protected void onPostExecute(String result) {
			if (mpDialog != null) {
				mpDialog.dismiss();
			}
			// 提交成功,跳转到等待界面
			if (result != null) {
				// 设置最后订单的类型为立即召车
				PreferenceKit.putInt(mContext, "PREFERENCE_LAST_ORDER_TYPE", 1);
				
				// The order id that onResume checks. The stored pickup uses the unconverted E6
				// coordinates, or 0/0 without a location.
				PreferenceKit.putString(mContext, "PREFERENCE_TAXI_ORDER", result);
				PreferenceKit.putString(mContext, "PREFERENCE_TAXI_ORDER_ADDRESS", address);
				PreferenceKit.putInt(mContext, "PREFERENCE_TAXI_ORDER_TYPE", type);
				if (location != null) {
					PreferenceKit.putInt(mContext, "PREFERENCE_TAXI_ORDER_LAT", (int) location.getLatitudeE6());
					PreferenceKit.putInt(mContext, "PREFERENCE_TAXI_ORDER_LON", (int) location.getLongitudeE6());
				} else {
					PreferenceKit.putInt(mContext, "PREFERENCE_TAXI_ORDER_LAT", 0);
					PreferenceKit.putInt(mContext, "PREFERENCE_TAXI_ORDER_LON", 0);
				}
				
				showWaitTaxiView(mContext);
			} else {
				MyToast.show(R.string.submit_order_failed);
			}
		}
	}
	
	/**
	 * Fetches whether normal and comfort taxis are available at a point. A value of 0 adds "无" to
	 * the label, 1 adds "有", and any other value leaves the plain name set in onPreExecute.
	 */
	class GetTaxiStatusTask extends AsyncTask<Void, Void, TaxiStatus> {
		private GeoPoint location;
		
		public GetTaxiStatusTask(GeoPoint location) {
			this.location = location;
		}

		@Override
		protected TaxiStatus doInBackground(Void... params) {
			TaxiStatus taxiStatus = null;
			try {
				if (location != null) {
					int lat = (int) location.getLatitudeE6();
					int lon = (int) location.getLongitudeE6();
					// Uses the same degree conversion as PostRequestTask. The phone is read from
					// mTel when the task runs.
					GeoPoint converted = ServiceCenter.convertToGpsCoord(lat / 1E06, lon / 1E06);
					taxiStatus = TaxiServiceCenter.getTaxiStatus(mTel, (int) converted.getLatitudeE6(), (int) converted.getLongitudeE6(), "");
				}
			} catch (Exception e) {
				Logger.e(TAG, "", e);
			}
			return taxiStatus;
		}
		
		@Override
		protected void onPreExecute() {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mTvNormalTaxi.setText(getString(R.string.normal_taxi));
					mTvDiandiaoTaxi.setText(getString(R.string.diaodian_taxi));
				}
			});
		}
		
		@Override
		protected void onPostExecute(TaxiStatus result) {
			if (result != null) {
				switch (result.getCommon()) {
				case 0:
					mTvNormalTaxi.setText(getString(R.string.normal_taxi) + " 无");
					break;
				case 1:
					mTvNormalTaxi.setText(getString(R.string.normal_taxi) + " 有");
					break;
				default:
					break;
				}
				switch (result.getSpecial()) {
				case 0:
					mTvDiandiaoTaxi.setText(getString(R.string.diaodian_taxi) + " 无");
					break;
				case 1:
					mTvDiandiaoTaxi.setText(getString(R.string.diaodian_taxi) + " 有");
					break;
				default:
					break;
				}
			}
		}
		
	}
	
	/**
	 * Fetches taxis near pt after the same degree conversion, passing longitude before latitude.
	 * Without pt, it uses MyApplication's location, and a missing location ends in the catch with
	 * a null result.
	 */
	class NearTaxiTask extends AsyncTask<Void, Void, List<TaxiInfo>> {

		String customerTel;
		GeoPoint pt;

		public NearTaxiTask(String customerTel, GeoPoint pt) {
			this.customerTel = customerTel;
			this.pt = pt;
		}

		@Override
		protected List<TaxiInfo> doInBackground(Void... params) {
			List<TaxiInfo> retData = null;
			
			try {
				long nearByStart = System.currentTimeMillis();
				
				if (pt != null) {
					GeoPoint converted = ServiceCenter.convertToGpsCoord(pt.getLatitudeE6() / 1E06, pt.getLongitudeE6() / 1E06);
					Logger.i(TAG, converted.getLatitudeE6() + "" + converted.getLongitudeE6() + "===================");
					retData = TaxiServiceCenter.getNearbyTaxi(customerTel, converted.getLongitudeE6() / 1E06,
							converted.getLatitudeE6() / 1E06, "");
				} else {
					retData = TaxiServiceCenter.getNearbyTaxi(customerTel, (int)MyApplication.getMyLocation().longitudeE6, 
							(int) MyApplication.getMyLocation().latitudeE6, "");
				}
				long nearByEnd = System.currentTimeMillis();
				
				Logger.i("", "Length："+retData.size()+" Time: "+(nearByEnd - nearByStart));
			} catch (Exception e) {
				e.printStackTrace();
			}

			return retData;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

			Logger.d(TAG, getClass().getSimpleName() + " Canceled");
		}

		@Override
		protected void onPostExecute(List<TaxiInfo> result) {
			super.onPostExecute(result);
			// A null result keeps the old markers. Otherwise every previous overlay is removed and
			// one overlay is added per taxi, so an empty list clears the map.
			if (result != null) {
				// 移除所有标注物
				for (int j = 0; j < taxiPopupOverlayList.size(); j++) {
					taxiPopupOverlayList.get(j).remove();
				}
				taxiPopupOverlayList.clear();
			
				for (int i = 0; i < result.size(); i++) {
					TaxiInfo taxi = result.get(i);
					taxiPopupOverlayList.add(new TaxiNoTextPopupOverlay(NewTaxiMainActivity.this, mMapView, taxi, false));
				}
			}
		}
	}

	/**
	 * Looks up the taxi that accepted this phone's order. If the last order type is 2, the driver
	 * phone comes from the reservation order whose driver card matches. onPostExecute shows or
	 * hides the panel and always ends by refreshing nearby taxis at pt.
	 */
	class GetTaxiInfoTask extends AsyncTask<Void, Void, TaxiInfo> {

		private String tel;
		private GeoPoint pt;

		public GetTaxiInfoTask(String tel, GeoPoint pt) {
			this.tel = tel;
			this.pt = pt;
		}

		@Override
		protected TaxiInfo doInBackground(Void... params) {
			if (tel == null) {
				return null;
			}
			TaxiInfo taxiInfo = null;
			try {
				taxiInfo = TaxiServiceCenter.getAnswerTaxiInfo(tel);
				// 判断获取到的接单车辆信息是否为预约单
				if (PreferenceKit.getInt(NewTaxiMainActivity.this, "PREFERENCE_LAST_ORDER_TYPE") == 2) {
					List<ReservationOrder> orderList = TaxiServiceCenter.getReservationOrderList(tel, 0, 20);
					if (orderList != null) {
						for (ReservationOrder reservationOrder : orderList) {
							if (reservationOrder.getDriverCard() != null) {
								if (reservationOrder.getDriverCard().equals(taxiInfo.getTaxiCard())) {
									taxiInfo.setTaxiPhone(reservationOrder.getDriverPhone());
									break;
								}
							}
						}
					}
				}
			} catch (Exception e) {
				Logger.e(TAG, "", e);
			}
			return taxiInfo;
		}

		@Override
		protected void onPostExecute(TaxiInfo result) {
			super.onPostExecute(result);
			if (result != null) {
				if (PreferenceKit.getInt(NewTaxiMainActivity.this, "PREFERENCE_LAST_ORDER_TYPE") == 2) {
					// 接单的是预约单
					answerTaxiPhone = result.getTaxiPhone();
					String warningMsg = getString(R.string.auction_by_card, result.getTaxiCard());
					mTvTaxiCardMessage.setText(warningMsg);
					mTvTaxiInfoReduced.setText(warningMsg);
				} else {
					// 立即召车,根据返回区车辆信息与本地存储车辆作比较
					TaxiOrder saveOrder = (TaxiOrder) FileKit.getObject(NewTaxiMainActivity.this, "PREFERENCE_ORDER_OBJECT");
					if (saveOrder != null) {
						TaxiInfo saveInfo = saveOrder.getTaxiInfo();
						if (saveInfo != null) {
							if (result.getTaxiCard().equals(saveInfo.getTaxiCard())) {
								// 从本地的订单取用接单车辆电话信息
								answerTaxiPhone = saveOrder.getPhone();
							} else {
								answerTaxiPhone = null;
							}
						}
					}
					
					String warningMsg = getString(R.string.auction_by_card2, result.getTaxiCard());
					mTvTaxiCardMessage.setText(warningMsg);
					mTvTaxiInfoReduced.setText(warningMsg);
				}
				// The full panel is expanded on every result, even if the user had collapsed it
				// before.
				mLlTaxiInfoContainer.setVisibility(View.VISIBLE);
				mTvTaxiInfoReduced.setVisibility(View.GONE);
			} else {
				mLlTaxiInfoContainer.setVisibility(View.GONE);
				mTvTaxiInfoReduced.setVisibility(View.GONE);
			}
			refreshNearbyTaxi(mTel, pt);
		}

	}
	
	/**
	 * Every fix updates the location dot and MyApplication's location. A fix recenters the map and
	 * refreshes status and nearby places only while no point is dragged and
	 * needLocationChangedRefresh is still true. Nearby taxis are left to GetTaxiInfoTask.
	 */
	public class MyLocationListener extends BDAbstractLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;

			if (mMapView == null)
				return;

			MyLocationData locData = new MyLocationData.Builder()
				.accuracy(location.getRadius()) // 此处设置开发者获取到的方向信息，顺时针0-360
				.direction(location.getDirection()).latitude(location.getLatitude())
				.longitude(location.getLongitude()).build();
			mMapView.getMap().setMyLocationData(locData);
			
			LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
			MyApplication.setMyLocation(ll);
			
			if (otherPt == null && needLocationChangedRefresh) {
				mMapView.getMap().setMapStatus(MapStatusUpdateFactory
						.newMapStatus(new MapStatus.Builder().target(ll).build()));
				GeoPoint gp = new GeoPoint(ll.latitudeE6, ll.longitudeE6);
				refreshTaxtStatus(gp);
				refreshNearbyPOI(gp);
				
				needLocationChangedRefresh = false;
			}
		}
	}
	
	/**
	 * Asks the server whether this phone already has a successful order. If it does, the user must
	 * confirm before the blacklist check runs. Otherwise the check runs at once. A failed result
	 * shows its message, and a null result shows the network toast.
	 */
	class PrecheckBeforeSubmitNewOrder extends AsyncTask<Void, Void, CommonResult> {

		@Override
		protected CommonResult doInBackground(Void... params) {
			CommonResult result = null;
			try {
				result = TaxiServiceCenter.precheckBeforeSubmitNewOrder(mTel);
			} catch (XmlParseException e) {
				Logger.e(TAG, e.toString(), e);
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(CommonResult result) {
			super.onPostExecute(result);
			// Dismissed here and shown again by GetBlacklistInfoByCustomerTel, so the spinner
			// flickers between the two checks.
			mpDialog.dismiss();
			if (result != null) {
				if (result.isSuccessful()) {//访问成功
					if (result.isHasSucessOrder()) {// 已经有成功订单 - 重复召车
						String message = getString(R.string.precheck_order_message);
						new AlertDialog.Builder(NewTaxiMainActivity.this)
								.setTitle("重复召车提醒")
								.setMessage(message)
								.setPositiveButton("再次召车", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										new GetBlacklistInfoByCustomerTel().execute();
									}
								})
								.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
									}
								})
								.show();
					} else { // 发车
						new GetBlacklistInfoByCustomerTel().execute(); // 提交新订单
					}
				} else if (StringKit.isNotEmpty(result.getMessage())) {// 返回其他消息
					MyToast.show(result.getMessage());
				}
			} else {//访问异常
				MyToast.show(R.string.network_connect_exception);
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mpDialog.show();
		}
		
	}
	
	/**
	 * Checks whether this phone is blacklisted at the pickup point. If it is, a dialog shows the
	 * formatted phone and the server's date, with a button that opens the unblocking page. If not,
	 * the order is submitted with postOrder(-1).
	 */
	class GetBlacklistInfoByCustomerTel extends AsyncTask<Void, Void, CommonResult> {

		@Override
		protected CommonResult doInBackground(Void... params) {
			CommonResult result = null;
			// The pickup point, as in postOrder: the dragged point, else the device location.
			GeoPoint location = otherPt != null ? otherPt : MyApplication.getMyLocationGeoPoint();
			int lat1E6 = location != null ? (int) location.getLatitudeE6() : 0;
			int lon1E6 = location != null ? (int) location.getLongitudeE6() : 0;
			try {
				result = TaxiServiceCenter.getBlacklistInfoByCustomerTel(mTel, lat1E6, lon1E6);
			} catch (XmlParseException e) {
				Logger.e(TAG, e.toString(), e);
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(CommonResult result) {
			super.onPostExecute(result);
			mpDialog.dismiss();
			if (result != null) {
				if (result.isSuccessful()) {
					if(result.isBlacklistStatus()) { // 黑名单状态
						String tel = "";
						// Splits the phone 3-4-rest, so "12345678901" becomes "123 4567 8901". A
						// phone of 7 or fewer characters is shown as empty.
						if (StringKit.isNotEmpty(mTel) && mTel.length() > 7) {
							tel = mTel.substring(0, 3) + " " + mTel.substring(3, 7) + " " + mTel.substring(7, mTel.length());
						}
						String message = getString(R.string.call_taxi_failed, tel, result.getBlacklistDate());
						new AlertDialog.Builder(NewTaxiMainActivity.this)
								.setTitle("召车失败")
								.setMessage(message)
								.setPositiveButton("解除黑名单", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										TaxiIntentKit.showBlackHtml(NewTaxiMainActivity.this);
									}
								})
								.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
									}
								})
								.show();
					} else { // 非黑名单
						// -1 is the same direction the six-argument PostRequestTask constructor
						// supplies.
						postOrder(-1);
					}
				} else if (StringKit.isNotEmpty(result.getMessage())) {// 返回其他消息
					MyToast.show(result.getMessage());
				}
			} else {//访问异常
				MyToast.show(R.string.network_connect_exception);
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mpDialog.show();
		}
		
	}

}
