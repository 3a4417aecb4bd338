/*
 * Shows one configurable slot that holds either a chooser with taxi, bus and subway buttons or a
 * card for a saved taxi order, bus station or subway station. A chooser click records this
 * layout's id in MyApplication, sets customType and opens the matching picker activity; refresh()
 * later rebuilds the slot from customType and data. Each card binds the fields mTextView and
 * mProgress and then starts an AsyncTask that shows the progress bar and writes its result into
 * that text. On the taxi card, turning the switch off runs PrecheckBeforeSubmitNewOrder, then
 * GetBlacklistInfoByCustomerTel, then NewTaxiMainActivity.PostRequestTask, with dialogs or toasts
 * between steps.
 */
package com.garvidor.szjt.ui.custom;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.inner.GeoPoint;
import com.hualong.framework.kit.PreferenceKit;
import com.hualong.framework.kit.StringKit;
import com.hualong.framework.log.Logger;
import com.hualong.framework.view.MyToast;
import com.garvidor.szjt.MyApplication;
import com.garvidor.szjt.R;
import com.garvidor.szjt.bean.CommonResult;
import com.garvidor.szjt.bean.LineInfo;
import com.garvidor.szjt.bean.SubLine;
import com.garvidor.szjt.bean.TaxiInfo;
import com.garvidor.szjt.data.ServiceCenter;
import com.garvidor.szjt.data.SubwayServiceCenter;
import com.garvidor.szjt.data.TaxiServiceCenter;
import com.garvidor.szjt.ui.StationActivity;
import com.garvidor.szjt.ui.StationInfoActivity;
import com.garvidor.szjt.ui.subway.SubwayLineActivity;
import com.garvidor.szjt.ui.subway.SubwayStationDetailActivity;
import com.garvidor.szjt.ui.taxi.NewTaxiMainActivity;
import com.garvidor.szjt.ui.taxi.TaxiIntentKit;
import com.garvidor.szjt.ui.taxi.TaxiLoginActivity;
import com.garvidor.szjt.util.CommonUtils;
import com.garvidor.szjt.widget.SwitchView;
import com.garvidor.szjt.xml.XmlParseException;

import java.util.List;

public class CustomRelativeLayout extends RelativeLayout {

	/**
	 * Log tag shared by this view and all its inner tasks.
	 */
	private final String TAG = this.getClass().getSimpleName();

	/**
	 * Read by refresh() to decide which class data is cast to, so it must match the runtime type
	 * of data or the cast throws.
	 */
	private CustomType customType;
	private Object data;

	/**
	 * Extra-content line of the card shown now; rebound on every card build and written by
	 * whichever task finishes. The chooser leaves it and mProgress untouched.
	 */
	private TextView mTextView;
	private View mProgress;

	/**
	 * Still false when the constructors call initView(), because field initializers run before the
	 * constructor body; so a new instance always starts with the chooser. Afterwards the last call
	 * to setCustomType or setData decides its value.
	 */
	private boolean isCustomed = false;

	/**
	 * Shared by all three chooser buttons.
	 */
	OnClickListener onClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Recorded for every click on a chooser button, even one whose id falls to the default
			// branch.
			MyApplication.currentCustomRelativeLayoutId = CustomRelativeLayout.this
					.getId();
			Intent intent = null;
			// Each branch sets the type before launching, so the type is already stored when the
			// picker activity opens; an unknown id leaves intent null and starts nothing.
			switch (v.getId()) {
			case R.id.my_view_taxi:
				setCustomType(CustomType.TAXI);
				intent = new Intent(getContext(), CustomTaxi.class);

				break;
			case R.id.my_view_bus:
				setCustomType(CustomType.BUS);
				intent = new Intent(getContext(), StationActivity.class);
				intent.putExtra("station_mode", 1);
				break;
			case R.id.my_view_subway:
				setCustomType(CustomType.SUBWAY);
				intent = new Intent(getContext(), SubwayLineActivity.class);
				intent.putExtra("EXTRA_IS_CUSTOMIZATION", true);
				break;
			default:
				break;
			}

			if (intent != null) {
				getContext().startActivity(intent);
			}
		}
	};

	public CustomRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public CustomRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public CustomRelativeLayout(Context context) {
		super(context);
		initView();
	}

	/**
	 * Customization has not happened yet when this runs, so the chooser is inflated.
	 */
	private void initView() {
		if (!isCustomed) {
			initCustomView();
		}
	}

	/**
	 * Builds the bus card text as station name, an optional compass suffix, then the line names
	 * without "路", joined by "/". Example: station "X" at a position ending in "南" with lines "1路"
	 * and "23路" gives "X(南) 1/23".
	 */
	private void initCustomedBusView(final CustomTypeBus bus) {
		if (bus == null) {
			return;
		}
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.custom_my_bus, null);

		// These locals shadow the fields: the local TextView is the title, while the field gets
		// the extra-content line that the task fills.
		ImageView mImage = (ImageView) view.findViewById(R.id.my_bus_image);
		TextView mTextView = (TextView) view.findViewById(R.id.my_bus_textView);
		this.mProgress = view.findViewById(R.id.my_bus_progress_bar);
		this.mTextView = (TextView) view.findViewById(R.id.my_bus_ext_content);

		mImage.setBackgroundResource(R.drawable.ic_my_stand);

		String busLines = "";
		
		if (bus.getStation() != null) {
			busLines += bus.getStation().getNameForBus();
			if(StringKit.isNotEmpty(bus.getStation().getPosition())){
				String adr = bus.getStation().getPosition();
				// Only the last character of the position is checked, and it is appended only when
				// it is one of the four compass characters.
				String direction = adr.substring(adr.length()-1);
				if("东".equals(direction) || "南".equals(direction) || "西".equals(direction) || "北".equals(direction)){
					busLines += "(";
					busLines += direction;
					busLines += ")";
				}
			}
			busLines += " ";
		}
		if (bus.getLineList() != null) {
			for (LineInfo line : bus.getLineList()) {
				String name = line.getName();
				if (name != null) {
					name = name.replace("路", "");
					busLines += name;
					busLines += "/";
				}
			}
			// Cuts the trailing "/". If the line list is empty it cuts the space after the station
			// name instead, and if there is no station either the string stays empty.
			if(busLines.length() != 0){
				busLines = busLines.substring(0, busLines.length() - 1);
			}
		}

		mTextView.setText(busLines);

		// Swaps this card in for whatever child the layout held.
		resetView(view);

		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(getContext(),
							StationInfoActivity.class);
					intent.putExtra("station", bus.getStation());
					getContext().startActivity(intent);

				} catch (Exception e) {
					Logger.e(TAG, "", e);
				}
			}
		});

		// Started only after mTextView and mProgress are bound, so its callbacks update this card.
		GetLineRTInfosTask task = new GetLineRTInfosTask(bus);
		task.execute();
	}

	/**
	 * Unlike the bus and subway builders, a null taxi still gets a card. The icon and address are
	 * simply left unset, and no nearby-taxi lookup runs.
	 */
	private void initCustomedTaxiView(final CustomTypeTaxi taxi) {
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.custom_my_taxi, null);

		ImageView mImage = (ImageView) view.findViewById(R.id.my_bus_image);
		TextView mTextView = (TextView) view
				.findViewById(R.id.my_bus_textView);
		final SwitchView mSwitch = (SwitchView) view
				.findViewById(R.id.my_taxi_switch);
		this.mProgress = view.findViewById(R.id.my_bus_progress_bar);
		this.mTextView = (TextView) view.findViewById(R.id.my_bus_ext_content);

		if (taxi != null) {
			// Order type 0 shows the small icon; any other value shows the luxury icon.
			if (taxi.getOrderType() == 0) {
				mImage.setBackgroundResource(R.drawable.ic_my_small);
			} else {
				mImage.setBackgroundResource(R.drawable.ic_my_luxury);
			}
			mTextView.setText(taxi.getOrderAddress());
		}

		mSwitch.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(boolean isOn) {

				// Only a change to off acts. With no saved phone it opens the login screen; with a
				// phone it starts the precheck chain. Any exception is logged and the switch is
				// left as it is.
				if (isOn == false) {
					try {
						String tel = PreferenceKit.getString(getContext(),
								"PREFERENCE_USER_PHONE");
						if (StringKit.isEmpty(tel)) {
							// render Login Window
							Intent intent = new Intent(getContext(),
									TaxiLoginActivity.class);
							getContext().startActivity(intent);
						} else {
							// do calling service
							PrecheckBeforeSubmitNewOrder precheckTask = new PrecheckBeforeSubmitNewOrder(
									tel, taxi);
							precheckTask.execute();
							// Puts the switch back on right after the precheck starts, so turning
							// it off again starts a new precheck.
							mSwitch.setChecked(true);
						}
					} catch (Exception e) {
						Logger.e(TAG, "", e);
					}
				}

			}
		});

		resetView(view);
		if (taxi != null) {
			// Counts taxis near the saved order point, not near the device's current location.
			new GetNearTaxiTask(taxi.getLat1E6(), taxi.getLon1E6()).execute();
		}
	}

	/**
	 * Reuses the bus card layout with a subway icon. The title reads line, station and an optional
	 * direction; for example line "L", station "S" and direction "D" give "L S 往D方向", and with no
	 * direction a trailing space stays.
	 */
	private void initCustomedSubwayView(final CustomTypeSubway subway) {
		if (subway == null) {
			return;
		}

		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.custom_my_bus, null);

		ImageView mImage = (ImageView) view.findViewById(R.id.my_bus_image);
		TextView mTextView = (TextView) view.findViewById(R.id.my_bus_textView);
		this.mProgress = view.findViewById(R.id.my_bus_progress_bar);
		this.mTextView = (TextView) view.findViewById(R.id.my_bus_ext_content);

		mImage.setBackgroundResource(R.drawable.ic_my_subway);

		if (subway != null && subway.getStation() != null && subway.getLine() != null) {

			String showName = "";
			showName += subway.getLine().getNameForSubway();
			showName += " ";
			showName += subway.getStation().getNameForSubway();
			showName += " ";
			if(StringKit.isNotEmpty(subway.getLine().getDirection())){
				showName += "往";
				showName += subway.getLine().getDirection();
				showName += "方向";
				
			}

			mTextView.setText(showName);
		}

		resetView(view);

		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(getContext(), SubwayStationDetailActivity.class);
					intent.putExtra("station", subway.getStation());
					getContext().startActivity(intent);
				} catch (Exception e) {
					Logger.e(TAG, "", e);
				}
			}
		});

		// Started after the fields are bound, so the first-train times land in this card.
		GetSubwayInfoTask task = new GetSubwayInfoTask(subway);
		task.execute();
	}

	/**
	 * Chooser view: each of the three buttons shares onClick.
	 */
	private void initCustomView() {
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.custom_my, null);

		View taxi = view.findViewById(R.id.my_view_taxi);
		View subway = view.findViewById(R.id.my_view_subway);
		View bus = view.findViewById(R.id.my_view_bus);

		taxi.setOnClickListener(this.onClick);
		subway.setOnClickListener(this.onClick);
		bus.setOnClickListener(this.onClick);

		resetView(view);
	}

	/**
	 * Removing all children first keeps exactly one child. It is full width, as tall as its
	 * content and centred vertically.
	 */
	private void resetView(View view) {
		this.removeAllViews();
		LayoutParams params = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		this.addView(view, params);
	}

	public CustomType getCustomType() {
		return customType;
	}

	/**
	 * Only CustomType.None clears the customized flag; any other value, null included, sets it.
	 */
	public void setCustomType(CustomType customType) {
		this.customType = customType;
		if (customType == CustomType.None) {
			this.isCustomed = false;
		} else {
			this.isCustomed = true;
		}
	}

	public boolean isCustomed() {
		return isCustomed;
	}

	public Object getData() {
		return data;
	}

	/**
	 * A non-null value marks the slot customized whatever customType holds.
	 */
	public void setData(Object data) {
		this.data = data;
		if (data == null) {
			this.isCustomed = false;
		} else {
			this.isCustomed = true;
		}
	}

	/**
	 * With no data the chooser comes back regardless of type. With data but a type of None or
	 * null, nothing is rebuilt and the current child stays.
	 */
	public void refresh() {
		if (getData() == null) {
			initCustomView();
		} else {

			if (getCustomType() == CustomType.TAXI) {
				CustomTypeTaxi taxi = (CustomTypeTaxi) this.data;
				initCustomedTaxiView(taxi);
			} else if (getCustomType() == CustomType.SUBWAY) {
				CustomTypeSubway subway = (CustomTypeSubway) this.data;
				initCustomedSubwayView(subway);
			} else if (getCustomType() == CustomType.BUS) {
				CustomTypeBus bus = (CustomTypeBus) this.data;
				initCustomedBusView(bus);
			}
		}
	}

	/**
	 * Looks up all lines through the saved station by its ename and keeps the one whose id equals
	 * the saved line's id. It yields null when nothing matches, the saved line has no id, or the
	 * call throws.
	 */
	class GetSubwayInfoTask extends AsyncTask<Void, Void, SubLine> {

		CustomTypeSubway subway;

		public GetSubwayInfoTask(CustomTypeSubway subway) {
			this.subway = subway;
		}

		@Override
		protected SubLine doInBackground(Void... params) {
			SubLine result = null;

			if (subway != null && subway.getStation() != null) {
				try {

					List<SubLine> tts = SubwayServiceCenter
							.getSubwayInfo(subway.getStation().getEname());
					SubLine sub = subway.getLine();
					if (tts != null && sub != null && sub.getId() != null) {
						for (SubLine subline : tts) {
							if (sub.getId().equals(subline.getId())) {
								result = subline;
								break;
							}
						}
					}

				} catch (Exception e) {
					Logger.e(TAG, "", e);
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(SubLine result) {
			super.onPostExecute(result);

			if (mProgress != null) {
				mProgress.setVisibility(View.GONE);
			}

			if (result != null) {
				String subwayTime = "";

				// Times go through CommonUtils.getShortTime into string resources; the text is
				// then parsed by Html.fromHtml, so those resources may carry markup.
				if (StringKit.isNotEmpty(result.getInTime())) {
					subwayTime += getContext().getString(
							R.string.my_subway_inTime,
							CommonUtils.getShortTime(result.getInTime()));
				}

				if (StringKit.isNotEmpty(result.getInTimeSecond())) {
					subwayTime += " ";
					subwayTime += getContext().getString(
							R.string.my_subway_inTimeSecond,
							CommonUtils.getShortTime(result.getInTimeSecond()));
				} else {
					// With no second time, the fixed "（明天）" text is appended after the first one.
					subwayTime += "（明天）";
				}

				mTextView.setText(Html.fromHtml(subwayTime));
			} else {
				mTextView.setText("无信息");
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mProgress != null) {
				mProgress.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Picks one real-time entry to show among the followed lines at the saved station. If the
	 * lookup throws (for example a null station or line id), result stays null because the
	 * fallback below is skipped, and the card shows "无信息".
	 */
	class GetLineRTInfosTask extends AsyncTask<Void, Void, LineInfo> {

		private CustomTypeBus bus;

		public GetLineRTInfosTask(CustomTypeBus bus) {
			this.bus = bus;
		}

		@Override
		protected LineInfo doInBackground(Void... params) {
			LineInfo result = null;

			try {
				List<LineInfo> tts = ServiceCenter.getStationRTInfo(bus
						.getStation().getId());

				// keep the followed line whose next bus is closest to the station
				if (tts != null && bus.getLineList() != null) {
					// For each followed line only the first entry with the same id is examined;
					// the first match becomes result, and later matches are compared below.
					for (LineInfo called : bus.getLineList()) {
						for (LineInfo lineInfo : tts) {
							if (called.getId().equals(lineInfo.getId())) {

								if (result == null) {
									result = lineInfo;
									break;
								} else {

									// Both positive: the smaller distance wins. Kept positive
									// against new negative: keep. Kept negative against new
									// positive: take the new one. Both negative: take the new one
									// when it is larger; for example r = -2 and l = -1 selects -1.
									// A zero on either side matches no branch, so the kept entry
									// stays.
									int r = result.getDistance();
									int l = lineInfo.getDistance();
									if (r > 0 && l > 0) {
										if (result.getDistance() > lineInfo
												.getDistance()) {
											result = lineInfo;
										}
										break;
									} else if (r > 0 && l < 0) {
										break;
									} else if (r < 0 && l > 0) {
										result = lineInfo;
										break;
									} else if (r < 0 && l < 0) {
										if (r < l) {
											result = lineInfo;
										}
									}
									break;
								}
							}
						}
					}
				}

				// With no real-time match, the first followed line is shown, carrying whatever
				// distance the saved LineInfo holds.
				if (result == null && bus.getLineList() != null
						&& bus.getLineList().size() > 0) {
					result = bus.getLineList().get(0);
				}

			} catch (Exception e) {
				Logger.e(TAG, "", e);
			}

			return result;
		}

		@Override
		protected void onPostExecute(LineInfo result) {
			super.onPostExecute(result);

			if (mProgress != null) {
				mProgress.setVisibility(View.GONE);
			}

			if (result != null) {

				mTextView.setText(Html.fromHtml(getContext().getString(
						R.string.my_bus_inTime, result.getName(),
						getDistanceState(result.getDistance()))));
			} else {
				mTextView.setText("无信息");
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mProgress != null) {
				mProgress.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Maps the stop distance to a label: 0, 1, -1 and -2 have fixed texts, and any other value
		 * shows distance minus one as stops remaining; for example 4 gives "还有3站".
		 */
		private String getDistanceState(int distance) {
			String result = "";
			if (distance == 0) {
				result = "进站";
			} else if (distance == 1) {
				result = "即将进站";
			} else if (distance == -1) {
				result = "尚未驶出";
			} else if (distance == -2) {
				result = "无信息";
			} else {
				result = String.format("还有%s站", distance - 1);
			}
			return result;
		}

	}

	class GetNearTaxiTask extends AsyncTask<Void, Void, List<TaxiInfo>> {

		// centre point
		private GeoPoint location;

		/**
		 * Latitude and longitude are integer degrees scaled by one million.
		 */
		public GetNearTaxiTask(int lat1E6, int lon1E6) {
			this.location = new GeoPoint(lat1E6, lon1E6);
		}

		@Override
		protected List<TaxiInfo> doInBackground(Void... params) {
			if (location == null) {
				return null;
			}

			List<TaxiInfo> result = null;
			try {
				// The values stay scaled by one million when widened to double. They are passed
				// longitude first, with an empty type and empty id.
				double lat = location.getLatitudeE6();
				double lon = location.getLongitudeE6();

				String id = "";
				String Type = "";
				result = TaxiServiceCenter.getNearbyTaxi(Type, lon, lat, id);
			} catch (Exception e) {
				Logger.e(TAG, "", e);
			}

			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mProgress != null) {
				mProgress.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPostExecute(List<TaxiInfo> result) {
			super.onPostExecute(result);
			if (mProgress != null) {
				mProgress.setVisibility(View.GONE);
			}

			if (result == null || result.size() == 0) {

				String text = getContext().getString(R.string.my_taxi_ext_text,
						"无");
				mTextView.setText(Html.fromHtml(text));
			} else {

				String desc;
				// Five or more taxis show "5+", one to four show "稀少", and none or a failed lookup
				// show "无".
				if (result.size() >= 5) {
					desc = "5+";
				} else {
					desc = "稀少";
				}
				String text = getContext().getString(R.string.my_taxi_ext_text,
						desc);
				mTextView.setText(Html.fromHtml(text));
			}
		}

	}

	/**
	 * Last step before submitting an order: asks the server whether this phone number is
	 * blacklisted. A non-cancelable spinner is built here, shown in onPreExecute and dismissed in
	 * onPostExecute.
	 */
	class GetBlacklistInfoByCustomerTel extends
			AsyncTask<Void, Void, CommonResult> {

		private ProgressDialog mpDialog;
		private String tel;
		private CustomTypeTaxi taxi;

		public GetBlacklistInfoByCustomerTel(String tel, CustomTypeTaxi taxi) {
			this.mpDialog = new ProgressDialog(getContext());
			this.mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			this.mpDialog.setTitle("提示");
			this.mpDialog.setMessage("正在为您创建订单...");
			this.mpDialog.setIndeterminate(false);
			this.mpDialog.setCancelable(false);
			this.tel = tel;
			this.taxi = taxi;
		}

		@Override
		protected CommonResult doInBackground(Void... params) {
			CommonResult result = null;
			// Sends the device's current location from MyApplication, cast to int, not the taxi's
			// saved point.
			int lat1E6 = (int) MyApplication.getMyLocation().latitudeE6;
			int lon1E6 = (int) MyApplication.getMyLocation().longitudeE6;

			try {
				// Only XmlParseException is caught here; on that path result stays null and the
				// generic failure toast is shown.
				result = TaxiServiceCenter.getBlacklistInfoByCustomerTel(tel,
						lat1E6, lon1E6);
			} catch (XmlParseException e) {
				Logger.e(TAG, e.toString(), e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(CommonResult result) {

			super.onPostExecute(result);
			mpDialog.dismiss();

			if (result != null) {
				if (result.isSuccessful()) {

					if (result.isBlacklistStatus()) {

						String showTel = "";
						// Groups the number as 3, 4 and the rest, so "12345678901" becomes "123
						// 4567 8901". A number of seven or fewer characters leaves showTel empty.
						if (StringKit.isNotEmpty(tel) && tel.length() > 7) {
							showTel += tel.substring(0, 3);
							showTel += " ";
							showTel += tel.substring(3, 7);
							showTel += " ";
							showTel += tel.substring(7, tel.length());
						}

						String message = getContext().getString(
								R.string.message_blacklist_tip, showTel,
								result.getBlacklistDate());

						new AlertDialog.Builder(getContext())
								.setTitle("召车失败")
								.setMessage(message)
								.setPositiveButton(
										"解除黑名单",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												// The positive button opens the blacklist page
												// through TaxiIntentKit.
												TaxiIntentKit.showBlackHtml(getContext());
											}
										})
								.setNegativeButton(
										"关闭",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												dialog.cancel();
											}
										}).show();
					} else {
						// Not blacklisted: submits the order with the taxi's saved address, type
						// and point, and an empty string in the fifth argument.
						String address = taxi.getOrderAddress();
						int type = taxi.getOrderType();
						GeoPoint location = new GeoPoint(taxi.getLat1E6(), taxi.getLon1E6());
						new NewTaxiMainActivity.PostRequestTask(getContext(), location, tel, address,
								"", type).execute();
					}
				} else {
					// A server-side failure is shown only when it carries a message; otherwise
					// nothing is shown.
					if (StringKit.isNotEmpty(result.getMessage())) {
						MyToast.show(result.getMessage());
					}
				}

			} else {
				MyToast.show(R.string.tip_taxi_create_order_fail);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mpDialog.show();
		}
	}

	/**
	 * First step of ordering: checks whether this phone already has a successful order. If so, it
	 * asks before going on; if not, it goes straight to the blacklist check.
	 */
	class PrecheckBeforeSubmitNewOrder extends
			AsyncTask<Void, Void, CommonResult> {

		private ProgressDialog mpDialog;
		private String tel;
		private CustomTypeTaxi taxi;

		public PrecheckBeforeSubmitNewOrder(String tel, CustomTypeTaxi taxi) {
			this.mpDialog = new ProgressDialog(getContext());
			this.mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			this.mpDialog.setTitle("提示");
			this.mpDialog.setMessage("正在为您创建订单...");
			this.mpDialog.setIndeterminate(false);
			this.mpDialog.setCancelable(false);
			this.tel = tel;
			this.taxi = taxi;
		}

		@Override
		protected CommonResult doInBackground(Void... params) {
			CommonResult result = null;

			try {
				// Only XmlParseException is caught, leaving result null and leading to the generic
				// failure toast.
				result = TaxiServiceCenter.precheckBeforeSubmitNewOrder(tel);
			} catch (XmlParseException e) {
				Logger.e(TAG, e.toString(), e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(CommonResult result) {

			super.onPostExecute(result);
			mpDialog.dismiss();

			if (result != null) {
				if (result.isSuccessful()) {

					if (result.isHasSucessOrder()) {

						String message = getContext().getString(
								R.string.message_has_sucess_order);

						new AlertDialog.Builder(getContext())
								.setTitle("重复召车提醒")
								.setMessage(message)
								.setPositiveButton(
										"再次召车",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {

												// Confirming starts the blacklist check with the
												// same phone and saved order, keeping the chain
												// precheck, blacklist, submit.
												GetBlacklistInfoByCustomerTel task = new GetBlacklistInfoByCustomerTel(
														tel, taxi);
												task.execute();
											}
										})
								.setNegativeButton(
										"取消",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												dialog.cancel();
											}
										}).show();
					} else {
						// No existing order, so the blacklist check starts without asking.
						GetBlacklistInfoByCustomerTel task = new GetBlacklistInfoByCustomerTel(
								tel, taxi);
						task.execute();
					}
				} else {
					if (StringKit.isNotEmpty(result.getMessage())) {
						MyToast.show(result.getMessage());
					}
				}

			} else {
				// A null result, from a parse failure, shows the generic order-failure toast.
				MyToast.show(R.string.tip_taxi_create_order_fail);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mpDialog.show();
		}
	}

}
