package com.garvidor.szjt;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import com.activeandroid.ActiveAndroid;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.inner.GeoPoint;
import com.garvidor.szjt.bean.Station;
import com.hualong.framework.Config;
import com.hualong.framework.log.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application: the singleton the screens reach, the device position as the location client
 * last reported it, device and network facts, and the libraries set up once at start.
 */
public class MyApplication extends Application {
	private static final String TAG = MyApplication.class.getSimpleName();
	private static MyApplication mInstance;
	private static com.baidu.platform.comapi.basestruct.GeoPoint mMyLocation;
	private static final ExecutorService mThreadPool = Executors.newFixedThreadPool(3);

	/** Start and end of the transfer plan last asked for (ChangeActivity). */
	public static Station startStation, endStation;
	/** The home card being edited (ui/custom). */
	public static int currentCustomRelativeLayoutId;

	public LocationObservable mLocationObservable = new LocationObservable();

	private LocationClient mLocationClient;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		Config.init(this);
		ActiveAndroid.initialize(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		mLocationClient = new LocationClient(this);
		BDAbstractLocationListener listener = new BDAbstractLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					setMyLocation(new LatLng(location.getLatitude(), location.getLongitude()));
				}
			}
		};
		// The last known fix serves the screens until the client reports a new one.
		listener.onReceiveLocation(mLocationClient.getLastKnownLocation());
		mLocationClient.registerLocationListener(listener);
		mLocationClient.start();
	}

	public static MyApplication getInstance() {
		return mInstance;
	}

	/**
	 * The last known position; null before the first fix.
	 */
	public static com.baidu.platform.comapi.basestruct.GeoPoint getMyLocation() {
		return mMyLocation;
	}

	public static GeoPoint getMyLocationGeoPoint() {
		return mMyLocation;
	}

	/**
	 * Stores the position and tells the observers of mLocationObservable.
	 */
	public static void setMyLocation(LatLng location) {
		mMyLocation = location == null ? null
				: new com.baidu.platform.comapi.basestruct.GeoPoint((int) location.latitudeE6, (int) location.longitudeE6);
		if (mInstance != null) {
			mInstance.mLocationObservable.notifyAllObservers(mMyLocation);
		}
	}

	public static DisplayMetrics getDisplayMetrics() {
		return mInstance.getResources().getDisplayMetrics();
	}

	public static ExecutorService getThreadPool() {
		return mThreadPool;
	}

	public boolean isNetworkAvailable() {
		NetworkInfo info = getActiveNetwork();
		return info != null && info.isConnected();
	}

	/**
	 * The ConnectivityManager type of the active network, or -1 without one.
	 */
	public int getNetworkType() {
		NetworkInfo info = getActiveNetwork();
		return info == null ? -1 : info.getType();
	}

	private NetworkInfo getActiveNetwork() {
		return ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}

	/**
	 * A random id made on first use and kept, standing for this installation.
	 */
	public String getUDID() {
		SharedPreferences sp = getSharedPreferences("device", MODE_PRIVATE);
		String udid = sp.getString("udid", null);
		if (udid == null) {
			udid = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("udid", udid).apply();
		}
		return udid;
	}

	public String getAppVersion() {
		PackageInfo info = getPackageInfo();
		return info == null ? "" : info.versionName;
	}

	public int getAppVersionCode() {
		PackageInfo info = getPackageInfo();
		return info == null ? 0 : info.versionCode;
	}

	private PackageInfo getPackageInfo() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (Exception e) {
			Logger.e(TAG, e.getMessage(), e);
			return null;
		}
	}
}
