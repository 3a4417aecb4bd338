/*
 * Lets the user search for a place by keyword and returns the chosen PoiBean to the caller as the
 * "extra_poi" result. Typing runs a short search limited to 10 results, while the search button
 * runs an unlimited one behind a progress dialog. Both go through doSearch, which first cancels
 * any running task. Before any search, the list shows recent picks saved under
 * "hot_point_history", and a long press on one of them can delete it. Picking either a history
 * entry or a search result moves it to the front of that history, saves the history and finishes
 * the activity.
 */
package com.garvidor.szjt.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hualong.framework.kit.FileKit;
import com.hualong.framework.log.Logger;
import com.garvidor.szjt.R;
import com.garvidor.szjt.bean.PoiBean;
import com.garvidor.szjt.data.ServiceCenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 点搜索查询界面
 */
public class StationPoiSelectActivity extends Activity {

    public static final String TAG = StationPoiSelectActivity.class.getSimpleName();

    private EditText mEditText;
    private ListView mListView;
    private PoiAdapter mPoiAdapter = null;
    private HistoryAdapter mHistoryAdapter;
    /**
     * The same list instance is given to mHistoryAdapter, so changes here appear after
     * notifyDataSetChanged; it is null when nothing has been saved yet.
     */
    private List<PoiBean> mHistoryPoiList;

    /**
     * Latest search task, kept so the next search can cancel it.
     */
    private GetKeywordsTask mTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_poi_search);

        initViews();

        String text = getIntent().getStringExtra("text");
        if (text != null) {
            // The watcher is already attached, so setting the prefilled text immediately starts a
            // 10-result search.
            mEditText.setText(text);
        }
    }

    /**
     * 初始化UI
     */
    private void initViews() {
        mEditText = (EditText) findViewById(R.id.et_start_key_word);
        // set text change listener
        mEditText.addTextChangedListener(mWatcher);
        mListView = (ListView) findViewById(R.id.id_poi_lv);

        mHistoryAdapter = new HistoryAdapter(this);
        // Reads back the list last saved by onItemClick or the delete dialog; with no saved
        // history the list gets no adapter or listeners until a search returns.
        mHistoryPoiList = (List<PoiBean>) FileKit.getObject(this, "hot_point_history");
        if (mHistoryPoiList != null) {
            mHistoryAdapter.setHistories(mHistoryPoiList);
            mListView.setAdapter(mHistoryAdapter);
            mListView.setOnItemClickListener(onItemClick);
            mListView.setOnItemLongClickListener(onHistoryLongClick);
        }
    }

    /**
     * 返回按钮点击事件
     */
    public void onBackClick(View v) {
        finish();
    }

    /**
     * 搜索按钮点击事件
     */
    public void onSearchClick(View v) {
        // A limit of -1 means no limit, and it is also what makes the task show its progress
        // dialog.
        doSearch(-1);
    }

    /**
     * 执行搜索请求
     */
    private void doSearch(int limit) {
        if (mTask != null) {
            // A cancelled AsyncTask does not run onPostExecute, so an older search cannot replace
            // newer results.
            mTask.cancel(true);
        }
        String word = mEditText.getText().toString().trim();
        // A blank or whitespace-only query cancels the previous search without starting a new one,
        // leaving the current list unchanged.
        if (!TextUtils.isEmpty(word)) {
            mTask = new GetKeywordsTask(word, limit);
            mTask.execute();
        }
    }

    /**
     * 获取关键字查询task
     */
    class GetKeywordsTask extends AsyncTask<Void, Void, List<PoiBean>> {

        private ProgressDialog mProgressDialog;
        private String word;
        /**
         * Passed to ServiceCenter.getKeyWords: 10 for typing, -1 for the search button.
         */
        private int limit = -1;

        public GetKeywordsTask(String word, int limit) {
            this.word = word;
            this.limit = limit;
            // The dialog is built for every task but shown only when limit is -1.
            mProgressDialog = new ProgressDialog(StationPoiSelectActivity.this);
            mProgressDialog.setMessage("正在搜索...");
        }

        @Override
        protected List<PoiBean> doInBackground(Void... params) {
            List<PoiBean> keyWords = null;
            try {
                keyWords = ServiceCenter.getKeyWords(word, limit);
            } catch (Exception e) {
                // Errors are logged and give a null result, which onPostExecute ignores, so the
                // list keeps what it already showed.
                Logger.e(TAG, "", e);
            }
            return keyWords;
        }

        @Override
        protected void onPreExecute() {
            if (limit == -1 && mProgressDialog != null) {
                mProgressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(List<PoiBean> result) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }

            if (result != null) {
                // A fresh PoiAdapter replaces whatever was shown, history included. Removing the
                // long-click listener stops the history delete dialog from acting on result rows.
                mPoiAdapter = new PoiAdapter(StationPoiSelectActivity.this);
                mListView.setAdapter(mPoiAdapter);
                mListView.setOnItemClickListener(onItemClick);
                mListView.setOnItemLongClickListener(null);
                mPoiAdapter.setPoiList(result);

                mPoiAdapter.notifyDataSetChanged();
            }
        }
    }

    public class PoiAdapter extends BaseAdapter {

        private List<PoiBean> mPoiList = null;
        private Context mContext;

        public PoiAdapter(Context context) {
            this.mContext = context;
        }

        public void setPoiList(List<PoiBean> poiList) {
            this.mPoiList = poiList;
        }

        @Override
        public int getCount() {
            // An adapter with no list reports zero rows.
            return mPoiList != null ? mPoiList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mPoiList != null ? mPoiList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_poi, null);
                vh = new ViewHolder();
                vh.name = (TextView) convertView.findViewById(R.id.item_list_end_point);
                vh.poiType = (ImageView) convertView.findViewById(R.id.iv_poi_type);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            PoiBean item = (PoiBean) getItem(position);
            if (item != null) {
                // The name is trimmed for display only; the PoiBean that is saved and returned
                // keeps its original name.
                vh.name.setText(item.getName().trim());
                // set type icon
                Drawable drawable = null;
                // Kinder codes 0 and 2 select their own icon. Any other value gets the point icon,
                // the one a new row starts with, so a recycled row does not keep its previous icon.
                switch (item.getKinder()) {
                    case 0: // bus
                        drawable = getResources().getDrawable(R.drawable.poi_bus);
                        break;
                    case 1: // point
                    default:
                        drawable = getResources().getDrawable(R.drawable.poi_point);
                        break;
                    case 2: // major
                        drawable = getResources().getDrawable(R.drawable.poi_major);
                        break;
                }
                if (drawable != null) {
                    vh.poiType.setImageDrawable(drawable);
                }
            }

            return convertView;
        }

        class ViewHolder {
            TextView name;
            ImageView poiType;
        }
    }

    /**
     * Static, so it holds only the context given to it and not the enclosing activity.
     */
    public static class HistoryAdapter extends BaseAdapter {

        private Context context;
        private List<PoiBean> histories;

        public HistoryAdapter(Context context) {
            this.context = context;
        }

        public void setHistories(List<PoiBean> histories) {
            this.histories = histories;
        }

        @Override
        public int getCount() {
            return histories != null ? histories.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return histories != null ? histories.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_list, null);
                vh = new ViewHolder();
                vh.end = (TextView) convertView.findViewById(R.id.item_list_end_point);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            PoiBean item = (PoiBean) getItem(position);
            if (item != null) {
                // Shows the name as saved, without the trim applied to search rows.
                vh.end.setText(item.getName());
            }

            return convertView;
        }

        static class ViewHolder {
            TextView end;
        }
    }

    private TextWatcher mWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every keystroke starts a 10-result search; an empty box only cancels the previous
            // one.
            doSearch(10);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item comes from whichever adapter is current, so the same handler serves both
            // history rows and search rows.
            PoiBean poi = (PoiBean) parent.getItemAtPosition(position);

            if (mHistoryPoiList == null) {
                mHistoryPoiList = new ArrayList<PoiBean>();
            }
            boolean poiExsits = false;
            // Entries match by name only. A match is moved to the front, so [A, B, C] with B
            // picked becomes [B, A, C] and the size stays the same.
            for (int i = 0; i < mHistoryPoiList.size(); i++) {
                PoiBean item = mHistoryPoiList.get(i);
                if (item.getName().equals(poi.getName())) {
                    mHistoryPoiList.remove(item);
                    mHistoryPoiList.add(0, poi);
                    poiExsits = true;
                    break;
                }
            }
            if (!poiExsits) {
                mHistoryPoiList.add(0, poi);
                // Only a new entry can grow the list, so the cap is checked here: adding an 11th
                // pick drops the last entry, leaving 10.
                if (mHistoryPoiList.size() > 10) {
                    mHistoryPoiList.remove(mHistoryPoiList.size() - 1);
                }
            }

            // The history is saved before returning, so the next opening of this screen shows the
            // updated order.
            FileKit.save(StationPoiSelectActivity.this, mHistoryPoiList, "hot_point_history");

            Intent intent = new Intent();
            // The caller receives the picked item as the "extra_poi" extra with RESULT_OK.
            intent.putExtra("extra_poi", poi);
            setResult(RESULT_OK, intent);

            finish();
        }
    };

    private AdapterView.OnItemLongClickListener onHistoryLongClick = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

            // 提示是否需要删除
            new AlertDialog.Builder(StationPoiSelectActivity.this)
                    .setTitle(R.string.delele)
                    .setMessage(R.string.delete_history)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The position was captured when the long press happened; the size
                            // check skips removal if it is no longer inside the list.
                            if (mHistoryPoiList != null && position < mHistoryPoiList.size()) {
                                mHistoryPoiList.remove(position);
                                FileKit.save(StationPoiSelectActivity.this, mHistoryPoiList,
                                        "hot_point_history");

                                // 更新UI
                                mHistoryAdapter.notifyDataSetChanged();
                            }
                        }
                    }).setNegativeButton(android.R.string.cancel, null).show();
            // Returning true consumes the long press, so no item click follows it.
            return true;
        }
    };
}
