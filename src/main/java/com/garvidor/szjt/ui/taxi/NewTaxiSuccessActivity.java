/*
 * Shows the driver name, phone and plate of a dispatched taxi order while a success sound plays.
 * The order arrives as an intent extra under the same key that CheckOrderService broadcasts, and
 * it is saved through FileKit. The order id and address come from preferences instead. The close
 * and call buttons confirm the order to the server in the background, stop the sound, cancel
 * notification 0, clear the saved id and address, and finish. The location button only stops the
 * sound and opens TaxiInfoActivity. Every key press is swallowed, so those buttons are the way
 * out.
 */
package com.garvidor.szjt.ui.taxi;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.hualong.framework.kit.FileKit;
import com.hualong.framework.kit.IntentKit;
import com.hualong.framework.kit.PreferenceKit;
import com.hualong.framework.log.Logger;
import com.garvidor.szjt.R;
import com.garvidor.szjt.bean.TaxiOrder;
import com.garvidor.szjt.data.TaxiServiceCenter;
import com.garvidor.szjt.ui.BackActivity;

public class NewTaxiSuccessActivity extends BackActivity{
	private final String TAG = getClass().getSimpleName();

	private TextView mTvTaxiDriver;
	private TextView mTvTaxiPhone;
	private TextView mTvTaxiCard;

	private ImageButton mIbClose;
	private ImageButton mIbCall;
	private ImageButton mIbLocation;

	private TaxiOrder checkedOrder = null;
	private String orderId = null;
	private String orderAddress = null;
	private String mUserPhone = null;
	private String mUserName = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_taxi_success);
		setTitle(R.string.taxi_success);
		setBackBtnVisibility(View.INVISIBLE);
		
		//获取订单数据
		orderId = PreferenceKit.getString(this, "PREFERENCE_TAXI_ORDER");
		// ConfirmTaxiOrderTask later sends this preference value, not an id taken from the intent
		// extra.
		orderAddress = PreferenceKit.getString(this, "PREFERENCE_TAXI_ORDER_ADDRESS");
		mUserPhone = PreferenceKit.getString(this, "PREFERENCE_USER_PHONE");
		mUserName = PreferenceKit.getString(this, "PREFERENCE_USER_NAME");
		checkedOrder = (TaxiOrder)this.getIntent().getSerializableExtra("com.mirito.taxi.order");
		if(checkedOrder != null){
			// The order is saved only when the extra is present, so an earlier saved order is not
			// overwritten with nothing.
			FileKit.save(this, checkedOrder, "PREFERENCE_ORDER_OBJECT");
		}
		//开始播放派单成功声音
		TaxiSoundCenter.getInstance().playTaxiSuccess();
		initView();
	}

	private void initView(){
		mTvTaxiDriver = (TextView) findViewById(R.id.textView_taxiDriver);
		mTvTaxiPhone = (TextView) findViewById(R.id.textView_taxiPhone);
		mTvTaxiCard = (TextView) findViewById(R.id.textView_taxiCard);
		mIbClose = (ImageButton) findViewById(R.id.imageButton_colse);
		mIbCall = (ImageButton) findViewById(R.id.imageButton_call);
		mIbLocation = (ImageButton) findViewById(R.id.imageButton_location);

		//设置值
		if(checkedOrder != null && checkedOrder.getTaxiInfo() != null){
			String driveStr = String.format("姓名：%s", checkedOrder.getDriver());
			mTvTaxiDriver.setText(driveStr);

			if (checkedOrder.isCommunistParty()) {//若是共产党员车辆，显示党徽
				Drawable mDrawable = getResources().getDrawable(R.drawable.ic_party_emblem);
				// setCompoundDrawables draws nothing unless the drawable has bounds, so they are
				// set here to its minimum size.
				mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
				mTvTaxiDriver.setCompoundDrawables(null, null, mDrawable, null);
			}

			String taxiPhone = String.format("电话：%s", checkedOrder.getPhoneFormat());
			mTvTaxiPhone.setText(taxiPhone);

			String taxiCard = String.format("车牌：%s", checkedOrder.getTaxiInfo().getTaxiCard());
			mTvTaxiCard.setText(taxiCard);
		}

		// Close and call share the confirming listener, while location uses one that leaves this
		// screen open underneath.
		mIbClose.setOnClickListener(onDialogClick);
		mIbCall.setOnClickListener(onDialogClick);
		mIbLocation.setOnClickListener(onClickListener);
	}
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = null;
			//关闭正在播放的派单成功声音
			TaxiSoundCenter.getInstance().stopTaxiSuccess();
			// This listener is only attached to the location button; any other id falls through
			// and starts nothing.
			switch (v.getId()) {
            case R.id.imageButton_location:
                intent = new Intent(NewTaxiSuccessActivity.this,TaxiInfoActivity.class);
                break;
            default:
                break;
			}
			if (null != intent) {
				startActivity(intent);
			}
		}
	};
	/********************用户确定事件************************/
	/**
	 * 通知服务器确认订单，且结束本页面
	 */
	View.OnClickListener onDialogClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try{
				//通知服务器确认订单
				new ConfirmTaxiOrderTask(orderId).execute();
				//关闭正在播放的派单成功声音
				TaxiSoundCenter.getInstance().stopTaxiSuccess();
				//清除派单成功的通知栏
				NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				// Cancels the notification posted under id 0.
				nm.cancel(0);
				//清除保存的订单信息
				PreferenceKit.putString(NewTaxiSuccessActivity.this, "PREFERENCE_TAXI_ORDER", null);
				PreferenceKit.putString(NewTaxiSuccessActivity.this, "PREFERENCE_TAXI_ORDER_ADDRESS", null);
				//拨打电话
				if (v.getId() == R.id.imageButton_call) {
					try {
						// The inner catch absorbs any failure here, including one from a missing
						// order, so finish still runs.
						IntentKit.call(NewTaxiSuccessActivity.this, checkedOrder.getPhone());
					} catch (Exception e) {}
				}
				// 结束本页面
								finish();
			}catch(Exception e){
				Logger.e(TAG, "", e);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the sound again here ends it however the screen closes.
		TaxiSoundCenter.getInstance().stopTaxiSuccess();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for every key also consumes the back key, so the screen can only be left
		// through the close or call buttons.
		return true;
	}	
	/**
	 * 通知服务器确认订单
	 */
	class ConfirmTaxiOrderTask extends AsyncTask<Void, Void, Boolean>{
		private String orderTaxiID;
		public ConfirmTaxiOrderTask(String orderTaxiID){
			this.orderTaxiID=orderTaxiID;
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			// No onPostExecute is defined, so the user sees nothing from this task. An exception
			// is logged and counted as false.
			Boolean result=false;
			try{
				result=TaxiServiceCenter.confirmTaxiOrder(orderTaxiID);
			}catch(Exception e){
				Logger.e(TAG, "", e);
				result=false;
			}
			return result;
		}
	}
}
