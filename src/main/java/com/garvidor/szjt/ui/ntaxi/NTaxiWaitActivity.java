/*
 * Keeps a waiting screen up while a taxi order looks for a driver, and moves on when the order's
 * outcome arrives. onCreate reads the stored order from preferences, registers a local receiver
 * and starts CheckOrderService, whose broadcast either opens the success screen (status 1 or 2) or
 * clears the stored order and closes (negative status). A one-second Timer shows the elapsed wait,
 * and every fourth second it replays a sound and fetches the order's send count. A nearby-taxi
 * query repeats in a loop: NearTaxiTask finishes, posts mRunnable five seconds later, which sends
 * message 1 to mHandler, which calls queryNearTaxi to start the next task. onDestroy stops the
 * service, the receiver, the timer and the loop.
 */
package com.garvidor.szjt.ui.ntaxi;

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
import com.garvidor.szjt.ui.taxi.CheckOrderService;
import com.garvidor.szjt.ui.taxi.NewTaxiSuccessActivity;
import com.garvidor.szjt.ui.taxi.TaxiSoundCenter;
import com.garvidor.szjt.xml.XmlParseException;

import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NTaxiWaitActivity extends Activity {

    private final String TAG = getClass().getSimpleName();

    private View mRadarProgress;
    private CheckBox mWaitSoundSwitch;

    private TextView mBoxAddress;

    private TextView mBoxTime;
    private TextView mBoxTime2;
    private TextView mTvOrderSendTime;
    private ViewFlipper mFlipper;
    private LinearLayout mLlOrderSendTimes;

    private Animation mAnOrderSendTime;

    private Timer mShowTimer;
    /**
     * Elapsed wait in milliseconds, advanced by 1000 on each timer tick; startTimer does not reset
     * it.
     */
    long        milliseconds  = 0;
    final long timer_period = 1000;

    private TaxiOrder checkedOrder = null;

    private String orderId = null;
    private String orderAddress = null;
    private int orderType = 0;
    private GeoPoint orderPoint = null;
    private String mUserPhone = null;
    private String mUserName = null;
    /**
     * Each message becomes one TextView in the flipper, which cycles through them.
     */
    private String[] MSG_LIST = new String[]{"您的召车信息正在持续发送给周边的司机。", "如有司机应召，请尽快联系确认。诚信召车，请勿失约。"};

    BroadcastReceiver myBoradcast = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The service is stopped on every broadcast, even when the status matches neither
            // branch below and the activity stays open.
            stopTaxiService();
            Logger.d(TAG, "myBoradcast received");
            Bundle bundle = intent.getExtras();
            checkedOrder = (TaxiOrder) bundle.get("com.mirito.taxi.order");
            // The timer and the waiting sound are stopped before leaving, so they do not keep
            // running behind the success screen, which receives the same order under the same
            // extra key.
            if (checkedOrder.getStatus() == 1 || checkedOrder.getStatus() == 2) {
                stopTimer();
                TaxiSoundCenter.getInstance().stopTaxiStart();
                Intent clickIntent = new Intent(NTaxiWaitActivity.this, NewTaxiSuccessActivity.class);
                clickIntent.putExtra("com.mirito.taxi.order", checkedOrder);
                startActivity(clickIntent);
                overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                finish();
            } else if (checkedOrder.getStatus() < 0) {
                PreferenceKit.putString(NTaxiWaitActivity.this, "PREFERENCE_TAXI_ORDER", null);
                PreferenceKit.putString(NTaxiWaitActivity.this, "PREFERENCE_TAXI_ORDER_ADDRESS", null);
                finish();
            }
        }
    };

    /**
     * Gate for the nearby-taxi loop; onDestroy sets it false so a pending mRunnable or a late
     * NearTaxiTask does not start another round.
     */
    boolean   runableStatus =true;
    // 实例化Runnable对象，这里直接用最直接的方式来创建runnable对象 
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable is posted through mHandler, so it runs on the handler's thread and only
            // forwards message 1 rather than querying itself.
            if (runableStatus) {
                Logger.d(TAG, String.format("Thread(%s) is query nearby taxi", Thread.currentThread().getId()));
                mHandler.sendEmptyMessage(1);
            }
        }
    };


    /**
     * Created as a field of the activity, so it is bound to the main thread's looper; only message
     * 1 is handled, any other value is ignored.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);

            if (msg.what == 1) {
                queryNearTaxi();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newtaxi_wait_act);

        initView();
        // The receiver is registered before startTaxiService below, so a result the service
        // broadcasts right away is not lost.
        registerTaxiBroadcast();

        orderId = PreferenceKit.getString(this, "PREFERENCE_TAXI_ORDER");
        orderAddress = PreferenceKit.getString(this, "PREFERENCE_TAXI_ORDER_ADDRESS");
        orderType = PreferenceKit.getInt(this, "PREFERENCE_TAXI_ORDER_TYPE");
        mUserPhone = PreferenceKit.getString(this, "PREFERENCE_USER_PHONE");
        mUserName = PreferenceKit.getString(this, "PREFERENCE_USER_NAME");
        // Coordinates are stored as integers, with 0 meaning missing; unless both are non-zero
        // orderPoint stays null and queryNearTaxi does nothing.
        int lat = PreferenceKit.getInt(this, "PREFERENCE_TAXI_ORDER_LAT", 0);
        int lon = PreferenceKit.getInt(this, "PREFERENCE_TAXI_ORDER_LON", 0);
        if (lat != 0 && lon != 0) {
            orderPoint = new GeoPoint(lat, lon);
        }
        // finish() does not end this method, so with no order id initData still runs and starts
        // the timer, which onDestroy then cancels.
        if (StringKit.isNotEmpty(orderId)) {
            startTaxiService();
        } else {
            finish();
        }
        initData();

    }

    private void initView() {
        mBoxAddress = (TextView) findViewById(R.id.box_address);
        mBoxTime = (TextView) findViewById(R.id.box_time);
        mBoxTime2 = (TextView) findViewById(R.id.box_time2);
        mRadarProgress = findViewById(R.id.radar_progress);
        mLlOrderSendTimes = (LinearLayout) this.findViewById(R.id.ll_order_sendtimes);
        mTvOrderSendTime = (TextView) this.findViewById(R.id.tv_order_send_times);

        Animation radarAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_round);
        mRadarProgress.startAnimation(radarAnim);
        mWaitSoundSwitch = (CheckBox) findViewById(R.id.wait_sound_switch);
        // The choice is only persisted here; the timer reads the preference, not the checkbox,
        // each time it decides whether to play.
        mWaitSoundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceKit.putBoolean(NTaxiWaitActivity.this, "PREFERENCE_TAXI_SOUND_SWITCH", isChecked);
            }
        });
        // Defaults to true, so sound is on when the preference was never written.
        boolean isChecked = PreferenceKit.getBoolean(this, "PREFERENCE_TAXI_SOUND_SWITCH", true);
        mWaitSoundSwitch.setChecked(isChecked);

        mFlipper = (ViewFlipper) findViewById(R.id.flipper_msg);
        mFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.right_in));
        mFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.right_out));
        for (int i = 0; i < MSG_LIST.length; i++) {
            TextView mTv = (TextView) LayoutInflater.from(this).inflate(R.layout.textview_normal, null);
            mTv.setText(MSG_LIST[i]);
            mFlipper.addView(mTv);
        }
        mFlipper.startFlipping();
        // Replayed on the send-count row every fourth second by the timer.
        mAnOrderSendTime = AnimationUtils.loadAnimation(this, R.anim.fade_in_scale);
    }

    private void initData() {
        // The address is formatted into a string resource and rendered through Html.fromHtml, so
        // the resource may carry markup.
        String msg = getString(R.string.wait_payment_address, orderAddress);
        if (msg != null) {
            mBoxAddress.setText(Html.fromHtml(msg));
        }
        startTimer();
    }

    public void btnClick(View view) {
        // Only the cancel button is handled; any other id is ignored.
        switch (view.getId()) {
            case R.id.btn_cancel:
                cancelOrder();
                break;
            default:
                break;
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void cancelOrder() {
        // Newer versions run on the thread pool so the cancel request is not queued behind other
        // AsyncTasks on the default serial executor; at exactly HONEYCOMB the plain execute() path
        // is taken.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            new CancelOrderTask(orderId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new CancelOrderTask(orderId).execute();
        }
    }

    class CancelOrderTask extends AsyncTask<Void, Void, Boolean> {

        private ProgressDialog mProgressDialog;
        private String orderTaxiID;

        public CancelOrderTask(String orderTaxiID) {
            this.orderTaxiID = orderTaxiID;
            // The dialog is built in the constructor, which runs on the main thread where
            // cancelOrder is called.
            mProgressDialog = new ProgressDialog(NTaxiWaitActivity.this);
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
        protected void onPostExecute(final Boolean result) {
            // A failure to dismiss is swallowed so the result below is still handled.
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {
            }
            // On success the stored order is cleared and the service stopped before closing; on
            // failure the screen stays open with a toast so the user can try again.
            if (result) {
                PreferenceKit.putString(NTaxiWaitActivity.this, "PREFERENCE_TAXI_ORDER", null);
                PreferenceKit.putString(NTaxiWaitActivity.this, "PREFERENCE_TAXI_ORDER_ADDRESS", null);

                stopTaxiService();

                MyToast.show(NTaxiWaitActivity.this, R.string.msg_cancel_sucess);
                finish();
            } else {
                MyToast.show(NTaxiWaitActivity.this, R.string.msg_cancel_fail);
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the foreground starts a fresh nearby-taxi query.
        queryNearTaxi();
    }

    private void queryNearTaxi(){
        if (orderPoint != null) {
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the replaced
            // task never schedules another round and only the newest task continues the loop.
            if (mNearTaxiTask != null) {
                mNearTaxiTask.cancel(true);
            }
            mNearTaxiTask = new NearTaxiTask(mUserPhone,orderPoint);
            mNearTaxiTask.execute();
        }
    }

    private void registerTaxiBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mirito.taxi.success");
        // Local broadcasts stay inside this process.
        LocalBroadcastManager.getInstance(this).registerReceiver(myBoradcast, filter);
    }

    private void unRegisterTaxiBroadcast() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myBoradcast);
    }

    private void startTaxiService() {
        Intent intentservice = new Intent(this, CheckOrderService.class);
        // The service receives the order id under the extra key "orderId".
        intentservice.putExtra("orderId", orderId);
        startService(intentservice);
    }

    private void stopTaxiService() {
        Intent intentservice = new Intent(this, CheckOrderService.class);
        // stopService matches by component, so this Intent needs no extras.
        stopService(intentservice);
    }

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
        // Set last, after the timer is stopped, so any callback still queued sees the loop as
        // ended.
        runableStatus =false;
    }

    private void startTimer() {
        // Ensures only one timer ticks at a time; a cancelled Timer cannot be rescheduled, hence a
        // new one each time.
        stopTimer(); //在开始之前应该先停止定时器
        mShowTimer = new Timer();
        mShowTimer.schedule(new TimerTask() {

            @Override
            public void run() {

                milliseconds += 1000;
                Calendar c = Calendar.getInstance();
                // The count is read as a time instant and split into minutes and seconds; for
                // example 125000 ms shows "02:05".
                c.setTimeInMillis(milliseconds);
                final int second = c.get(Calendar.SECOND);
                final String showTime = String.format("%02d:%02d", c.get(Calendar.MINUTE), second);

                // TimerTask runs on the Timer's own thread, so view updates are posted to the main
                // thread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mBoxTime.setText(showTime);
                        mBoxTime2.setText(showTime);
                        // The first tick gives second 1, so the first trigger is at 4 seconds and
                        // then every 4 seconds after that.
                        if (second % 4 == 0) {
                            boolean allowPlay = PreferenceKit.getBoolean(NTaxiWaitActivity.this, "PREFERENCE_TAXI_SOUND_SWITCH", true);
                            if (allowPlay) {
                                // Stopping before playing restarts the clip from its beginning
                                // instead of overlapping it.
                                TaxiSoundCenter.getInstance().stopTaxiStart();
                                TaxiSoundCenter.getInstance().playTaxiStart();
                            }
                            // Skips a new send-count request while the previous one has not yet
                            // reached onPostExecute.
                            if (!isGetTaxiOrderSendTimesRunning) {
                                new GetTaxiOrderSendTimes().execute();
                            }
                            mLlOrderSendTimes.startAnimation(mAnOrderSendTime);
                        }
                    }
                });
            }
        }, 0, timer_period); //每一秒 更新

    }

    private void stopTimer() {
        if (mShowTimer != null) {
            mShowTimer.cancel();
        }
    }

    /**
     * Set on the worker thread in doInBackground and cleared on the main thread in onPostExecute.
     */
    private boolean isGetTaxiOrderSendTimesRunning = false;

    class GetTaxiOrderSendTimes extends AsyncTask<Void, Void, CommonResult> {


        @Override
        protected CommonResult doInBackground(Void... params) {
            isGetTaxiOrderSendTimesRunning = true;
            CommonResult result = null;
            try {
                // A parse error is only logged; the null result leaves the displayed count
                // unchanged.
                result = TaxiServiceCenter.getTaxiOrderSendTimes(orderId);
            } catch (XmlParseException e) {
                Logger.e(TAG, e.toString(), e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(CommonResult result) {
            super.onPostExecute(result);

            isGetTaxiOrderSendTimesRunning = false;
            // The count is shown only for a non-null, successful result.
            if (result != null && result.isSuccessful()) {
                mTvOrderSendTime.setText(String.valueOf(result.getTimes()));
            }
        }
    }

    /**
     * Latest nearby-taxi task, kept so queryNearTaxi can cancel it before starting another.
     */
    NearTaxiTask                          mNearTaxiTask;
    class NearTaxiTask extends AsyncTask<Void, Void, List<TaxiInfo>> {

        String  customerTel;
        GeoPoint pt;

        public NearTaxiTask(String customerTel, GeoPoint pt) {
            this.customerTel   = customerTel;
            this.pt  = pt;
        }

        @Override
        protected List<TaxiInfo> doInBackground(Void... voids) {

            List<TaxiInfo> list = null;
            try {
                if (this.pt != null) {
                    // Longitude is passed before latitude, both in E6 form, with an empty final
                    // argument.
                    list = TaxiServiceCenter.getNearbyTaxi(customerTel, pt.getLongitudeE6(), pt.getLatitudeE6(),"");
                }
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        // Each taxi's position is converted to Baidu coordinates; when conversion
                        // returns null the taxi keeps its previous E6 values.
                        GeoPoint gp = ServiceCenter.convertToBaiduCoord(list.get(i).getLatitude(), list.get(i).getLongitude());
                        if (gp != null) {
                            list.get(i).setLatitudeE6(gp.getLatitudeE6());
                            list.get(i).setLongitudeE6(gp.getLongitudeE6());
                        }
                    }
                    return list;
                }
            } catch (Exception e) {
                // Any failure is logged and whatever list exists, possibly null or only partly
                // converted, is returned.
                Logger.e(TAG, "", e);
            }

            return list;
        }

        @Override
        protected void onPostExecute(List<TaxiInfo> result) {
            super.onPostExecute(result);

            // The next round is scheduled five seconds after this one finishes, so queries never
            // overlap.
            if (runableStatus) {
                mHandler.postDelayed(mRunnable, 5 * 1000);
            }

        }
    }
}
