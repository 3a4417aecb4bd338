/*
 * Runs the list-style taxi-calling home screen. It finds the pickup address, the free ordinary and
 * phone-call taxis, the taxi already called for the saved phone number, and the nearby taxis,
 * using four background tasks that start together. Each refresh method starts its task only when
 * no task of that kind is pending or running. A call goes from the confirm screen (request 2) to a
 * repeat-order precheck, then a blacklist check, then PostRequestTask, which stores the order and
 * opens the wait screen. The first location fix from the application's observable triggers one
 * more full refresh, and a stored order reopens the wait screen on resume.
 */
package com.garvidor.szjt.ui.ntaxi;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.LocationData;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.hualong.framework.kit.FileKit;
import com.hualong.framework.kit.IntentKit;
import com.hualong.framework.kit.MapKit;
import com.hualong.framework.kit.PreferenceKit;
import com.hualong.framework.kit.StringKit;
import com.hualong.framework.log.Logger;
import com.garvidor.szjt.ui.WebBrowserActivity;
import com.hualong.framework.view.MyToast;
import com.garvidor.szjt.MyApplication;
import com.garvidor.szjt.R;
import com.garvidor.szjt.ad.AdProperties;
import com.garvidor.szjt.ad.AdView;
import com.garvidor.szjt.bean.CommonResult;
import com.garvidor.szjt.bean.PoiBean;
import com.garvidor.szjt.bean.TaxiInfo;
import com.garvidor.szjt.bean.TaxiOrder;
import com.garvidor.szjt.bean.TaxiStatus;
import com.garvidor.szjt.data.ServiceCenter;
import com.garvidor.szjt.data.TaxiServiceCenter;
import com.garvidor.szjt.ui.BackActivity;
import com.garvidor.szjt.ui.TaxiInfoActivity;
import com.garvidor.szjt.ui.taxi.EvaluationActivity;
import com.garvidor.szjt.ui.taxi.TaxiChangePoiActivity;
import com.garvidor.szjt.ui.taxi.TaxiConfirmPoiActivity;
import com.garvidor.szjt.ui.taxi.TaxiHistoryActivity;
import com.garvidor.szjt.ui.taxi.TaxiLoginActivity;
import com.garvidor.szjt.ui.taxi.TaxiMainActivity;
import com.garvidor.szjt.vo.TaxiOrderInfo;
import com.garvidor.szjt.xml.XmlParseException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 苏州叫车首页
 */
public class NTaxiMainActivity extends BackActivity implements Observer {

	private final String TAG = getClass().getSimpleName();

	private TextView normalTaxi; // 普通车辆状态
	private TextView phoneTaxi; // 手机叫车车辆状态
	/**
	 * progress3 spins during the address lookup, progress1 and progress2 during the status query,
	 * and progress0 during the nearby-taxi query.
	 */
	private ProgressBar progress1, progress2, progress3/* 当前位置 */,progress0;
	private ListView mListView;
	private LinearLayout btnGroup;
	private LinearLayout btnGroup2;
	private LinearLayout btnGroup3;
	private TextView taxiLoginName;
	private TextView taxiCard; // 车牌号

	private TextView taxiAddress; // 上车地址
	private View group_login;
	private View group_user;
	/**
	 * Reloaded from preferences on every onResume and read by the login, precheck, blacklist and
	 * submit steps; null or empty means no user is logged in.
	 */
	private String mTel = null;
	/**
	 * Destination returned by the confirm screen, sent with the order as the second address.
	 */
	private String addressTo = "";
	private String mUserName = null;
	private NTaxiNearbyAdapter adapter;
	/**
	 * Written only by GetTaxiPoiTask; null when the lookup produced nothing, otherwise passed to
	 * the change-point and confirm screens.
	 */
	private List<PoiBean> mPoiList = null;

	/*
	 * 首次启动定位后刷新数据
	 */
	private boolean needInitRefresh = true;

	/**
	 * 是否从其他Sub Activity接收到返回信息
	 */
	private boolean isReturnResultFromOtherActivity = false;

	// 定位相关
	private LocationClient mLocationClient;
	/**
	 * Created in onCreate before the client can start, because the location listener writes into
	 * it without a null check.
	 */
	LocationData locData = null;

	/**
	 * Spinner shared by the precheck and blacklist tasks: each shows it in onPreExecute and
	 * dismisses it in onPostExecute. PostRequestTask builds its own dialog instead.
	 */
	private ProgressDialog mpDialog;
	// 报错、评价、呼叫窗口
	private TextView mTvTaxiInfoReduced, mTvTaxiInfoComplex;
	private ImageButton mIbCall, mIbLocation, mIbRemark, mIbHide;
	private LinearLayout mLlTaxiInfoComplex;
	/**
	 * Set only by GetTaxiInfoTask when the saved order's plate matches the called taxi; while it
	 * is null the call and evaluation buttons do nothing.
	 */
	private TaxiOrder currentTaxiOrder = null;
	private AdView mAdView;

	/**
	 * One listener serves the collapsed text and the four panel buttons. Expand and collapse swap
	 * the two panels' visibility, and the navigation cases only build an intent, which is started
	 * once at the end.
	 */
	View.OnClickListener onTaxiInfoClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.taxi_info_textview: // 展开窗口
				mTvTaxiInfoReduced.setVisibility(View.GONE);
				mLlTaxiInfoComplex.setVisibility(View.VISIBLE);
				break;
			case R.id.ib_taxi_info_tel:
				if (currentTaxiOrder != null) {
					try {
						// Any exception from placing the call is swallowed, so a bad number fails
						// silently.
						IntentKit.call(NTaxiMainActivity.this, currentTaxiOrder.getPhone());
					} catch (Exception e) {
					}
				}
				break;
			case R.id.ib_taxi_info_star:
				intent = new Intent(NTaxiMainActivity.this, TaxiInfoActivity.class);
				break;
			// Opens evaluation only when an order matched the called taxi; the order is passed
			// under the same key used for the stored order file.
			case R.id.ib_taxi_info_location:
				if (currentTaxiOrder != null) {
					intent = new Intent(NTaxiMainActivity.this, EvaluationActivity.class);
					intent.putExtra("PREFERENCE_ORDER_OBJECT", currentTaxiOrder);
				}
				break;
			case R.id.ib_taxi_info_remark: // 收起窗口
				mTvTaxiInfoReduced.setVisibility(View.VISIBLE);
				mLlTaxiInfoComplex.setVisibility(View.GONE);
				break;
				default:break;
			}
			if (intent != null) {
				startActivity(intent);
			}
		}

	};

	/**
	 * Receives fixes from the location client started in onResume. Each fix is converted to a
	 * GeoPoint and published through MyApplication.setMyLocation, which is where every task in
	 * this class reads its position.
	 */
	BDLocationListener mBDLocationListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			Logger.d(TAG,"----------------onLocationChanged---------------------");
			if (location != null) {
				locData.latitude = location.getLatitude();
				locData.longitude = location.getLongitude();
				// Degrees become integer microdegrees by multiplying by 1E6 and truncating, e.g.
				// 31.2999999 becomes 31299999.
				GeoPoint gp = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
				MyApplication.setMyLocation(gp);
			}
		}

		@Override
		public void onReceivePoi(BDLocation location) {
		}
	};

	/**
	 * The title-bar button leaves this list screen for the map screen.
	 */
	View.OnClickListener  refreshListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switchToMapMode();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: views and listeners are wired first, the location client is configured
		// but not started (onResume starts it), and then the first refresh runs with whatever
		// location the application already holds.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ntaxi_main);
		setTitle(R.string.modle_taxi);

		mTvTaxiInfoReduced = (TextView) findViewById(R.id.taxi_info_textview);
		mTvTaxiInfoComplex = (TextView) findViewById(R.id.taxi_info_textview_complex);
		mLlTaxiInfoComplex = (LinearLayout) findViewById(R.id.taxi_info_call);
		mIbCall = (ImageButton) findViewById(R.id.ib_taxi_info_tel);
		mIbLocation = (ImageButton) findViewById(R.id.ib_taxi_info_star);
		mIbRemark = (ImageButton) findViewById(R.id.ib_taxi_info_location);
		mIbHide = (ImageButton) findViewById(R.id.ib_taxi_info_remark);

		mpDialog = new ProgressDialog(this);
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mpDialog.setTitle("提示");
		mpDialog.setMessage("正在为您创建订单...");
		mpDialog.setIndeterminate(false);
		mpDialog.setCancelable(false);

		mTvTaxiInfoReduced.setOnClickListener(onTaxiInfoClick);
		mIbCall.setOnClickListener(onTaxiInfoClick);
		mIbLocation.setOnClickListener(onTaxiInfoClick);
		mIbRemark.setOnClickListener(onTaxiInfoClick);
		mIbHide.setOnClickListener(onTaxiInfoClick);

		getRefreshBtn().setImageResource(R.drawable.ic_btn_tu);
		getRefreshBtn().setVisibility(View.VISIBLE);
		getRefreshBtn().setOnClickListener(refreshListener);

		/*** 百度定位 ***/
		mLocationClient = new LocationClient(this);
		// 定位设置
		locData = new LocationData();
		mLocationClient.registerLocationListener(mBDLocationListener);

		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll"); // 设置定位结果类型
		// While started, the client repeats a request every 5000 ms; it runs only between onResume
		// and onPause.
		option.setScanSpan(5000);// 设置发起定位请求的间隔时间为5000ms
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setNeedDeviceDirect(true);// 返回的定位结果包含手机机头的方向
		mLocationClient.setLocOption(option);
		/* 初始化 */
		initView();
		// 一键刷新
		oneKeyRefresh();
	}

	/**
	 * Looks up the list, status, login and address views, attaches the nearby-taxi adapter, and
	 * starts the ad banner.
	 */
	private void initView() {
		mListView = (ListView) findViewById(R.id.listView);

		adapter = new NTaxiNearbyAdapter(this);
		mListView.setAdapter(adapter);
		btnGroup = (LinearLayout) findViewById(R.id.btnGroup);
		btnGroup2 = (LinearLayout) findViewById(R.id.btnGroup2);
		btnGroup3 = (LinearLayout) findViewById(R.id.btnGroup3);
		group_login = findViewById(R.id.group_login);
		group_user = findViewById(R.id.group_user);
		normalTaxi = (TextView) findViewById(R.id.normalTaxi);
		phoneTaxi = (TextView) findViewById(R.id.phoneTaxi);
		taxiLoginName = (TextView) findViewById(R.id.taxiLoginName);
		taxiCard = (TextView) findViewById(R.id.taxiCard);
		progress0 = (ProgressBar) findViewById(R.id.progress_0);
		progress1 = (ProgressBar) findViewById(R.id.progress_1);
		progress2 = (ProgressBar) findViewById(R.id.progress_2);
		progress3 = (ProgressBar) findViewById(R.id.progress_3);
		taxiAddress = (TextView) findViewById(R.id.taxiAddress);

		normalTaxi.setTextColor(getResources().getColor(R.color.Transparent));
		phoneTaxi.setTextColor(getResources().getColor(R.color.Transparent));
		mAdView = (AdView) findViewById(R.id.ad_banner_view);
		mAdView.setAdid(AdProperties.getAdNumber("104"));
		mAdView.start();

	}

	/**
	 * 切换到地图模式
	 */
	private void switchToMapMode() {
		// Saves the mode flag as true, opens TaxiMainActivity and finishes this screen so Back
		// does not return here; any failure is only logged.
		try {
			PreferenceKit.putBoolean(this, getString(R.string.PREFERENCE_TAXI_MODE), true);
			Intent intent = new Intent(this, TaxiMainActivity.class);
			startActivity(intent);
			finish();
		} catch (Exception e) {
			Logger.e(TAG, "", e);
		}
	}

	/**
	 * 一键刷新
	 */
	private void oneKeyRefresh() {
		// The four refreshes do not depend on each other; each reads the current phone number or
		// location at the moment its task is built.
		refreshPoi();
		refreshStatus();
		refreshCalledTaxi();
		refreshNearTaxi();
	}

	/* 刷新当前位置 */
	private void refreshPoi() {
		// An AsyncTask instance can execute only once, so a new one is built when the previous is
		// absent or FINISHED; a call while one is pending or running is ignored.
		if ((mGetTaxiPoiTask == null) || (mGetTaxiPoiTask.getStatus() == AsyncTask.Status.FINISHED)) {
			mGetTaxiPoiTask = new GetTaxiPoiTask(MyApplication.getMyLocation());
			mGetTaxiPoiTask.execute();
		}
	}

	/** 功能：车辆空闲状态 **/
	private void refreshStatus() {
		if ((mGetTaxiStatusTask == null) || (mGetTaxiStatusTask.getStatus() == AsyncTask.Status.FINISHED)) {
			mGetTaxiStatusTask = new GetTaxiStatusTask(MyApplication.getMyLocation());
			mGetTaxiStatusTask.execute();
		}
	}

	/** 功能：被叫车辆信息 **/
	private void refreshCalledTaxi() {
		if ((mGetTaxiInfoTask == null) || (mGetTaxiInfoTask.getStatus() == AsyncTask.Status.FINISHED)) {
			// The phone may be null when nobody is logged in; GetTaxiInfoTask then returns null
			// and the taxi panel is hidden.
			String tel = PreferenceKit.getString(this, "PREFERENCE_USER_PHONE");
			mGetTaxiInfoTask = new GetTaxiInfoTask(tel);
			mGetTaxiInfoTask.execute();
		}
	}

	/** 功能：附近车辆 **/
	private void refreshNearTaxi() {
		if ((mNearTaxiTask == null) || (mNearTaxiTask.getStatus() == AsyncTask.Status.FINISHED)) {
			String tel = PreferenceKit.getString(this, "PREFERENCE_USER_PHONE");
			mNearTaxiTask = new NearTaxiTask(tel, MyApplication.getMyLocation());
			mNearTaxiTask.execute();
		}
	}

	/**
	 * Request codes: 0 is login (result ignored), 1 is change pickup point, 2 is confirm pickup.
	 * The location is dereferenced before the switch for every button, so
	 * MyApplication.getMyLocation() must be non-null whenever this runs.
	 */
	public void btnClick(View v) {
		String tel = PreferenceKit.getString(this, "PREFERENCE_USER_PHONE");

		int lat1E6 = MyApplication.getMyLocation().getLatitudeE6();
		int lon1E6 = MyApplication.getMyLocation().getLongitudeE6();
		switch (v.getId()) {

		case R.id.login:// 登录
			Intent intent = new Intent(this, TaxiLoginActivity.class);
			startActivityForResult(intent, 0);
			break;

		case R.id.goChange:// 换个登录,注销
			intent = new Intent(this, TaxiLoginActivity.class);
			intent.putExtra("user_tel", mTel);
			intent.putExtra("user_name", mUserName);
			startActivityForResult(intent, 0);
			break;

		case R.id.changePoi:
			// 搜寻上车点
			if ((mPoiList != null) && (mPoiList.size() != 0)) {
				intent = new Intent(this, TaxiChangePoiActivity.class);
				TaxiOrderInfo orderInfo = new TaxiOrderInfo();
				orderInfo.setLat1E6(lat1E6);
				orderInfo.setLon1E6(lon1E6);
				orderInfo.setPoiList(mPoiList);
				intent.putExtra("taxi_order_info", orderInfo);
				startActivityForResult(intent, 1);
			} else {
				MyToast.show(this, R.string.toast_get_around_poi_fail);
			}
			break;
		case R.id.callnormaltaxi:
			// Type 0 is passed for the ordinary-taxi button and 1 for the phone-call button; it
			// travels through the confirm screen back into checkedType and on to the submitted
			// order.
			confirmAddress(0);
			break;
		case R.id.callcallingtaxi:
			confirmAddress(1);
			break;
		
		case R.id.go_history:
			// History needs a logged-in phone number; without one the login screen opens instead.
			if (TextUtils.isEmpty(tel)) {
				intent = new Intent(this, TaxiLoginActivity.class);
				startActivityForResult(intent, 0);
			} else {
				intent = new Intent(this, TaxiHistoryActivity.class);
				startActivity(intent);
			}
			break;

		case R.id.refresh: // 一键刷新拆分为4个动作
			oneKeyRefresh();
			break;

		case R.id.go_map:
			switchToMapMode();
			break;
		default:break;
		}
	}

	/**
	 * 确认上车点进入确认界面
	 */
	private void confirmAddress(int type) {

		String tel = PreferenceKit.getString(this, "PREFERENCE_USER_PHONE");
		// 强制要求填写地址
		String address = taxiAddress.getText().toString().trim();

		int lat1E6 = MyApplication.getMyLocation().getLatitudeE6();
		int lon1E6 = MyApplication.getMyLocation().getLongitudeE6();
		if (TextUtils.isEmpty(tel)) {
			// 没有tel
			Intent intent = new Intent(this, TaxiLoginActivity.class);
			startActivityForResult(intent, 0);
		} else if (StringKit.isEmpty(address)) {
			// The address is empty while GetTaxiPoiTask is running, because its onPreExecute
			// clears it, so a call tapped during a lookup stops here.
			MyToast.show(R.string.callTaxi);
		} else {
			Intent intent = new Intent(this, TaxiConfirmPoiActivity.class);
			intent.putExtra("lat1E6", lat1E6);
			intent.putExtra("lon1E6", lon1E6);
			intent.putExtra("address", address);
			intent.putExtra("tel", tel);
			intent.putExtra("type", type);
			TaxiOrderInfo info = new TaxiOrderInfo();
			info.setPoiList(mPoiList);
			intent.putExtra("data", info);
			startActivityForResult(intent, 2);
		}
	}

	/**
	 * onActivityResult runs before onResume, so after a sub-screen result the flag is true and the
	 * called-taxi refresh is skipped; onPause clears the flag again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		startLocation();
		if (!isReturnResultFromOtherActivity) {
			refreshCalledTaxi();

		}

		mTel = PreferenceKit.getString(this, "PREFERENCE_USER_PHONE");
		mUserName = PreferenceKit.getString(this, "PREFERENCE_USER_NAME");

		// The name is shown plain and the phone in green through an HTML font tag.
		String text = String.format("%s <font color=\"#4aa519\">%s</font>", mUserName, mTel);

		taxiLoginName.setText(Html.fromHtml(text));

		if (TextUtils.isEmpty(mTel)) {
			group_login.setVisibility(View.VISIBLE);
			group_user.setVisibility(View.GONE);

		} else {
			group_login.setVisibility(View.GONE);
			group_user.setVisibility(View.VISIBLE);
		}
		// Any stored order reopens the wait screen on every resume, as long as the key holds a
		// value; PostRequestTask is what writes it.
		String unContactOrder = PreferenceKit.getString(this, "PREFERENCE_TAXI_ORDER");

		if (unContactOrder != null) {
			showWaitTaxiDialog();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		stopLocation();
		// Resets the flag so the next ordinary resume refreshes the called taxi again.
		isReturnResultFromOtherActivity = false;
	}

	/**
	 * Registers for the application's location updates and starts the client. It is paired with
	 * stopLocation in onPause, so the screen only observes while it is in the foreground; failures
	 * are only logged.
	 */
	private void startLocation() {
		try {
			/**
			 * 把当前Activity作为Observer添加到需要观察的Obsevable中去 (Activity实现了Observer接口)
			 */
			((MyApplication) getApplication()).mLocationObservable.addObserver(this);
			mLocationClient.start();
		} catch (Exception e) {
			Logger.e(TAG, "", e);
		}
	}

	private void stopLocation() {
		try {
			((MyApplication) getApplication()).mLocationObservable.deleteObserver(this);
			mLocationClient.stop();
		} catch (Exception e) {
			Logger.e(TAG, "", e);
		}
	}

	/**
	 * Sets the flag first so the following onResume skips its refresh. Request 0 needs nothing
	 * because onResume re-reads the login.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.i(TAG, "TaxiMainActivity onActivityResult");
		isReturnResultFromOtherActivity = true;
		switch (requestCode) {
		case 0:
			break;

		case 1:
			if (resultCode == RESULT_OK) {
				String addressSlt = data.getStringExtra("addressSlt");
				taxiAddress.setText(addressSlt);
			}
			break;
		case 2:
			// The confirm screen returns the chosen address, type (default 0) and destination;
			// these are stored in fields and read later by postOrder once both server checks pass.
			if (resultCode == RESULT_OK) {

				String addressSlt = data.getStringExtra("addressSlt");
				checkedType = data.getIntExtra("type", 0);
				taxiAddress.setText(addressSlt);
				addressTo = data.getStringExtra("destination");
				new PrecheckBeforeSubmitNewOrder().execute();
			}
			break;
		}
	}

	/**
	 * Reads the address as displayed at submit time, not as it was when the confirm screen
	 * returned.
	 */
	private void postOrder() {
		String checkedAddress = taxiAddress.getText().toString().trim();
		new PostRequestTask(this, MyApplication.getMyLocation(), mTel, checkedAddress, addressTo, checkedType).execute();
	}

	// 打开等待接车服务
	public void showWaitTaxiDialog() {
		// Opens the wait screen with a hold/push-down transition instead of the default animation.
		Intent intent = new Intent(this, NTaxiWaitActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.hold, R.anim.push_down_out);
	}

	/**
	 * 首次收到定位结果后刷新数据
	 */
	@Override
	public void update(Observable observable, Object data) {

		Logger.d(TAG,"----------------onLocationChanged---------------------");
		if (data != null) {
			GeoPoint gp = (GeoPoint) data;
			Logger.d(TAG,
					String.format("lat: %d , lon: %d", gp.getLatitudeE6(), gp.getLongitudeE6()));

			if (needInitRefresh) {
				oneKeyRefresh();
				needInitRefresh = false;
			}
		}
	}

	/**
	 * Static and given a Context, so it holds no reference to this activity's fields. direction -1
	 * is used when the caller has none.
	 */
	public static class PostRequestTask extends AsyncTask<Void, Void, String> {
		private GeoPoint location;
		private String tel;
		private String address;
		private int type;
		private int direction;
		private ProgressDialog mpDialog;
		private String addressTo;
		private Context mContext;

		public PostRequestTask(Context context, GeoPoint location, String tel, String address,
				String addressTo, int type) {
			this(context, location, tel, address, addressTo, type, -1);
		}

		public PostRequestTask(Context context, GeoPoint location, String tel, String address,
				String addressTo, int type, int direction) {
			this.mContext = context;
			this.location = location;
			this.tel = tel;
			this.address = address;
			this.addressTo = addressTo;
			this.type = type;
			this.direction = direction;
			mpDialog = new ProgressDialog(context);
			mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mpDialog.setTitle("提示");
			mpDialog.setMessage("正在为您创建订单...");
			mpDialog.setIndeterminate(false);
			mpDialog.setCancelable(false);
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			int lat = 0;
			int lon = 0;
			if (location != null) {
				lat = location.getLatitudeE6();
				lon = location.getLongitudeE6();
			}

			// 把坐标转成GPS标准
			GeoPoint gp = ServiceCenter.convertToGpsCoord(lat / 1E6, lon / 1E6);
			if (gp != null) {
				lat = gp.getLatitudeE6();
				lon = gp.getLongitudeE6();
			}

			try {
				result = TaxiServiceCenter.submitTaxiOrder(tel, lat, lon, type, address, addressTo,
						direction);
			} catch (Exception e) {
				Logger.e("", "", e);
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			mpDialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			mpDialog.dismiss();

			if (result != null) {
				PreferenceKit.putString(mContext, "PREFERENCE_TAXI_ORDER", result);
				PreferenceKit.putString(mContext, "PREFERENCE_TAXI_ORDER_ADDRESS",
						address);
				PreferenceKit.putInt(mContext, "PREFERENCE_TAXI_ORDER_TYPE", type);
				// The stored coordinates are the unconverted ones, not the GPS values sent to the
				// server; with no location both are stored as 0.
				if (location != null) {
					PreferenceKit.putInt(mContext, "PREFERENCE_TAXI_ORDER_LAT",
							location.getLatitudeE6());
					PreferenceKit.putInt(mContext, "PREFERENCE_TAXI_ORDER_LON",
							location.getLongitudeE6());
				} else {
					PreferenceKit.putInt(mContext, "PREFERENCE_TAXI_ORDER_LAT", 0);
					PreferenceKit.putInt(mContext, "PREFERENCE_TAXI_ORDER_LON", 0);
				}

				Intent intent = new Intent(mContext, NTaxiWaitActivity.class);
				mContext.startActivity(intent);
			} else {
				MyToast.show(mContext, R.string.submit_order_fail);
			}
		}
	}

	/**
	 * Handles kept only so the refresh methods can tell whether a task of that kind is still
	 * running.
	 */
	GetTaxiPoiTask mGetTaxiPoiTask = null;
	NearTaxiTask mNearTaxiTask = null;
	GetTaxiStatusTask mGetTaxiStatusTask = null;
	GetTaxiInfoTask mGetTaxiInfoTask = null;

	/**
	 * Set from the confirm screen's result and read by postOrder.
	 */
	private int checkedType;

	/**
	 * First step of submitting: asks the server whether this phone already has a successful order.
	 * A null result, after a parse failure, shows a generic error; a failed result shows its
	 * message if it has one.
	 */
	class PrecheckBeforeSubmitNewOrder extends AsyncTask<Void, Void, CommonResult> {

		@Override
		protected CommonResult doInBackground(Void... params) {

			CommonResult commonResult = null;
			try {
				commonResult = TaxiServiceCenter.precheckBeforeSubmitNewOrder(mTel);
			} catch (XmlParseException e) {
				Logger.e(TAG, e.toString(), e);
			}
			return commonResult;
		}

		@Override
		protected void onPostExecute(CommonResult commonResult) {
			super.onPostExecute(commonResult);
			// Dismissed before any dialog appears; the blacklist task shows the same spinner
			// again.
			mpDialog.dismiss();

			if (commonResult != null) {
				if (commonResult.isSuccessful()) {
					// An existing order needs explicit confirmation before the chain continues;
					// Cancel ends it with nothing submitted.
					if (commonResult.isHasSucessOrder()) {
						String message = getString(R.string.repeat_call_taxi);
						new AlertDialog.Builder(NTaxiMainActivity.this).setTitle("重复叫车提醒")
								.setMessage(message)
								.setPositiveButton("再次叫车", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										new GetBlacklistInfoByCustomerTel().execute();
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
									}
								}).show();
					} else {
						new GetBlacklistInfoByCustomerTel().execute();
					}
				} else {
					if (StringKit.isNotEmpty(commonResult.getMessage())) {
						MyToast.show(commonResult.getMessage());
					}
				}
			} else {
				MyToast.show(R.string.servermaster_err3);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mpDialog.show();
		}
	}

	/**
	 * Second step: sends the phone and current location to the blacklist check. A listed customer
	 * gets a dialog and nothing is submitted; otherwise postOrder starts the real submission.
	 */
	class GetBlacklistInfoByCustomerTel extends AsyncTask<Void, Void, CommonResult> {

		@Override
		protected CommonResult doInBackground(Void... params) {
			CommonResult commonResult = null;

			int lat1E6 = MyApplication.getMyLocation().getLatitudeE6();
			int lon1E6 = MyApplication.getMyLocation().getLongitudeE6();
			try {
				commonResult = TaxiServiceCenter.getBlacklistInfoByCustomerTel(mTel, lat1E6, lon1E6);
			} catch (XmlParseException e) {
				Logger.e(TAG, e.toString(), e);
			}
			return commonResult;
		}

		@Override
		protected void onPostExecute(CommonResult result) {
			super.onPostExecute(result);

			mpDialog.dismiss();
			if (result != null) {
				if (result.isSuccessful()) {
					if (result.isBlacklistStatus()) {
						String tel = "";
						// Groups the number for display, e.g. 13912345678 becomes 139 1234 5678;
						// numbers of seven characters or fewer show as an empty string.
						if (StringKit.isNotEmpty(mTel) && mTel.length() > 7) {
							tel = mTel.substring(0, 3) + " " + mTel.substring(3, 7) + " " + mTel.substring(7, mTel.length());
						}
						final String message = getString(R.string.blacklist, tel, result.getBlacklistDate());
						new AlertDialog.Builder(NTaxiMainActivity.this).setTitle("叫车失败").setMessage(message)
								.setPositiveButton("解除黑名单", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent(NTaxiMainActivity.this, WebBrowserActivity.class);
										intent.putExtra("url", "http://info.example/about/hmd.html");
										startActivity(intent);

									}
								}).setNegativeButton("关闭", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
									}
								}).show();
					} else {
						postOrder();
					}
				} else {
					if (StringKit.isNotEmpty(result.getMessage())) {
						MyToast.show(result.getMessage());
					}
				}
			} else {
				MyToast.show(R.string.servermaster_err3);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mpDialog.show();
		}

	}

	/**
	 * Builds the pickup-point list. The raw service list is de-duplicated by trimmed,
	 * case-insensitive name, keeping the first occurrence, and sorted by distance. When nothing is
	 * left, a single reverse-geocoded point is used.
	 */
	private class GetTaxiPoiTask extends AsyncTask<Void, Void, List<PoiBean>> {

		int lat1E6 = 0;
		int lon1E6 = 0;

		public GetTaxiPoiTask(GeoPoint loc) {
			if (loc != null) {
				this.lat1E6 = loc.getLatitudeE6();
				this.lon1E6 = loc.getLongitudeE6();
			}
		}

		@Override
		protected List<PoiBean> doInBackground(Void... params) {
			List<PoiBean> result = null;
			List<PoiBean> newList = new ArrayList<PoiBean>();
			try {
				// A zero coordinate returns null at once, which also skips the geocoding fallback
				// below.
				if ((lat1E6 == 0) || (lon1E6 == 0)) {
					return null;
				}

				result = TaxiServiceCenter.getNearbyPOIList(lat1E6, lon1E6);
				if (result != null) {
					boolean flag = true;
					for (int i = 0; i < result.size(); i++) {
						PoiBean poi = result.get(i);

						// 按名称去重
						for (int j = 0; j < newList.size(); j++) {
							if (poi.getName().trim().equalsIgnoreCase(newList.get(j).getName().trim())) {
								flag = false;
								break;
							}
						}

						if (flag) {
							long distance = MapKit.getDistance(lat1E6 / 1E6, lon1E6 / 1E6, poi.getLatE6() / 1E6, poi.getLonE6() / 1E6);
							poi.setDistance(distance);
							newList.add(poi);
						}
						// Reset after each point so the next one starts out as not a duplicate.
						flag = true;
					}
					Collections.sort(newList, new Comparator<PoiBean>() {
						@Override
						public int compare(PoiBean lhs, PoiBean rhs) {
							// Ascending distance, so the nearest point ends up first.
							return (int) (lhs.getDistance() - rhs.getDistance());
						}
					});
				}
			} catch (Exception e) {
				Logger.e(TAG, "", e);
			}

			try {
				// Reached when the service returned nothing, returned only duplicates, or threw.
				// The fallback point sits at the current location with distance 0.
				if (newList.size() == 0) {
					String address = TaxiServiceCenter.geoCoder(new GeoPoint(lat1E6, lon1E6));
					PoiBean poi = new PoiBean();
					poi.setLatE6(lat1E6);
					poi.setLonE6(lon1E6);
					poi.setName(address);
					poi.setDistance(0);
					newList.add(poi);
				}
				// If geocoding throws, this line is skipped and the result keeps the value from
				// the service call.
				result = newList;
			} catch (Exception e) {
				Logger.e(TAG, "", e);
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			progress3.setVisibility(View.VISIBLE);
			// Clearing the address makes confirmAddress refuse a call until the lookup finishes.
			taxiAddress.setText("");
		}

		@Override
		protected void onPostExecute(List<PoiBean> result) {
			progress3.setVisibility(View.GONE);

			mPoiList = result;
			if ((result != null) && (result.size() > 0)) {
				// The nearest point becomes the displayed pickup address.
				taxiAddress.setText(mPoiList.get(0).getName().trim());
			} else {
				taxiAddress.setText("");
			}
		}
	}

	/**
	 * Fetches the taxi already called for a phone number and converts its position to map
	 * coordinates. The plate is then matched against the order saved on disk to decide whether
	 * that order can still be evaluated.
	 */
	class GetTaxiInfoTask extends AsyncTask<Void, Void, TaxiInfo> {

		private String tel;

		public GetTaxiInfoTask(String tel) {
			this.tel = tel;
		}

		@Override
		protected TaxiInfo doInBackground(Void... params) {
			TaxiInfo result = null;
			// A null phone skips the request and returns null, which hides both panels.
			if (tel != null) {
				try {
					result = ServiceCenter.getTaxiInfo(tel);
					if (result != null) {
						GeoPoint gp = ServiceCenter.convertToBaiduCoord(result.getLatitude(), result.getLongitude());
						if (gp != null) {
							result.setLatitudeE6(gp.getLatitudeE6());
							result.setLongitudeE6(gp.getLongitudeE6());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(TaxiInfo result) {
			super.onPostExecute(result);
			if (result != null) {
				// 当叫到不同车牌号的车辆,清除原订单信息不去评价(两次叫车中间没打开评价)
				TaxiOrder saveOrder = (TaxiOrder) FileKit.getObject(NTaxiMainActivity.this, "PREFERENCE_ORDER_OBJECT");
				// With no saved order, or one without taxi info, currentTaxiOrder keeps its
				// previous value.
				if (saveOrder != null) {
					TaxiInfo saveInfo = saveOrder.getTaxiInfo();
					if (saveInfo != null) {
						if (result.getTaxiCard().equals(saveInfo.getTaxiCard())) {
							currentTaxiOrder = saveOrder;
							// For kind 1 the evaluation button is hidden but kept in the layout
							// (INVISIBLE, not GONE).
							if (saveInfo.getKind() == 1) {
								mIbRemark.setVisibility(View.INVISIBLE);
							} else {
								mIbRemark.setVisibility(View.VISIBLE);
							}
						} else {
							currentTaxiOrder = null;
						}
					}
				}
				// Any found taxi opens the expanded panel; both texts get the same plate message
				// so collapsing shows it too.
				mLlTaxiInfoComplex.setVisibility(View.VISIBLE);
				mTvTaxiInfoReduced.setVisibility(View.GONE);
				String text = getString(R.string.calledtaxi, result.getTaxiCard());
				mTvTaxiInfoComplex.setText(text);
				mTvTaxiInfoReduced.setText(text);
			} else {
				mLlTaxiInfoComplex.setVisibility(View.GONE);
				mTvTaxiInfoReduced.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Queries whether ordinary and phone-call taxis are free near a location, converted to GPS
	 * coordinates first. With no location the task returns null and both labels stay blank.
	 */
	class GetTaxiStatusTask extends AsyncTask<Void, Void, TaxiStatus> {

		private GeoPoint location;

		public GetTaxiStatusTask(GeoPoint location) {
			this.location = location;
		}

		@Override
		protected TaxiStatus doInBackground(Void... params) {
			TaxiStatus taxiStatus = null;
			try {
				if (location != null) {
					int lat1E6 = location.getLatitudeE6();
					int lon1E6 = location.getLongitudeE6();

					GeoPoint gp = ServiceCenter.convertToGpsCoord(lat1E6 / 1E6, lon1E6 / 1E6);
					taxiStatus = ServiceCenter.getTaxiStatus(null, gp.getLatitudeE6(), gp.getLongitudeE6(), "");
				}
			} catch (Exception e) {
				Logger.e(TAG, "", e);
			}
			return taxiStatus;
		}

		@Override
		protected void onPreExecute() {
			progress1.setVisibility(View.VISIBLE);
			progress2.setVisibility(View.VISIBLE);
			normalTaxi.setText(null);
			phoneTaxi.setText(null);
		}

		@Override
		protected void onPostExecute(TaxiStatus result) {
			progress1.setVisibility(View.GONE);
			progress2.setVisibility(View.GONE);

			if (result != null) {

				// 0 shows no taxi and 1 shows available; any other value leaves the label blank,
				// since onPreExecute cleared it.
				switch (result.getCommon()) {
				case 0:
					normalTaxi.setText(R.string.no_taxi);
					break;
				case 1:
					normalTaxi.setText(R.string.taxi_avaliable);
					break;
				}

				switch (result.getSpecial()) {
				case 0:
					phoneTaxi.setText(R.string.no_taxi);
					break;
				case 1:
					phoneTaxi.setText(R.string.taxi_avaliable);
					break;
				}
			}
		}

	}

	/**
	 * 附近车辆
	 * 
	 */
	class NearTaxiTask extends AsyncTask<Void, Void, List<TaxiInfo>> {

		String customerTel;

		GeoPoint pt;

		public NearTaxiTask(String customerTel, GeoPoint pt) {
			this.customerTel = customerTel;
			this.pt = pt;
		}

		@Override
		protected List<TaxiInfo> doInBackground(Void... params) {
			List<TaxiInfo> info = null;
			try {
				if (pt != null) {
					// Both calls pass longitude before latitude; keep that order when changing
					// either one.
					info = TaxiServiceCenter.getNearbyTaxi(customerTel, pt.getLongitudeE6(), pt.getLatitudeE6(), "");
				} else {
					info = TaxiServiceCenter.getNearbyTaxi(customerTel, MyApplication.getMyLocation().getLongitudeE6(),
							MyApplication.getMyLocation().getLatitudeE6(), "");
				}
				Logger.d("", "L：" + info.size());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return info;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress0.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(List<TaxiInfo> result) {
			super.onPostExecute(result);
			progress0.setVisibility(View.GONE);
			// A null result keeps the list from the previous refresh on screen.
			if (result != null) {
				adapter.setTaxiList(result);
				adapter.notifyDataSetChanged();
			}

		}
	}
}
