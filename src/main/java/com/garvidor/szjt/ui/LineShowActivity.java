/*
 * Shows a bus line on a Baidu map. The caller passes a MapLine under "line_show_id". If it already
 * holds track points, the polyline and the station markers are drawn straight away. Otherwise,
 * when it has a line id, GetLineLatAndLonTask fetches the track, draws it and then starts
 * GetLineInfoTask to fetch and mark the stations. Every setContentView overload is overridden to
 * wrap the layout in a shared header frame with a back button, title and progress bar. The map
 * view is paused and resumed together with the activity.
 */
package com.garvidor.szjt.ui;

import android.app.Activity;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.hualong.framework.kit.StringKit;
import com.hualong.framework.log.Logger;
import com.hualong.framework.view.MyToast;
import com.garvidor.szjt.R;
import com.garvidor.szjt.bean.LineLatAndLon;
import com.garvidor.szjt.bean.StationInfo;
import com.garvidor.szjt.bean.SubStation;
import com.garvidor.szjt.data.OffLineDataCenter;
import com.garvidor.szjt.data.ServiceCenter;
import com.garvidor.szjt.ui.map.LineShowPointOverlay;
import com.garvidor.szjt.vo.MapLine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件名：LineShowActivity.java 内容摘要：实时地图页面
 */
public class LineShowActivity extends Activity {

    private BMapManager mBMapMan = null;
    /**
     * Log tag built from the runtime class name; only GetLineLatAndLonTask uses it.
     */
    private final String TAG = getClass().getSimpleName();
    MapView mMapView = null;
    LocationListener mLocationListener = null;

    Location mylocation = null;

    // -----------------------标题栏控件--------------------
    // 返回按钮
    private ImageButton mIbBack;
    // 标题
    private TextView mTvText;

    private ProgressBar mProgress;

    /**
     * The line passed in by the caller. GetLineInfoTask reads its line id again after the track
     * has loaded.
     */
    private MapLine mMapLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBMapMan = new BMapManager();
        mBMapMan.init();
        setContentView(R.layout.activity_mapmini_show);
        // The title must be set after setContentView, because mTvText is bound in the overridden
        // setContentView and setBannerTitle does nothing while it is null.
        setBannerTitle(R.string.title_lineshow);
        initMap();
        Serializable serial = getIntent().getSerializableExtra("line_show_id");
        // With no extra, or with neither points nor a line id, the map stays empty at its initial
        // zoom.
        if (serial != null) {
            mMapLine = (MapLine) serial;
            if (mMapLine.getPointList() != null && mMapLine.getPointList().size() != 0) {
                showLine(mMapLine.getPointList());
                showPoint(mMapLine.getStationInfoList());
            } else if (StringKit.isNotEmpty(mMapLine.getLineId())) {
                new GetLineLatAndLonTask(mMapLine.getLineId()).execute();
            }
        }
    }

    private void initMap() {
        // 获取地图控件引用
        mMapView = (MapView) findViewById(R.id.map_show);
        mMapView.showZoomControls(true);
        // 设置显示级别
        MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(15).build());
        mMapView.getMap().setMapStatus(u);
    }

    private void showLine(List<LineLatAndLon> latAndLonList) {
        if (latAndLonList == null || latAndLonList.size() == 0) {
            return;
        }
        // The map is centred on the first track point, which is why an empty list returns early.
        LineLatAndLon latAndLon = latAndLonList.get(0);
        // 定位到指定位置
        LatLng origin = new LatLng(latAndLon.getLat(), latAndLon.getLon());
        mMapView.getMap().setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(origin).build()));

        // 画线
        mMapView.getMap().addOverlay(drawLine(latAndLonList));

        // 画完线让地图刷新
        mMapView.refreshDrawableState();
    }

    /**
     * Turns the track into polyline options, keeping the order of the points, with width 10 and a
     * fixed ARGB colour. It returns null for a null or empty list; showLine checks for that before
     * calling.
     */
    public OverlayOptions drawLine(List<LineLatAndLon> latAndLonList) {
        if (latAndLonList == null || latAndLonList.size() == 0) {
            return null;
        }

        List<LatLng> points = new ArrayList<>();
        for (int i = 0; i < latAndLonList.size(); i++) {
            LineLatAndLon latAndLon = latAndLonList.get(i);
            double lat = latAndLon.getLat();
            double lon = latAndLon.getLon();
            LatLng latlng = new LatLng(lat, lon);
            points.add(latlng);
        }

        return new PolylineOptions().width(10).color(0xAAFF0000).points(points);
    }


    /**
     * For each station it looks up the sub-station by id in the offline data and creates a
     * LineShowPointOverlay on the map view. The instance is not kept.
     */
    private void showPoint(List<StationInfo> staInfoList) {

        if (staInfoList == null || staInfoList.size() == 0) {
            return;
        }

        for (int i = 0; i < staInfoList.size(); i++) {
            boolean isBusStop = false;
            StationInfo mStationInfo = staInfoList.get(i);
            SubStation mSubStation = OffLineDataCenter.findStationById(mStationInfo.getId());
            // A station counts as a bus stop when it has a non-empty in-time, and the flag is
            // passed to the overlay.
            if (StringKit.isNotEmpty(mStationInfo.getInTime())) {
                isBusStop = true;
            }

            new LineShowPointOverlay(this, mMapView, mSubStation, isBusStop);
        }
    }

    @Override
    protected void onPause() {
        // Forwards the activity pause to the map view.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    // 添加布局页面
    @Override
    public void setContentView(int layoutResID) {
        // Inflates the resource and passes the result through the view overload, so every overload
        // ends up in the wrapping version below.
        setContentView(View.inflate(this, layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // The shared header layout is inflated on each call and the header fields are rebound. The
        // caller's view goes into its content frame with fill-parent size, and the wrapper is what
        // finally becomes the activity content.
        View fragment_parent = View.inflate(this, R.layout.comm_activity, null);
        mIbBack = (ImageButton) fragment_parent.findViewById(R.id.ib_head_back);
        mTvText = (TextView) fragment_parent.findViewById(R.id.tv_head_text);
        mProgress = (ProgressBar) fragment_parent.findViewById(R.id.progress_loading);
        FrameLayout flContent = (FrameLayout) fragment_parent.findViewById(R.id.content);
        if (view != null) {
            flContent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        }

        mIbBack.setOnClickListener(onButtonClick);
        super.setContentView(fragment_parent, params);
    }

    /**
     * @param strId:设置标题文本
     */
    public void setBannerTitle(int strId) {
        setBannerTitle(getString(strId));
    }

    public void setBannerTitle(String title) {
        if (mTvText != null) {
            mTvText.setText(title);
        }
    }

    // 返回按钮的监听
    private View.OnClickListener onButtonClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // 处理返回按钮的功能
            switch (v.getId()) {
                // Only the back button is handled; it closes the activity.
                case R.id.ib_head_back:
                    finish();
                    break;
            }
        }
    };


    /**
     * Fetches the line's stations from the service using mMapLine's line id and marks them on the
     * map, showing the progress bar while it runs.
     */
    class GetLineInfoTask extends AsyncTask<Void, Void, List<StationInfo>> {

        @Override
        protected void onPreExecute() {
            mProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<StationInfo> doInBackground(Void... params) {
            List<StationInfo> result = null;
            try {
                result = ServiceCenter.getLineInfo(mMapLine.getLineId());
            } catch (Exception e) {
                Logger.e("", "", e);
            }
            return result;
        }

        /**
         * 后台线程执行完毕后，会进入此方法
         *
         * @param result
         */
        @Override
        protected void onPostExecute(List<StationInfo> result) {
            mProgress.setVisibility(View.GONE);
            // A null result shows the loading-error toast. An empty list falls through to
            // showPoint, which draws nothing.
            if (result != null) {
                showPoint(result);
            } else {
                MyToast.show(LineShowActivity.this, R.string.sub_lines_loading_error);
            }
        }

    }

    /**
     * Fetches the coordinate track for a line id. On success it draws the track and then starts
     * the station fetch, so stations are requested only after the track loads.
     */
    class GetLineLatAndLonTask extends AsyncTask<Void, Void, List<LineLatAndLon>> {

        private String lineId;

        public GetLineLatAndLonTask(String lineId) {
            this.lineId = lineId;
        }

        @Override
        protected void onPreExecute() {
            mProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<LineLatAndLon> doInBackground(Void... params) {
            List<LineLatAndLon> result = null;
            try {
                // Failures are logged with the exception message and give a null result.
                result = ServiceCenter.getLineLatAndLonList(lineId);
            } catch (Exception e) {
                Logger.e(TAG, e.getMessage(), e);
            }
            return result;
        }

        /**
         * 后台线程执行完毕后，会进入此方法
         *
         * @param result
         */
        @Override
        protected void onPostExecute(List<LineLatAndLon> result) {
            mProgress.setVisibility(View.GONE);
            // A non-null but empty list still starts the station fetch, although showLine draws
            // nothing for it. A null result shows a toast and no station fetch is started.
            if (result != null) {
                showLine(result);
                // 下一步联网获取线路上站点的信息
                new GetLineInfoTask().execute();
            } else {
                MyToast.show("获取线路轨迹失败!");
            }
        }

    }
}
