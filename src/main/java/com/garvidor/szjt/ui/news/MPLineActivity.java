/*
 * Draws a line chart for the news item passed under "extra_news". onCreate configures the empty
 * chart, then LineTask fetches points for the item's business type on a background thread while a
 * progress dialog is shown. A successful result goes to drawLine, which turns each point's time
 * into an x label and its number into a y entry at the same index, builds one smoothed data set
 * named after the news title, and animates it. Without the extra, nothing is loaded and the chart
 * shows its no-data text.
 */
package com.garvidor.szjt.ui.news;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.hualong.framework.log.Logger;
import com.hualong.framework.view.MyToast;
import com.garvidor.szjt.R;
import com.garvidor.szjt.bean.LinePoint;
import com.garvidor.szjt.bean.News;
import com.garvidor.szjt.bean.YLResult;
import com.garvidor.szjt.data.NewsServiceCenter;
import com.garvidor.szjt.ui.BackActivity;
import com.garvidor.szjt.widget.YLProcessDialog;

import java.util.ArrayList;
import java.util.List;

public class MPLineActivity extends BackActivity {

    LineChart mLineChart;
    /**
     * Set only when the intent carries the extra; drawLine reads its title and is reached only
     * through LineTask, which starts after this field is set.
     */
    News currentNews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_msg_line);
        setTitle(R.string.msg_type_line);

        mLineChart = (LineChart) findViewById(R.id.chart1);
        mLineChart.setDescription(getString(R.string.chart_label));
        mLineChart.setDrawGridBackground(false);

        // enable dragging
        mLineChart.setDragEnabled(true);
        mLineChart.setScaleEnabled(true);
        mLineChart.setNoDataText("暂无数据");

        if (getIntent().hasExtra("extra_news")) {
            currentNews = (News) getIntent().getSerializableExtra("extra_news");
            LineTask lineTask = new LineTask(currentNews.getBusinessType());
            lineTask.execute();
        }

    }

    /**
     * 画图
     *
     * @param linePoints
     */
    private void drawLine(List<LinePoint> linePoints) {
        if (linePoints != null) {
            /**
             * 实例化生成数据对象并赋值
             */
            List<String> xValues = new ArrayList<String>();
            List<Entry> yValues = new ArrayList<Entry>();
            // Index i links each label to its entry: points (08:00, 5) and (09:00, 7) give labels
            // [08:00, 09:00] and entries (5 at x 0) and (7 at x 1).
            for (int i = 0; i < linePoints.size(); i++) {
                LinePoint p = linePoints.get(i);
                xValues.add(p.getTime());
                yValues.add(new Entry(p.getNumber(), i));
            }
            LineDataSet setComp = new LineDataSet(yValues, currentNews.getTitle());
            setComp.setLineWidth(1.75f); // 线宽
            setComp.setCircleSize(3f);// 显示的圆形大小
            setComp.setColor(Color.rgb(50, 50, 254));// 显示颜色
            setComp.setCircleColor(Color.WHITE);// 圆形的颜色
            setComp.setDrawCircles(false);//是否显示圆

            //平滑曲线
            setComp.setDrawCubic(true);
            // Cubic drawing with intensity 0.3 rounds the corners between points instead of
            // joining them with straight segments.
            setComp.setCubicIntensity(0.3f);

            setComp.setDrawFilled(false);// 图表以下的部分是否用颜色填满。
            setComp.setFillColor(Color.rgb(50, 50, 254));//图表以下的填充区域的颜色。


            List<LineDataSet> lines = new ArrayList<>();
            lines.add(setComp); // add the datasets

            // create a data object with the datasets
            LineData lineData = new LineData(xValues, lines);

            // set data
            mLineChart.setData(lineData);
            Legend mLegend = mLineChart.getLegend(); // 设置比例图标示
            mLegend.setForm(Legend.LegendForm.LINE);// 样式
            mLegend.setFormSize(6f);// 图例形状大小
            mLegend.setTextColor(Color.BLACK);// 颜色
            // The line is drawn left to right over 2000 ms.
            mLineChart.animateX(2000); // X轴方向的动画
        }
    }

    /**
     * An inner class, so it can call drawLine and use the activity as the dialog's context.
     */
    class LineTask extends AsyncTask<Void, Void, YLResult<List<LinePoint>>> {
        String businessType;
        YLProcessDialog mProcessDialog;

        public LineTask(String businessType) {
            this.businessType = businessType;
            mProcessDialog = new YLProcessDialog(MPLineActivity.this);
        }

        @Override
        protected YLResult<List<LinePoint>> doInBackground(Void... params) {
            YLResult<List<LinePoint>> result = null;
            try {
                result = NewsServiceCenter.getLine2(businessType);
            } catch (Exception e) {
                // On failure the exception is logged and null is returned, which onPostExecute
                // turns into an error toast.
                Logger.e("", "", e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(YLResult<List<LinePoint>> result) {
            super.onPostExecute(result);
            mProcessDialog.dismiss();
            // A non-null but unsuccessful result only closes the dialog; the toast appears only
            // for a null result.
            if (result != null) {
                if (result.isSuceed()) {
                    drawLine(result.getData());
                }
            } else {
                MyToast.show(R.string.line_error);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog opens on the main thread before the fetch starts and is closed in
            // onPostExecute.
            mProcessDialog.show();
        }
    }
}
