package com.garvidor.szjt.ui.taxi;

import android.app.IntentService;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import com.hualong.framework.kit.StringKit;
import com.hualong.framework.log.Logger;
import com.garvidor.szjt.R;
import com.garvidor.szjt.bean.TaxiOrder;
import com.garvidor.szjt.data.TaxiServiceCenter;

/**
 * Runs onHandleIntent on the IntentService worker thread and polls the server until the order
 * leaves status 0.
 */
public class CheckOrderService extends IntentService {
	private final String TAG = getClass().getSimpleName();
	private boolean flag = true;

	public CheckOrderService() {
		super("CheckOrderService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		TaxiNotifyCenter.showWaitAlarm(getString(R.string.new_taxi_toast),getString(R.string.new_taxi_checking));
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		Logger.d(TAG, "onHandleIntent");
		String orderId = intent.getExtras().getString("orderId");
		boolean removeAlarm = true;
		if (StringKit.isNotEmpty(orderId)) {
			// The loop ends only when status 1, 2 or a negative status arrives, the ones the wait
			// screens act on, or when onDestroy clears flag. Status 0, any other status, no answer
			// or a failed request means still waiting and is polled again after 5 seconds.
			while (flag) {
				try {
					Logger.d(TAG, String.format("Thread(%d) is check order status at %d", Thread.currentThread().getId(), System.currentTimeMillis()));
					TaxiOrder result = TaxiServiceCenter.getTaxiOrderStatus(orderId);
					// Status 1, 2 or a negative status ends polling and is broadcast, but only
					// status 1 raises the success notification.
					if (result != null && (result.getStatus() == 1 || result.getStatus() == 2 || result.getStatus() < 0)) {
						if (result.getStatus() == 1) {//派单成功
							String message = String.format(getString(R.string.new_taxi_success), result.getTaxiInfo().getTaxiCard());
							//开启派单成功的通知栏消息
							TaxiNotifyCenter.showSuccessAlarm(getString(R.string.taxi_success), message,result);
							// Skips the removeAlarm call below so the success notification stays
							// up.
							removeAlarm = false;
						}
						Intent data = new Intent();
						data.putExtra("com.mirito.taxi.order", result);
						data.setAction("com.mirito.taxi.success");
						LocalBroadcastManager.getInstance(this).sendBroadcast(data);
						flag = false;
						break;
					}else{
						//如果是等待，那么休眠5秒
						Thread.sleep(5 * 1000);
					}
				} catch (Exception e) {
					Logger.e(TAG, "", e);
					SystemClock.sleep(5 * 1000);
				}
			}
		}
		// Also reached when orderId is empty, which clears the wait alarm shown in onCreate.
		if(removeAlarm){
			TaxiNotifyCenter.removeAlarm();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		Logger.d(TAG, "service destoryed!!");
		// The polling loop stops at its next check of flag.
		flag = false;
	}

}
