/*
 * Lets the user pick a start and end point, keeps up to ten recent start/end pairs, and asks
 * ServiceCenter for transfer plans between them. Tapping a field opens StationPoiSelectActivity,
 * and its result comes back through onActivityResult. A history tap, the swap button and an
 * accepted result all lead to checkAndUpdate. That method records the pair, switches the shared
 * ListView from the history adapter to the plan adapter, and starts GetPlanTask unless the points
 * are too close. GetPlanTask stores its result in mRoutePlanList, and mScheme, set by the radio
 * group, decides whether the list shows that result as returned or as a sorted copy. The history
 * list is shared by the history adapter, the long-press delete and checkAndUpdate, and each change
 * is saved under the key station_history.
 */
package com.garvidor.szjt.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.hualong.framework.kit.FileKit;
import com.hualong.framework.kit.MapKit;
import com.hualong.framework.log.Logger;
import com.hualong.framework.view.MyToast;
import com.garvidor.szjt.MyApplication;
import com.garvidor.szjt.R;
import com.garvidor.szjt.ad.AdProperties;
import com.garvidor.szjt.ad.AdView;
import com.garvidor.szjt.bean.PoiBean;
import com.garvidor.szjt.bean.Route;
import com.garvidor.szjt.bean.RoutePlan;
import com.garvidor.szjt.bean.Station;
import com.garvidor.szjt.data.ServiceCenter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChangeActivity extends BackActivity {
    private ImageButton mBtnSwap;
    private TextView sText;
    private TextView eText;
    private RadioGroup mRadioGroup;
    private RadioButton mRbRecommend;
    private ListView mListView;
    private RoutePlanAdapter mAdapter;
    private HistoryAdapter mHistoryAdapter;
    private Animation mSwapAnim;
    private ProgressBar mProgress;
    /**
     * 0 shows plans in the order the service returned them and 1 shows a copy sorted by
     * RoutePlan's own ordering; the radio group sets it and onPostExecute applies it again when a
     * new result arrives.
     */
    private int mScheme;
    /**
     * Latest plan result: null until the first GetPlanTask finishes, then an empty list if a
     * request fails.
     */
    private List<RoutePlan> mRoutePlanList;
    /**
     * Sorted copy of mRoutePlanList, rebuilt each time scheme 1 is applied, so the service order
     * stays available for scheme 0.
     */
    private List<RoutePlan> mRouteLessList;
    private String mLineText;

    /**
     * The chosen points. checkAndUpdate does nothing until both are non-null, and the swap button
     * and a history tap replace both together.
     */
    private PoiBean startPoi = null;
    private PoiBean endPoi = null;

    /**
     * Greys the start field while it shows the my_position placeholder string and turns it black
     * for any other text, so the placeholder reads as a hint.
     */
    private TextWatcher mStartWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (getString(R.string.my_position).equals(s.toString())) {
                sText.setTextColor(getResources().getColor(R.color.gray_6E));
            } else {
                sText.setTextColor(Color.BLACK);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Same colouring for the end field, keyed on the input_end placeholder string.
     */
    private TextWatcher mEndWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (getString(R.string.input_end).equals(s.toString())) {
                eText.setTextColor(getResources().getColor(R.color.gray_6E));
            } else {
                eText.setTextColor(Color.BLACK);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Shared by both fields. The clicked view's id becomes the request code, and onActivityResult
     * switches on it to know which end to fill.
     */
    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(ChangeActivity.this, StationPoiSelectActivity.class);
            TextView tv = (TextView) v;
            // Removes every occurrence of the literal that setDefaultStart writes, then passes
            // what is left as the text extra unless it equals one of the two placeholder strings.
            String text = tv.getText().toString().replaceAll("我的位置", "");
            if (!getString(R.string.my_position).equals(text)
                    && !getString(R.string.input_end).equals(text)) {
                intent.putExtra("text", text);
            }
            startActivityForResult(intent, v.getId());
        }
    };

    /**
     * Used once the list shows plans. It copies the current start and end names into new stations
     * on the tapped plan, then opens the detail screen with that plan.
     */
    private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            RoutePlan plan = (RoutePlan) parent.getItemAtPosition(position);
            Station startStation = new Station();
            Station endStation = new Station();
            startStation.setEname(startPoi.getName());
            startStation.setName(startPoi.getName());
            endStation.setEname(endPoi.getName());
            endStation.setName(endPoi.getName());

            if (startStation != null) {
                plan.setStartStation(startStation);
            }
            if (endStation != null) {
                plan.setEndStation(endStation);
            }

            Intent intent = new Intent(ChangeActivity.this, PlanDetailActivity.class);
            intent.putExtra("line", mLineText);
            intent.putExtra("route_plan", plan);
            startActivity(intent);
        }
    };

    /**
     * Used while the list shows history. It restores both points of the tapped pair and replans;
     * checkAndUpdate then moves the pair to the top and switches the list to plans.
     */
    private AdapterView.OnItemClickListener onHistoryClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                TransferHistory item = (TransferHistory) parent.getItemAtPosition(position);
                startPoi = item.start;
                endPoi = item.end;
                sText.setText(startPoi.getName());
                eText.setText(endPoi.getName());
                checkAndUpdate();
            } catch (Exception e) {
                Logger.e("", "", e);
            }
        }
    };

    /**
     * Asks before deleting a history pair. Returning true consumes the long press, so the item
     * click does not also fire.
     */
    private AdapterView.OnItemLongClickListener onHistoryLongClick = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            new AlertDialog.Builder(ChangeActivity.this)
                    .setTitle(R.string.prompt)
                    .setMessage(R.string.history_delete_prompt)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The index is checked again when OK is pressed, because the dialog
                            // returns at once and mHistories can be replaced before then; on
                            // success the shortened list is saved and redrawn.
                            if (mHistories != null && position < mHistories.size()) {
                                mHistories.remove(position);
                                FileKit.save(ChangeActivity.this, mHistories, "station_history");
                                mHistoryAdapter.notifyDataSetChanged();
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    })
                    .show();
            return true;
        }
    };

    /**
     * Recent start/end pairs, newest first, at most ten; null until it is loaded or until
     * checkAndUpdate creates it.
     */
    private List<TransferHistory> mHistories = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_change_station);
        setTitle(R.string.station_find);
        // initView must run first: it creates mHistoryAdapter and reads the launching intent's
        // extra_poi into endPoi, which decides whether the checkAndUpdate call below plans at
        // once.
        initView();
        initAd();
        // 初始化历史记录
        mHistories = (List<TransferHistory>) FileKit.getObject(this, "station_history");
        if (mHistories != null) {
            mHistoryAdapter.setHistories(mHistories);
            mHistoryAdapter.notifyDataSetChanged();
        }
        // 设置默认起点为我的位置
        setDefaultStart();
        // If the caller passed an end point, this plans from the current location at once;
        // otherwise endPoi is null and the history list stays on screen.
        checkAndUpdate();
    }

    /**
     * The start defaults to the device location from MyApplication, in E6 coordinates, under the
     * literal name that the field click handler later removes.
     */
    private void setDefaultStart() {
        startPoi = new PoiBean();
        String s_name = "我的位置";
        startPoi.setName(s_name);
        startPoi.setLatE6(MyApplication.getMyLocation().latitudeE6);
        startPoi.setLonE6(MyApplication.getMyLocation().longitudeE6);
        sText.setText(s_name);
    }

    /**
     * Sets endPoi from the launching intent as a side effect and returns its name. It returns an
     * empty string when there is no POI or its name is empty, so the end field never gets null.
     */
    private String getEndAddress() {
        endPoi = (PoiBean) getIntent().getSerializableExtra("extra_poi");
        if (endPoi != null) {
            String name = endPoi.getName();
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
        }
        return "";
    }

    private void initView() {
        mBtnSwap = (ImageButton) findViewById(R.id.swap_btn);
        sText = (TextView) findViewById(R.id.s_text);
        eText = (TextView) findViewById(R.id.e_text);
        eText.setText(getEndAddress());

        sText.addTextChangedListener(mStartWatcher);
        eText.addTextChangedListener(mEndWatcher);

        sText.setOnClickListener(onClick);
        eText.setOnClickListener(onClick);
        mBtnSwap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // fillAfter keeps the button turned at 180 degrees, and each tap restarts the
                // rotation from 0.
                mBtnSwap.startAnimation(mSwapAnim);
                PoiBean tempPoi = startPoi;
                startPoi = endPoi;
                endPoi = tempPoi;

                String aContent = sText.getText().toString();
                String bContent = eText.getText().toString();
                // Placeholders keep their own field. The input_end placeholder moving into the
                // start field becomes the my_position string, and the my_position string moving
                // into the end field becomes the input_end placeholder. Real names simply swap.
                if (getString(R.string.input_end).equals(bContent)) {
                    bContent = getString(R.string.my_position);
                }
                if (getString(R.string.my_position).equals(aContent)) {
                    aContent = getString(R.string.input_end);
                }
                sText.setText(bContent);
                eText.setText(aContent);
                // Replans only if both points are set after the swap.
                checkAndUpdate();
            }
        });

        mRadioGroup = (RadioGroup) findViewById(R.id.transfer_options);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View child = group.findViewById(checkedId);
                // Branches on the checked button's position in the group, not its id, so
                // reordering the buttons in the layout changes which scheme each one selects.
                int index = group.indexOfChild(child);
                switch (index) {
                    case 0:
                        mScheme = 0;
                        if (mRoutePlanList != null) {
                            mAdapter.setPlanList(mRoutePlanList);
                            mAdapter.notifyDataSetChanged();
                        }
                        break;
                    case 1:
                        mScheme = 1;
                        if (mRoutePlanList != null) {
                            // Sorts a copy, so mRoutePlanList keeps the service order for
                            // switching back to scheme 0.
                            mRouteLessList = new ArrayList<RoutePlan>(mRoutePlanList);
                            Collections.sort(mRouteLessList);
                            mAdapter.setPlanList(mRouteLessList);
                            mAdapter.notifyDataSetChanged();
                        }
                        break;
                }
            }
        });
        mRbRecommend = (RadioButton) findViewById(R.id.recommend);
        // Checked after the listener is attached, so any change of check here also runs the
        // listener; with no plans loaded yet it only sets mScheme.
        mRbRecommend.setChecked(true);

        mListView = (ListView) findViewById(R.id.results);
        mAdapter = new RoutePlanAdapter(this);
        mHistoryAdapter = new HistoryAdapter(this);
        // The one ListView starts on the history adapter with the history click handlers;
        // checkAndUpdate later swaps in the plan adapter and its handler.
        mListView.setAdapter(mHistoryAdapter);
        mListView.setOnItemClickListener(onHistoryClick);
        mListView.setOnItemLongClickListener(onHistoryLongClick);
        mProgress = (ProgressBar) findViewById(R.id.progress);
        mProgress.setVisibility(View.GONE);

        // A half turn about the button's centre, lasting the platform's short animation time, at a
        // linear rate.
        mSwapAnim = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f
        );
        mSwapAnim.setDuration(getResources().getInteger(
                android.R.integer.config_shortAnimTime));
        mSwapAnim.setInterpolator(this, android.R.anim.linear_interpolator);
        mSwapAnim.setFillAfter(true);
    }

    private void initAd() {
        AdView mAdView = (AdView) findViewById(R.id.ad_view);
        mAdView.setAdid(AdProperties.getAdNumber("102"));
        mAdView.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 刷新历史
        mHistories = (List<TransferHistory>) FileKit.getObject(this, "station_history");
        mHistoryAdapter.setHistories(mHistories);
        mHistoryAdapter.notifyDataSetChanged();

        if (resultCode == RESULT_OK) {
            // The request code is the id of the field that was tapped, so e_text fills the end and
            // s_text fills the start.
            PoiBean poi = (PoiBean) data.getSerializableExtra("extra_poi");
            switch (requestCode) {
                case R.id.e_text:
                    // A pick whose name equals the other end's name is rejected with a toast and
                    // the previous point is kept. For example, choosing the current start's
                    // station as the end leaves endPoi unchanged.
                    if (startPoi == null || !poi.getName().equals(startPoi.getName())) {
                        endPoi = poi;
                        eText.setText(endPoi.getName());
                    } else {
                        MyToast.show(R.string.start_end_same);
                    }
                    break;
                case R.id.s_text:
                    if (endPoi == null || poi == null
                            || !poi.getName().equals(endPoi.getName())) {
                        startPoi = poi;
                        sText.setText(startPoi.getName());
                    } else {
                        MyToast.show(R.string.start_end_same);
                    }
                    break;
                default:
                    break;
            }
            // Runs for every successful result, including a rejected same-name pick, so the
            // current pair is replanned and moved to the top of history.
            checkAndUpdate();
        }
    }

    private void checkAndUpdate() {
        if (startPoi != null && endPoi != null) {
            // History entries are matched by start and end names only (see
            // TransferHistory.equals), so the same pair picked through different POI objects
            // counts once.
            TransferHistory history = new TransferHistory(startPoi, endPoi);
            if (mHistories == null) {
                mHistories = new ArrayList<TransferHistory>();
            }
            // A new pair goes to the front, and the oldest entry is dropped past ten: with ten
            // stored, adding one more removes the entry at index 10. A repeat is removed and added
            // again at the front, so the current POI objects replace the stored ones.
            if (!mHistories.contains(history)) {
                mHistories.add(0, history);
                if (mHistories.size() > 10) {
                    mHistories.remove(mHistories.size() - 1);
                }
            } else {
                mHistories.remove(history);
                mHistories.add(0, history);
            }
            // Switches the shared list to plans and clears the long-press handler, so plan rows
            // cannot open the history delete dialog.
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(onItemClick);
            mListView.setOnItemLongClickListener(null);

            // 有更新就保存
            if (mHistories != null) {
                FileKit.save(this, mHistories, "station_history");
            }

            // If the two points are less than 1000 apart by MapKit.getDistance, a toast is shown
            // instead of a plan request, and the plan list is left as it was.
            if (MapKit.getDistance(startPoi.getLat(), startPoi.getLon(),
                    endPoi.getLat(), endPoi.getLon()) < 1000) {
                MyToast.show("起点终点距离太近，建议步行");
            } else {
                new GetPlanTask(startPoi, endPoi).execute();
            }
        }
    }

    /**
     * Shows mHistories as rows of two texts. It keeps the list reference it is given, so removals
     * made through mHistories appear after notifyDataSetChanged.
     */
    private static class HistoryAdapter extends BaseAdapter {

        private List<TransferHistory> histories;
        private Context context;

        public HistoryAdapter(Context context) {
            this.context = context;
        }

        public void setHistories(List<TransferHistory> histories) {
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
            ViewHolder vh;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_change_station_history, null);
                vh = new ViewHolder();
                vh.start = (TextView) convertView.findViewById(R.id.station_history_start);
                vh.end = (TextView) convertView.findViewById(R.id.station_history_end);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            TransferHistory item = (TransferHistory) getItem(position);
            if (item != null) {
                // Rows are recycled, so an entry with a missing or empty name keeps the text the
                // reused view last showed.
                if (item.start != null && !TextUtils.isEmpty(item.start.getName())) {
                    vh.start.setText(item.start.getName());
                }
                if (item.end != null && !TextUtils.isEmpty(item.end.getName())) {
                    vh.end.setText(item.end.getName());
                }
            }
            return convertView;
        }

        static class ViewHolder {
            TextView start;
            TextView end;
        }
    }

    /**
     * Serializable, because the history list containing it is passed to FileKit.save under
     * station_history.
     */
    public static class TransferHistory implements Serializable {

        public PoiBean start;
        public PoiBean end;

        public TransferHistory(PoiBean start, PoiBean end) {
            this.start = start;
            this.end = end;
        }

        @Override
        public boolean equals(Object o) {
            boolean result = false;
            // Only an entry whose own start and end are both set can equal anything; any other
            // entry returns false, so contains and remove never match it.
            if (o != null && start != null && end != null && o instanceof TransferHistory) {
                TransferHistory t = (TransferHistory) o;
                if (start.getName().equals(t.start.getName())
                        && end.getName().equals(t.end.getName())) {
                    result = true;
                }
            }
            return result;
        }
    }

    /**
     * Shows each RoutePlan as a headline of icons and line names, a via line, and a red total
     * station count, all built as HTML strings.
     */
    static class RoutePlanAdapter extends BaseAdapter {

        private Context mContext;
        private List<RoutePlan> mPlanList;

        /**
         * Reads back the img src that getView writes, a drawable resource id as decimal text, and
         * sets the drawable's bounds to its intrinsic size so Html can lay it out.
         */
        Html.ImageGetter imageGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                int id = Integer.parseInt(source);
                Drawable draw = mContext.getResources().getDrawable(id);
                draw.setBounds(0, 0, draw.getIntrinsicWidth(), draw.getIntrinsicHeight());
                return draw;
            }
        };

        public RoutePlanAdapter(Context context) {
            mContext = context;
        }

        public void setPlanList(List<RoutePlan> list) {
            mPlanList = list;
        }

        @Override
        public int getCount() {
            return mPlanList != null ? mPlanList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mPlanList != null ? mPlanList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_change_station_transfer, null);
                vh = new ViewHolder();
                vh.head = (TextView) convertView.findViewById(R.id.head);
                vh.text = (TextView) convertView.findViewById(R.id.text);
                vh.tvStationCount = (TextView) convertView.findViewById(R.id.tv_station_count);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            RoutePlan item = (RoutePlan) getItem(position);
            if (item != null) {
                List<Route> routeList = item.getRouteList();

                // Adds up stations over every leg except category 2. For example, legs of 5
                // stations, then a category 2 leg, then 3 stations give 8.
                int num = 0;
                for (Route route : routeList) {
                    if (route.getCategory() != 2) {
                        num += route.getStationNum();
                    }
                }
                String colorRed = "#f26522";
                String colorGreen = "#4aa519";
                StringBuilder sb = new StringBuilder();
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < routeList.size(); i++) {
                    Route route = routeList.get(i);
                    String name = "";
                    // Only categories 1 and 50 add to the headline, with the subway and bus icons;
                    // any other category, including 2, adds nothing there.
                    switch (route.getCategory()) {
                        case 1:
                            name = String.format("<font color=\"%s\">%s</font>", colorGreen, route.getNames());
                            builder.append(String.format("<img src=\"%d\"/>", R.drawable.ic_subway));
                            builder.append(name);
                            break;
                        case 50:
                            name = String.format("<font color=\"%s\">%s</font>", colorGreen, route.getNames());
                            builder.append(String.format("<img src=\"%d\"/>", R.drawable.ic_bus));
                            builder.append(name);
                            break;
                        default:
                            break;
                    }
                    // The via line lists the start station of every leg after the first, joined by
                    // commas: legs A, B, C give B's start name, a comma, then C's start name.
                    if (routeList.size() > 1 && i > 0) {
                        if (route.getStartStation() != null) {
                            sb.append(route.getStartStation().getName());
                        }
                        if (i != routeList.size() - 1) {
                            sb.append("，");
                        }
                    }
                    // A leg other than category 2 gets " > " unless it is the last leg or only a
                    // final category 2 leg follows it: bus, walk, subway, walk gives "bus > subway"
                    // and bus, subway gives "bus > subway" too.
                    if (i != routeList.size() - 1 && route.getCategory() != 2
                            && !(i == routeList.size() - 2 && routeList.get(i + 1).getCategory() == 2)) {
                        name += " > ";
                        builder.append(" > ");
                    }
                }
                // A single-leg plan leaves sb empty, so it shows the fixed literal instead of
                // station names.
                if (sb.toString().length() == 0) {
                    sb.append("直达");
                }
                String passBy = "途径：" + sb.toString() + "<br/>";
                String stationCount = String.format("<font color=\"%s\">共%d站</font>", colorRed, num);

                // Only the headline contains img tags, so only it is given imageGetter.
                vh.head.setText(Html.fromHtml(builder.toString(), imageGetter, null));
                vh.text.setText(Html.fromHtml(passBy));
                vh.tvStationCount.setText(Html.fromHtml(stationCount));
            }
            return convertView;
        }

        static class ViewHolder {
            TextView head;
            TextView text;
            TextView tvStationCount;
        }
    }

    /**
     * An inner class, so it can reach the activity's views and lists. onPreExecute and
     * onPostExecute run on the UI thread, and doInBackground makes the service call off it.
     */
    private class GetPlanTask extends AsyncTask<Void, Void, List<RoutePlan>> {

        private PoiBean start;
        private PoiBean end;

        public GetPlanTask(PoiBean start, PoiBean end) {
            this.start = start;
            this.end = end;
        }

        @Override
        protected List<RoutePlan> doInBackground(Void... params) {
            List<RoutePlan> list = null;
            try {
                Station startStation = new Station();
                Station endStation = new Station();
                startStation.setEname(start.getName());
                startStation.setName(start.getName());
                endStation.setEname(end.getName());
                endStation.setName(end.getName());
                // Stores the chosen names in MyApplication's static startStation and endStation
                // before the request is made.
                MyApplication.startStation = startStation;
                MyApplication.endStation = endStation;

                if (start != null && end != null) {
                    // Coordinates are passed as longitude, then latitude, in E6 form. Any
                    // exception leaves list null, and onPostExecute treats null as a network
                    // error.
                    list = ServiceCenter.getTransferPlans(
                            start.getLonE6(),
                            start.getLatE6(),
                            end.getLonE6(),
                            end.getLatE6());
                }
            } catch (Exception e) {
                Logger.e("", "", e);
            }
            return list;
        }

        @Override
        protected void onPreExecute() {
            mProgress.setVisibility(View.VISIBLE);
            // Clears the shown plans while the new request runs, so old rows cannot be tapped.
            mAdapter.setPlanList(null);
            mAdapter.notifyDataSetChanged();
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(List<RoutePlan> result) {
            mProgress.setVisibility(View.GONE);
            // A null result means failure: the radio group is hidden and an empty list replaces
            // the old plans. An empty but non-null result keeps the radio group and shows the
            // no-result toast.
            if (result != null) {
                if (result.size() == 0) {
                    MyToast.show(R.string.change_no_result);
                }
                mRoutePlanList = result;
                mRadioGroup.setVisibility(View.VISIBLE);
            } else {
                mRadioGroup.setVisibility(View.GONE);
                mRoutePlanList = new ArrayList<RoutePlan>();
                MyToast.show(R.string.network_error);
            }

            // Applies the scheme the user last chose, so a new result is already sorted when
            // scheme 1 is active.
            switch (mScheme) {
                case 0:
                    mAdapter.setPlanList(mRoutePlanList);
                    break;
                case 1:
                    mRouteLessList = new ArrayList<RoutePlan>(mRoutePlanList);
                    Collections.sort(mRouteLessList);
                    mAdapter.setPlanList(mRouteLessList);
                    break;
            }
            mAdapter.notifyDataSetChanged();
        }
    }
}
