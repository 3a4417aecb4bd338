package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the location SDK's client: a device whose position comes from the Java system
 * property "location" as "lat,lon" (default 22.5431,114.0579, the stand-in city centre). start()
 * and requestLocation() post one fix to every registered listener on the main looper; stop()
 * drops fixes not yet delivered.
 */
public class LocationClient {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<>();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		started = true;
		requestLocation();
	}

	public void stop() {
		started = false;
		handler.removeCallbacksAndMessages(null);
	}

	/** The device's position now (its setting). */
	public BDLocation getLastKnownLocation() {
		String[] p = System.getProperty("location", "22.5431,114.0579").split(",");
		return new BDLocation(Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim()));
	}

	public void requestLocation() {
		if (!started) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				BDLocation fix = getLastKnownLocation();
				for (BDLocationListener l : new ArrayList<>(listeners)) {
					l.onReceiveLocation(fix);
				}
			}
		});
	}
}
