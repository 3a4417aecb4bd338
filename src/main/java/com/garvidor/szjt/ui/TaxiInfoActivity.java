/*
 * Shows the user's taxi on a map next to the user's own position. onCreate starts the map manager,
 * builds the views, sets up the map and location client, and starts a timer that posts to a
 * main-thread handler every ten seconds. Each tick fetches taxi info for the phone number stored
 * in preferences. The fetch runs in a GetTaxiInfoTask that converts the taxi's coordinates to
 * Baidu coordinates and ends in loadInfo, which rebuilds the taxi overlay and zooms to it.
 * onResume and onPause start and stop the map manager, compass and location updates together, and
 * onDestroy cancels the timer and tears down the map.
 */
package com.garvidor.szjt.ui;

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
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.hualong.framework.kit.PreferenceKit;
import com.hualong.framework.log.Logger;
import com.hualong.framework.view.MyToast;
import com.garvidor.szjt.MyApplication;
import com.garvidor.szjt.R;
import com.garvidor.szjt.bean.TaxiInfo;
import com.garvidor.szjt.data.ServiceCenter;
import com.garvidor.szjt.ui.map.TaxiOverlay;

import java.util.Timer;
import java.util.TimerTask;

/**
 * TAXI信息显示界面
 * 
 * 
 */
public class TaxiInfoActivity extends Activity {
	public static final String TAG = TaxiInfoActivity.class.getSimpleName();

	private MapView mMapView;
	private MapController mMapController;

	private MyLocationOverlay mMyLocation = null;
	private TaxiInfo mTaxiInfo = null;
	private TaxiOverlay mTaxiOverlay;

	private TextView mTvNum;
	private ProgressDialog mPdInfo;
	private ImageButton mIbRefresh;
	private Animation mIbRefreshAnimation;

	private BMapManager mBMapMan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The map manager is created and initialised before the layout holding the map view is
		// inflated.
		mBMapMan = new BMapManager(getApplication());
		mBMapMan.init(null);

		setContentView(R.layout.activity_taxi_info);

		initViews();
		initMap();
		initTimer();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mBMapMan.start();
		mMyLocation.enableCompass();
		mMapView.onResume();
		// onResume also runs right after onCreate, which already added the overlay; the check
		// keeps it from being added twice.
		if (!mMapView.getOverlays().contains(mMyLocation)) {
			mMapView.getOverlays().add(mMyLocation);
		}
		mLocationClient.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mBMapMan.stop();
		mMyLocation.disableCompass();
		mMapView.onPause();
		mLocationClient.stop();
	}

	private void initViews() {
		((TextView) findViewById(R.id.baseFrameTitle)).setText(R.string.title_activity_taxi_info);
		ImageButton ibBack = (ImageButton) findViewById(R.id.baseFrameLeft);
		ibBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TaxiInfoActivity.this.finish();
			}
		});
		mMapView = (MapView) findViewById(R.id.taxi_info_bmapView);
		mPdInfo = new ProgressDialog(this);
		mPdInfo.setMessage(getString(R.string.pb_msg_loading));
		mTvNum = (TextView) findViewById(R.id.taxi_info_number);
		mTvNum.setVisibility(View.INVISIBLE);
		mIbRefreshAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);
		mIbRefresh = (ImageButton) findViewById(R.id.baseFrameRight);
		mIbRefresh.setVisibility(View.VISIBLE);
		mIbRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passing true makes the refresh button spin and disables it until the fetch ends
				// or is cancelled.
				updateTaxiLocation(true);
			}
		});
	}

	private void initMap() {

		if (mMapView == null || mBMapMan == null) {
			return;
		}
		mMapController = mMapView.getController();
		// 得到mMapView的控制权,可以用它控制和驱动平移和缩放
		GeoPoint point = new GeoPoint(31303600, 120588000); // 用给定的经纬度构造一个GeoPoint，单位是微度
		// (度* 1E6)

		mMapController.setCenter(point); // 设置地图中心点
		mMapController.setZoom(13);

		// Location fixes are requested every 5000 ms in bd09ll coordinates, and the results arrive
		// in mBDLocationListener.
		mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
		locData = new LocationData();
		GeoPoint mGp = MyApplication.getMyLocation();
		if (mGp != null) {
			// Seeds the user's marker with the last known position; for example, a latitudeE6 of
			// 12345678 becomes 12.345678 degrees.
			locData.latitude = mGp.getLatitudeE6() / 1E6;
			locData.longitude = mGp.getLongitudeE6() / 1E6;
		}

		mLocationClient.registerLocationListener(mBDLocationListener); // 注册监听函数

		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度,默认值gcj02
		option.setScanSpan(5000); // 设置发起定位请求的间隔时间为5000ms
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		mLocationClient.setLocOption(option);

		mMyLocation = new MyLocationOverlay(mMapView);
		// The first overlay is built while mTaxiInfo is still null; loadInfo replaces it once info
		// arrives.
		mTaxiOverlay = new TaxiOverlay(this, mMapView, mTaxiInfo, false);
		mMyLocation.setData(locData);
		mMapView.getOverlays().add(mMyLocation);
		mMapView.refresh();
	}

	TimerTask mTimerTask;
	Timer mTimer;
	/**
	 * Created with the activity on the main thread, so handleMessage and the UI work of each fetch
	 * run there, even though the timer fires on its own thread.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			updateTaxiLocation(false);
		}

	};

	private void initTimer() {
		if (mTimerTask == null) {
			mTimerTask = new TimerTask() {

				@Override
				public void run() {
					mHandler.sendEmptyMessage(1);
				}
			};
		}
		mTimer = new Timer();
		// The first tick comes after 10 ms, then one every 10 * 1000 = 10000 ms; each tick
		// refreshes without the button animation.
		mTimer.schedule(mTimerTask, 10, 10 * 1000);
	}

	private void loadInfo() {
		// A zero latitude or longitude counts as no position; in that case, or with no taxi card,
		// a toast is shown and the map is left as is.
		if (mTaxiInfo == null || mTaxiInfo.getTaxiCard() == null || mTaxiInfo.getLatitudeE6() == 0
				|| mTaxiInfo.getLongitudeE6() == 0) {
			MyToast.show(TaxiInfoActivity.this, R.string.toast_cant_find_taxi);
			return;
		}
		if (mTaxiOverlay != null) {
			mTaxiOverlay.remove();
			// The overlay is rebuilt from the new info rather than updated in place.
			mTaxiOverlay = new TaxiOverlay(this, mMapView, mTaxiInfo, false);
		}
		GeoPoint gp = new GeoPoint(mTaxiInfo.getLatitudeE6(), mTaxiInfo.getLongitudeE6());
		mMapController.setZoom(17);
		mMapController.animateTo(gp);
	}

	public void onButtonClick(View v) {
		switch (v.getId()) {

		case R.id.taxi_info_location:
			if (mMyLocation != null) {
				// Converts degrees to the integer micro-degrees GeoPoint takes, so 31.5 becomes
				// 31500000; the cast truncates any remaining fraction.
				int mLat = (int) (mMyLocation.getMyLocation().latitude * 1E6);
				int mLon = (int) (mMyLocation.getMyLocation().longitude * 1E6);
				GeoPoint my = new GeoPoint(mLat, mLon);
				mMapController.setZoom(17);
				mMapController.animateTo(my);
			}
			break;
		case R.id.taxi_info_search:
			// With info already loaded this only re-centres on the taxi; otherwise a fetch starts
			// with the refresh animation.
			if (mTaxiInfo != null) {
				loadInfo();
			} else {
				updateTaxiLocation(true);
			}
			break;
		}
	}

	public LocationClient mLocationClient;
	LocationData locData = null;

	BDLocationListener mBDLocationListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			Logger.d(TAG, "----------------onLocationChanged---------------------");
			if (location != null) {
				// locData is shared with the overlay and updated in place before setData and
				// refresh redraw it.
				locData.latitude = location.getLatitude();
				locData.longitude = location.getLongitude();
				mMyLocation.setData(locData);
				mMapView.refresh();
				GeoPoint gp = new GeoPoint((int) (location.getLatitude() * 1e6), (int) (location.getLongitude() * 1e6));
				// Stored as micro-degrees so that initMap can seed locData from it the next time
				// the screen opens.
				MyApplication.setMyLocation(gp);
				// Only the first fix after creation may re-centre on the taxi, and only if valid
				// taxi info has already loaded; later fixes just move the user's marker.
				if (isFirst) {
					isFirst = false;
					if (mTaxiInfo != null && mTaxiInfo.getTaxiCard() != null && mTaxiInfo.getLatitudeE6() != 0
							&& mTaxiInfo.getLongitudeE6() != 0) {
						if (mTaxiOverlay != null) {
							mTaxiOverlay.remove();
							mTaxiOverlay = new TaxiOverlay(TaxiInfoActivity.this, mMapView, mTaxiInfo, false);
						}
						gp = new GeoPoint(mTaxiInfo.getLatitudeE6(), mTaxiInfo.getLongitudeE6());
						mMapController.setZoom(17);
						mMapController.animateTo(gp);
					}
				}
			}
		}

		@Override
		public void onReceivePoi(BDLocation location) {
		}

	};

	boolean isFirst = true;

	/**
	 * The fetch in flight, kept so that a newer request can cancel it.
	 */
	GetTaxiInfoTask taxiTask = null;

	private void updateTaxiLocation(boolean showRefresh) {
		if (taxiTask != null) {
			// A manual refresh or timer tick cancels the previous fetch, so the newest request's
			// result is the one shown.
			taxiTask.cancel(true);
		}

		String mTel = PreferenceKit.getString(this, "PREFERENCE_USER_PHONE");

		// With no stored phone number nothing is fetched and the map keeps its last state.
		if (!TextUtils.isEmpty(mTel)) {
			taxiTask = new GetTaxiInfoTask(mTel, showRefresh);
			taxiTask.execute();
		}
	}

	class GetTaxiInfoTask extends AsyncTask<Void, Void, TaxiInfo> {

		private String tel;
		private boolean showRefresh;

		public GetTaxiInfoTask(String tel, boolean showRefresh) {
			this.tel = tel;
			this.showRefresh = showRefresh;
		}

		@Override
		protected TaxiInfo doInBackground(Void... params) {
			TaxiInfo taxiInfo = null;
			try {
				taxiInfo = ServiceCenter.getTaxiInfo(tel);
				GeoPoint gp;
				// If the conversion returns null, the micro-degree fields keep whatever the
				// service set.
				if (taxiInfo != null
						&& (gp = ServiceCenter.convertToBaiduCoord(taxiInfo.getLatitude(), taxiInfo.getLongitude())) != null) {
					taxiInfo.setLatitudeE6(gp.getLatitudeE6());
					taxiInfo.setLongitudeE6(gp.getLongitudeE6());
				}
			} catch (Exception e) {
				Logger.e(TAG, "", e);
				// Any failure is logged and reported as null, which loadInfo shows as a toast.
				taxiInfo = null;
			}
			return taxiInfo;
		}

		@Override
		protected void onPreExecute() {
			if (showRefresh) {
				mIbRefresh.setAnimation(mIbRefreshAnimation);
				mIbRefreshAnimation.start();
				mIbRefresh.setEnabled(false);
			}
		}

		@Override
		protected void onPostExecute(TaxiInfo result) {
			// AsyncTask skips this method after cancellation, which is why onCancelled repeats the
			// button reset.
			if (showRefresh) {
				mIbRefresh.clearAnimation();
				mIbRefresh.setEnabled(true);
			}
			// A null result also replaces the previous info, so after a failed fetch the user sees
			// the toast.
			mTaxiInfo = result;
			loadInfo();
		}

		/** A manual refresh cancelled by a later request gives the refresh button back. */
		@Override
		protected void onCancelled() {
			if (showRefresh) {
				mIbRefresh.clearAnimation();
				mIbRefresh.setEnabled(true);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mTimer != null) {
			// Stops further ticks so the handler no longer starts fetches once the map is
			// destroyed.
			mTimer.cancel();
		}
		mMapView.onDestroy();
		if (mBMapMan != null) {
			mBMapMan.destroy();
			mBMapMan = null;
		}
	}

}
