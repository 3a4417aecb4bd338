/*
 * Drives the line selection screen: a search box that sends the trimmed query to LineActivity, and
 * three groups of six text slots that show history lines, favourite lines and the lines serving
 * the nearest station. onCreate binds the views once. Each onResume clears the slots, shows a
 * loading label and starts three separate loads: HistoryTask, NewFavoriteTask, and the
 * near-station lookup. That lookup starts GetAllLinesTask only when the first station has a first
 * sub-station with a non-empty id. Each filled slot keeps its SubLine as the view tag, and
 * lineItemClick reads that tag to open LineInfoActivity, adding the sub-station field when it is
 * set.
 */
package com.garvidor.szjt.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hualong.framework.kit.StringKit;
import com.hualong.framework.log.Logger;
import com.garvidor.szjt.R;
import com.garvidor.szjt.bean.DBSubLine;
import com.garvidor.szjt.bean.LineInfo;
import com.garvidor.szjt.bean.Station;
import com.garvidor.szjt.bean.SubLine;
import com.garvidor.szjt.bean.SubStation;
import com.garvidor.szjt.data.NearStationDataCenter;
import com.garvidor.szjt.data.OffLineDataCenter;
import com.garvidor.szjt.data.ServiceCenter;

import java.util.List;

/**
 * 页面：查询
 * 主要功能：展示查询相关信息
 *
 */
public class LineSelectActivity extends BackActivity {

    // 查询界面全部控件元素
    Button searchBtn;
    EditText searchText;
    TextView mFav1; // 我的收藏1
    TextView mFav2; // 我的收藏2
    TextView mFav3; // 我的收藏3
    TextView mFav4; // 我的收藏4
    TextView mFav5; // 我的收藏5
    TextView mFav6; // 我的收藏6
    TextView mNear1; // 附近站点1
    TextView mNear2;
    TextView mNear3;
    TextView mNear4;
    TextView mNear5;
    TextView mNear6;
    TextView mHistory1; // 历史记录1
    TextView mHistory2;
    TextView mHistory3;
    TextView mHistory4;
    TextView mHistory5;
    TextView mHistory6;
    TextView mHistoryNumber;
    TextView mFavNumber;
    TextView mNearNumber;

    /**
     * Sub-station of the first nearby station. It is reset on every near-station load and attached
     * by lineItemClick to any line click while non-null, including clicks on history and favourite
     * slots.
     */
    SubStation sub;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setTitle(R.string.select_line);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 异步加载历史记录
        new HistoryTask().execute();

        // The near slots are cleared here because GetAllLinesTask has an empty onPreExecute.
        // Nulling the tags matters because lineItemClick ignores views with a null tag, so lines
        // left over from an earlier resume cannot be opened from blanked slots.
        mNearNumber.setText("正在加载");
        mNear1.setText("");
        mNear1.setTag(null);

        mNear2.setText("");
        mNear2.setTag(null);

        mNear3.setText("");
        mNear3.setTag(null);

        mNear4.setText("");
        mNear4.setTag(null);

        mNear5.setText("");
        mNear5.setTag(null);

        mNear6.setText("");
        mNear6.setTag(null);

        NearStationDataCenter.getData(this, new OffLineDataCenter.OnDataLoadedListener<List<Station>>() {
            @Override
            public void onLoadComplete(List<Station> result) {
                // A null or empty station list only changes the label to the "no records" text;
                // the slots stay blank.
                if (result == null || result.size() == 0) {
                    mNearNumber.setText("无记录");
                    return;
                }
                // Only the first station in the result is used, and from it only the first
                // sub-station.
                Station sta = result.get(0);
                // 在这里判断这个站有没有子站台信息
                sub = null;
                if (sta.getSubStationList() != null && sta.getSubStationList().size() != 0) {
                    sub = sta.getSubStationList().get(0);
                }
                // The network lookup needs a non-empty sub-station id; without one the near slots
                // stay as onResume left them.
                if (sub != null && StringKit.isNotEmpty(sub.getId())) {
                    // 有子站台信息，则需要联网根据子站台ID加载附近的所有线路
                    // 启动加载线路的任务
                    new GetAllLinesTask(sub.getId()).execute();
                }
            }
        });

        // 异步加载我的收藏
        new NewFavoriteTask().execute();
    }

    private void initView() {
        // 查询控件单元
        searchBtn = (Button) findViewById(R.id.btn_search);
        searchText = (EditText) findViewById(R.id.edit_search);
        searchBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 点击的时候跳转页面到线路查询界面，用户输入的字串带过去
                Intent intent = new Intent(LineSelectActivity.this, LineActivity.class);
                // The text is trimmed, so an input of only spaces is sent as an empty string under
                // "search_text".
                String searchStr = searchText.getText().toString().trim();
                intent.putExtra("search_text", searchStr);
                startActivity(intent);
            }
        });

        mFavNumber = (TextView) findViewById(R.id.favorites_number);
        mFav1 = (TextView) findViewById(R.id.favorites_number1);
        mFav2 = (TextView) findViewById(R.id.favorites_number2);
        mFav3 = (TextView) findViewById(R.id.favorites_number3);
        mFav4 = (TextView) findViewById(R.id.favorites_number4);
        mFav5 = (TextView) findViewById(R.id.favorites_number5);
        mFav6 = (TextView) findViewById(R.id.favorites_number6);
        mNearNumber = (TextView) findViewById(R.id.text_nearby);
        mNear1 = (TextView) findViewById(R.id.near_textnumber1);
        mNear2 = (TextView) findViewById(R.id.near_textnumber2);
        mNear3 = (TextView) findViewById(R.id.near_textnumber3);
        mNear4 = (TextView) findViewById(R.id.near_textnumber4);
        mNear5 = (TextView) findViewById(R.id.near_textnumber5);
        mNear6 = (TextView) findViewById(R.id.near_textnumber6);
        mHistoryNumber = (TextView) findViewById(R.id.history_number);
        mHistory1 = (TextView) findViewById(R.id.history_number1);
        mHistory2 = (TextView) findViewById(R.id.history_number2);
        mHistory3 = (TextView) findViewById(R.id.history_number3);
        mHistory4 = (TextView) findViewById(R.id.history_number4);
        mHistory5 = (TextView) findViewById(R.id.history_number5);
        mHistory6 = (TextView) findViewById(R.id.history_number6);
    }

    /**
     * 响应线路item点击事件, 对接到线路信息界面
     *
     * @param view
     */
    public void lineItemClick(View view) {
        // Shared click handler for the line slots. A slot with a null tag does nothing. A SubLine
        // that has a direction is passed whole under "line". One without a direction is passed by
        // id under "id". The near-station entries built in GetAllLinesTask set only id and name,
        // so they take the second path.
        Object tag = view.getTag();
        if (tag != null) {
            SubLine subline = (SubLine) tag;
            // A SubLine without an id is also ignored.
            if (subline != null && StringKit.isNotEmpty(subline.getId())) {
                Intent intent = new Intent(this, LineInfoActivity.class);
                if (StringKit.isNotEmpty(subline.getDirection())) {
                    intent.putExtra("line", subline);
                } else {
                    intent.putExtra("id", subline.getId());
                }
                if (sub != null) {
                    intent.putExtra("substation", sub);
                }
                startActivity(intent);
            }
        }
    }

    /**
     * Loads the line history off the UI thread through LineDataCenter.getHistoryLines and fills
     * the six history slots in order.
     */
    class HistoryTask extends AsyncTask<Void, Void, List<SubLine>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background load, so stale history entries and their
            // tags are gone before the new results arrive.
            mHistoryNumber.setText("正在加载");
            mHistory1.setText("");
            mHistory1.setTag(null);

            mHistory2.setText("");
            mHistory2.setTag(null);

            mHistory3.setText("");
            mHistory3.setTag(null);

            mHistory4.setText("");
            mHistory4.setTag(null);

            mHistory5.setText("");
            mHistory5.setTag(null);

            mHistory6.setText("");
            mHistory6.setTag(null);
        }

        @Override
        protected List<SubLine> doInBackground(Void... params) {
            List<SubLine> result = null;
            // Any exception is logged and leaves the result null, which onPostExecute shows as "no
            // records".
            try {
                result = LineDataCenter.getHistoryLines(LineSelectActivity.this);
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
        protected void onPostExecute(List<SubLine> result) {
            super.onPostExecute(result);

            if (result == null || result.size() == 0) {
                mHistoryNumber.setText("无记录");
                return;
            }
            // 有数据
            if (result.size() < 6) {
                // 显示总个数
                mHistoryNumber.setText(String.format("共%d个", result.size()));
            } else {
                // 因为线路个数超过了指定范围，所以只显示前多少个
                mHistoryNumber.setText("前6个");
            }

            // Indices 6 and above match no branch, so extra lines are skipped without error.
            for (int i = 0; i < result.size(); i++) {
                SubLine subLine = result.get(i);
                String name = subLine.getName();
                if (i == 0) {
                    mHistory1.setText(name);
                    mHistory1.setTag(subLine);
                } else if (i == 1) {
                    mHistory2.setText(name);
                    mHistory2.setTag(subLine);
                } else if (i == 2) {
                    mHistory3.setText(name);
                    mHistory3.setTag(subLine);
                } else if (i == 3) {
                    mHistory4.setText(name);
                    mHistory4.setTag(subLine);
                } else if (i == 4) {
                    mHistory5.setText(name);
                    mHistory5.setTag(subLine);
                } else if (i == 5) {
                    mHistory6.setText(name);
                    mHistory6.setTag(subLine);
                }
            }
        }

    }

    /**
     * Loads favourite lines from the local database through DBSubLine.getLimit6Line and fills the
     * six favourite slots in order.
     */
    class NewFavoriteTask extends AsyncTask<Void, Void, List<SubLine>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mFavNumber.setText("正在加载");
            mFav1.setText("");
            mFav1.setTag(null);

            mFav2.setText("");
            mFav2.setTag(null);

            mFav3.setText("");
            mFav3.setTag(null);

            mFav4.setText("");
            mFav4.setTag(null);

            mFav5.setText("");
            mFav5.setTag(null);

            mFav6.setText("");
            mFav6.setTag(null);
        }

        @Override
        protected List<SubLine> doInBackground(Void... params) {
            List<SubLine> result = null;
            // A failed database read is logged and treated as no result.
            try {
                result = DBSubLine.getLimit6Line();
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
        protected void onPostExecute(List<SubLine> result) {
            super.onPostExecute(result);

            if (result == null || result.size() == 0) {
                mFavNumber.setText("无记录");
                return;
            }
            // 有数据
            // 显示总个数
            mFavNumber.setText(String.format("共%d个", result.size()));

            for (int i = 0; i < result.size(); i++) {
                SubLine subLine = result.get(i);
                // A null entry still counts in the label but leaves its slot blank and untagged,
                // so clicking that slot does nothing.
                if (subLine != null) {
                    String name = subLine.getName();
                    if (i == 0) {
                        mFav1.setText(name);
                        mFav1.setTag(subLine);
                    } else if (i == 1) {
                        mFav2.setText(name);
                        mFav2.setTag(subLine);
                    } else if (i == 2) {
                        mFav3.setText(name);
                        mFav3.setTag(subLine);
                    } else if (i == 3) {
                        mFav4.setText(name);
                        mFav4.setTag(subLine);
                    } else if (i == 4) {
                        mFav5.setText(name);
                        mFav5.setTag(subLine);
                    } else if (i == 5) {
                        mFav6.setText(name);
                        mFav6.setTag(subLine);
                    }
                }
            }
        }

    }
    /**
     * Fetches, through ServiceCenter.getStationInfo, the lines that serve the given sub-station id
     * and fills the six near slots with them.
     */
    class GetAllLinesTask extends AsyncTask<Void, Void, List<LineInfo>> {

        private String id;

        public GetAllLinesTask(String id) {
            this.id = id;
        }

        @Override
        protected List<LineInfo> doInBackground(Void... params) {
            List<LineInfo> result = null;
            try {
                // Network or parse failures are logged and return null.
                result = ServiceCenter.getStationInfo(id);
            } catch (Exception e) {
                Logger.e("", "", e);
            }
            return result;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(List<LineInfo> result) {
            // A null or empty result returns at once and leaves the near label and slots as
            // onResume set them.
            if (result == null || result.size() == 0) {
                return;
            }
            mNearNumber.setText(String.format("共%d个", result.size()));
            for (int i = 0; i < result.size(); i++) {
                LineInfo lineInfo = result.get(i);
                SubLine subline = null;
                if (lineInfo != null) {
                    // Only id and name are copied into the SubLine, so lineItemClick opens these
                    // lines by id alone.
                    subline = new SubLine();
                    subline.setId(lineInfo.getId());
                    subline.setName(lineInfo.getName());
                }
                // A null LineInfo gives an empty label and a null tag, which makes that slot
                // unclickable.
                String name = lineInfo != null ? lineInfo.getName() : "";
                if (i == 0) {
                    mNear1.setText(name);
                    mNear1.setTag(subline);
                } else if (i == 1) {
                    mNear2.setText(name);
                    mNear2.setTag(subline);
                } else if (i == 2) {
                    mNear3.setText(name);
                    mNear3.setTag(subline);
                } else if (i == 3) {
                    mNear4.setText(name);
                    mNear4.setTag(subline);
                } else if (i == 4) {
                    mNear5.setText(name);
                    mNear5.setTag(subline);
                } else if (i == 5) {
                    mNear6.setText(name);
                    mNear6.setTag(subline);
                }
            }
        }
    }
}
