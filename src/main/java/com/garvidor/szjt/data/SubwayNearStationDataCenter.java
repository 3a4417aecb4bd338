/*
 * Answers requests for subway stations near the device through one shared AsyncDataCenter
 * instance. getData creates that instance on first use and passes the listener to the inherited
 * get. load queries NearStationDataCenter for STATION_SUBWAY within 4000 around
 * MyApplication.getMyLocationGeoPoint().
 */
package com.garvidor.szjt.data;

import android.content.Context;

import com.baidu.mapapi.model.inner.GeoPoint;
import com.garvidor.szjt.MyApplication;
import com.garvidor.szjt.bean.Station;

import java.util.List;

/**
 * 地铁附近站点信息中心
 * 
 * 
 */
public class SubwayNearStationDataCenter extends AsyncDataCenter<List<Station>> {

	/**
	 * Created once with the first caller's application context and reused. Contexts passed later
	 * are ignored.
	 */
	private static SubwayNearStationDataCenter dataCenter;
	private Context context;

	public static void getData(Context context,
			OffLineDataCenter.OnDataLoadedListener<List<Station>> listener) {
		if (dataCenter == null) {
			dataCenter = new SubwayNearStationDataCenter(context.getApplicationContext());
		}
		dataCenter.get(listener);
	}

	public SubwayNearStationDataCenter(Context context) {
		super();
		this.context = context;
	}
	@Override
	protected List<Station> load() {
		return getNearByStations(context, MyApplication.getMyLocationGeoPoint());
	}


	/**
	 * Same search around the current location, but the caller picks the radius in place of the
	 * fixed 4000.
	 */
	public static List<Station> getNearByStations(Context context, int distance) {
		return NearStationDataCenter.getNearByStations(context,
				ServiceCenter.Kind.STATION_SUBWAY, distance,
				MyApplication.getMyLocationGeoPoint());
	}

	/**
	 * 得到附近地铁站点,同步方式,请自行调用异步访问
	 * 
	 * @return 站点列表
	 */
	public static List<Station> getNearByStations(Context context,
			GeoPoint center) {
		return NearStationDataCenter.getNearByStations(context,
				ServiceCenter.Kind.STATION_SUBWAY, 4000, center);

	}

}
