/*
 * Shows a waiting screen for a taxi order that was already placed. It reads the order from
 * preferences, starts CheckOrderService with the order id, and listens on a local broadcast for
 * order updates. A one-second Timer drives an elapsed-time display. Every fourth second it can
 * also play a sound, fetch how many times the order was sent, and animate that count. A status of
 * 1 or 2 hands the order to NewTaxiSuccessActivity. A negative status, or a successful cancel,
 * clears the stored order keys and closes the screen. onDestroy stops the service, the receiver
 * and the timer.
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

import com.baidu.mapapi.model.inner.GeoPoint;
import com.hualong.framework.kit.PreferenceKit;
import com.hualong.framework.kit.StringKit;
import com.hualong.framework.log.Logger;
import com.hualong.framework.view.MyToast;
import com.garvidor.szjt.R;
import com.garvidor.szjt.bean.CommonResult;
import com.garvidor.szjt.bean.TaxiOrder;
import com.garvidor.szjt.data.TaxiServiceCenter;
import com.garvidor.szjt.xml.XmlParseException;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class NewTaxiWaitActivity extends Activity {

    private final String TAG = getClass().getSimpleName();

    private ViewFlipper mFlipper;

    private TextView mBoxAddress;

    private TextView mBoxTime;

    private TextView mBoxTime2;

    private View mRadarProgress;

    private CheckBox mWaitSoundSwitch;

    private LinearLayout mLlOrderSendTimes;

    private TextView mTvOrderSendTime;

    /**
     * Holds the current Timer; startTimer replaces it and stopTimer cancels it.
     */
    private Timer mShowTimer;
    /**
     * Elapsed waiting time, advanced only on the timer thread by timer_period per tick.
     */
    long milliseconds = 0;
    final long timer_period = 1000;
    /**
     * The last order received by myBoradcast.
     */
    private TaxiOrder checkedOrder = null;
    private String orderId = null;
    private String orderAddress = null;
    private int orderType = 0;
    private GeoPoint orderPoint = null;
    private String mUserPhone = null;
    private String mUserName = null;

    /**
     * Each string becomes one page of the flipper built in initView.
     */
    private String[] MSG_LIST = { "您的召车信息正在持续发送给周边的司机。",
            "如有司机应召，请尽快联系确认。诚信召车，请勿失约。" };

    /**
     * Loaded once in initView and replayed on the send-count layout every fourth second.
     */
    private Animation mAnOrderSendTime;

    /**
     * Flag
     */
    private boolean isGetTaxiOrderSendTimesRunning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_taxi_wait);
        initView();
        registerTaxiBroadcast();
        // The order being waited on comes only from preferences, not from the launching intent.
        orderId = PreferenceKit
                .getString(this, "PREFERENCE_TAXI_ORDER");
        orderAddress = PreferenceKit.getString(this,
                "PREFERENCE_TAXI_ORDER_ADDRESS");
        orderType = PreferenceKit.getInt(this,
                "PREFERENCE_TAXI_ORDER_TYPE");
        mUserPhone = PreferenceKit.getString(this,
                "PREFERENCE_USER_PHONE");
        mUserName = PreferenceKit
                .getString(this, "PREFERENCE_USER_NAME");

        // Coordinates are stored as ints with 0 as the default, so orderPoint is built only when
        // both are non-zero.
        int lat = PreferenceKit.getInt(this, "PREFERENCE_TAXI_ORDER_LAT", 0);
        int lon = PreferenceKit.getInt(this, "PREFERENCE_TAXI_ORDER_LON", 0);

        if (lat != 0 && lon != 0) {
            orderPoint = new GeoPoint(lat, lon);
        }

        // finish() does not end onCreate, so initData still runs and starts the timer even with no
        // order id; onDestroy cancels it.
        if (StringKit.isNotEmpty(orderId)) {
            startTaxiService();
        } else {
            finish();
        }
        initData();
    }

    private void initView() {
        mBoxAddress = (TextView) findViewById(R.id.taxiboxAddressSta);
        mBoxTime = (TextView) findViewById(R.id.taxiboxTime);
        mBoxTime2 = (TextView) findViewById(R.id.taxiboxTime2);
        mRadarProgress = findViewById(R.id.taxiWaitProgressBar);
        mLlOrderSendTimes = (LinearLayout) findViewById(R.id.ll_order_send_times);
        mTvOrderSendTime = (TextView) findViewById(R.id.tv_order_send_time);

        Animation radarAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_round);
        mRadarProgress.startAnimation(radarAnim);

        mWaitSoundSwitch = (CheckBox) findViewById(R.id.cb_wait_sound_switch);
        // The listener writes the sound choice to preferences as soon as it changes; the timer
        // reads it back on each sound tick.
        mWaitSoundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceKit.putBoolean(NewTaxiWaitActivity.this, "PREFERENCE_TAXI_SOUND_SWITCH", isChecked);
            }
        });

        // The listener is attached first, so setChecked writes the stored value (default true)
        // back to the same key.
        boolean isChecked = PreferenceKit.getBoolean(this, "PREFERENCE_TAXI_SOUND_SWITCH", true);
        mWaitSoundSwitch.setChecked(isChecked);

        mFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        mFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
                R.anim.push_up_in));
        mFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
                R.anim.push_up_out));
        // One inflated TextView per message, so the flipper cycles through MSG_LIST.length pages.
        for (int i = 0; i < MSG_LIST.length; i++) {
            TextView mTv = (TextView) LayoutInflater.from(this).inflate(
                    R.layout.taxi_wait_flipper_item, null);
            mTv.setText(MSG_LIST[i]);
            mFlipper.addView(mTv);
        }
        mFlipper.startFlipping();

        mAnOrderSendTime = AnimationUtils.loadAnimation(this, R.anim.org_send_times);
    }

    private void initData() {
        // The address is inserted into a string resource, and the result is rendered as HTML.
        String msg = getString(R.string.taxi_wait_address_format, orderAddress);
        if (msg != null) {
            mBoxAddress.setText(Html.fromHtml(msg));
        }

        startTimer();
    }

    /**
     * Only the cancel button id is handled; any other view id is ignored.
     */
    public void btnClick(View view) {
        switch (view.getId()) {
        case R.id.taxiCancelBtn:
            cancelOrder();
            break;
        default:
            break;
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void cancelOrder() {
        // Above Honeycomb the cancel runs on the thread pool, so it does not wait behind tasks
        // started with execute(), such as GetTaxiOrderSendTimes.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            new CancelOrderTask(orderId)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new CancelOrderTask(orderId).execute();
        }
    }

    private void registerTaxiBroadcast() {
        IntentFilter filter = new IntentFilter();
        // Only this action is delivered to myBoradcast, through the app-local broadcast manager.
        filter.addAction("com.mirito.taxi.success");
        LocalBroadcastManager.getInstance(this).registerReceiver(myBoradcast,
                filter);
    }

    private void unRegisterTaxiBroadcast() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myBoradcast);
    }

    private void startTaxiService() {
        Intent intentservice = new Intent(this, CheckOrderService.class);
        // The service receives the order id as the "orderId" extra.
        intentservice.putExtra("orderId", orderId);
        startService(intentservice);
    }

    private void stopTaxiService() {
        Intent intentservice = new Intent(this, CheckOrderService.class);
        stopService(intentservice);
    }

    /**
     * Every key-up is consumed without calling super, so the default back-key handling on key-up
     * never runs here.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopTaxiService();
        unRegisterTaxiBroadcast();
        stopTimer();
        runableStatus = false;
    }

    /**
     * Handles each order update; the polling service is stopped first, whatever status the order
     * carries.
     */
    BroadcastReceiver myBoradcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopTaxiService();
            Logger.d(TAG, "myBoradcast received");
            Bundle bundle = intent.getExtras();
            // 中间状态和成功返回函数
            checkedOrder = (TaxiOrder) bundle.get("com.mirito.taxi.order");
            // Status 1 or 2 opens the success screen, a negative status drops the stored order,
            // and other statuses only stop the service.
            if (checkedOrder.getStatus() == 1
                    || checkedOrder.getStatus() == 2) {
                stopTimer();
                // Stops the looping wait sound before leaving for the success screen.
                TaxiSoundCenter.getInstance().stopTaxiStart();
                Intent newIntent = new Intent(NewTaxiWaitActivity.this,
                        NewTaxiSuccessActivity.class);
                newIntent.putExtra("com.mirito.taxi.order", checkedOrder);
                startActivity(newIntent);
                overridePendingTransition(R.anim.zoom_enter,
                        R.anim.zoom_exit);
                finish();
            } else if (checkedOrder.getStatus() < 0) {
                PreferenceKit.putString(NewTaxiWaitActivity.this,
                        "PREFERENCE_TAXI_ORDER", null);
                PreferenceKit.putString(NewTaxiWaitActivity.this,
                        "PREFERENCE_TAXI_ORDER_ADDRESS", null);
                finish();
            }
        }
    };

    boolean runableStatus = true;

    private void startTimer() {
        // Cancels any earlier Timer, so only one ticks at a time.
        stopTimer();
        mShowTimer = new Timer();
        mShowTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // The first run happens at delay 0 and already adds 1000, so the display starts at
                // 00:01.
                milliseconds += timer_period;
                // The counter is read as a calendar time to get minute and second fields; e.g.
                // 65000 ms gives second 5, shown with its minute as "mm:05".
                Calendar now = Calendar.getInstance();
                now.setTimeInMillis(milliseconds);
                final int second = now.get(Calendar.SECOND);
                final String showTime = String.format("%02d:%02d",
                        now.get(Calendar.MINUTE), now.get(Calendar.SECOND));

                // View updates, the sound calls and AsyncTask.execute are posted to the UI thread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mBoxTime.setText(showTime);
                        mBoxTime2.setText(showTime);

                        // Fires when the second field is divisible by 4; e.g. 64000 ms gives
                        // second 4 and triggers it, while 65000 ms gives 5 and does not.
                        if (second % 4 == 0) {

                            // The preference is read on each trigger, so toggling the switch takes
                            // effect at the next fourth second.
                            boolean allowPlay = PreferenceKit.getBoolean(NewTaxiWaitActivity.this, "PREFERENCE_TAXI_SOUND_SWITCH", true);
                            if (allowPlay) {
                                // Stopping before playing restarts the sound from its beginning.
                                TaxiSoundCenter.getInstance().stopTaxiStart();
                                TaxiSoundCenter.getInstance().playTaxiStart();
                            }

                            // Skips the fetch while an earlier GetTaxiOrderSendTimes still has the
                            // flag set.
                            if (!isGetTaxiOrderSendTimesRunning)
                                new GetTaxiOrderSendTimes().execute();

                            mLlOrderSendTimes.startAnimation(mAnOrderSendTime);
                        }

                    }
                });

            }
        }, 0, timer_period);
    }

    private void stopTimer() {
        if (mShowTimer != null) {
            // The cancelled Timer stays in the field; startTimer later replaces it with a new one.
            mShowTimer.cancel();
        }
    }

    /**
     * Cancels the order on a background thread and shows a modal progress dialog while it runs.
     */
    class CancelOrderTask extends AsyncTask<Void, Void, Boolean> {

        private String orderTaxiID;

        private ProgressDialog mProgressDialog;

        public CancelOrderTask(String orderTaxiID) {
            super();
            this.orderTaxiID = orderTaxiID;
            // The dialog is built in the constructor, which cancelOrder calls on the UI thread.
            mProgressDialog = new ProgressDialog(NewTaxiWaitActivity.this);
            mProgressDialog.setMessage("正在为您取消订单");
            mProgressDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return TaxiServiceCenter.cancelTaxiOrder(orderTaxiID);
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Any exception from dismissing the dialog is ignored.
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {
            }

            if (result) {
                // 重置订单状态
                PreferenceKit.putString(NewTaxiWaitActivity.this,
                        "PREFERENCE_TAXI_ORDER", null);
                PreferenceKit.putString(NewTaxiWaitActivity.this,
                        "PREFERENCE_TAXI_ORDER_ADDRESS", null);
                stopTaxiService();
                MyToast.show(R.string.taxi_cancel_done);
                finish();
            } else {
                MyToast.show(R.string.taxi_cancel_fail);
            }
        }

    }

    /**
     * Fetches how many times the order has been sent and shows that count in mTvOrderSendTime.
     */
    class GetTaxiOrderSendTimes extends AsyncTask<Void, Void, CommonResult> {

        @Override
        protected CommonResult doInBackground(Void... params) {
            // The flag is set on the worker thread and cleared in onPostExecute on the UI thread.
            isGetTaxiOrderSendTimesRunning = true;

            CommonResult result = null;

            try {
                result = TaxiServiceCenter.getTaxiOrderSendTimes(orderId);
            } catch (XmlParseException e) {
                // A parse failure is logged and leaves the result null, so the count shown stays
                // unchanged.
                Logger.e(TAG, e.toString(), e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(CommonResult result) {
            super.onPostExecute(result);
            isGetTaxiOrderSendTimesRunning = false;

            if (result != null && result.isSuccessful()) {
                mTvOrderSendTime.setText(String.valueOf(result.getTimes()));
            }
        }

    }

}
