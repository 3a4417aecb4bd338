/*
 * Confirms the pickup address before a taxi order. It shows the address passed in, fetches points
 * of interest around lat1E6/lon1E6, and lets the user either tap one or edit the text and press
 * confirm. Tapping returns the name and the type. Confirming returns the trimmed address, the
 * destination and the type. When the typed address matches no known POI name, it is also sent to
 * the server through SubmitTaxiPoiTask. Both paths set RESULT_OK and close the screen.
 */
package com.garvidor.szjt.ui.taxi;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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

/**
 * 叫车 确认地址
 */
public class TaxiConfirmPoiActivity extends BackActivity {

    private final String TAG = getClass().getSimpleName();

    private EditText taxiConfirmtext;

    private Button taxiConfirmBtn;

    private EditText taxiDestination;

    private ListView mListView;

    private ProgressBar poiProgress;

    private TaxiPoiAdapter adapter;

    /**
     * Taken from the "lat1E6" and "lon1E6" extras, defaulting to 0 when absent.
     */
    private int lat1E6;
    private int lon1E6;

    private String address;

    /**
     * Passed back unchanged in every result intent.
     */
    private int type;

    /**
     * Starts as the list from the "data" extra and is replaced by any non-empty fetched list;
     * confirm uses it to tell whether a typed address is new.
     */
    private List<PoiBean> poiList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taxi_confirm_poi);
        setTitle(R.string.taxi_confirm_poi_title);
        initViews();

        lat1E6 = getIntent().getIntExtra("lat1E6", 0);
        lon1E6 = getIntent().getIntExtra("lon1E6", 0);
        type = getIntent().getIntExtra("type", 0);
        address = getIntent().getStringExtra("address");

        TaxiOrderInfo data = (TaxiOrderInfo)getIntent().getSerializableExtra("data");
        if (data != null) {
            poiList = data.getPoiList();
        }

        initData();
    }

    private void initViews() {
        taxiConfirmtext = (EditText) findViewById(R.id.taxiConfirmtext);
        taxiDestination = (EditText) findViewById(R.id.taxi_slt_destination);
        mListView = (ListView) findViewById(R.id.confirm_poi_list);
        taxiConfirmBtn = (Button) findViewById(R.id.taxiConfirmBtn);
        poiProgress = (ProgressBar) findViewById(R.id.confirm_poi_progress);
    }

    private void initData() {

        taxiConfirmtext.setText(address);
        adapter = new TaxiPoiAdapter(this);
        mListView.setAdapter(adapter);

        // The fetch runs even when the "data" extra already supplied a list.
        new GetTaxiPoiTask(lat1E6, lon1E6).execute();

        mListView.setOnItemClickListener(onItemClick);

        taxiConfirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String addressSlt = taxiConfirmtext.getText().toString().trim();
                String destination = taxiDestination.getText().toString().trim();
                if (TextUtils.isEmpty(destination)) {
                    destination = "";
                }
                // A blank address after trimming shows a toast and keeps the screen open.
                if (!TextUtils.isEmpty(addressSlt)) {

                    boolean is_new_position = true;
                    // A name counts as known only when it equals the typed text exactly after both
                    // are trimmed; e.g. "Station " in the list matches typed "Station", but
                    // "station" does not.
                    if (poiList != null) {
                        for (int i = 0; i < poiList.size(); i++) {
                            if (addressSlt.equals(poiList.get(i).getName().trim())) {
                                is_new_position = false;
                                break;
                            }
                        }
                    }

                    if (is_new_position) {
                        // The submit task is started and not waited for; the screen finishes right
                        // away, and its result is not checked.
                        new SubmitTaxiPoiTask(lat1E6, lon1E6, addressSlt).execute();
                    }

                    Intent intent = new Intent();
                    intent.putExtra("addressSlt", addressSlt);
                    intent.putExtra("destination", destination);
                    intent.putExtra("type", type);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    MyToast.show(TaxiConfirmPoiActivity.this, R.string.taxi_confirm_poi_fail);
                }
            }
        });

    }

    /**
     * Picking a listed POI returns "addressSlt" and "type". Unlike the confirm button, it sets no
     * "destination" extra.
     */
    AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            PoiBean item = (PoiBean) parent.getItemAtPosition(position);
            if (item != null) {
                Intent intent = new Intent();
                intent.putExtra("addressSlt", item.getName());
                intent.putExtra("type", type);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    };

    private class GetTaxiPoiTask extends AsyncTask<Void, Void, List<PoiBean>> {
        int lat1E6;

        int lon1E6;

        public GetTaxiPoiTask(int lat1E6, int lon1E6) {
            super();
            this.lat1E6 = lat1E6;
            this.lon1E6 = lon1E6;
        }

        @Override
        protected List<PoiBean> doInBackground(Void... params) {
            List<PoiBean> result = null;
            try {
                result = TaxiServiceCenter.getNearbyPOIList(lat1E6, lon1E6, 50);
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
            // Unlike TaxiChangePoiActivity, a failed or empty fetch shows no toast; the list and
            // poiList keep their earlier contents.
            super.onPostExecute(result);
            poiProgress.setVisibility(View.GONE);
            if (result != null && result.size() > 0) {
                poiList = result;
                adapter.setPoiList(result);
                adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Sends a typed pickup name and the screen's coordinates to the server; there is no
     * onPostExecute, so the returned Boolean is not used.
     */
    private class SubmitTaxiPoiTask extends AsyncTask<Void, Void, Boolean> {

        int lat1E6;
        int lon1E6;
        String address;

        public SubmitTaxiPoiTask(int lat1E6, int lon1E6, String address) {
            super();
            this.lat1E6 = lat1E6;
            this.lon1E6 = lon1E6;
            this.address = address;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return TaxiServiceCenter.submitPOI(lat1E6, lon1E6, address);
        }

    }

}
