/*
 * Shows the waiting screen for a pending taxi order and keeps it updated until the order is taken,
 * refused or cancelled. onCreate reads the order from preferences, registers a local receiver and
 * starts CheckOrderService with the order id. The receiver then waits for a TaxiOrder and acts on
 * its status. Meanwhile a one-second Timer shows the elapsed time, and every fourth second it
 * plays a sound and fetches the send count. NearTaxiTask redraws nearby taxis and, through
 * mHandler and mRunnable, reschedules itself every five seconds while runableStatus is true.
 * onDestroy stops the service, receiver, timer and refresh loop.
 */
package com.garvidor.szjt.ui.taxi;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.hualong.framework.kit.PreferenceKit;
import com.hualong.framework.kit.StringKit;
import com.hualong.framework.log.Logger;
import com.hualong.framework.view.MyToast;
import com.garvidor.szjt.R;
import com.garvidor.szjt.bean.CommonResult;
import com.garvidor.szjt.bean.TaxiInfo;
import com.garvidor.szjt.bean.TaxiOrder;
import com.garvidor.szjt.data.ServiceCenter;
import com.garvidor.szjt.data.TaxiServiceCenter;
import com.garvidor.szjt.ui.map.RadarPopupOverlay;
import com.garvidor.szjt.ui.map.TaxiWaitPopupOverlay;
import com.garvidor.szjt.xml.XmlParseException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 叫车等待界面
 */
public class TaxiWaitActivity extends Activity
{
    private final String TAG = this.getClass().getSimpleName();
    private BMapManager mBMapMan;
    private MapView mMapView;
    // 地图管理
    private MapController mMapController;

    // 周边出租车覆盖物
    private List<TaxiWaitPopupOverlay> taxiPopupOverlayList;

    // 动画效果
    RadarPopupOverlay mRadarPopupOverlay;
    
    private TextView mBoxAddress;
    private TextView mBoxTime;
    private TextView mBoxTime2;
    private CheckBox mWaitSoundSwitch; 
    private Timer mShowTimer;
    /**
     * Elapsed wait time, raised by 1000 on each tick and never reset. Only minute and second are
     * shown, so for a zone offset of whole hours 65 ticks give 65000 ms, shown as 01:05, and the
     * display wraps after an hour.
     */
    long milliseconds = 0;
    // 定时器周期 1000毫秒
    final long timer_period = 1000;
    /**
     * Last order received by the broadcast receiver; it is passed on to the success screen.
     */
    private TaxiOrder checkedOrder = null;

    /**
     * Order fields are filled from preferences in onCreate before the service, radar overlay or
     * nearby query use them.
     */
    private String orderId = null;
    private String orderAddress = null;
    private int orderType = 0;
    private GeoPoint orderPoint = null;
    private String mUserPhone = null;
    private String mUserName = null;

    /**
     * The most recent nearby-taxi query, kept so that queryNearTaxi can cancel it before starting
     * another.
     */
    NearTaxiTask mNearTaxiTask;
    
    //ViewFlipper
    private ViewFlipper mFlipper;
    /**
     * One flipper TextView is inflated per entry, so adding a string adds a rotating message.
     */
    private String [] MSG_LIST = new String [] {"您的召车信息正在持续发送给周边的司机。", "如有司机应召，请尽快联系确认。诚信召车，请勿失约。"
    };
    
    // 已派发次数
    private LinearLayout mLlOrderSendTimes;
    private TextView mTvOrderSendTime;
    /**
     * Loaded once in initView and restarted on the send-count panel every fourth second.
     */
    private Animation mAnOrderSendTime;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The map manager is created and initialised before setContentView inflates the layout
        // that holds the map view.
        mBMapMan = new BMapManager(getApplication());
        mBMapMan.init(null);
        setContentView(R.layout.activity_taxi_wait);
        // initView must come first because initMap reads mMapView. The receiver is registered
        // before the service starts, so no result it sends can arrive unheard.
        initView();
        initMap();
        registerTaxiBroadcast();
        orderId = PreferenceKit.getString(this, "PREFERENCE_TAXI_ORDER");
        orderAddress = PreferenceKit.getString(this, "PREFERENCE_TAXI_ORDER_ADDRESS");
        orderType = PreferenceKit.getInt(this, "PREFERENCE_TAXI_ORDER_TYPE");
        mUserPhone = PreferenceKit.getString(this, "PREFERENCE_USER_PHONE");
        mUserName = PreferenceKit.getString(this, "PREFERENCE_USER_NAME");
        // Both coordinates default to 0; if either is 0 there is no order point, so no radar
        // overlay is drawn and no nearby query is made.
        int lat = PreferenceKit.getInt(this, "PREFERENCE_TAXI_ORDER_LAT", 0);
        int lon = PreferenceKit.getInt(this, "PREFERENCE_TAXI_ORDER_LON", 0);
        if (lat != 0 && lon != 0)
        {
            orderPoint = new GeoPoint(lat, lon);
        }
        // finish() does not return early, so initData still runs after it and starts the timer.
        if (StringKit.isNotEmpty(orderId))
        {
            startTaxiService();
        }
        else
        {
            finish();
        }
        initData();
    }

    private void initView()
    {
        mMapView = (MapView) findViewById(R.id.mapView);
        mBoxAddress = (TextView) findViewById(R.id.taxiWaitBoxAddress);
        mBoxTime = (TextView) findViewById(R.id.taxiWaitBoxTime);
        mBoxTime2 = (TextView) findViewById(R.id.taxiWaitBoxTime2);
        mLlOrderSendTimes = (LinearLayout) findViewById(R.id.llOrderSendTimes);
        mTvOrderSendTime = (TextView) findViewById(R.id.tvOrderSendTime);
        mWaitSoundSwitch = (CheckBox) findViewById(R.id.taxiWaitSoundSwitch); 
        mWaitSoundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                PreferenceKit.putBoolean(TaxiWaitActivity.this, "PREFERENCE_TAXI_SOUND_SWITCH", isChecked);
            }
        });
        // The sound switch is on unless the user has turned it off; the listener above stores each
        // change.
        boolean isChecked = PreferenceKit.getBoolean(this, "PREFERENCE_TAXI_SOUND_SWITCH", true);
        mWaitSoundSwitch.setChecked(isChecked);
        //初始化控件
        mFlipper = (ViewFlipper) findViewById(R.id.taxiWaitFlipper1);
        mFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in));
        mFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_out));
        //添加多个文本控件
        for (int i = 0; i < MSG_LIST.length; i++) {
            TextView mTv = (TextView) LayoutInflater.from(this).inflate(R.layout.flipper, null);
            mTv.setText(MSG_LIST[i]);
            mFlipper.addView(mTv);
        }
        mFlipper.startFlipping();   //开启动画
        // "已派发次数"动画
        mAnOrderSendTime = AnimationUtils.loadAnimation(this, R.anim.org_send_times);
    }

    private void initData()
    {
        // The order address is put into the string resource and rendered as HTML.
        String msg = getString(R.string.taxi_wait_box_address_title, orderAddress);
        if (msg != null)
        {
            mBoxAddress.setText(Html.fromHtml(msg));
        }

        if (orderPoint != null)
        {
            // Any earlier radar overlay is removed so that only one is drawn at the order point.
            if (mRadarPopupOverlay != null)
            {
                mRadarPopupOverlay.remove();
            }
            mRadarPopupOverlay = new RadarPopupOverlay(this, mMapView, orderPoint);
        }


        // 开启定时器
        startTimer();
    }

    private void initMap()
    {
        if (mMapView != null && mBMapMan != null)
        {
            mMapController = mMapView.getController();
            // 得到mMapView的控制权,可以用它控制和驱动平移和缩放
            GeoPoint gp = new GeoPoint(31303600, 120588000);
            // 用给定的经纬度构造一个GeoPoint，单位是微度 (度 * 1E6)
            mMapController.setCenter(gp); // 设置地图中心点
            mMapController.setZoom(15); // 设置地图zoom级别

        }
    }

    /**
     * Only the cancel-order button is handled; any other view id does nothing.
     */
    public void btnClick(View view)
    {
        switch (view.getId())
        {
            case R.id.taxiWaitBtnCancelOrder:
                // 取消订单
                cancelOrder();
                break;

            default:
                break;
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void cancelOrder()
    {
        // Above Honeycomb the cancel runs on the thread pool, so it is not queued behind tasks
        // started with execute(), which run one at a time there. API 11 itself still takes the
        // execute() branch.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
        {
            (new CancelOrderTask(orderId)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else
        {
            (new CancelOrderTask(orderId)).execute();
        }
    }

    @Override
    protected void onPause()
    {
        if (mBMapMan != null)
        {
            mBMapMan.stop();
        }
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        // A failure to start the map manager is ignored, so resume and the nearby query still go
        // ahead.
        try
        {
            if (mBMapMan != null)
            {
                mBMapMan.start();
            }
        }
        catch (Exception ex)
        {
        }
        super.onResume();
        // Each resume restarts the nearby-taxi refresh cycle.
        queryNearTaxi();
        mMapView.onResume();
    }

    private void queryNearTaxi()
    {
        if (orderPoint != null)
        {
            // The map is moved to the order point before the taxis around it are fetched.
            mMapController.animateTo(orderPoint);
            if (mNearTaxiTask != null)
            {
                // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the old task
                // never posts another refresh.
                mNearTaxiTask.cancel(true);
            }
            mNearTaxiTask = new NearTaxiTask(mUserPhone, orderPoint);
            mNearTaxiTask.execute();
        }
    }

    private void registerTaxiBroadcast()
    {
        IntentFilter filter = new IntentFilter();
        // Only local broadcasts with this exact action reach myBoradcast.
        filter.addAction("com.mirito.taxi.success");
        LocalBroadcastManager.getInstance(this).registerReceiver(myBoradcast, filter);
    }

    private void unRegisterTaxiBroadcast()
    {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myBoradcast);
    }
    
    private void startTaxiService()
    {
        // The service gets the order id as its "orderId" extra.
        Intent intentservice = new Intent(this, CheckOrderService.class);
        intentservice.putExtra("orderId", orderId);
        startService(intentservice);
    }
    
    private void stopTaxiService()
    {
        Intent intentservice = new Intent(this, CheckOrderService.class);
        stopService(intentservice);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Consumes every key-up event, so the Activity's default key-up handling, including Back,
        // never runs; leaving goes through cancel or an order result.
        return true;
    }

    // 接收叫车成功广播
    BroadcastReceiver myBoradcast = new BroadcastReceiver()
    {

        public void onReceive(Context context, Intent intent)
        {
            // The service is stopped for any received order, even one whose status leaves this
            // screen open.
            stopTaxiService();
            Logger.d(TAG, "myBoradcast received");
            Bundle bundle = intent.getExtras();
            checkedOrder = (TaxiOrder) bundle.get("com.mirito.taxi.order");
            // Status 1 or 2 opens the success screen and closes this one. A negative status clears
            // the stored order and closes. Status 0 or above 2 changes nothing else.
            if (checkedOrder.getStatus() == 1 || checkedOrder.getStatus() == 2)
            {
                stopTimer();
                TaxiSoundCenter.getInstance().stopTaxiStart();
                Intent taxisucc = new Intent(TaxiWaitActivity.this, NewTaxiSuccessActivity.class);
                taxisucc.putExtra("com.mirito.taxi.order", checkedOrder);
                startActivity(taxisucc);
                overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                finish();
            }
            else if (checkedOrder.getStatus() < 0)
            {
                // Only the order id and address are cleared; type and coordinates stay in
                // preferences.
                PreferenceKit.putString(TaxiWaitActivity.this, "PREFERENCE_TAXI_ORDER", null);
                PreferenceKit.putString(TaxiWaitActivity.this, "PREFERENCE_TAXI_ORDER_ADDRESS", null);
                finish();
            }
        }

    };
    
    Handler mHandler;
    Runnable mRunnable;
    boolean runableStatus = true;
    {
        mRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                // After onDestroy clears runableStatus, a refresh that is already posted does
                // nothing.
                if (runableStatus)
                {
                    Logger.d(TAG, String.format("Thread(%s) is query nearby taxi", Thread.currentThread().getId()));
                    mHandler.sendEmptyMessage(1);
                }
            }
        };
        
        mHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                if (msg.what == 1)
                {
                    queryNearTaxi();
                }
            }
        };
    }

    /**
     * Fetches taxis near the order point off the UI thread, converts their coordinates for the
     * Baidu map, then redraws them and schedules the next run.
     */
    class NearTaxiTask extends AsyncTask<Void, Void, List<TaxiInfo>>
    {
        String customerTel;
        GeoPoint pt;

        public NearTaxiTask(String customerTel, GeoPoint pt)
        {
            this.customerTel = customerTel;
            this.pt = pt;
        }

        @Override
        protected List<TaxiInfo> doInBackground(Void... params)
        {
            List<TaxiInfo> info = null;
            try
            {
                if (pt != null)
                {
                    // Longitude is passed before latitude, both in E6 units.
                    info = TaxiServiceCenter.getNearbyTaxi(customerTel, pt.getLongitudeE6(), pt.getLatitudeE6(),"");
                }
                if (info != null)
                {
                    for (int i = 0; i < info.size(); i++)
                    {
                        // 转换为百度地图坐标
                        GeoPoint gp = ServiceCenter.convertToBaiduCoord(info.get(i).getLatitude(), info.get(i)
                                .getLongitude());
                        // When conversion returns null the taxi keeps its original E6 coordinates.
                        if (gp != null)
                        {
                            info.get(i).setLatitudeE6(gp.getLatitudeE6());
                            info.get(i).setLongitudeE6(gp.getLongitudeE6());
                        }
                    }
                }
            }
            catch (Exception e)
            {
                Logger.e(TAG, "", e);
            }
            return info;
        }

        @Override
        protected void onPostExecute(List<TaxiInfo> result)
        {
            super.onPostExecute(result);
            // A null result leaves the previous taxi markers on the map.
            if (result != null)
            {
                TaxiInfo taxi = null;
                if (taxiPopupOverlayList == null)
                {
                    taxiPopupOverlayList = new ArrayList<TaxiWaitPopupOverlay>();
                }
                else
                {
                    // 清除标注
                    for (int j = 0; j < taxiPopupOverlayList.size(); j++)
                    {
                        // Old markers are taken off the map before the new set is added.
                        taxiPopupOverlayList.get(j).remove();
                    }
                }
                for (int i = 0; i < result.size(); i++)
                {
                    taxi = result.get(i);
                    //定期更新车辆位置
                    taxiPopupOverlayList.add(new TaxiWaitPopupOverlay(TaxiWaitActivity.this, mMapView,taxi,orderType));
                }
            }
            // The next refresh is scheduled whether or not the query succeeded, 5 × 1000 ms later.
            if(runableStatus)
            {
                mHandler.postDelayed(mRunnable, 5*1000);
            }
        }
        
    }

    class CancelOrderTask extends AsyncTask<Void, Void, Boolean>
    {

        private String orderTaxiID;
        private ProgressDialog mProgressDialog;

        public CancelOrderTask(String orderTaxiID)
        {
            this.orderTaxiID = orderTaxiID;
            // The dialog is built in the constructor, on the thread that creates the task, and
            // shown in onPreExecute before the request starts.
            mProgressDialog = new ProgressDialog(TaxiWaitActivity.this);
            mProgressDialog.setMessage("正在为您取消订单");
            mProgressDialog.setCanceledOnTouchOutside(false);

        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            // Stays false when the request throws, so a network error is reported as a failed
            // cancel.
            Boolean result = false;
            try
            {
                result = TaxiServiceCenter.cancelTaxiOrder(orderTaxiID);
            }
            catch (Exception exception)
            {
                Logger.e(TAG, "", exception);
            }
            return result;
        }

        @Override
        protected void onPreExecute()
        {
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            try
            {
                // A dismiss failure is ignored so the result is still handled.
                mProgressDialog.dismiss();
            }
            catch (Exception exception)
            {

            }
            // On success the stored order is cleared and the service stopped before closing; on
            // failure the user stays here and may retry.
            if (result)
            {
                PreferenceKit.putString(TaxiWaitActivity.this, "PREFERENCE_TAXI_ORDER", null);
                PreferenceKit.putString(TaxiWaitActivity.this, "PREFERENCE_TAXI_ORDER_ADDRESS", null);
                stopTaxiService();
                MyToast.show(TaxiWaitActivity.this, R.string.taxi_cancel_order_hint);
                finish();
            }
            else
            {
                MyToast.show(TaxiWaitActivity.this, R.string.taxi_cancel_order_failed_hint);
            }
        }

    }
    
    /**
     * Set in doInBackground and cleared in onPostExecute, so a timer tick skips the request while
     * one is in progress.
     */
    private boolean isGetTaxiOrderSendTimesRunning   = false;
    
    /**
     * Fetches how many times the order has been sent and writes the count into the send-count
     * text.
     */
    class GetTaxiOrderSendTimes extends AsyncTask<Void, Void, CommonResult>
    {
        @Override
        protected CommonResult doInBackground(Void... params)
        {
            isGetTaxiOrderSendTimesRunning = true;
            CommonResult taxiOrderSendTimes = null;
            try
            {
                // Only XmlParseException is caught here; other failures are not handled in this
                // task.
                taxiOrderSendTimes = TaxiServiceCenter.getTaxiOrderSendTimes(orderId);
            }
            catch (XmlParseException e)
            {
                Logger.e(TAG, e.toString(), e);
            }
            return taxiOrderSendTimes;
        }

        @Override
        protected void onPostExecute(CommonResult result)
        {
            super.onPostExecute(result);
            isGetTaxiOrderSendTimesRunning = false;
            // The count is updated only for a successful result; otherwise the previous value
            // stays.
            if (null != result && result.isSuccessful())
            {
                mTvOrderSendTime.setText(String.valueOf(result.getTimes()));
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops the service, the receiver and the timer first so that no late result or tick
        // reaches this finished screen.
        stopTaxiService();
        unRegisterTaxiBroadcast();
        stopTimer();
        // Ends the refresh loop: NearTaxiTask stops rescheduling and any posted refresh does
        // nothing.
        runableStatus = false;
        mMapView.onDestroy();
        if (mBMapMan != null)
        {
            mBMapMan.destroy();
            mBMapMan = null;
        }
    }
    
    private void startTimer()
    {
        // Stopping first keeps only one timer alive; milliseconds is not reset, so a restart
        // continues the count.
        stopTimer();
        mShowTimer = new Timer();
        mShowTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                // Runs on the Timer thread; view changes are passed to the UI thread. The first
                // run is immediate and already shows 00:01.
                milliseconds = milliseconds + 1000;
                Calendar now = Calendar.getInstance();
                now.setTimeInMillis(milliseconds);
                final int second = now.get(Calendar.SECOND);
                final String showTime = String.format("%02d:%02d", now.get(Calendar.MINUTE), second);
                runOnUiThread(new Runnable()
                {
                    
                    @Override
                    public void run()
                    {
                        mBoxTime.setText(showTime);
                        mBoxTime2.setText(showTime);
                        // Seconds 0, 4, 8 … 56 trigger the sound, the send-count request and the
                        // panel animation, so with 00:01 first the first trigger is at 00:04.
                        if (second % 4 == 0)
                        {
                            // The preference is read on each trigger, so a change to the switch
                            // takes effect on the next one.
                            boolean allowPlay = PreferenceKit.getBoolean(TaxiWaitActivity.this,
                                    "PREFERENCE_TAXI_SOUND_SWITCH", true);
                            if (allowPlay)
                            {
                                TaxiSoundCenter.getInstance().playTaxiStart();
                            }
                            if (!isGetTaxiOrderSendTimesRunning)
                            {
                                new GetTaxiOrderSendTimes().execute();
                            }
                            mLlOrderSendTimes.startAnimation(mAnOrderSendTime);
                        }
                    }
                });
            }
        }, 0, timer_period);
    }

    private void stopTimer()
    {
        if (mShowTimer != null)
        {
            // The cancelled Timer stays referenced; cancelling it again is harmless, and
            // startTimer then replaces it.
            mShowTimer.cancel();
        }
    }
}
