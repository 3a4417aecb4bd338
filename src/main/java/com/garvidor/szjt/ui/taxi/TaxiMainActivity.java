/*
 * Runs the map screen for calling a taxi, centred on the device location or on a point the user
 * picks on the map. Location fixes set the app-wide location in MyApplication. The first fix
 * refreshes taxi availability and nearby places. Nearby taxis refresh after the taxi-info lookup
 * in onResume, and whenever the user picks a point. An order goes from the confirm screen (request
 * 2) through PrecheckBeforeSubmitNewOrder, GetBlacklistInfoByCustomerTel and postOrder to
 * PostRequestTask, which persists the order and opens the wait screen. otherPt, mTel and the
 * shared progress dialog tie these steps together, and each refresh cancels the previous task of
 * its kind.
 */
package com.garvidor.szjt.ui.taxi;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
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
import com.garvidor.szjt.ui.TaxiBackActivity;
import com.garvidor.szjt.ui.TaxiInfoActivity;
import com.garvidor.szjt.ui.map.TaxiPopupOverlay;
import com.garvidor.szjt.ui.ntaxi.NTaxiMainActivity;
import com.garvidor.szjt.util.CommonUtils;
import com.garvidor.szjt.vo.TaxiOrderInfo;
import com.garvidor.szjt.xml.XmlParseException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Map screen for calling a taxi. It follows the device location, or a point picked on the map, and
 * shows taxi availability, nearby places and nearby taxis. A new order passes through a precheck,
 * then a blacklist check, then submission. The map manager, location client and compass start in
 * onResume and stop in onPause; the map view and map manager are released in onDestroy.
 */
public class TaxiMainActivity extends TaxiBackActivity {
	/**
	 * Built from the runtime class, so every log line from this screen and its inner tasks carries
	 * the concrete class name.
	 */
	private final String TAG = getClass().getSimpleName();
	// UI声明
	private MapView mMapView;
	/**
	 * Created and initialised in onCreate, stopped in onPause and destroyed and set to null in
	 * onDestroy; the null checks in initMap, loadMap and unloadMap rely on that reset.
	 */
	private BMapManager mBMapMan = null;
	private MapController mMapController;
	private ImageView arrow;
	/**
	 * Shows availability of ordinary taxis from TaxiStatus.getCommon(); it is blanked while
	 * GetTaxiStatusTask runs.
	 */
	private TextView normalTaxi;
	/**
	 * Shows availability of phone-called taxis from TaxiStatus.getSpecial(); it is blanked while
	 * GetTaxiStatusTask runs.
	 */
	private TextView phoneTaxi;
	/**
	 * Shown in onResume only when no phone is stored; group_user is shown otherwise, so exactly
	 * one of the two is visible.
	 */
	private View group_login;
	private View group_user;
	/**
	 * Pickup address: filled with the nearest place by GetTaxiPoiTask, replaced by the pick and
	 * confirm screens, and read by confirmAddress and postOrder as the order address.
	 */
	private TextView taxiAddress;
	private TextView taxiLoginName;
	private TextView taxiCard;

	/**
	 * Crosshair drawn over the map in pick mode; touchListener projects its centre pixel to a map
	 * point, so its position defines the picked location.
	 */
	private ImageView taxiOtherLocation;
	private ImageButton mBtnMapExpand;
	/**
	 * The expand button shows or hides all three groups together, judging the current state from
	 * btnGroup alone.
	 */
	private LinearLayout btnGroup, btnGroup2, btnGroup3;
	private TextView mDirection;
	/**
	 * One-line taxi card view; tapping it swaps in mLlTaxiInfoComplex, and the hide button swaps
	 * back.
	 */
	private TextView mTvTaxiInfoReduced;
	private TextView mTvTaxiInfoComplex;
	private LinearLayout mLlTaxiInfoComplex;
	private ImageButton mIbCall;
	private ImageButton mIbLocation;
	private ImageButton mIbRemark;
	private ImageButton mIbHide;
	/**
	 * progress1 and progress2 cover the two availability labels, and progress3 covers the address
	 * lookup.
	 */
	private ProgressBar progress1;
	private ProgressBar progress2;
	private ProgressBar progress3;

	// 遮罩层覆盖物列表
	private List<TaxiPopupOverlay> taxiPopupOverlayList;

	// 传递变量声明
	LocationData locData = null;
	/**
	 * User phone from preferences, re-read on every onResume; an empty value means the user is not
	 * logged in, and it is sent with every server query.
	 */
	private String mTel = null;
	/**
	 * Id of the last submitted order, also persisted under PREFERENCE_TAXI_ORDER.
	 */
	private String orderId = null;
	/**
	 * Point picked on the map, or null to use the device location; every refresh and every order
	 * step checks this first.
	 */
	private GeoPoint otherPt = null;
	private String mUserName = null;
	/**
	 * Latest GetTaxiPoiTask result, nearest first; it is null or empty before a lookup succeeds,
	 * and then address selection is refused.
	 */
	private List<PoiBean> mPoiList = null;
	private MyLocationOverlay locationOverlay;// 定位图层
	/**
	 * True until the first location fix is handled; later fixes only move the overlay and update
	 * the app-wide location.
	 */
	private boolean needLocationChangedRefresh = true;
	/**
	 * Destination returned by the confirm screen and passed unchanged to order submission.
	 */
	private String addressTo = "";
	/**
	 * onResume opens the wait screen only while this is null; onShapeClick cancels it.
	 */
	private AlertDialog dialog;
	/**
	 * Taxi type returned by the confirm screen (confirmAddress sends 0 for ordinary and 1 for
	 * phone-called taxis); postOrder submits it.
	 */
	private int checkedType;
	/**
	 * One spinner shared by the three order tasks; each shows it before work and dismisses it
	 * after, and it cannot be cancelled by the user.
	 */
	private ProgressDialog mpDialog;

	/**
	 * Saved order whose taxi card matches the taxi reported for this phone; the call and
	 * evaluation buttons act only while it is set.
	 */
	private TaxiOrder currentTaxiOrder = null;

	private AdView mAdView;

	/**
	 * One handler for the taxi info panel; cases that build an intent share the startActivity at
	 * the end.
	 */
	View.OnClickListener onTaxiInfoClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.tv_taxi_info_reduced: {
				mTvTaxiInfoReduced.setVisibility(View.GONE);
				mLlTaxiInfoComplex.setVisibility(View.VISIBLE);
			}
				break;
			case R.id.btn_hide: {
				mTvTaxiInfoReduced.setVisibility(View.VISIBLE);
				mLlTaxiInfoComplex.setVisibility(View.GONE);
			}
				break;
			case R.id.btn_call: {
				if (currentTaxiOrder != null) {
					// Any exception from placing the call is ignored, so the screen stays as it
					// is.
					try {
						IntentKit.call(TaxiMainActivity.this, currentTaxiOrder.getPhone());
					} catch (Exception e) {
					}
				}
			}
				break;
			case R.id.btn_location: {
				intent = new Intent(TaxiMainActivity.this, TaxiInfoActivity.class);
			}
				break;
			case R.id.btn_remark: {
				if (currentTaxiOrder != null) {
					intent = new Intent(TaxiMainActivity.this, EvaluationActivity.class);
					// The order travels under the same key that GetTaxiInfoTask uses to read it
					// from file storage.
					intent.putExtra("PREFERENCE_ORDER_OBJECT", currentTaxiOrder);
				}

			}
				break;

			}

			// Expand, hide, call and remark without an order leave intent null and start nothing.
			if (intent != null) {
				startActivity(intent);
			}
		}
	};

	/**
	 * Title-bar button that leaves the map and opens the screen without a map.
	 */
	View.OnClickListener refreshListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switchToNoMapMode();
		}
	};
	/**
	 * Latest task of each refresh kind; the refresh methods cancel the stored task before
	 * replacing it, so a cancelled task's onPostExecute never runs and stale results cannot
	 * overwrite newer ones.
	 */
	GetTaxiPoiTask poiTask = null;
	NearTaxiTask nearTaxiTask = null;
	GetTaxiStatusTask taxiStatusTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 如果使用地图SDK，请初始化地图Activity
		mBMapMan = new BMapManager(getApplication());
		mBMapMan.init(null);

		setContentView(R.layout.taxi_main);
		setTitle(R.string.taxi_title);

		// Reuses the title bar's refresh button as the switch to the no-map screen.
		getRefreshButton().setImageResource(R.drawable.topbar_nomap);
		getRefreshButton().setVisibility(View.VISIBLE);
		getRefreshButton().setOnClickListener(refreshListener);

		// initMap reads mMapView, which initView looks up, so this order must stay.
		initView();
		initMap();
	}

	private void initView() {
		mMapView = (MapView) findViewById(R.id.bmapsView);
		btnGroup = (LinearLayout) findViewById(R.id.btnGroup);
		btnGroup2 = (LinearLayout) findViewById(R.id.btnGroup2);
		btnGroup3 = (LinearLayout) findViewById(R.id.btnGroup3);
		mBtnMapExpand = (ImageButton) findViewById(R.id.btn_map_expand);
		group_login = findViewById(R.id.group_login);
		group_user = findViewById(R.id.group_user);
		normalTaxi = (TextView) findViewById(R.id.normalTaxi);
		phoneTaxi = (TextView) findViewById(R.id.phoneTaxi);
		taxiLoginName = (TextView) findViewById(R.id.taxiLoginName);
		taxiCard = (TextView) findViewById(R.id.taxiCard);
		mTvTaxiInfoReduced = (TextView) findViewById(R.id.tv_taxi_info_reduced);
		mTvTaxiInfoComplex = (TextView) findViewById(R.id.tv_taxi_info_complex);
		mLlTaxiInfoComplex = (LinearLayout) findViewById(R.id.ll_taxi_info_complex);
		mIbCall = (ImageButton) findViewById(R.id.btn_call);
		mIbLocation = (ImageButton) findViewById(R.id.btn_location);
		mIbRemark = (ImageButton) findViewById(R.id.btn_remark);
		mIbHide = (ImageButton) findViewById(R.id.btn_hide);

		// Progress dialog for order creation; it is not cancelable, so the user waits for each
		// step to finish.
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

		progress1 = (ProgressBar) findViewById(R.id.progress1);
		progress2 = (ProgressBar) findViewById(R.id.progress2);
		progress3 = (ProgressBar) findViewById(R.id.progress3);

		taxiOtherLocation = (ImageView) findViewById(R.id.taxiOtherLocation);
		taxiPopupOverlayList = new ArrayList<TaxiPopupOverlay>();

		taxiAddress = (TextView) findViewById(R.id.taxiAddress);

		// Both availability labels start gray until a status arrives.
		normalTaxi.setTextColor(getResources().getColor(R.color.darkgray));
		phoneTaxi.setTextColor(getResources().getColor(R.color.darkgray));

		mAdView = (AdView) findViewById(R.id.adView);
		// The ad id is looked up by the key "104" before the view starts.
		mAdView.setAdid(AdProperties.getAdNumber("104"));
		mAdView.start();
	}

	private void initMap() {
		// If either is missing, mMapController and mLocationClient stay null, and later map calls
		// depend on them.
		if (mMapView == null || mBMapMan == null) {
			return;
		}

		mMapController = mMapView.getController();
		// Initial centre in E6 units (degrees times one million) at zoom 15, shown until a fix
		// arrives.
		GeoPoint gp = new GeoPoint(31303600, 120588000);// 中心点
		mMapController.setCenter(gp);
		mMapController.setZoom(15f);
		// 启用内置缩放控件
		mMapView.showScaleControl(true);

		// The client reports bd09ll coordinates, the system the map draws in, so fixes go straight
		// onto the overlay while server calls convert with convertToGpsCoord first.
		mLocationClient = new LocationClient(getApplicationContext());
		locData = new LocationData();

		mLocationClient.registerLocationListener(mBDLocationListener);// 注册定位监听函数
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式
		option.setCoorType("bd09ll"); // 设置返回坐标类型
		option.setScanSpan(5000); // 定位频率取消定位传0 / 大于1000:按频率实时定位 / 小于1000:只定位一次
		option.setIsNeedAddress(true); // 是否需要地址信息
		option.setNeedDeviceDirect(true); // 返回的定位结果是否包含手机机头方向
		mLocationClient.setLocOption(option);

		// The overlay draws locData, which the location listener keeps updating.
		locationOverlay = new MyLocationOverlay(mMapView);
		locationOverlay.setData(locData);
		mMapView.getOverlays().add(locationOverlay);
		mMapView.refresh();
	}

	private void switchToNoMapMode() {
		try {
			// Stores false under the no-map key, then starts NTaxiMainActivity and finishes this
			// one so Back does not return here; on an exception it logs and stays.
			PreferenceKit.putBoolean(this, getString(R.string.handinfo_tags_taxi_nomap_key), false);
			Intent intent = new Intent(this, NTaxiMainActivity.class);
			startActivity(intent);
			finish();
		} catch (Exception e) {
			Logger.e(TAG, "", e);
		}
	}

	/**
	 * Cancels any running status task first; a null location makes the new task return null,
	 * leaving both labels blank.
	 */
	private void refreshTaxtStatus(GeoPoint location) {
		if (taxiStatusTask != null) {
			taxiStatusTask.cancel(true);
		}
		taxiStatusTask = new GetTaxiStatusTask(location);
		taxiStatusTask.execute();
	}

	/**
	 * Cancels any running nearby-taxi task; a null point makes the task fall back to the app-wide
	 * location.
	 */
	private void refreshNearbyTaxi(String tel, GeoPoint pt) {
		if (nearTaxiTask != null) {
			nearTaxiTask.cancel(true);
		}
		nearTaxiTask = new NearTaxiTask(tel, pt);
		nearTaxiTask.execute();
	}

	/**
	 * Cancels any running place lookup; a null location leaves the task at 0,0, which it treats as
	 * no location and returns null.
	 */
	private void refreshNearbyPOI(GeoPoint location) {
		if (poiTask != null) {
			poiTask.cancel(true);
		}
		poiTask = new GetTaxiPoiTask(location);
		poiTask.execute();
	}

	/**
	 * Click handler for the layout buttons; the coordinates default to 0,0 when there is no fix
	 * yet.
	 */
	public void btnClick(View view) {
		String tel = PreferenceKit.getString(this, "PREFERENCE_USER_PHONE");
		String address = taxiAddress.getText().toString();
		GeoPoint myLocation = MyApplication.getMyLocation();
		int lat1E6 = myLocation != null ? myLocation.getLatitudeE6() : 0;
		int lon1E6 = myLocation != null ? myLocation.getLongitudeE6() : 0;
		Intent intent;
		switch (view.getId()) {

		case R.id.btn_my_location:// 定位
			// Does nothing before the first fix.
			if (MyApplication.getMyLocation() != null) {
				mMapController.setZoom(15);
				mMapController.animateTo(MyApplication.getMyLocation()); // 动画方式移动到any GeoPoint
			}
			break;
		case R.id.btn_map_expand:// 展开｜隐藏按钮
			if (btnGroup.getVisibility() == View.VISIBLE) {
				btnGroup.setVisibility(View.GONE);
				btnGroup2.setVisibility(View.GONE);
				btnGroup3.setVisibility(View.GONE);
				mBtnMapExpand.setImageResource(R.drawable.btn_map_expand);
			} else {
				btnGroup.setVisibility(View.VISIBLE);
				btnGroup2.setVisibility(View.VISIBLE);
				btnGroup3.setVisibility(View.VISIBLE);
				mBtnMapExpand.setImageResource(R.drawable.btn_map_hide);
			}
			break;
		// Both login entries use request code 0, whose result is ignored; onResume re-reads the
		// phone and name from preferences when this screen returns.
		case R.id.taxiLogin:// 登录出租车页面
			intent = new Intent(TaxiMainActivity.this, TaxiLoginActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.taxiLoginEdit:
			intent = new Intent(TaxiMainActivity.this, TaxiLoginActivity.class);
			intent.putExtra("user_tel", mTel);
			intent.putExtra("user_name", mUserName);
			startActivityForResult(intent, 0);
			break;
		case R.id.addressSltClick:// 选择位置
			// Needs a place list from GetTaxiPoiTask, because the change screen chooses from it.
			if (mPoiList == null || mPoiList.size() == 0) {
				MyToast.show(this, R.string.nearbypoi_notgeted);
				break;
			} else {
				intent = new Intent(TaxiMainActivity.this, TaxiChangePoiActivity.class);
				// A picked point replaces the device coordinates; for example, with otherPt set,
				// its E6 values are sent even if a fix exists.
				if (otherPt != null) {
					lat1E6 = otherPt.getLatitudeE6();
					lon1E6 = otherPt.getLongitudeE6();
				}
				TaxiOrderInfo orderInfo = new TaxiOrderInfo();
				orderInfo.setLat1E6(lat1E6);
				orderInfo.setLon1E6(lon1E6);
				orderInfo.setPoiList(mPoiList);
				intent.putExtra("taxi_order_info", orderInfo);
				// Request code 1: onActivityResult copies the chosen address into taxiAddress.
				startActivityForResult(intent, 1);
			}
			break;
		case R.id.normalTaxiBtn:
			confirmAddress(0);
			break;
		case R.id.phoneTaxiBtn:
			confirmAddress(1);
			break;
		case R.id.my_taxi_location:// 恢复到我的位置
			// Leaves pick mode: hides the crosshair, clears otherPt and removes the touch listener
			// so that dragging no longer picks points, then refreshes all three views for the
			// device location, even if it is null.
			taxiOtherLocation.setVisibility(View.GONE);
			setTitle(R.string.taxi_title);
			otherPt = null;
			if (MyApplication.getMyLocation() != null) {
				mMapController.setZoom(15);
				mMapController.animateTo(MyApplication.getMyLocation()); // 动画方式移动到any GeoPoint
			}
			refreshTaxtStatus(MyApplication.getMyLocation());
			refreshNearbyPOI(MyApplication.getMyLocation());
			refreshNearbyTaxi(mTel, MyApplication.getMyLocation());
			mMapView.setOnTouchListener(null);
			break;
		case R.id.other_taxi_location:// 在地图上选择其他位置
			// Enters pick mode; from now on each finger lift on the map picks the point under the
			// crosshair.
			setTitle(R.string.taxi_title_chose);
			taxiOtherLocation.setVisibility(View.VISIBLE);
			mMapView.setOnTouchListener(touchListener);
			break;
		case R.id.history:// 订单历史
			// History needs a logged-in phone; without one the login screen opens instead.
			if (TextUtils.isEmpty(tel)) {
				intent = new Intent(TaxiMainActivity.this, TaxiLoginActivity.class);
				startActivityForResult(intent, 0);
			} else {
				Intent history = new Intent(this, TaxiHistoryActivity.class);
				startActivity(history);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Entry to ordering: without a phone it opens login, with an empty address it shows the GPS
	 * error, and otherwise it opens the confirm screen under request code 2 with the chosen point,
	 * address, phone and type, plus the place list.
	 */
	private void confirmAddress(int type) {
		String tel = PreferenceKit.getString(this, "PREFERENCE_USER_PHONE");
		String address = taxiAddress.getText().toString().trim();
		GeoPoint myLocation = MyApplication.getMyLocation();
		int lat1E6 = myLocation != null ? myLocation.getLatitudeE6() : 0;
		int lon1E6 = myLocation != null ? myLocation.getLongitudeE6() : 0;
		// Both the login check and the address check must pass before the confirm screen opens.
		if (TextUtils.isEmpty(tel)) {
			Intent intent = new Intent(TaxiMainActivity.this, TaxiLoginActivity.class);
			startActivityForResult(intent, 0);
		} else if (StringKit.isEmpty(address)) {
			MyToast.show(R.string.gps_error);
		} else {
			Intent intent = new Intent(TaxiMainActivity.this, TaxiConfirmPoiActivity.class);
			if (otherPt != null) {
				lat1E6 = otherPt.getLatitudeE6();// 获取地图选取的纬度
				lon1E6 = otherPt.getLongitudeE6();
			}

			intent.putExtra("lat1E6", lat1E6);
			intent.putExtra("lon1E6", lon1E6);
			intent.putExtra("address", address);
			intent.putExtra("tel", tel);
			intent.putExtra("type", type);
			TaxiOrderInfo orderInfo = new TaxiOrderInfo();
			orderInfo.setPoiList(mPoiList);
			intent.putExtra("data", orderInfo);
			startActivityForResult(intent, 2);
		}
	}

	private void loadMap() {

		try {
			// Start errors are ignored; if initMap returned early, the client is null and the
			// exception is absorbed here.
			mLocationClient.start();
		} catch (Exception e) {
		}
		try {
			if (mBMapMan != null) {
				mBMapMan.start();
			}
			if (locationOverlay != null) {
				locationOverlay.enableCompass();
			}
		} catch (Exception e) {
		}

		// Paired with mMapView.onPause in unloadMap, so the map view follows the activity
		// lifecycle.
		mMapView.onResume();
	}

	/**
	 * Reverses loadMap: stops the manager, turns off the compass and stops location updates before
	 * pausing the map view.
	 */
	private void unloadMap() {
		if (mBMapMan != null) {
			mBMapMan.stop();
		}
		if (locationOverlay != null) {
			locationOverlay.disableCompass();
		}
		try {
			mLocationClient.stop();
		} catch (Exception e) {
			Logger.e(TAG, "", e);

		}
		mMapView.onPause();
	}

	@Override
	protected void onPause() {
		unloadMap();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The map view is destroyed before its manager; the manager reference is then cleared so
		// the null checks skip it.
		mMapView.onDestroy();
		if (mBMapMan != null) {
			mBMapMan.destroy();
			mBMapMan = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Restarts the map and location updates before the rest of onResume runs.
		loadMap();
		super.onResume();
		// The refresh point is the picked point, else the device location; with neither, the taxi
		// info lookup is skipped.
		GeoPoint refreshLocation = otherPt;
		if (refreshLocation == null) {
			refreshLocation = MyApplication.getMyLocation();
		}

		if (refreshLocation != null) {
			mTel = PreferenceKit.getString(this, "PREFERENCE_USER_PHONE");
			// GetTaxiInfoTask ends by refreshing nearby taxis at the same point, so this is the
			// onResume path to the taxi markers.
			GetTaxiInfoTask getTaxiInfoTask = new GetTaxiInfoTask(mTel, refreshLocation);
			getTaxiInfoTask.execute();
		}
		mTel = PreferenceKit.getString(this, "PREFERENCE_USER_PHONE");
		mUserName = PreferenceKit.getString(this, "PREFERENCE_USER_NAME");
		// Shows the name followed by the phone in green.
		String text = String.format("%s <font color=\"#4aa519\">%s</font>", mUserName, mTel);
		taxiLoginName.setText(Html.fromHtml(text));

		if (TextUtils.isEmpty(mTel)) {
			group_login.setVisibility(View.VISIBLE);
			group_user.setVisibility(View.GONE);
		} else {
			group_login.setVisibility(View.GONE);
			group_user.setVisibility(View.VISIBLE);
		}
		// PostRequestTask writes this key, so a stored id means an order is outstanding, and the
		// wait screen reopens whenever this screen resumes with it present and no dialog set.
		String UnContactOrder = PreferenceKit.getString(TaxiMainActivity.this, "PREFERENCE_TAXI_ORDER");
		if (UnContactOrder != null) {
			orderId = UnContactOrder;
			if (dialog == null) {
				showWaitTaxiDialog();
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.i(TAG, "TaxiMainActivity onActivityResult");
		// Request codes: 0 login, 1 address change, 2 order confirmation.
		switch (requestCode) {
		case 0:// 登录页面
			break;
		case 1:// 位置选择页面
			if (resultCode == RESULT_OK) {
				String addressSlt = data.getStringExtra("addressSlt");
				taxiAddress.setText(addressSlt);
			}
			break;
		case 2:// 位置确认页面
			// Only a confirmed result stores type, address and destination and starts the order
			// chain; a cancelled confirm does nothing.
			if (resultCode == RESULT_OK) {
				String addressSlt = data.getStringExtra("addressSlt");
				checkedType = data.getIntExtra("type", 0);
				taxiAddress.setText(addressSlt);
				addressTo = data.getStringExtra("destination");

				new PrecheckBeforeSubmitNewOrder().execute();

			}
		default:
			break;
		}
	}

	/**
	 * First step of the order chain: asks the server whether this phone may order now; a parse
	 * error returns null, which is reported as a network exception.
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
		protected void onPreExecute() {
			super.onPreExecute();
			mpDialog.show();
		}

		@Override
		protected void onPostExecute(CommonResult commonResult) {
			super.onPostExecute(commonResult);
			mpDialog.dismiss();
			if (commonResult != null) {
				if (commonResult.isSuccessful()) {
					// The phone already has an order, so the user must confirm; "再次叫车" continues
					// to the blacklist check and "取消" ends the chain.
					if (commonResult.isHasSucessOrder()) {

						String message = null;
						message = getString(R.string.taxi_repeat_warn_content2_format);
						AlertDialog.Builder builder = new AlertDialog.Builder(TaxiMainActivity.this);
						builder.setTitle("重复叫车提醒").setMessage(message).setPositiveButton("再次叫车", new DialogInterface.OnClickListener() {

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
						// No earlier order, so the chain goes straight to the blacklist check.
						new GetBlacklistInfoByCustomerTel().execute();
					}
				} else {
					// A refused precheck shows the server message, or nothing if the message is
					// empty.
					if (StringKit.isNotEmpty(commonResult.getMessage())) {
						MyToast.show(commonResult.getMessage());
					}
				}
			} else {
				MyToast.show(R.string.network_exception);
			}
		}
	}

	/**
	 * Second step of the order chain, at the picked point or else the device location, like
	 * postOrder. A blacklisted phone gets a dialog with the blacklist date and a help page.
	 * Otherwise the order is posted with direction -1, meaning none given.
	 */
	class GetBlacklistInfoByCustomerTel extends AsyncTask<Void, Void, CommonResult> {

		@Override
		protected CommonResult doInBackground(Void... params) {
			// Uses the same choice of point as postOrder, so the point checked matches the point
			// submitted.
			GeoPoint location = otherPt != null ? otherPt : MyApplication.getMyLocation();
			int lat1E6 = location.getLatitudeE6();
			int lon1E6 = location.getLongitudeE6();
			CommonResult commonResult = null;
			try {
				commonResult = TaxiServiceCenter.getBlacklistInfoByCustomerTel(mTel, lat1E6, lon1E6);
			} catch (XmlParseException e) {
				Logger.e(TAG, e.toString(), e);
			}
			return commonResult;
		}

		@Override
		protected void onPostExecute(CommonResult commonResult) {
			super.onPostExecute(commonResult);
			// Closes the shared spinner that onPreExecute showed.
			mpDialog.dismiss();
			if (commonResult != null) {
				if (commonResult.isSuccessful()) {
					if (commonResult.isBlacklistStatus()) {
						String tempTel = "";
						// Groups the phone as 3+4+rest; for example "12345678901" becomes "123
						// 4567 8901"; a phone of 7 digits or fewer is shown as empty.
						if (StringKit.isNotEmpty(mTel) && mTel.length() > 7) {
							tempTel = mTel.substring(0, 3) + " " + mTel.substring(3, 7) + " " + mTel.substring(7, mTel.length());
						}
						String message = getString(R.string.taxi_blacklist_warn_content_format, tempTel, commonResult.getBlacklistDate());
						new AlertDialog.Builder(TaxiMainActivity.this).setTitle("叫车失败").setMessage(message)
								.setPositiveButton("解除黑名单", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent(TaxiMainActivity.this, WebBrowserActivity.class);
										intent.putExtra("url", "http://info.example/help/hmd.html");
										startActivity(intent);
									}
								}).setNegativeButton("关闭", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
									}
								}).show();
					} else {
						postOrder(-1);
					}
				} else {
					// A refused check shows the server message, or nothing if the message is
					// empty.
					if (StringKit.isNotEmpty(commonResult.getMessage())) {
						MyToast.show(commonResult.getMessage());
					}
				}
			} else {
				MyToast.show(R.string.network_exception);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mpDialog.show();
		}
	}

	/**
	 * Last step: submits the order and, on success, persists it and opens the wait screen;
	 * failures show a toast.
	 */
	class PostRequestTask extends AsyncTask<Void, Void, String> {
		private GeoPoint location;
		private String tel;
		private String address;
		private String addressTo;
		private int type;
		private int direction;

		public PostRequestTask(GeoPoint location, String tel, String address, String addressTo, int type, int direction) {
			this.location = location;
			this.tel = tel;
			this.address = address;
			this.addressTo = addressTo;
			this.type = type;
			this.direction = direction;
		}

		@Override
		protected String doInBackground(Void... params) {
			// A null location sends 0,0 through the conversion.
			int lat = 0;
			int lon = 0;
			try {
				if (location != null) {
					lat = location.getLatitudeE6();
					lon = location.getLongitudeE6();
				}
				// Map coordinates become GPS coordinates for the server; if the conversion returns
				// null, the map coordinates are sent unchanged.
				GeoPoint newPt = ServiceCenter.convertToGpsCoord((double) lat / 1E6, (double) lon / 1E6);
				if (newPt != null) {
					lat = newPt.getLatitudeE6();
					lon = newPt.getLongitudeE6();
				}
				// The returned string is the new order id; any exception ends in null and the
				// failure toast.
				return TaxiServiceCenter.submitTaxiOrder(tel, lat, lon, type, address, addressTo, direction);
			} catch (Exception e) {
				Logger.e(TAG, "", e);
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			mpDialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			mpDialog.dismiss();
			if (result != null) {
				orderId = result;
				// Persisted so that onResume and other screens can find the outstanding order; the
				// stored coordinates are the unconverted map ones, or 0,0 without a location.
				PreferenceKit.putString(TaxiMainActivity.this, "PREFERENCE_TAXI_ORDER", orderId);
				PreferenceKit.putString(TaxiMainActivity.this, "PREFERENCE_TAXI_ORDER_ADDRESS", address);
				PreferenceKit.putInt(TaxiMainActivity.this, "PREFERENCE_TAXI_ORDER_TYPE", type);
				if (location != null) {
					PreferenceKit.putInt(TaxiMainActivity.this, "PREFERENCE_TAXI_ORDER_LAT", location.getLatitudeE6());
					PreferenceKit.putInt(TaxiMainActivity.this, "PREFERENCE_TAXI_ORDER_LON", location.getLongitudeE6());
				} else {
					PreferenceKit.putInt(TaxiMainActivity.this, "PREFERENCE_TAXI_ORDER_LAT", 0);
					PreferenceKit.putInt(TaxiMainActivity.this, "PREFERENCE_TAXI_ORDER_LON", 0);
				}
				showWaitTaxiDialog();
			} else {
				// On failure, closes any open dialog before showing the toast.
				if (dialog != null) {
					dialog.dismiss();
				}
				MyToast.show(TaxiMainActivity.this, R.string.taxi_order_failed);
			}
		}
	}

	/**
	 * Finds nearby places for an E6 point; 0,0 stands for no location and yields null.
	 */
	private class GetTaxiPoiTask extends AsyncTask<Void, Void, List<PoiBean>> {
		int lat1E6 = 0;
		int lon1E6 = 0;

		public GetTaxiPoiTask(GeoPoint geo) {
			if (geo != null) {
				lat1E6 = geo.getLatitudeE6();
				lon1E6 = geo.getLongitudeE6();
			}
		}

		@Override
		protected List<PoiBean> doInBackground(Void... params) {
			if (lat1E6 == 0 && lon1E6 == 0) {
				return null;
			}
			List<PoiBean> list = null;
			// Keeps the first place of each name, comparing trimmed names without case, so "Gate "
			// and "gate" leave only the first; add is reset after each place.
			List<PoiBean> temp = new ArrayList<PoiBean>();
			try {
				list = TaxiServiceCenter.getNearbyPOIList(lat1E6, lon1E6);
				if (list != null) {
					boolean add = true;
					for (int i = 0; i < list.size(); i++) {
						PoiBean newPoi = list.get(i);
						for (int j = 0; j < temp.size(); j++) {
							PoiBean oldPoi = temp.get(j);
							if (newPoi.getName().trim().equalsIgnoreCase(oldPoi.getName().trim())) {
								add = false;
								break;
							}
						}
						if (add) {
							// Each kept place gets its distance from the query point, and the sort
							// below uses it.
							long distance = MapKit.getDistance(lat1E6 / 1E6, lon1E6 / 1E6, newPoi.getLatE6() / 1E6,
									newPoi.getLonE6() / 1E6);
							newPoi.setDistance(distance);
							temp.add(newPoi);
						}
						add = true;
					}
					// 投入集合然后排序
					Collections.sort(temp, new Comparator<PoiBean>() {
						@Override
						public int compare(PoiBean lhs, PoiBean rhs) {
							return (int) (lhs.getDistance() - rhs.getDistance());
						}
					});
				}
			} catch (Exception e) {
				Logger.e(TAG, "", e);
			}
			try {
				// With no places (null, empty or failed lookup), one entry named by reverse
				// geocoding the query point, at distance 0, keeps the address field filled; if
				// that lookup throws, the raw service result is returned.
				if (temp.size() == 0) {
					String address = TaxiServiceCenter.geoCoder(new GeoPoint(lat1E6, lon1E6));
					PoiBean tempPoi = new PoiBean();
					tempPoi.setLatE6(lat1E6);
					tempPoi.setLonE6(lon1E6);
					tempPoi.setName(address);
					tempPoi.setDistance(0L);
					temp.add(tempPoi);
				}
				list = temp;
			} catch (Exception e) {
				Logger.e(TAG, "", e);
			}
			return list;
		}

		@Override
		protected void onPreExecute() {
			progress3.setVisibility(View.VISIBLE);
			// Clears the address while loading, so confirmAddress rejects ordering until the new
			// nearest place arrives.
			taxiAddress.setText("");
		}

		@Override
		protected void onPostExecute(List<PoiBean> result) {
			progress3.setVisibility(View.GONE);
			// Replaces the list even with null, which then blocks address selection.
			mPoiList = result;
			if (result != null && result.size() > 0) {
				taxiAddress.setText(mPoiList.get(0).getName().trim());
			} else {
				taxiAddress.setText("");
			}
		}
	}

	/**
	 * Loads taxis near a point, or near the app-wide location when the point is null, and converts
	 * their positions to map coordinates.
	 */
	class NearTaxiTask extends AsyncTask<Void, Void, List<TaxiInfo>> {
		String customerTel;
		GeoPoint pt;

		public NearTaxiTask(String cTel, GeoPoint geo) {
			this.customerTel = cTel;
			this.pt = geo;
		}

		@Override
		protected List<TaxiInfo> doInBackground(Void... params) {
			List<TaxiInfo> list = null;
			try {
				if (pt != null) {
					list = TaxiServiceCenter.getNearbyTaxi(customerTel, pt.getLongitudeE6(), pt.getLatitudeE6(), "");
				} else {
					list = TaxiServiceCenter.getNearbyTaxi(customerTel, MyApplication.getMyLocation().getLongitudeE6(), MyApplication.getMyLocation()
							.getLatitudeE6(), "");
				}
				// 坐标转换
				if (list != null) {
					for (int i = 0; i < list.size(); i++) {
						// A taxi keeps its server coordinates when conversion returns null.
						GeoPoint pt = ServiceCenter.convertToBaiduCoord(list.get(i).getLatitude(), list.get(i).getLongitude());
						if (pt != null) {
							list.get(i).setLatitudeE6(pt.getLatitudeE6());
							list.get(i).setLongitudeE6(pt.getLongitudeE6());
						}
					}
				}
				Logger.d("", "L：" + list.size());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			Logger.d(TAG, getClass().getSimpleName() + " Canceled");
		}

		@Override
		protected void onPostExecute(List<TaxiInfo> result) {
			super.onPostExecute(result);
			// A null result leaves the old markers; otherwise every old marker is removed before
			// one is added per taxi, so an empty list clears the map.
			if (result != null) {
				for (int j = 0; j < taxiPopupOverlayList.size(); j++) {
					taxiPopupOverlayList.get(j).remove();
				}
				taxiPopupOverlayList.clear();
				for (int i = 0; i < result.size(); i++) {
					TaxiInfo taxiInfo = result.get(i);
					taxiPopupOverlayList.add(new TaxiPopupOverlay(TaxiMainActivity.this, mMapView, taxiInfo, false));
				}
			}
		}
	}

	/**
	 * Looks up the taxi linked to the phone (a null phone gives null), matches it against the
	 * saved order, updates the info panel, and always finishes by refreshing nearby taxis at the
	 * same point.
	 */
	class GetTaxiInfoTask extends AsyncTask<Void, Void, TaxiInfo> {
		private String tel;
		private GeoPoint pt;

		public GetTaxiInfoTask(String tel, GeoPoint pt) {
			this.tel = tel;
			this.pt = pt;
		}

		@Override
		protected TaxiInfo doInBackground(Void... params) {
			if (tel == null) {
				return null;
			}
			try {
				TaxiInfo taxiInfo = ServiceCenter.getTaxiInfo(tel);
				if (taxiInfo != null) {
					// Converts the taxi position from GPS to map coordinates; a null conversion
					// keeps the original values.
					GeoPoint pt = ServiceCenter.convertToBaiduCoord(taxiInfo.getLatitude(), taxiInfo.getLongitude());
					if (pt != null) {
						taxiInfo.setLatitudeE6(pt.getLatitudeE6());
						taxiInfo.setLongitudeE6(pt.getLongitudeE6());
					}
				}
				return taxiInfo;
			} catch (Exception e) {
				Logger.e(TAG, "", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(TaxiInfo result) {
			super.onPostExecute(result);
			if (result != null) {
				// The saved order is matched by taxi card: a match sets currentTaxiOrder, a
				// different card clears it, and a missing order or taxi leaves it unchanged.
				TaxiOrder order = (TaxiOrder) FileKit.getObject(TaxiMainActivity.this, "PREFERENCE_ORDER_OBJECT");
				if (order != null) {
					TaxiInfo info = order.getTaxiInfo();
					if (info != null) {
						if (result.getTaxiCard().equals(info.getTaxiCard())) {
							currentTaxiOrder = order;
							// Kind 1 hides the evaluation button; other kinds show it.
							if (info.getKind() == 1) {
								mIbRemark.setVisibility(View.INVISIBLE);
							} else {
								mIbRemark.setVisibility(View.VISIBLE);
							}
						} else {
							currentTaxiOrder = null;
						}
					}
				}

				// Shows the expanded panel and writes the same card text into both views, so
				// collapsing shows the same card.
				mLlTaxiInfoComplex.setVisibility(View.VISIBLE);
				mTvTaxiInfoReduced.setVisibility(View.GONE);
				String taxiCard = getString(R.string.taxicard_main, result.getTaxiCard());
				mTvTaxiInfoComplex.setText(taxiCard);
				mTvTaxiInfoReduced.setText(taxiCard);
			} else {
				// Without taxi info, both panel forms are hidden.
				mLlTaxiInfoComplex.setVisibility(View.GONE);
				mTvTaxiInfoReduced.setVisibility(View.GONE);
			}

			refreshNearbyTaxi(mTel, pt);
		}
	}

	/**
	 * Queries taxi availability at a point: 0 shows busy, 1 shows free, and any other value leaves
	 * the label blank.
	 */
	class GetTaxiStatusTask extends AsyncTask<Void, Void, TaxiStatus> {
		private GeoPoint location;

		public GetTaxiStatusTask(GeoPoint location) {
			this.location = location;
		}

		@Override
		protected TaxiStatus doInBackground(Void... params) {
			try {
				if (location != null) {
					int lat1E6 = location.getLatitudeE6();
					int lon1E6 = location.getLongitudeE6();
					// Converted to GPS coordinates before the server call, like order submission.
					GeoPoint point = ServiceCenter.convertToGpsCoord(lat1E6 / 1E6, lon1E6 / 1E6);
					return ServiceCenter.getTaxiStatus(mTel, point.getLatitudeE6(), point.getLongitudeE6(), "");
				}
			} catch (Exception e) {
				Logger.e(TAG, "", e);
			}
			return null;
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
				switch (result.getCommon()) {
				case 0:
					normalTaxi.setText(R.string.taxi_state_busy);
					break;
				case 1:
					normalTaxi.setText(R.string.taxi_state_free);
					break;
				default:
					break;
				}
				switch (result.getSpecial()) {
				case 0:
					phoneTaxi.setText(R.string.taxi_state_busy);
					break;
				case 1:
					phoneTaxi.setText(R.string.taxi_state_free);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Final submission values: the address field, the picked point or else the device location,
	 * checkedType and addressTo from the confirm screen, plus the given direction.
	 */
	private void postOrder(int direction) {
		String address = taxiAddress.getText().toString();
		if (otherPt != null) {
			new PostRequestTask(otherPt, mTel, address, addressTo, checkedType, direction).execute();
		} else {
			new PostRequestTask(MyApplication.getMyLocation(), mTel, address, addressTo, checkedType, direction).execute();
		}
	}

	View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			try {
				// Acts on finger lift only, so a drag refreshes once, for where the map comes to
				// rest under the crosshair.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Centre pixel of the crosshair; for example, left 100 and width 40 give x =
					// 120.
					int x = taxiOtherLocation.getLeft() + taxiOtherLocation.getWidth() / 2;
					int y = taxiOtherLocation.getTop() + taxiOtherLocation.getHeight() / 2;
					otherPt = mMapView.getProjection().fromPixels(x, y);
					refreshTaxtStatus(otherPt);
					refreshNearbyPOI(otherPt);
					refreshNearbyTaxi(mTel, otherPt);
				}
			} catch (Exception e) {
				Logger.e(TAG, "", e);
			}
			// Returning false lets the map view still handle the touch for panning and zooming.
			return false;
		}
	};
	/**
	 * 定位监听，收到新位置时更新定位图层
	 */
	public LocationClient mLocationClient;
	/**
	 * Each fix updates the overlay and the app-wide location; only the first fix with no picked
	 * point centres the map and refreshes status and places.
	 */
	BDLocationListener mBDLocationListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			Logger.d(TAG, "----------------onLocationChanged---------------------");
			if (location == null)
				return;

			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			locationOverlay.setData(locData);
			mMapView.refresh();
			// 移动地图到定位点
			GeoPoint gp = new GeoPoint((int) (location.getLatitude() * 1e6), (int) (location.getLongitude() * 1e6));
			MyApplication.setMyLocation(gp);
			if (otherPt == null && needLocationChangedRefresh) {
				mMapController.animateTo(gp); // 动画方式移动到any GeoPoint
				refreshTaxtStatus(gp);
				refreshNearbyPOI(gp);
				needLocationChangedRefresh = false;
			}

		}

		@Override
		public void onReceivePoi(BDLocation location) {
		}
	};

	/**
	 * Unregisters sensorListener from every sensor it was registered for.
	 */
	private void stopSensor() {
		SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
		sm.unregisterListener(sensorListener);
	}

	/**
	 * Direction buttons map to angles: left 180, right 270, up 90, down 0, and none or any other
	 * id -1; the phone is stored under "phonenum" before the order is posted.
	 */
	View.OnClickListener onShapeClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			stopSensor();
			dialog.cancel();
			int dire = -1;
			switch (v.getId()) {
			case R.id.btn_left:
				dire = 180;
				break;
			case R.id.btn_right:
				dire = 270;
				break;
			case R.id.btn_up:
				dire = 90;
				break;
			case R.id.btn_down:
				dire = 0;
				break;
			case R.id.btn_none:
				dire = -1;
				break;
			}
			PreferenceKit.putString(TaxiMainActivity.this, "phonenum", mTel);
			postOrder(dire);
		}
	};
	/**
	 * Last angle the arrow was rotated to; it can go below zero after unwrapping.
	 */
	private float preX = 0;
	SensorEventListener sensorListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
				float x = event.values[0];
				float y = event.values[1];
				float z = event.values[2];
				Logger.d(TAG, x + " - " + y + " - " + z);

				// Takes the short way round: preX 350 with a reading of 10 sets preX to -10 and
				// turns 20 degrees, and preX 10 with 350 sets toX to -10.
				float toX = x;
				if (preX - toX > 180) {
					preX = preX - 360;
				} else if (toX - preX > 180) {
					toX = toX - 360;
				}
				RotateAnimation animation = new RotateAnimation(preX, toX,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				animation.setDuration(200);
				animation.setFillAfter(true);
				arrow.startAnimation(animation);
				preX = toX;

				if (mDirection != null) {
					// Turns the heading into text; a null description is shown as "未知".
					String direction = CommonUtils.convertDegreeToDescription(x);
					if (direction == null) {
						direction = "未知";
					}
					mDirection.setText(String.format("设备当前朝向：%s", direction));
				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}
	};

	/**
	 * Opens the wait screen; overridePendingTransition must follow startActivity to apply the
	 * slide animation.
	 */
	public void showWaitTaxiDialog() {
		Intent intent = new Intent(this, TaxiWaitActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.pre_push_top_in,R.anim.pre_push_top_out);
	}
}
