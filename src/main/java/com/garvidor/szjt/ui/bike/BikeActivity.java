/*
 * Lets the user search bike stations by typing. While no stations are held, onResume loads the
 * full list through OffLineDataCenter, and the callback hands it to HintBikeAdapter. Every text
 * change then runs the adapter's filter on the typed text. When the intent carries a Bike under
 * "bike", its name is typed into the box once the list arrives, so the list opens already filtered
 * to it.
 */
package com.garvidor.szjt.ui.bike;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.hualong.framework.view.PullToRefreshListView;
import com.garvidor.szjt.R;
import com.garvidor.szjt.bean.Bike;
import com.garvidor.szjt.data.OffLineDataCenter;
import com.garvidor.szjt.ui.BackActivity;
import com.garvidor.szjt.ui.StationActivity;

import java.io.Serializable;
import java.util.List;

/**
 * 自行车搜索
 */
public class BikeActivity extends BackActivity {
    public static final String TAG = StationActivity.class.getSimpleName();

    private HintBikeAdapter adapter;
    private List<Bike> mBikeList = null;
    private ProgressBar mProgressBar;
    private EditText mTextView;
    private PullToRefreshListView mListView;
    
    /**
     * Set only from the "bike" intent extra in onCreate; null when that extra is absent.
     */
    private Bike mBike;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bike);
        setTitle(R.string.bike_search);
        initViews();
        
        Serializable ser = getIntent().getSerializableExtra("bike");
        if(ser != null){
        	mBike = (Bike)ser;
        }
    }

    private void initViews() {
        mTextView = (EditText) findViewById(R.id.input_edittext);
        mTextView.addTextChangedListener(watcher);
        mListView =  (PullToRefreshListView) findViewById(R.id.bike_list);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        adapter = new HintBikeAdapter(this);
        mListView.setAdapter(adapter);
    }

    TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Filter runs the match off the main thread and publishes on it; empty text brings
            // back the full list.
            adapter.getFilter().filter(s);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            mListView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // An empty result counts as not loaded, so the next resume loads again.
        if(mBikeList==null || mBikeList.size()==0){
            asyncLoadData();
        }
    }

    private void asyncLoadData(){
        OffLineDataCenter.getBikeList(BikeActivity.this, new OffLineDataCenter.OnDataLoadedListener<List<Bike>>() {
            @Override
            public void onLoadComplete(List<Bike> data) {
                mProgressBar.setVisibility(View.GONE);
                mBikeList = data;
                loadComplete();
                if(mBike != null){
                	// Setting the text fires the watcher, which filters by it; this comes after
                	// loadComplete because the filter publishes nothing until the full list is
                	// set.
                	mTextView.setText(mBike.getName());
                }
            }
        });
        // If the callback has already run by this point, the list is set and the spinner stays
        // hidden; otherwise the spinner shows until the callback hides it.
        if(mBikeList != null){
            mProgressBar.setVisibility(View.GONE);
        }else{
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    private void loadComplete(){
        // The full list is also made the displayed list, so every station shows until the first
        // filter runs.
        adapter.setAllStationList(mBikeList);
        adapter.notifyDataSetChanged();
    }

}
