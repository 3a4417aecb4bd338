/*
 * Shows one station on a Baidu map, optionally with a list of the lines that serve it, and draws a
 * walking route to the station on request. onCreate reads the station and the map-only flag from
 * the intent, builds the views, creates the route search, centres the map on the station and then
 * decides whether to load line info. initViews must run before initMap and initInfo because both
 * use the views it looks up. Line data arrives through GetLineInfosTask, which starts when the
 * screen is first shown and again on each pull to refresh. A tap on the popup's walk button sends
 * a walking search, and the route listener draws the result on the same map.
 */
package com.garvidor.szjt.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.hualong.framework.log.Logger;
import com.hualong.framework.view.MyToast;
import com.hualong.framework.view.PullToRefreshListView;
import com.garvidor.szjt.MyApplication;
import com.garvidor.szjt.R;
import com.garvidor.szjt.bean.LineInfo;
import com.garvidor.szjt.bean.SubStation;
import com.garvidor.szjt.data.ServiceCenter;
import com.garvidor.szjt.ui.map.PopupOverlayBaidu;
import com.garvidor.szjt.ui.map.overlayutil.WalkingRouteOverlay;

import java.util.List;

/**
 * 站点地图页
 */
public class StationMapActivity extends Activity {

    /**
     * Station passed as the "station" extra; when it is null the map is not centred, no popup is
     * added and the line section is hidden.
     */
    private SubStation mStation;
    /**
     * Read from the "maponly" extra, default false; when true the line list is hidden even for a
     * bus station.
     */
    private boolean mMapOnly;

    private MapView mMapView;
    private PopupOverlayBaidu mPopup = null;
    private BMapManager mBMapMan;

    private View mInfoLayout;
    private PullToRefreshListView mInfoListView;
    /**
     * Replaced by a new adapter on each successful load rather than updated in place.
     */
    private StationInfoActivity.LineInfoAdapter mInfoAdapter = null;
    private ProgressBar mInfoProgress;

    /**
     * Created in initMap; walking searches started from the popup report back through listener.
     */
    private RoutePlanSearch mSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init BMapManager
        mBMapMan = new BMapManager();
        // Called before setContentView inflates the layout that contains the MapView.
        BMapManager.init();

        setContentView(R.layout.activity_station_map);
        mStation = (SubStation) getIntent().getSerializableExtra("station");
        mMapOnly = getIntent().getBooleanExtra("maponly", false);

        initViews();

        initMap();
        if (mStation != null) {
            // Popup overlay for the station on the map; its button clicks go to mOnPopupClick.
            mPopup = new PopupOverlayBaidu(this, mMapView, mStation);
            // set onPopClick
            mPopup.setOnPopupClickListener(mOnPopupClick);
            LatLng gp = new LatLng(mStation.getLat(), mStation.getLon());
            // Zoom level 17, centred on the station; LatLng takes latitude first, then longitude.
            MapStatus status = new MapStatus.Builder().zoom(17).target(gp).build();
            mMapView.getMap().setMapStatus(MapStatusUpdateFactory.newMapStatus(status));
        }

        initInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView follows the activity lifecycle; on pause it stops before the activity's own
        // onPause runs.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The route search and the map view are released with the screen, so no route result
        // reaches it afterwards.
        mSearch.destroy();
        mMapView.onDestroy();
        super.onDestroy();
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        // find views
        ((TextView) findViewById(R.id.top_title)).setText(R.string.station_info);
        ImageButton ibBack = (ImageButton) findViewById(R.id.btn_back);
        ibBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mMapView = (MapView) findViewById(R.id.map);

        mInfoLayout = findViewById(R.id.ll_line_info);
        mInfoListView = (PullToRefreshListView) findViewById(R.id.lv_line_info);
        // The list stays invisible, with the progress bar in its place, until the first load
        // finishes in onPostExecute.
        mInfoListView.setVisibility(View.INVISIBLE);
        mInfoListView.setOnItemClickListener(onItemClick);
        mInfoListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                if (mStation != null) {
                    // Each pull starts a fresh task for the same station id; the list is reset
                    // when that task completes.
                    new GetLineInfosTask(mStation.getId()).execute();
                }
            }
        });

        mInfoProgress = (ProgressBar) findViewById(R.id.pb_line_info);
    }

    /**
     * 初始化地图
     */
    private void initMap() {
        // Returns without creating mSearch if either the map view or the manager is missing.
        if (mMapView == null || mBMapMan == null) {
            return;
        }
        // search
        mSearch = RoutePlanSearch.newInstance();
        mSearch.setOnGetRoutePlanResultListener(listener);
    }

    /**
     * 初始化站点线路信息
     */
    private void initInfo() {
        // Line info is shown only for a bus station outside map-only mode; every other case hides
        // the whole section and loads nothing.
        if (mMapOnly || mStation == null
                || mStation.getCategory() != ServiceCenter.Kind.STATION_BUS) {
            mInfoLayout.setVisibility(View.GONE);
        } else {
            mInfoLayout.setVisibility(View.VISIBLE);
            new GetLineInfosTask(mStation.getId()).execute();
        }
    }

    /**
     * 点击公交信息
     */
    private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The clicked LineInfo's id is passed to LineInfoActivity as the "id" extra.
            LineInfo info = (LineInfo) parent.getItemAtPosition(position);
            if (info != null) {
                Intent intent = new Intent(StationMapActivity.this, LineInfoActivity.class);
                intent.putExtra("id", info.getId());
                startActivity(intent);
            }
        }
    };

    /**
     * 线路信息查询Task
     */
    class GetLineInfosTask extends AsyncTask<Void, Void, List<LineInfo>> {

        private String id;

        public GetLineInfosTask(String id) {
            this.id = id;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<LineInfo> doInBackground(Void... params) {
            List<LineInfo> list = null;
            try {
                list = ServiceCenter.getStationRTInfo(id);
            } catch (Exception e) {
                // Any failure is logged and becomes a null result, which onPostExecute reports
                // with a retry toast.
                Logger.e("", "", e);
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<LineInfo> result) {
            // Progress is hidden and the list shown whether or not the load worked, and
            // onRefreshComplete ends any pull in progress.
            mInfoProgress.setVisibility(View.GONE);
            mInfoListView.setVisibility(View.VISIBLE);
            mInfoListView.onRefreshComplete();
            if (result != null) {
                // Rows are rendered with the adapter from StationInfoActivity.
                mInfoAdapter = new StationInfoActivity.LineInfoAdapter(StationMapActivity.this,
                        result);
                mInfoListView.setAdapter(mInfoAdapter);
            } else {
                MyToast.show(StationMapActivity.this, R.string.retry);
            }
        }
    }

    /**
     * popup监听器
     */
    private PopupOverlayBaidu.OnPopupClickListener mOnPopupClick = new PopupOverlayBaidu.OnPopupClickListener() {

        @Override
        public void onClick(View view, SubStation station) {
            switch (view.getId()) {
                case R.id.bt_walk:
                    // The search needs both a station and a known current location from
                    // MyApplication; if either is missing the tap does nothing.
                    if (station != null && MyApplication.getMyLocation() != null) {
                        LatLng llB = new LatLng(station.getLat(), station.getLon());
                        // 起点
                        PlanNode stNode = PlanNode.withLocation(MyApplication.getMyLocation());
                        // 终点
                        PlanNode enNode = PlanNode.withLocation(llB);
                        // The search runs asynchronously, and the route comes back in
                        // listener.onGetWalkingRouteResult.
                        mSearch.walkingSearch((new WalkingRoutePlanOption()).from(stNode).to(
                                enNode));
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 百度地图检索监听器
     */
    private OnGetRoutePlanResultListener listener = new OnGetRoutePlanResultListener() {

        @Override
        public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
            // A new overlay is built on the same map object for each result.
            WalkingRouteOverlay walkOverlay = new WalkingRouteOverlay(mMapView.getMap());
            // Only the first returned route line is drawn; a null or empty result draws nothing.
            if (walkingRouteResult != null && walkingRouteResult.getRouteLines() != null
                    && walkingRouteResult.getRouteLines().size() > 0) {
                WalkingRouteLine routeNodes = walkingRouteResult.getRouteLines().get(0);
                walkOverlay.setData(routeNodes);
                walkOverlay.addToMap();
            }
        }

        // No other route type is requested here, so these callbacks are empty.
        @Override
        public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
        }

        @Override
        public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {
        }

        @Override
        public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
        }

        @Override
        public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {
        }

        @Override
        public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {
        }
    };
}
