/*
 * Collects a taxi reservation (pickup and destination text, a remark and a pickup time) and
 * submits it for the phone number stored in preferences and the pickup point passed in the intent.
 * The time is chosen on three linked wheels (day, hour, minute). They are rebuilt from the clock
 * each time the panel opens, and their handlers narrow the hour and minute ranges as the selection
 * moves. Confirming the panel fills two shared fields: dateStr, which is shown on screen, and
 * date, a compact yyyyMMddHHmmss string that is sent. The book button checks the addresses and
 * time, then starts the background task chain.
 */
package com.garvidor.szjt.ui.taxi;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.hualong.framework.kit.PreferenceKit;
import com.hualong.framework.kit.StringKit;
import com.hualong.framework.log.Logger;
import com.hualong.framework.view.MyToast;
import com.garvidor.szjt.R;
import com.garvidor.szjt.bean.CommonResult;
import com.garvidor.szjt.data.TaxiServiceCenter;
import com.garvidor.szjt.ui.BackActivity;
import com.garvidor.szjt.util.timepick.ArrayWheelAdapter;
import com.garvidor.szjt.util.timepick.NumericWheelAdapter;
import com.garvidor.szjt.util.timepick.WheelView;
import com.garvidor.szjt.xml.XmlParseException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 智能叫车-预约叫车
 */
public class TaxiReserveActivity extends BackActivity {
	public static final String TAG = TaxiReserveActivity.class.getSimpleName();

	/** 时间选择器底部滑入/滑出动画 */
	private static Animation animMoveInFromBottom;
	private static Animation animMoveOutToBottom;

	/**
	 * Phone number read from preferences in onCreate. All three requests send it.
	 */
	private String mTel = null;
	/**
	 * Compact time sent with the order, for example yyyyMMdd090500. The wheel confirm sets it in
	 * one step. The dialog path builds it in two steps: onDateSet, then onTimeSet.
	 */
	private String date=null;
	/**
	 * Human-readable form of the same time, such as yyyy-MM-dd 09:05, shown in mTvReservationTime.
	 */
	private String dateStr =null;
	private EditText mEtFromAddress;
	private EditText mEtRemark;
	private EditText mEtToAddress;
	private TextView mTvReservationTime;
	private Button mBtYuyue;
	//自定义时间滚轮
	public WheelView days, hour, mins;
	private Button mBtTimeConfirm, mBtTimeCancel;
	private LinearLayout mLlTimePick;
	/**
	 * Snapshot of the clock taken when the picker opens. mHandler reuses this same snapshot, so
	 * day changes are judged against that moment rather than against the current time.
	 */
	private Date current_date;
	private ProgressDialog mProgress ;
	
	private MyDatePickerDialog dateDialog;
	private MyTimePickerDialog timeDialog;

	/**
	 * Addresses from the intent. onFinishClick overwrites them with the edited text before
	 * submitting.
	 */
	private String start = "";
	private String end = "";
	/**
	 * The pickup point, set in onCreate from the intent extras, which default to 0. The blacklist
	 * check and the submitted order use these fields.
	 */
	private int lat1E6;
	private int lon1E6;
	
	/**
	 * Filled with "0".."59" in onCreate, so each index equals its minute value; initTimePick
	 * relies on this when it selects currentMin by index.
	 */
	private String[] minArray = new String[60];
	/**
	 * Hours of lead time, with the bookable window running from startTime to endTime. At 14:xx the
	 * first hour offered today is 16. After 20:xx today is dropped from the day list.
	 */
	private int timeInterval = 2;
	private int startTime = 7;
	private int endTime = 22;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ly_taxi_reservation);
		setTitle(R.string.taxi_reservation);

		// Builds the minute labels once; toArray fills the presized minArray in place.
		List<String> minList = new ArrayList<String>();
		for (int i = 0; i < 60; i++) {
			minList.add(String.valueOf(i));
		}
		minList.toArray(minArray);

		initViews();
		
		// If the preference is absent, later requests send whatever this returns. The blacklist
		// dialog then shows no formatted number.
		mTel = PreferenceKit.getString(this,
				"PREFERENCE_USER_PHONE");
		lat1E6 = getIntent().getIntExtra("lat1E6", 0);
		lon1E6 = getIntent().getIntExtra("lon1E6", 0);
		start = getIntent().getStringExtra("address");
		if (start != null) {
			mEtFromAddress.setText("从 " + start + " 出发");
		}
		end = getIntent().getStringExtra("destination");
		if (end != null) {
			mEtToAddress.setText("到 " + end);
		}
	}
	
	private void initViews() {
		mEtFromAddress = (EditText) findViewById(R.id.et_from_address);
		mEtRemark = (EditText) findViewById(R.id.et_remark);
		mEtToAddress = (EditText) findViewById(R.id.et_to_address);
		mTvReservationTime = (TextView) findViewById(R.id.tv_select_time);

		mBtYuyue = (Button) findViewById(R.id.bt_book_done);
		mBtYuyue.setOnClickListener(onFinishClick);
		days = (WheelView) findViewById(R.id.s_date);
		hour = (WheelView) findViewById(R.id.s_hour);
		mins = (WheelView) findViewById(R.id.s_minute);
		mBtTimeCancel = (Button) findViewById(R.id.bt_time_cancel);
		mBtTimeConfirm = (Button) findViewById(R.id.bt_time_confirm);
		mLlTimePick = (LinearLayout) findViewById(R.id.ll_time_pick);

		animMoveInFromBottom = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
		animMoveOutToBottom = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);

		mProgress = new ProgressDialog(this);
		mProgress.setMessage("正在创建预约订单");
		
		final Calendar c = Calendar.getInstance();

		// Both dialogs start at today's date and the current hour with minute 0, in 24-hour form.
		// onDateSet opens timeDialog once a date is picked.
		dateDialog = new MyDatePickerDialog(this, onDateSet, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		timeDialog = new MyTimePickerDialog(this, onTimeSet, c.get(Calendar.HOUR_OF_DAY), 0, true);
		
		// Tapping the time label opens the wheel panel, not the dialogs.
		mTvReservationTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimePicker();
			}
		});
}
	
	/* 日期滚轮变化时刷新小时和分钟滚轮 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				if (days.getCurrentItem() == 0 && days.getAdapter().getItemsCount() == 7) {
					// For example, at 14:xx this gives 16, so the wheel shows 16..22. At 05:xx it
					// gives 7 after clamping to startTime.
					int startHour = current_date.getHours() + timeInterval;
					if(startHour < startTime) {
						startHour = startTime;
					}
					hour.setAdapter(new NumericWheelAdapter(startHour,endTime));
					// At 20:xx the only hour is 22, so minutes shrink to "0" to keep the time at
					// or before 22:00.
					if(hour.getAdapter().getItemsCount() == 1) {
						mins.setAdapter(new ArrayWheelAdapter<String>(new String[] { "0" }));
					}
				} else {
					hour.setAdapter(new NumericWheelAdapter(startTime,endTime));
					mins.setAdapter(new ArrayWheelAdapter<String>(minArray));
				}
				hour.setCurrentItem(0);
				mins.setCurrentItem(0);
				break;
			}
		}
	};
	/* 小时滚轮变化时刷新分钟滚轮 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler2 = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				if (hour.getCurrentItem() == hour.getAdapter().getItemsCount() - 1) {
					// 只显示结束点数
					mins.setAdapter(new ArrayWheelAdapter<String>(
							new String[] { "0" }));
					mins.setCurrentItem(0);
				} else {
					mins.setAdapter(new ArrayWheelAdapter<String>(minArray));
				}
				break;
			}
		}
	};
	
	/**
	 * Handles the panel's confirm and cancel buttons. Clicks on the panel background match neither
	 * case, so they do nothing.
	 */
	View.OnClickListener onTimePickClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_time_confirm:
				// Single-digit values are padded: hour "9" and minute "5" become "09" and "05".
				// The result is dateStr "yyyy-MM-dd 09:05" and date "yyyyMMdd090500".
				String hourCount = hour.getAdapter()
						.getItem(hour.getCurrentItem());
				if (hourCount.length() == 1) {
					hourCount = "0" + hourCount;
				}
				String minsCount = mins.getAdapter().getItem(
						mins.getCurrentItem());
				if (minsCount.length() == 1) {
					minsCount = "0" + minsCount;
				}
				dateStr = days.getAdapter().getItem(days.getCurrentItem()) + " " + hourCount + ":" + minsCount;
				String dateString = days.getAdapter().getItem(days.getCurrentItem()).replaceAll("-", "");
				date = dateString + hourCount + minsCount + "00";

				mTvReservationTime.setText(dateStr);
				hideTimePicker();
				break;
			case R.id.bt_time_cancel:
				hideTimePicker();
				break;
			}
		}
	};
	
	/**
	 * Checks fields in order (pickup, destination, time) and stops at the first empty one. Address
	 * errors are shown on the field; a missing time is shown as a toast.
	 */
	View.OnClickListener onFinishClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The order is sent with the typed text, less the "从 … 出发" and "到 " that onCreate puts
			// around the addresses from the intent.
			start = mEtFromAddress.getText().toString().trim().replaceFirst("^从 ", "").replaceFirst(" 出发$", "");
			if (StringKit.isEmpty(start)) {
					mEtFromAddress.requestFocus();
					mEtFromAddress.setError(getString(R.string.starting_address_hint));
			} else {
				end = mEtToAddress.getText().toString().trim().replaceFirst("^到 ", "");
				if(StringKit.isEmpty(end)){
					mEtToAddress.requestFocus();
					mEtToAddress.setError(getString(R.string.destination_hint));
				} else {
					// The label text is the only check on the time, so any text in it lets
					// submission go ahead.
					String time = mTvReservationTime.getText().toString().trim();
					if(StringKit.isEmpty(time)){
						MyToast.show(R.string.reservation_time_hint);
					} else {
						new PrecheckBeforeSubmitNewReservationOrder().execute();
					}
				}
			}
		}
	};
	
	//一位数字前补0，如 3 变为 03
	public String changeDate(String date) {
		if (date != null && date.length() == 1) {
			date = "0" + date;
		}
		return date;
	}
	DatePickerDialog.OnDateSetListener onDateSet = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// monthOfYear is zero-based, hence the +1. It sets dateStr and date to the day only,
			// then opens the time dialog to append the time.
			try {
				String tempdate = Integer.toString(year)
						+ "-"
						+ changeDate(Integer.toString(monthOfYear + 1))
						+ "-" + changeDate(Integer.toString(dayOfMonth));
				if (tempdate != null) {
					dateStr = tempdate;
					date = Integer.toString(year)
							+ changeDate(Integer.toString(monthOfYear + 1))
							+ changeDate(Integer.toString(dayOfMonth));
					timeDialog.show();
				}
			} catch (Exception e) {
				Logger.e(TAG, e.getMessage(), e);
			}
		}
	};
	/**
	 * Opens with the given date; onStop is overridden with an empty body.
	 */
	class MyDatePickerDialog extends DatePickerDialog{
	    public MyDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
	      super(context, callBack, year, monthOfYear, dayOfMonth);
	    }
	    @Override
	    protected void onStop() {
	    }
	}
	TimePickerDialog.OnTimeSetListener onTimeSet = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			try {
				String tempTime = changeDate(Integer.toString(hourOfDay))
						+ changeDate(Integer.toString(minute));
				String tempTimeSrt = changeDate(Integer.toString(hourOfDay))
						+ ":" + changeDate(Integer.toString(minute));

				if (tempTime != null) {
					date = date + tempTime + "00";
					dateStr = dateStr + " " + tempTimeSrt;
					mTvReservationTime.setText(dateStr);
				}
			} catch (Exception e) {
				Logger.e(TAG, e.getMessage(), e);
			}
		}
	};
	class MyTimePickerDialog extends TimePickerDialog{
	    public MyTimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView) {
	      super(context, callBack, hourOfDay, minute, is24HourView);
	    }
	    @Override
	    protected void onStop() {//屏蔽掉onStop方法
	    	
	    }
	}
	
	/**
	 * First of a chain: precheck, then blacklist check, then submit. Each step shows the progress
	 * dialog and dismisses it on completion.
	 */
	class PrecheckBeforeSubmitNewReservationOrder extends AsyncTask<Void, Void, CommonResult>{
		@Override
		protected CommonResult doInBackground(Void... params) {
			CommonResult result = null;
			try {
				result = TaxiServiceCenter.precheckBeforeSubmitNewReservationOrder(mTel);
			} catch (XmlParseException e) {
			}
			return result;
		}
		@Override
		protected void onPostExecute(CommonResult result) {
			super.onPostExecute(result);
			mProgress.dismiss();
			if(result != null){
				if("1".equals(result.getCode())){
					String message = getString(R.string.taxi_sureorder_msg);
					new AlertDialog.Builder(TaxiReserveActivity.this)
					.setTitle("重复叫车提醒")
					.setMessage(message)
					.setPositiveButton("再次预约",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							// Only the positive button continues the chain; cancel leaves the
							// order unsent.
							new GetBlacklistInfoByCustomerTel().execute();
						}
					})
					.setNegativeButton("取消",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							dialog.cancel();
						}
					})
					.show();
				}else{
					new GetBlacklistInfoByCustomerTel().execute();
				}
			}else{
				MyToast.show(R.string.error_connecting);
			}
		}
		
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgress.show();
		}
	}
	
	/**
	 * Checks the phone number and pickup point against the blacklist. A listed number gets a
	 * dialog with the listed date and a link to the unblock page. An unlisted one moves on to
	 * submitting. An unsuccessful result shows its message, if it has one.
	 */
	class GetBlacklistInfoByCustomerTel extends AsyncTask<Void, Void, CommonResult>{

		@Override
		protected CommonResult doInBackground(Void... params) {
			CommonResult result = null;
			try {
				result = TaxiServiceCenter.getBlacklistInfoByCustomerTel(mTel, lat1E6, lon1E6);
			} catch (XmlParseException e) {
				Logger.e(TAG, e.toString(), e);
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgress.show();
		}
		
		@Override
		protected void onPostExecute(CommonResult result) {
			super.onPostExecute(result);
			mProgress.dismiss();
			if(result != null){
				if(result.isSuccessful()){
					if(result.isBlacklistStatus()){
						String showTel = "";
						if(StringKit.isNotEmpty(mTel) && mTel.length() > 7){
							// Splits the number 3-4-rest for display, for example 12345678901
							// becomes "123 4567 8901". Numbers of 7 characters or fewer show as
							// empty.
							showTel = mTel.substring(0, 3) + " " + mTel.substring(3, 7) + " " + mTel.substring(7, mTel.length());
						}
						String message = getString(R.string.taxi_callcar_backlist_msg, showTel, result.getBlacklistDate());
						new AlertDialog.Builder(TaxiReserveActivity.this)
								.setTitle("叫车失败")
								.setMessage(message)
								.setPositiveButton("解除黑名单", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										TaxiIntentKit.showBlackHtml(TaxiReserveActivity.this);
									}
								})
								.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
									}
								})
								.show();
					} else {
						new SubmitNewReservationTaxiOrder().execute();
					}
				} else {
					if(StringKit.isNotEmpty(result.getMessage())){
						MyToast.show(result.getMessage());
					}
				}
			} else {
				MyToast.show(R.string.error_connecting);
			}
		}
	}
	
	/**
	 * Sends the order with the shared start, end and date fields and the pickup point.
	 */
	class SubmitNewReservationTaxiOrder extends AsyncTask<Void, Void, CommonResult> {

		/**
		 * Read when the task is constructed, on the UI thread, so doInBackground never touches the
		 * view.
		 */
		String remark = mEtRemark.getText().toString().trim();

		@Override
		protected CommonResult doInBackground(Void... params) {
			CommonResult result = null;
			try {
				// The coordinates go in lon, lat order here, unlike the blacklist call.
				result = TaxiServiceCenter.submitReservationOrder(mTel, lon1E6, lat1E6, start, 0, 0, end, -1, date, remark);
			} catch (XmlParseException e) {
				Logger.e("","",e);
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			mProgress.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(CommonResult result) {
			super.onPostExecute(result);
			mProgress.dismiss();
			if(result != null){
				if (result.isSuccessful()) {
					// On success it records the order type and shows a dialog whose confirm button
					// closes the screen.
					PreferenceKit.putInt(TaxiReserveActivity.this, "PREFERENCE_LAST_ORDER_TYPE", 2);// preference:上次已预约的订单
					String title = getString(R.string.success_to_book_taxi_reservation_title);
					String message = getString(R.string.success_to_book_taxi_reservation_msg);
					new AlertDialog.Builder(TaxiReserveActivity.this)
							.setTitle(title)
							.setMessage(message)
							.setPositiveButton("确认", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
									finish();
								}
							}).show();
				} else if ("1".equals(result.getCode())) {
					MyToast.show("预约失败");
				}  else if ("3".equals(result.getCode())) {
					MyToast.show("此时不能下订单");
				}
			}else{
				MyToast.show(R.string.error_connecting);
			}
		}

	}
	
	/**
	 * 显示时间选择器
	 */
	public void showTimePicker() {
		// Wheels are rebuilt first, so each opening reflects the current time.
		initTimePick();
		mLlTimePick.setVisibility(View.VISIBLE);
		mLlTimePick.startAnimation(animMoveInFromBottom);
	}
	
	/**
	 * 隐藏时间选择器
	 */
	private void hideTimePicker() {
		mLlTimePick.setVisibility(View.GONE);
		mLlTimePick.startAnimation(animMoveOutToBottom);
	}
	
	/**
	 * 初始化时间选择器
	 */
	private void initTimePick(){
		// If the hour is past 20, the days are tomorrow through six days ahead, with hours 7..22.
		// Otherwise today is first, and the hours start at the current hour + 2, clamped up to 7.
		current_date = new Date();
		int currentMin = 0;
		//滚轮默认分项。
		mins.setAdapter(new ArrayWheelAdapter<String>(minArray));
		if(current_date.getHours() > endTime - timeInterval) {
			days.setAdapter(new ArrayWheelAdapter<String>(new String[] {
					getFutureDay(1), getFutureDay(2), getFutureDay(3),
					getFutureDay(4), getFutureDay(5), getFutureDay(6)
			}));
			hour.setAdapter(new NumericWheelAdapter(startTime, endTime));
		} else {
			days.setAdapter(new ArrayWheelAdapter<String>(new String[] {
					getFutureDay(0),getFutureDay(1), getFutureDay(2), getFutureDay(3),
					getFutureDay(4), getFutureDay(5), getFutureDay(6) }));
			int startHour = current_date.getHours() + timeInterval;
			if(startHour < startTime) {
				startHour = startTime;
			} else {
				// The current minute is preselected only when the start hour was not clamped, for
				// example at 14:35 the wheels start at 16 and 35.
				currentMin = current_date.getMinutes();
			}
			hour.setAdapter(new NumericWheelAdapter(startHour,endTime));
		
			// At exactly 20:xx today's only hour is 22, so only minute 0 is allowed.
			if(current_date.getHours() == endTime - timeInterval) {
				mins.setAdapter(new ArrayWheelAdapter<String>(new String[] { "0" }));
			}
		}
		days.TEXT_SIZE = 40;
		days.setCurrentItem(0);
		// Code 1000 matches the case in mHandler and mHandler2, which receive the wheel changes.
		days.setMessageCode(1000);
		days.setmHandler(mHandler);
		
		hour.setLabel("点");
		hour.TEXT_SIZE = 40;
		hour.setCurrentItem(0);
		hour.setMessageCode(1000);
		hour.setmHandler(mHandler2);
		
		mins.setLabel("分");
		mins.TEXT_SIZE = 40;
		mins.setCurrentItem(currentMin);

		mBtTimeConfirm.setOnClickListener(onTimePickClick);
		mBtTimeCancel.setOnClickListener(onTimePickClick);
		mLlTimePick.setOnClickListener(onTimePickClick);
	}
	
	@SuppressLint("SimpleDateFormat")
	private String getFutureDay(int nextDay) {
		Calendar c = Calendar.getInstance();
		c.setTime(current_date);
		c.add(Calendar.DATE, + nextDay);
		Date newDate = c.getTime();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String dateString = formatter.format(newDate);
		return dateString;
	}
}
