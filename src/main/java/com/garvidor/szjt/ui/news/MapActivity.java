/*
 * Shows a news item's title, time and content next to a Baidu map with a marker at the item's
 * location. onCreate initializes the map manager, inflates the layout, looks up the views, hides
 * the map controls and then fills in the data from "extra_news". The activity's resume, pause and
 * destroy calls are passed on to the MapView.
 */
package com.garvidor.szjt.ui.news;

import android.os.Bundle;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.garvidor.szjt.R;
import com.garvidor.szjt.bean.News;
import com.garvidor.szjt.ui.BackActivity;

/**
 * 专门用来加载地图的类
 */
public class MapActivity extends BackActivity {

    TextView mTvTitle, mTvTime, mTvContent;
    private MapView mMapView;
    private BMapManager mBMapMan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The map manager is set up before setContentView, so it exists by the time the MapView in
        // the layout is created.
        mBMapMan = new BMapManager();
        mBMapMan.init();

        setContentView(R.layout.activity_msg_map);
        setTitle(R.string.msg_type_map);
        // initView must run first because initMap and initData both use the views it looks up.
        initView();
        initMap();
        initData();
    }

    private void initView() {
        mMapView = (MapView) findViewById(R.id.bmapView);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTime = (TextView) findViewById(R.id.tv_time);
        mTvContent = (TextView) findViewById(R.id.tv_content);
    }

    private void initData() {
        if (getIntent().hasExtra("extra_news")) {
            News news = (News) getIntent().getSerializableExtra("extra_news");
            if (news != null) {
                mTvTitle.setText(news.getTitle());
                mTvTime.setText(news.getTime());
                mTvContent.setText(news.getContent());
                addEventLocation(news);
            }
        }
    }

    private void initMap() {
        // Scale and zoom controls are hidden, leaving only the marker on the map.
        mMapView.showScaleControl(false);
        mMapView.showZoomControls(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs the activity's resume, pause and destroy forwarded to it.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // The map view is released with the screen; the map engine started by the static init()
        // serves the whole app, so it stays.
        mMapView.onDestroy();
        super.onDestroy();
    }

    private void addEventLocation(News news) {
        // 默认位置：苏州
        double lat = 31.3036;
        double lon = 120.588;
        // A value of 0 counts as missing, and each coordinate falls back on its own: latitude 0
        // with longitude 121.0 gives the point (31.3036, 121.0).
        if (news != null) {
            if (news.getLat() != 0)
                lat = news.getLat();
            if (news.getLon() != 0)
                lon = news.getLon();
        }
        LatLng point = new LatLng(lat, lon);
        addOverlay(point);
    }

    /**
     * Each call adds another marker to the map; earlier markers are not removed.
     */
    private void addOverlay(LatLng point) {

        // 构建Marker图标
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.other);
        // 构建MarkerOption，用于在地图上添加Marker
        MarkerOptions option = new MarkerOptions()
                .icon(bitmap)
                .position(point);
        // 在地图上添加Marker，并显示
        mMapView.getMap().addOverlay(option);
    }
}
