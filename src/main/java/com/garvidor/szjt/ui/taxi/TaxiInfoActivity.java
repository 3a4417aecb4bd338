/*
 * Shows a map that follows the taxi answering the user's order, along with the user's own
 * position. A Timer fires every 10 seconds and posts to mHandler, which runs updateTaxiLocation on
 * the main thread. That starts a GetTaxiInfoTask for the phone saved under PREFERENCE_USER_PHONE,
 * and its result replaces mTaxiInfo, which loadInfo draws and centers on. Two Baidu location
 * listeners share location_mine: one publishes the fix to MyApplication and centers on the taxi at
 * the first fix, the other feeds the map's location layer. onResume and onPause start and stop
 * location updates, and onDestroy stops the timer.
 */
package com.garvidor.szjt.ui.taxi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.hualong.framework.kit.PreferenceKit;
import com.hualong.framework.log.Logger;
import com.garvidor.szjt.MyApplication;
import com.garvidor.szjt.R;
import com.garvidor.szjt.bean.TaxiInfo;
import com.garvidor.szjt.data.TaxiServiceCenter;
import com.garvidor.szjt.ui.map.TaxiOverlay;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 正在打车时 的，查看车辆位置地图
 */
public class TaxiInfoActivity extends Activity {

	public static final String TAG = TaxiInfoActivity.class.getSimpleName();

	private MapView mMapView; //地图
	public LocationClient mLocationClient; //百度定位SDK

	private ImageButton mIbRefresh;
	private TextView mTvNum; //车牌号码
	private Animation mIbRefreshAnimation; //旋转动画
	private ProgressDialog mPdInfo;

	private TaxiInfo mTaxiInfo = null; //需要查看的车辆信息
	private TaxiOverlay mTaxiOverlay; //车辆显示在地图上

	private LatLng location_mine = null;

	Timer mTimer;
	TimerTask mTimerTask;
	/**
	 * Timer tasks run on the timer's own thread; going through this Handler, created on the main
	 * thread, lets updateTaxiLocation start its AsyncTask there. Timer ticks pass false, so the
	 * refresh button is not animated.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			updateTaxiLocation(false);
		}
	};

	/**
	 * Only the first fix after creation may recenter on the taxi; if no taxi info has arrived by
	 * then, later recentering is left to loadInfo.
	 */
	boolean isFirst = true;
	BDLocationListener mBDLocationListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			Logger.d(TAG, "----------------onLocationChanged---------------------");
			if (location == null) return ;

			location_mine = new LatLng(location.getLatitude(), location.getLongitude());
			mMapView.refreshDrawableState();
			LatLng gp = new LatLng(location.getLatitude(), location.getLongitude());
			MyApplication.setMyLocation(gp);

			// 首次定位时，若已有车辆信息则移到车辆位置
			if(isFirst){
				isFirst = false;
				// Zero E6 coordinates count as no position, the same test loadInfo applies.
				if(mTaxiInfo != null && mTaxiInfo.getTaxiCard() != null && mTaxiInfo.getLatitudeE6() != 0 && mTaxiInfo.getLongitudeE6() != 0){
					// Rebuilding the overlay draws it with the latest mTaxiInfo; initMap creates
					// the first one, so this runs whenever the map was set up.
					if(mTaxiOverlay != null){
						mTaxiOverlay.remove();
						mTaxiOverlay = new TaxiOverlay(TaxiInfoActivity.this, mMapView, mTaxiInfo, false);
					}

					LatLng taxiGp = new LatLng(mTaxiInfo.getLatitude(), mTaxiInfo.getLongitude());
					MapStatus mMapStatus = new MapStatus.Builder()
						.zoom(17) //地图zoom值
						.target(taxiGp) //地图中心点
						.build();
					MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
					mMapView.getMap().setMapStatus(mMapStatusUpdate);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.taxi_info);
		initViews();
		initMap();

		initTimer();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Location updates stop in onPause and restart here, so fixes only arrive while the screen
		// is visible.
		mMapView.onResume();
		mLocationClient.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
		mLocationClient.stop();
	}

	private void initViews() {
		((TextView)findViewById(R.id.tiTv)).setText(R.string.taxi_cur_title);
		((ImageButton)findViewById(R.id.middleBackIb)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mMapView = (MapView) findViewById(R.id.bmapView);
		{
			mPdInfo = new ProgressDialog(this);
			mPdInfo.setMessage(getString(R.string.taxi_pd_requesting));
		}

		//车牌号码
		mTvNum = (TextView) this.findViewById(R.id.taxi_num_tv);
		mTvNum.setVisibility(View.INVISIBLE);

		//顶部刷新按钮
		mIbRefreshAnimation = android.view.animation.AnimationUtils.loadAnimation(this, R.anim.shop_refresh_rotate);
		mIbRefresh = (ImageButton) findViewById(R.id.top_refresh_ib);
		mIbRefresh.setVisibility(View.VISIBLE);
		mIbRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateTaxiLocation(true);
			}
		});
	}

	private void initMap(){
		if(mMapView != null){
			//设定中心点坐标
			LatLng gp = new LatLng(31.3036,120.588);
			//定义地图状态
			MapStatus mMapStatus = new MapStatus.Builder()
				.zoom(13)    //地图zoom值
				.target(gp)  //地图中心点
				.build();

			//定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
			//改变地图状态
			mMapView.getMap().setMapStatus(mMapStatusUpdate);

			//定位
				//开启定位图层
			mMapView.getMap().setMyLocationEnabled(true);

			mLocationClient = new LocationClient(this);
				// 设置定位条件
			LocationClientOption locationClientOption = new LocationClientOption();
			locationClientOption.setOpenGps(true); // 是否打开GPS
			// Fixes come back as bd09ll latitude and longitude and are used directly as map LatLng
			// values.
			locationClientOption.setCoorType("bd09ll"); // 设置返回值的坐标类型。
			// One fix is requested every 1000 ms.
			locationClientOption.setScanSpan(1000*1);
			mLocationClient.setLocOption(locationClientOption);
				//开始定位
			mLocationClient.start();
			mLocationClient.registerLocationListener(mBDLocationListener);
			// This listener only draws the user's dot: an accuracy circle from getRadius and a
			// fixed heading of 100.
			mLocationClient.registerLocationListener(new BDLocationListener() {

				@Override
				public void onReceiveLocation(BDLocation location) {
					if (location == null) return ;
					if (mMapView == null) return ;

					// map view 销毁后不在处理新接收的位置
					MyLocationData locData = new MyLocationData.Builder()
							.accuracy(location.getRadius())
							// 此处设置开发者获取到的方向信息，顺时针0-360
							.direction(100).latitude(location.getLatitude())
							.longitude(location.getLongitude()).build();

					mMapView.getMap().setMyLocationData(locData);
					location_mine = new LatLng(location.getLatitude(), location.getLongitude());
				}
			});

			// mTaxiInfo is still null here; the overlay exists so later refreshes can remove and
			// rebuild it.
			mTaxiOverlay = new TaxiOverlay(this,mMapView,mTaxiInfo,false);
			mMapView.refreshDrawableState();
		}
	}

	/**
	 * 初始化定时器
	 */
	private void initTimer(){
		if(mTimerTask == null){
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(1);
				}
			};
		}

		mTimer = new Timer();
		// First tick after 10 ms, then every 10 000 ms, so the taxi is fetched almost as soon as
		// the screen opens.
		mTimer.schedule(mTimerTask, 10, 1000*10L);
	}



	private void loadInfo(){
		// No result, no plate or a zero coordinate means nothing to show; the map keeps its
		// current view and overlay.
		if(mTaxiInfo == null || mTaxiInfo.getTaxiCard() == null || mTaxiInfo.getLatitudeE6() == 0 || mTaxiInfo.getLongitudeE6() == 0){

			return ;
		}
		if(mTaxiOverlay != null){
			mTaxiOverlay.remove();
			mTaxiOverlay = new TaxiOverlay(this, mMapView,mTaxiInfo, false);
		}

		LatLng gp = new LatLng(mTaxiInfo.getLatitude(), mTaxiInfo.getLongitude());
		//定义地图状态
		MapStatus mMapStatus = new MapStatus.Builder()
			.zoom(17) //地图zoom值
			.target(gp) //地图中心点
			.build();

		//定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		//改变地图状态
		mMapView.getMap().setMapStatus(mMapStatusUpdate);
	}

	/**
	 * 定位到自己位置，或刷新车辆位置
	 */
	public void onButtonClick(View v){
		switch (v.getId()) {
			case R.id.mylocationBtn:
				// Before the first fix location_mine is null and the tap does nothing.
				if(location_mine != null){
					//定义地图状态
					MapStatus mMapStatus = new MapStatus.Builder()
						.zoom(17) //地图zoom值
						.target(location_mine) //地图中心点
						.build();

					//定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
					MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
					//改变地图状态
					mMapView.getMap().setMapStatus(mMapStatusUpdate);
				}
				break;
			case R.id.maprefreshBtn:
				// With cached info this only recenters on the last known taxi position without a
				// network call; only when none is cached does it fetch, with the button animation.
				if(mTaxiInfo != null){
					loadInfo();
				}else{
					updateTaxiLocation(true);
				}
				break;
			default:
				break;
		}
	}

	//获取车辆位置任务
	GetTaxiInfoTask taxiTask = null;
	private void updateTaxiLocation(boolean showRefresh){
		// Cancelling the previous request keeps an older, slower reply from overwriting a newer
		// one, because a cancelled task gets onCancelled instead of onPostExecute.
		if(taxiTask != null) {
			taxiTask.cancel(true);
		}

		String mTel = PreferenceKit.getString(this, "PREFERENCE_USER_PHONE");
		// Without a saved phone, which TaxiLoginActivity stores on successful login, no request is
		// made.
		if(!TextUtils.isEmpty(mTel)){
			taxiTask = new GetTaxiInfoTask(mTel,showRefresh);
			taxiTask.execute();
		}
	}


	/**
	 * 获取车辆信息task
	 */
	class GetTaxiInfoTask extends AsyncTask<Void, Void, TaxiInfo>{

		private String tel;
		private boolean showRefresh = true;


		public GetTaxiInfoTask(String tel, boolean showRefresh) {
			super();
			this.tel = tel;
			this.showRefresh = showRefresh;
		}

		@Override
		protected TaxiInfo doInBackground(Void... params) {
			// Any exception is logged and turned into null, which loadInfo treats as nothing to
			// show.
			TaxiInfo mTi = null;
			try{
				mTi = TaxiServiceCenter.getAnswerTaxiInfo(tel);
			}catch (Exception e) {
				Logger.e(TAG, "", e);
				mTi = null;
			}
			return mTi;
		}

		@Override
		protected void onPreExecute() {
			// Only manual refreshes spin and disable the button, so it cannot be tapped again; the
			// same flag decides whether onPostExecute or onCancelled restores it.
			if(showRefresh){
				mIbRefresh.setAnimation(mIbRefreshAnimation);
				mIbRefreshAnimation.start();
				mIbRefresh.setEnabled(false);
			}
		}

		@Override
		protected void onPostExecute(TaxiInfo result) {
			if(showRefresh){
				mIbRefresh.clearAnimation();
				mIbRefresh.setEnabled(true);
			}

			// A null result also clears mTaxiInfo, so the next map refresh tap fetches again
			// instead of recentering.
			mTaxiInfo = result;
			loadInfo();
		}

		// A manual refresh cancelled by a later request gives the refresh button back.
		@Override
		protected void onCancelled() {
			if(showRefresh){
				mIbRefresh.clearAnimation();
				mIbRefresh.setEnabled(true);
			}
		}

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the ticks that post refresh requests.
		if(mTimer != null){
			mTimer.cancel();
		}
		mMapView.onDestroy();
	}

}
