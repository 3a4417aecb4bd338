/*
 * Lets the user pick a taxi pickup point on a map and save it, with its address and an order type,
 * as a custom item. The map and the location client are set up at creation, and each location fix
 * moves the my-location marker. Each finger release on the map, and the cached location at start,
 * goes to refreshLocation, which runs GetTaxiPoiTask; the first nearby POI name fills the address
 * field. The switch button sends the POI list to a picker activity, and the picked address comes
 * back through onActivityResult. Submitting needs a saved phone number; without one, the login
 * screen opens instead.
 */
package com.garvidor.szjt.ui.custom;

import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.inner.GeoPoint;
import com.hualong.framework.kit.FileKit;
import com.hualong.framework.kit.PreferenceKit;
import com.hualong.framework.kit.StringKit;
import com.hualong.framework.log.Logger;
import com.hualong.framework.view.MyToast;
import com.garvidor.szjt.MyApplication;
import com.garvidor.szjt.R;
import com.garvidor.szjt.bean.PoiBean;
import com.garvidor.szjt.data.TaxiServiceCenter;
import com.garvidor.szjt.ui.BackActivity;
import com.garvidor.szjt.ui.taxi.TaxiChangePoiActivity;
import com.garvidor.szjt.ui.taxi.TaxiLoginActivity;
import com.garvidor.szjt.vo.TaxiOrderInfo;

import java.util.ArrayList;
import java.util.List;

public class CustomTaxi extends BackActivity {
    private final String TAG = this.getClass().getSimpleName();
    private LinearLayout btnGroup, btnGroup3;
    private ImageButton mBtnMapExpand;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    /**
     * Reloaded from preferences on every onResume; the cancel button passes both to the login
     * screen as extras.
     */
    private String mUserName = null, mTel = null;
    private View group_login, group_user;
    private TextView normalTaxi, phoneTaxi;
    private TextView taxiLoginName;
    private ProgressBar progress1, progress2, progress3;
    private ImageView taxiOtherLocation;
    private TextView taxiAddress;
    /**
     * Result of the latest finished POI task; null until one finishes, or if the lookup threw, and
     * the switch button refuses to open while it is null or empty.
     */
    private List<PoiBean> mPoiList = null;
    /**
     * 0 for a normal order and 1 for a phone order, set by the two submit buttons just before
     * submitCustomTaxi reads it.
     */
    private int orderType;
    /**
     * Point last passed to refreshLocation, used for the saved coordinates and the POI picker;
     * once set, location fixes stop recentring the map.
     */
    private GeoPoint currentSelectedPoint = null;

    private BMapManager mBMapMan;
    private MyLocationListener myLocationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBMapMan = new BMapManager();
        mBMapMan.init();
        setContentView(R.layout.custom_taxi);
        setTitle(R.string.text_search_taxi);
        initView();
        initMap();
    }

    private void initView() {
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        btnGroup = (LinearLayout) findViewById(R.id.btnGroup);
        btnGroup3 = (LinearLayout) findViewById(R.id.btnGroup3);
        mBtnMapExpand = (ImageButton) findViewById(R.id.map_zoom);
        group_login = findViewById(R.id.taxi_login_group);
        group_user = findViewById(R.id.taxi_user_group);
        normalTaxi = (TextView) findViewById(R.id.normal_taxi);
        phoneTaxi = (TextView) findViewById(R.id.phone_taxi);
        taxiLoginName = (TextView) findViewById(R.id.taxi_login_name);

        progress1 = (ProgressBar) findViewById(R.id.custom_taxi_progress1);
        progress2 = (ProgressBar) findViewById(R.id.custom_taxi_progress2);
        progress3 = (ProgressBar) findViewById(R.id.custom_taxi_progress3);
        taxiOtherLocation = (ImageView) findViewById(R.id.addrSlt);
        taxiAddress = (TextView) findViewById(R.id.addressSlt);

        normalTaxi.setTextColor(getResources().getColor(R.color.theme_color));
        phoneTaxi.setTextColor(getResources().getColor(R.color.theme_color));
    }
    private void initMap() {
        if (mMapView != null && mBMapMan != null) {
            // Opens at zoom 15 centred on the location cached in MyApplication, before any fresh
            // fix arrives.
            MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(15).target(MyApplication.getMyLocation()).build());
            mMapView.getMap().setMapStatus(u);
            mMapView.showScaleControl(true);
            mMapView.getMap().setMyLocationEnabled(true);
            mLocationClient = new LocationClient(this );     //声明LocationClient类

            myLocationListener =new MyLocationListener();

            //注册监听函数
            mLocationClient.registerLocationListener (myLocationListener);

            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption. LocationMode.Hight_Accuracy);//设置定位模式
            option.setCoorType("bd09ll");//返回的定位结果是百度经纬度，默认值gcj02
            // With a 5000 ms span the client keeps delivering fixes, so onReceiveLocation runs
            // repeatedly rather than once.
            option.setScanSpan(5000);//设置发起定位请求的间隔时间为5000ms
            option.setIsNeedAddress(true);//返回的定位结果包含地址信息
            option.setNeedDeviceDirect(true);//返回的定位结果包含手机机头的方向

            mLocationClient.setLocOption(option);
            mLocationClient.start();
            mMapView.showZoomControls(false);
            // The first POI lookup uses the cached location; refreshLocation does nothing if that
            // point is null.
            refreshLocation(MyApplication.getMyLocationGeoPoint());

            mMapView.getMap().setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
                @Override
                public void onTouch(MotionEvent event) {
                    // Acting only on release means a drag starts one POI lookup instead of one per
                    // move event.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        int x, y;
                        //得到屏幕的X坐标
                        x = taxiOtherLocation.getLeft() + taxiOtherLocation.getWidth() / 2;
                        //得到屏幕的Y坐标
                        y = taxiOtherLocation.getTop() + taxiOtherLocation.getHeight() / 2;
                        Point point = new Point(x,y);
                        LatLng la = mMapView.getMap().getProjection().fromScreenLocation(point);
                        // LatLng exposes microdegree fields, so the GeoPoint keeps values such as
                        // 22.543210° as 22543210.
                        GeoPoint otherPt = new GeoPoint(la.latitudeE6, la.longitudeE6);
                        refreshLocation(otherPt);
                    }
                }
            });
        }
    }

    //点击登陆按钮
    private void login() {
        Intent intent = new Intent(this, TaxiLoginActivity.class);
        startActivityForResult(intent, 0);
    }

    public void btnClick(View v) {
        switch (v.getId()) {
            case R.id.map_zoom://地图展开
                // Both button groups are hidden or shown together, and the zoom icon is swapped to
                // match.
                if (btnGroup.getVisibility() == View.VISIBLE) {
                    btnGroup.setVisibility(View.GONE);
                    btnGroup3.setVisibility(View.GONE);
                    mBtnMapExpand.setImageResource(R.drawable.ic_action_collapse);
                } else {
                    btnGroup.setVisibility(View.VISIBLE);
                    btnGroup3.setVisibility(View.VISIBLE);
                    mBtnMapExpand.setImageResource(R.drawable.ic_action_expand);
                }
                break;

            case R.id.taxi_login_user://登陆
                login();
                break;
            case R.id.taxi_cancel://取消登陆
                // Opens the login screen with the current phone and name as extras; request code 0
                // is ignored by onActivityResult, and onResume reloads both values from
                // preferences when this screen returns.
                Intent intent = new Intent(this, TaxiLoginActivity.class);
                intent.putExtra("user_tel", mTel);
                intent.putExtra("user_name", mUserName);
                startActivityForResult(intent, 0);
                break;
            case R.id.taxi_custom_normal:
                orderType = 0;//普通
                submitCustomTaxi();
                break;
            case R.id.taxi_custom_phone:
                orderType = 1;//电话
                submitCustomTaxi();
                break;
            case R.id.taxi_change://切换
                // With no POIs the user gets a toast; with POIs but no selected point the tap does
                // nothing.
                if (mPoiList == null || mPoiList.size() == 0) {
                    MyToast.show(this, R.string.taxi_get_error);
                } else if (currentSelectedPoint != null) {
                    Intent intent_change = new Intent(this, TaxiChangePoiActivity.class);

                    // Microdegree values are cut to int for TaxiOrderInfo, e.g. 113.934567°
                    // becomes 113934567.
                    int lat1E6 = (int) currentSelectedPoint.getLatitudeE6();
                    int lon1E6 = (int) currentSelectedPoint.getLongitudeE6();

                    TaxiOrderInfo taxiOrderInfo = new TaxiOrderInfo();
                    taxiOrderInfo.setLat1E6(lat1E6);
                    taxiOrderInfo.setLon1E6(lon1E6);
                    taxiOrderInfo.setPoiList(mPoiList);

                    intent_change.putExtra("taxi_order_info", taxiOrderInfo);
                    // Request code 1 is the only one onActivityResult reads, and it takes the
                    // chosen address from the result.
                    startActivityForResult(intent_change, 1);
                }
                break;


        }
    }

    private void submitCustomTaxi() {
        // A saved phone number counts as being logged in; without one, nothing is saved and the
        // login screen opens.
        String tel = PreferenceKit.getString(this, "PREFERENCE_USER_PHONE");
        if (StringKit.isEmpty(tel)) {
            login();
        } else {
            CustomTypeTaxi customTypeTaxi = new CustomTypeTaxi();
            String addrss = this.taxiAddress.getText().toString().trim();
            // The address is empty while a POI task runs, because onPreExecute clears it, so a
            // submit at that moment only shows a toast.
            if (StringKit.isEmpty(addrss)) {
                MyToast.show(R.string.taxi_address_empty);
            } else {
                customTypeTaxi.setOrderAddress(addrss);
                customTypeTaxi.setOrderType(orderType);
                // Coordinates are copied only when a point has been chosen; otherwise the object
                // keeps whatever defaults it has.
                if (currentSelectedPoint != null) {
                    customTypeTaxi.setLat1E6((int) currentSelectedPoint.getLatitudeE6());
                    customTypeTaxi.setLon1E6((int) currentSelectedPoint.getLongitudeE6());
                }

                boolean result = false;
                // The file key comes from the app-wide currentCustomRelativeLayoutId: three layout
                // ids map to CUSTOM_ITEM_1, _2 and _3, and any other id saves nothing, so result
                // stays false.
                if (MyApplication.currentCustomRelativeLayoutId == R.id.item_168) {
                    result = FileKit.save(this, customTypeTaxi, "CUSTOM_ITEM_1");
                } else if (MyApplication.currentCustomRelativeLayoutId == R.id.item_home_shangban) {
                    result = FileKit.save(this, customTypeTaxi, "CUSTOM_ITEM_2");
                } else if (MyApplication.currentCustomRelativeLayoutId == R.id.item_bapu_dongyi1) {
                    result = FileKit.save(this, customTypeTaxi, "CUSTOM_ITEM_3");
                }
                // The screen closes only after a successful save; a failed save leaves the user
                // here.
                if (result) {
                    this.finish();
                }

            }
        }
    }

    /**
     * Created in initMap and then stopped, restarted and unregistered by the lifecycle methods
     * below.
     */
    public LocationClient mLocationClient;

    @Override
    protected void onPause() {
        // A failure to stop is logged so the map view still gets paused.
        try {
            mLocationClient.stop();
        } catch (Exception e) {
            Logger.e(TAG, "", e);
        }
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The listener and the map view are released with the screen; the map engine started by
        // the static init() serves the whole app, so it stays.
        mLocationClient.unRegisterLocationListener(myLocationListener);
        mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        try {
            // Restarts the client that onPause stopped; an exception here is swallowed, so the map
            // view still resumes.
            mLocationClient.start();
        } catch (Exception e) {
        }
        mMapView.onResume();
        super.onResume();
        // Reading the user on every resume lets a return from the login screen update the header
        // at once.
        mTel = PreferenceKit.getString(this, "PREFERENCE_USER_PHONE");
        mUserName = PreferenceKit.getString(this, "PREFERENCE_USER_NAME");
        // The name shows in the default colour and the phone number in green through an HTML font
        // tag.
        String text = String.format("%s <font color=\"#4aa519\">%s</font>", mUserName, mTel);
        taxiLoginName.setText(Html.fromHtml(text));
        // An empty phone number shows the login group; otherwise the user group with the name
        // label is shown.
        if (TextUtils.isEmpty(mTel)) {
            group_login.setVisibility(View.VISIBLE);
            group_user.setVisibility(View.GONE);
        } else {
            group_login.setVisibility(View.GONE);
            group_user.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.i(TAG, "TaxiMainActivity onActivityResult");
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                String addressSlt = data.getStringExtra("addressSlt");
                this.taxiAddress.setText(addressSlt);
            }
        }
    }

    /**
     * Runs the nearby-POI lookup off the UI thread for one microdegree point and hands the list to
     * the activity.
     */
    private class GetTaxiPoiTask extends AsyncTask<Void, Void, List<PoiBean>> {
        int lat1E6, lon1E6;

        public GetTaxiPoiTask(int lat1E6, int lon1E6) {
            this.lat1E6 = lat1E6;
            this.lon1E6 = lon1E6;
        }

        @Override
        protected List<PoiBean> doInBackground(Void... params) {
            List<PoiBean> result = null;
            try {
                result = TaxiServiceCenter.getNearbyPOIList(lat1E6, lon1E6);
                // When no nearby POI comes back, a single entry is built at the point itself, with
                // distance 0 and its name from reverse geocoding.
                if (result == null || result.size() == 0) {
                    //如果无法获取附近的POI
                    result = new ArrayList<PoiBean>();
                    GeoPoint geoPoint = new GeoPoint(lat1E6, lon1E6);
                    String poi = TaxiServiceCenter.geoCoder(geoPoint);
                    PoiBean poiBean = new PoiBean();
                    poiBean.setDistance(0L);
                    poiBean.setLatE6(lat1E6);
                    poiBean.setLonE6(lon1E6);
                    poiBean.setName(poi);
                    result.add(poiBean);
                }
            } catch (Exception e) {
                // If a call throws, the error is logged and the task returns what it had, which is
                // null when the first call threw.
                Logger.e(TAG, "", e);
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            // Clearing the address while loading keeps an address from an older point from being
            // submitted with the new point.
            CustomTaxi.this.progress3.setVisibility(View.VISIBLE);
            CustomTaxi.this.taxiAddress.setText("");
        }

        @Override
        protected void onPostExecute(List<PoiBean> result) {
            CustomTaxi.this.progress3.setVisibility(View.GONE);
            // The list is replaced even with null, so a failed lookup makes the switch button show
            // its error toast.
            mPoiList = result;
            if (result != null && result.size() > 0) {
                // Only the first POI fills the field; the rest are offered through the switch
                // button.
                String poiName = mPoiList.get(0).getName();
                if (StringKit.isNotEmpty(poiName)) {
                    poiName = poiName.trim();
                }
                CustomTaxi.this.taxiAddress.setText(poiName);
            }
        }
    }

    /**
     * Holds the latest lookup so that a newer point can cancel it.
     */
    GetTaxiPoiTask poiTask = null;

    private void refreshLocation(final GeoPoint currentPt) {
        if (currentPt != null) {
            try {
                currentSelectedPoint = currentPt;
                Logger.d(TAG, "location updated.");
                if (poiTask != null) {
                    // A cancelled AsyncTask skips onPostExecute, so a slow older lookup cannot
                    // overwrite the address for a newer point.
                    poiTask.cancel(true);
                }
                poiTask = new GetTaxiPoiTask((int) currentPt.getLatitudeE6(), (int) currentPt.getLongitudeE6());
                poiTask.execute();
            } catch (Exception e) {
                Logger.e(TAG, "", e);
            }
        }
    }

    public class MyLocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            //Receive Location
            if(location!=null && mMapView!=null) {
                    // Updates the blue-dot marker with the fix's accuracy radius, heading and
                    // coordinates.
                    MyLocationData locData = new MyLocationData.Builder()
                            .accuracy(location.getRadius())
                                    // 此处设置开发者获取到的方向信息，顺时针0-360
                            .direction(location.getDirection()).latitude(location.getLatitude())
                            .longitude(location.getLongitude()).build();
                    mMapView.getMap().setMyLocationData(locData);
                    LatLng la = new LatLng(location.getLatitude(), location.getLongitude());
                    // Recentring happens only while no point is selected, which is only when the
                    // cached start location was null.
                    if (currentSelectedPoint == null) {
                        mMapView.getMap().setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(la).build()));
                    }


            }
    }
    }
}
