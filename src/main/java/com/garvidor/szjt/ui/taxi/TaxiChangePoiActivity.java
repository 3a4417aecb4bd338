/*
 * Lets the user replace the pickup name with a point of interest near the order's location. The
 * list comes from the TaxiOrderInfo extra when it is non-empty; otherwise it is fetched from
 * TaxiServiceCenter using the order's coordinates and 50. Tapping an entry returns its name as
 * "addressSlt" with RESULT_OK and closes the screen.
 */
package com.garvidor.szjt.ui.taxi;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.hualong.framework.log.Logger;
import com.hualong.framework.view.MyToast;
import com.garvidor.szjt.R;
import com.garvidor.szjt.adapter.TaxiPoiAdapter;
import com.garvidor.szjt.bean.PoiBean;
import com.garvidor.szjt.data.TaxiServiceCenter;
import com.garvidor.szjt.ui.BackActivity;
import com.garvidor.szjt.vo.TaxiOrderInfo;

import java.util.List;

public class TaxiChangePoiActivity extends BackActivity {

    private final String TAG = getClass().getSimpleName();

    private ListView mListView;

    private ProgressBar poiProgress;

    private TaxiPoiAdapter adapter;

    /**
     * Read from the "taxi_order_info" extra; while it is null, no list is loaded or fetched.
     */
    TaxiOrderInfo mOrderInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taxi_change_poi);
        setTitle(R.string.taxi_change_poi_title);
        // Views and the adapter are set up before the extra is read, so the adapter already exists
        // when a list is supplied.
        initViews();
        mOrderInfo = (TaxiOrderInfo) getIntent().getSerializableExtra("taxi_order_info");

        if (mOrderInfo != null) {
            List<PoiBean> poiList = mOrderInfo.getPoiList();
            // A missing or empty list both lead to a fetch around the order's coordinates.
            if (poiList == null || poiList.size() == 0) {

                new GetTaxiPoiTask(mOrderInfo.getLat1E6(), mOrderInfo.getLon1E6()).execute();

            } else {
                adapter.setPoiList(poiList);
                adapter.notifyDataSetChanged();
            }
        } else {
            // Without the extra, the screen stays open with an empty list after the toast.
            MyToast.show("缺乏必要参数!");
        }
    }

    private void initViews() {
        mListView = (ListView) findViewById(R.id.change_poi_list);
        poiProgress = (ProgressBar) findViewById(R.id.change_poi_progress);

        adapter = new TaxiPoiAdapter(this);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(onItemClick);
    }

    AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            // A null item returns nothing and leaves the screen open.
            PoiBean item = (PoiBean)parent.getItemAtPosition(position);
            if (item != null) {
                Intent intent = new Intent();
                intent.putExtra("addressSlt", item.getName());
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    };

    private class GetTaxiPoiTask extends AsyncTask<Void, Void, List<PoiBean>> {

        /**
         * Stored as double and cast back to int in doInBackground, which drops any fraction; e.g.
         * 31234567.9 becomes 31234567.
         */
        double lat1E6;
        double lon1E6;

        public GetTaxiPoiTask(double lat1E6, double lon1E6) {
            super();
            this.lat1E6 = lat1E6;
            this.lon1E6 = lon1E6;
        }

        @Override
        protected List<PoiBean> doInBackground(Void... params) {
            List<PoiBean> result = null;
            try {
                result = TaxiServiceCenter.getNearbyPOIList((int)lat1E6, (int)lon1E6, 50);
            } catch (Exception e) {
                Logger.e(TAG, "", e);
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            poiProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(List<PoiBean> result) {
            poiProgress.setVisibility(View.GONE);
            super.onPostExecute(result);
            // Both a null result and an empty list show the failure toast.
            if (result != null && result.size() > 0) {
                adapter.setPoiList(result);
                adapter.notifyDataSetChanged();
            } else {
                MyToast.show(TaxiChangePoiActivity.this, R.string.taxi_change_poi_fail);
            }
        }

    }

}
