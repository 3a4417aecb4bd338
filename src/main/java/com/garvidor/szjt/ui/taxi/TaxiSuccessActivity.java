/*
 * Shows a screen for a successful taxi order. It plays a sound, shows a message built from the
 * user's name and the order's taxi card, and counts down on a ring animation and a text field.
 * Either button confirms the order on the server, clears the stored order and closes the screen,
 * and one of them also dials the driver. If the countdown reaches zero first, the order is
 * forgotten on the server and a dialog offers to call the driver or leave. The timer and animation
 * stop on pause and restart on resume from the seconds left in countTimeNumber.
 */
package com.garvidor.szjt.ui.taxi;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hualong.framework.kit.IntentKit;
import com.hualong.framework.kit.PreferenceKit;
import com.hualong.framework.kit.StringKit;
import com.hualong.framework.log.Logger;
import com.garvidor.szjt.R;
import com.garvidor.szjt.bean.TaxiOrder;
import com.garvidor.szjt.data.TaxiServiceCenter;
import com.garvidor.szjt.model.CircleProgress;
import com.garvidor.szjt.ui.BackActivity;

public class TaxiSuccessActivity extends BackActivity {
	private final String TAG = getClass().getSimpleName();

	CircleProgress mCircleProgressBar;
	TextView callText;
	TextView callTextTips;

	CountDownTimer timer = null;

	/**
	 * Seconds left on the countdown. An order passed in replaces this value, and each tick lowers
	 * it by one, so a restart after pause continues from the remainder.
	 */
	int countTimeNumber = 60;// seconds
	private TaxiOrder checkedOrder = null;

	private String orderId = null;
	private String orderAddress = null;
	private String mUserPhone = null;
	private String mUserName = null;

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ui_activity_taxi_success);
		this.setTitle(R.string.taxi_title_success);
		this.setBackBtnVisibility(View.INVISIBLE);

		orderId = PreferenceKit.getString(this, "PREFERENCE_TAXI_ORDER");
		orderAddress = PreferenceKit.getString(this, "PREFERENCE_TAXI_ORDER_ADDRESS");
		mUserPhone = PreferenceKit.getString(this, "PREFERENCE_USER_PHONE");
		mUserName = PreferenceKit.getString(this, "PREFERENCE_USER_NAME");

		// Without this extra, the countdown stays at 60 and the call button has no phone number to
		// dial.
		checkedOrder = (TaxiOrder) getIntent().getSerializableExtra("com.mirito.taxi.order");
		if (null != checkedOrder) {
			countTimeNumber = checkedOrder.getCountDown();
		}
		TaxiSoundCenter.getInstance().playTaxiSuccess();
		initView();
	}

	private void initView() {
		mCircleProgressBar = (CircleProgress) findViewById(R.id.round_time);
		callText = (TextView) findViewById(R.id.tv_time);
		callTextTips = (TextView) findViewById(R.id.div_call_number);

		String msg = null;
		if (checkedOrder != null && checkedOrder.getTaxiInfo() != null) {
			msg = getString(R.string.taxi_cancel_success_msg, mUserName, checkedOrder.getTaxiInfo().getTaxiCard());
		} else {
			msg = getString(R.string.taxi_cancel_success_msg, mUserName, "未知");
		}
		if (msg != null) {
			callTextTips.setText(Html.fromHtml(msg));
		}
		
		Button callTaxi = (Button)findViewById(R.id.btn_call_taxi);
		callTaxi.setOnClickListener(onDialogClick);
		
		Button callTaxiCancel = (Button)findViewById(R.id.btn_call_taxi_cancel);
		callTaxiCancel.setOnClickListener(onDialogClick);
	}

	/**
	 * Shared by both buttons, so the confirm, cleanup and finish steps run for either one; only
	 * the phone call depends on which button was pressed.
	 */
	View.OnClickListener onDialogClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				new ConfirmTaxiOrderTask(orderId).execute();

				TaxiSoundCenter.getInstance().stopTaxiSuccess();

				NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				mNotificationManager.cancel(0);

				// orderId was already handed to the confirm task, so clearing the stored values
				// here does not change the id it sends.
				PreferenceKit.putString(TaxiSuccessActivity.this, "PREFERENCE_TAXI_ORDER", null);
				PreferenceKit.putString(TaxiSuccessActivity.this, "PREFERENCE_TAXI_ORDER_ADDRESS", null);

				stopTimer();

				if (v.getId() == R.id.btn_call_taxi) {
					try {
						// A missing order or phone makes this throw, and the error is ignored so
						// the screen still closes.
						IntentKit.call(TaxiSuccessActivity.this, checkedOrder.getPhone());
					} catch (Exception e) {
					}
				}
				finish();

			} catch (Exception e) {
				Logger.e(TAG, "", e);
			}

		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		stop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Once the count has run out and the timeout dialog is built, it does not count again.
		if (dialog == null) {
			start();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TaxiSoundCenter.getInstance().stopTaxiSuccess();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes every key, Back included, so the screen can only be left through its buttons or
		// the timeout dialog.
		return true;
	}

	/**
	 * Start draw animation
	 */
	private void start() {
		startTimer();
		mCircleProgressBar.getCircleAttribute().setPaintColor(0xffffba01);// set holder ring color
		mCircleProgressBar.startCartoom(countTimeNumber);
	}

	/**
	 * Stop draw animation
	 */
	private void stop() {
		stopTimer();
		mCircleProgressBar.stopCartoom();
	}

	private void startTimer() {
		// Cancels any running timer first, so a resume never leaves two timers counting down
		// together.
		stopTimer();
		timer = new CountDownTimer(countTimeNumber * 1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Turns the ring and text red once ten seconds or fewer remain.
				if (millisUntilFinished <= 10 * 1000) {
					mCircleProgressBar.getCircleAttribute().setPaintColor(0xffff0000);
					callText.setTextColor(0xffff0000);
				}
				callText.setText(String.valueOf(millisUntilFinished / 1000));
				// Example: with a start of 60, after 20 ticks this holds 40. A pause and resume
				// then starts a new 40-second timer and animation.
				countTimeNumber--;
				if (countTimeNumber < 0) {
					countTimeNumber = 0;
				}
			}

			@Override
			public void onFinish() {
				callText.setText("0");
				// Runs only when the count was not cancelled, which means neither button was
				// pressed in time.
				showAlertDialog();

				PreferenceKit.putString(TaxiSuccessActivity.this, "PREFERENCE_TAXI_ORDER", null);
				PreferenceKit.putString(TaxiSuccessActivity.this, "PREFERENCE_TAXI_ORDER_ADDRESS", null);

				new ForgetTaxiOrderTask(orderId).execute();

				NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				mNotificationManager.cancel(0);
			}

		};
		timer.start();
	}

	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Stays non-null once the timeout dialog exists, which onResume checks so the count does not
	 * start again.
	 */
	private AlertDialog dialog = null;

	/**
	 * 显示Dialog
	 */
	public void showAlertDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
		String msg = getString(R.string.taxi_order_failure_msg);

		String phone = null;
		if (checkedOrder != null) {
			phone = checkedOrder.getPhone();
		}
		// May be null when no order was passed. The call button then skips dialing and only closes
		// the screen.
		final String tel = phone;

		dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.taxi_order_failure_title)).setMessage(msg)
				.setNegativeButton("拨打司机电话", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (StringKit.isNotEmpty(tel)) {
							IntentKit.call(TaxiSuccessActivity.this, tel);
						}
						finish();
					}
				}).setPositiveButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).create();
		dialog.show();
	}

	class ForgetTaxiOrderTask extends AsyncTask<Void, Void, Boolean> {
		private String orderTaxiID;

		public ForgetTaxiOrderTask(String orderTaxiID) {
			this.orderTaxiID = orderTaxiID;
		}

		/**
		 * Catches any error from the service, logs it and returns false.
		 */
		protected Boolean doInBackground(Void... params) {
			Boolean ret = false;
			try {
				ret = TaxiServiceCenter.forgetTaxiOrder(orderTaxiID);
			} catch (Exception e) {
				Logger.e(TAG, "", e);
				ret = false;
			}

			return ret;
		}
	}

	class ConfirmTaxiOrderTask extends AsyncTask<Void, Void, Boolean> {
		private String orderTaxiID;

		public ConfirmTaxiOrderTask(String orderTaxiID) {
			this.orderTaxiID = orderTaxiID;
		}

		/**
		 * Same handling as the forget task, but it confirms the order by the id captured at
		 * construction.
		 */
		protected Boolean doInBackground(Void... params) {
			Boolean ret = false;
			try {
				ret = TaxiServiceCenter.confirmTaxiOrder(orderTaxiID);
			} catch (Exception e) {
				Logger.e(TAG, "", e);
				ret = false;
			}

			return ret;
		}
	}

}
