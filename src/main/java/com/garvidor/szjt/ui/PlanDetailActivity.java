/*
 * Shows one route plan passed in the intent: the start and end names, a one-line summary of the
 * legs with icons, and a vertical list of legs whose intermediate stops can be expanded on demand.
 * onCreate reads the plan, builds every view synchronously in loadContent, and then starts
 * LoadStationTask to fill mStationMap in the background. The end-station map icon only does
 * something once that map holds the station's name. Each expand button starts a PassedStationTask
 * on its first click and afterwards only toggles the rows already loaded. Station rows open
 * station details by id, and the share action sends text built from every leg.
 */
package com.garvidor.szjt.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Html.ImageGetter;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hualong.framework.kit.StringKit;
import com.hualong.framework.log.Logger;
import com.garvidor.szjt.R;
import com.garvidor.szjt.ad.AdProperties;
import com.garvidor.szjt.ad.AdView;
import com.garvidor.szjt.bean.Route;
import com.garvidor.szjt.bean.RoutePlan;
import com.garvidor.szjt.bean.Station;
import com.garvidor.szjt.bean.StationInfo;
import com.garvidor.szjt.bean.SubLine;
import com.garvidor.szjt.bean.SubStation;
import com.garvidor.szjt.data.OffLineDataCenter;
import com.garvidor.szjt.data.ServiceCenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PlanDetailActivity extends BackActivity {
	public static final String TAG = PlanDetailActivity.class.getSimpleName();
	private TextView mText;
	/**
	 * Null when the intent has no "route_plan" extra; then nothing is drawn, and the share
	 * handlers check it before use.
	 */
	private RoutePlan mPlan = null;
	private TextView mTvLine;
	/**
	 * Keyed by station name, so same-named stations from different legs share one entry and the
	 * last write wins; null until LoadStationTask runs.
	 */
	private Map<String, SubStation> mStationMap = null;
	private LinearLayout mRouteLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plan_detail);
		setTitle(R.string.busRouteDetail);
		mPlan = (RoutePlan) getIntent().getSerializableExtra("route_plan");
		initViews();
		initAd();

		if (mPlan != null) {
			loadContent();

			// Runs after loadContent, so the rows already exist; until it finishes, goToStationMap
			// finds no entry and does nothing.
			new LoadStationTask(mPlan.getRouteList()).execute();
		}
	}

	private void initViews() {
		mText = (TextView) findViewById(R.id.text);
		mTvLine = (TextView) findViewById(R.id.tv_line);
		mRouteLayout = (LinearLayout) findViewById(R.id.routeContainer);

		ImageButton btnShare = getRightButton1();
		btnShare.setVisibility(View.VISIBLE);
		btnShare.setImageResource(R.drawable.share);
		btnShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPlan != null) {
					String content = getShareText(getResources(), mPlan);
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, content);
					startActivity(Intent.createChooser(
							intent,
							getString(R.string.share)));
				}
			}
		});
	}

	private void initAd() {
		AdView mAdView = (AdView) findViewById(R.id.adView);
		mAdView.setAdid(AdProperties.getAdNumber("103"));
		mAdView.start();
	}

	/**
	 * Resolves the src of each img tag that loadContent writes, which is a drawable resource id
	 * printed in decimal; any other src makes parseInt throw.
	 */
	private ImageGetter mImageGetter = new ImageGetter() {

		@Override
		public Drawable getDrawable(String source) {
			int id = Integer.parseInt(source);
			Drawable draw = getResources().getDrawable(id);
			// Html draws an image with the drawable's bounds, and empty bounds draw nothing, so
			// intrinsic bounds are set here.
			draw.setBounds(0, 0, draw.getIntrinsicWidth(),
					draw.getIntrinsicHeight());
			return draw;
		}
	};

	private void loadContent() {
		if (mPlan != null) {
			Station start = mPlan.getStartStation();
			Station end = mPlan.getEndStation();

			// Start and end names go on two lines of the header.
			String startend = String.format(Locale.CHINA, "从%s\n到%s",
					start.getName(), end.getName());

			mText.setText(startend);

			List<Route> busRouteList = mPlan.getRouteList();

			// Neither value changes inside this method, so the row arrows below depend only on i.
			boolean isKwTag = false;
			int offset = 0;

			final String COLOR_GREEN = "#4aa519";
			StringBuilder lineSummay = new StringBuilder();

			// Clearing first keeps a repeat call from appending a second copy of every row.
			mRouteLayout.removeAllViews();

			for (int i = 0; i < busRouteList.size(); i++) {
				final Route route = busRouteList.get(i);

				/********************* 线路起始站 *********************/
				View routeItem1 = View.inflate(this,
						R.layout.route_item_layout_1, null);

				TextView text1 = (TextView) routeItem1
						.findViewById(R.id.textStation);
				ImageView map = (ImageView) routeItem1
						.findViewById(R.id.imageView1);
				final SubStation station = route.getStartStation();

				String name1 = station.getName();
				text1.setText(name1);

				// INVISIBLE rather than GONE keeps the icon's space, so station names stay aligned
				// when a station lacks an English name or a nonzero latitude and longitude.
				if (showMapIcon(station)) {
					map.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// A leg's start-station map icon opens station details by id, unlike
							// the final end-station icon, which goes through goToStationMap.
							seeStationInfo(station.getId());
						}
					});
				} else {
					map.setVisibility(View.INVISIBLE);
				}

				int drawable_station;

				// Leg 0 gets the up arrow; after that, arrows alternate by parity. For three legs,
				// i = 0, 1, 2 gives up, left, right, with station_bus, station_bus2 and
				// ic_lineitem_bus2 for their stop rows.
				if (i + offset == 0) {
					text1.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.line_up, 0, 0, 0);
					drawable_station = R.drawable.station_bus;
				} else {
					if ((i + offset) % 2 == 0) {
						text1.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.line_right, 0, 0, 0);
						drawable_station = R.drawable.ic_lineitem_bus2;
					} else {
						text1.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.line_left, 0, 0, 0);
						drawable_station = R.drawable.station_bus2;
					}
				}

				/*********************** 线路名称 *************************/

				mRouteLayout.addView(routeItem1);

				View routeView = View.inflate(this, R.layout.route_item_layout,
						null);

				final ViewGroup lineContainer = (ViewGroup) routeView
						.findViewById(R.id.lineContainer);
				final TextView mBtnExpand = (TextView) routeView
						.findViewById(R.id.btn_expand);
				// Copied into a final local so the click listener can hand it to PassedStationTask
				// as the icon for intermediate stop rows.
				final int icon_station = drawable_station;

				ImageView icon = (ImageView) routeView
						.findViewById(R.id.icon_bus);
				TextView text2 = (TextView) routeView.findViewById(R.id.text2);
				TextView tvCount = (TextView) routeView
						.findViewById(R.id.tv_stationCount);

				// Builds the HTML summary: category 1 and 50 legs add an icon plus the green line
				// names, category 2 adds only the walk icon, and other categories add nothing.
				switch (route.getCategory()) {
				case 1: {
					String lineNames = String.format("<font color=\"%s\">%s</font>",
							COLOR_GREEN, route.getNames());
					lineSummay.append(String.format("<img src=\"%d\"/>%s",
							R.drawable.ic_routeitem_train, lineNames));

					icon.setImageResource(R.drawable.ic_routeitem_train);
				}
					break;
				case 2: {
					lineSummay.append(String.format("<img src=\"%d\"/>",
							R.drawable.ic_routeitem_walk));
					icon.setImageResource(R.drawable.ic_routeitem_walk);
				}
					break;
				case 50: {
					String lineNames = String.format("<font color=\"%s\">%s</font>",
							COLOR_GREEN, route.getNames());
					lineSummay.append(String.format("<img src=\"%d\"/>%s",
							R.drawable.ic_routeitem_bus, lineNames));
					icon.setImageResource(R.drawable.ic_routeitem_bus);
				}
					break;
				default:
					break;
				}

				// walking segments and single-stop rides have nothing to expand
				if (2 == route.getCategory()
						|| route.getStationNum() <= 1) {
					mBtnExpand.setVisibility(View.GONE);
					mBtnExpand.setOnClickListener(null);
				} else {
					// The tag carries the route to the listener, which reads it back from the
					// clicked view.
					mBtnExpand.setTag(route);

					mBtnExpand.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								int n = lineContainer.getChildCount();
								// No children means the stops were never loaded, so this click
								// fetches them. Once rows exist they stay, and later clicks only
								// toggle visibility and swap the label.
								if (n == 0) {
									Route r = (Route) v.getTag();
									new PassedStationTask(r, lineContainer,
											mBtnExpand, icon_station).execute();
								} else if (lineContainer.getVisibility() == View.VISIBLE) {
									lineContainer.setVisibility(View.GONE);
									mBtnExpand
											.setText(getString(R.string.showMoreStartion));
								} else {
									lineContainer.setVisibility(View.VISIBLE);
									mBtnExpand
											.setText(getString(R.string.hideAllStartion));
								}
							} catch (Exception e) {
								Logger.e(TAG, "", e);
							}
						}
					});
				}

				// An empty desc remains for categories other than 1, 2 and 50, and tvCount then
				// keeps its layout default.
				String desc = "";
				switch (route.getCategory()) {
				case 1:
				case 50: {

					StringBuilder sb = new StringBuilder();
					List<SubLine> lines = route.getLines();

					if (lines != null) {
						for (int j = 0; j < lines.size(); j++) {
							// One line per SubLine, joined with <br/> and not appended after the
							// last line, so Html renders them as separate lines.
							sb.append(getString(R.string.lineTypeDesc, lines
									.get(j).getName(), lines.get(j)
									.getDirection()));

							if (j != lines.size() - 1) {
								sb.append("<br/>");
							}
						}
					}

					desc = sb.toString();
					tvCount.setVisibility(View.VISIBLE);
					// Shows the leg's stop count, for example 5 as "5站".
					tvCount.setText(String.format("%d站",
							route.getStationNum()));
				}
					break;
				case 2: {
					desc = "步行";
					tvCount.setVisibility(View.GONE);
				}
					break;
				default:
					break;
				}

				text2.setText(Html.fromHtml(desc));
				mRouteLayout.addView(routeView);

				/********************* 线路终止站 **********************/
				if (i == busRouteList.size() - 1) {
					// Only after the last leg does an extra row show its end station; every
					// earlier leg adds " > " to the summary instead.
					routeItem1 = View.inflate(this, R.layout.route_item_layout_1,
							null);
					text1 = (TextView) routeItem1.findViewById(R.id.textStation);
					map = (ImageView) routeItem1.findViewById(R.id.imageView1);
					final SubStation endStation = route.getEndStation();

					if (showMapIcon(endStation)) {
						map.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Looks the station up by name in mStationMap, so this works only
								// after LoadStationTask has stored that name.
								goToStationMap(endStation.getName());
							}
						});
					} else {
						map.setVisibility(View.INVISIBLE);
					}

					String name2 = endStation.getName();
					text1.setText(name2);

					// Since isKwTag stays false in this method, the end row always takes the up
					// arrow.
					if (isKwTag == false) {
						text1.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.line_up, 0, 0, 0);
					} else {
						if ((i + offset) % 2 == 0) {
							text1.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.line_left, 0, 0, 0);
						} else {
							text1.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.line_right, 0, 0, 0);
						}
					}

					text1.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (endStation != null) {
								seeStationInfo(endStation.getId());
							}
						}
					});
					mRouteLayout.addView(routeItem1);
				} else {
					lineSummay.append(" > ");
				}

			}

			// mImageGetter turns each img src back into its drawable.
			mTvLine.setText(Html.fromHtml(lineSummay.toString(), mImageGetter,
					null));
		}
	}

	/**
	 * Fills mStationMap off the UI thread from the start and end stations of every leg;
	 * onPreExecute and onPostExecute do nothing.
	 */
	class LoadStationTask extends AsyncTask<Void, Void, Void> {

		private List<Route> routeList;

		public LoadStationTask(List<Route> routeList) {
			this.routeList = routeList;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (routeList != null) {
				if (mStationMap == null) {
					// Synchronized: the map icons read it on the UI thread while this fills it.
					mStationMap = Collections.synchronizedMap(new HashMap<String, SubStation>());
				}
				// Clearing first means a repeat run starts from an empty map rather than merging
				// with old entries.
				mStationMap.clear();
				for (Route r : routeList) {
					putRealStation(r, r.getStartStation());
					putRealStation(r, r.getEndStation());
				}
			}
			return null;
		}

		/**
		 * First stores the station itself when the leg is category 2 or the station is a subway
		 * station. Then it looks for a same-named stop on the leg's first line and, if found,
		 * replaces the entry with the station found by that stop's id.
		 */
		private void putRealStation(Route r, SubStation ss) {
			if (r != null && ss != null) {
				String sName = ss.getName();

				if (r.getCategory() == 2
						|| ss.getCategory() == ServiceCenter.Kind.STATION_SUBWAY) {
					mStationMap.put(sName, ss);
				}

				List<SubLine> lines = r.getLines();
				if (lines == null || lines.size() == 0) {
					return;
				}

				// Only the first line is consulted; the other lines of a leg are not searched.
				SubLine line = lines.get(0);
				List<StationInfo> iList = ServiceCenter
						.getLineInfo(line.getId());
				if (iList == null) {
					return;
				}

				// 找出sName 对应的公交站
				for (StationInfo info : iList) {
					// Takes the first stop whose name matches; a null from findStationById still
					// overwrites the earlier entry.
					if (info.getName().equals(sName)) {
						SubStation realStation = OffLineDataCenter
								.findStationById(info.getId());
						mStationMap.put(sName, realStation);
						break;
					}
				}
			}
		}

		@Override
		protected void onPostExecute(Void result) {

		}

	}

	/**
	 * Loads the stops strictly between a leg's start and end on its first line and adds them as
	 * clickable rows to the given container, showing a progress dialog meanwhile.
	 */
	class PassedStationTask extends AsyncTask<Void, Void, List<StationInfo>> {
		Route route;
		ViewGroup mContainer;
		TextView mExpandHandler;
		ProgressDialog mDialog;
		int drawable;

		public PassedStationTask(Route route, ViewGroup container,
				TextView mExpandHandler, int drawable) {
			this.route = route;
			this.mContainer = container;
			this.mExpandHandler = mExpandHandler;
			this.drawable = drawable;

			// Built in the constructor, which runs on the UI thread where the task is created, so
			// onPreExecute can show it at once.
			mDialog = new ProgressDialog(PlanDetailActivity.this);
			mDialog.setMessage(getResources()
					.getString(R.string.lineStationLoading));
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog.show();
		}

		@Override
		protected List<StationInfo> doInBackground(Void... params) {
			if (route == null || route.getLines() == null || route.getLines().size() == 0)
				return null;

			List<StationInfo> result = null;
			try {
				String lineId = route.getLines().get(0).getId();
				List<StationInfo> stastionList = ServiceCenter
						.getLineInfo(lineId);

				// 取出起点和终点间的站点

				if (stastionList == null)
					return null;

				result = new ArrayList<StationInfo>();
				boolean startRecord = false;
				// Stops are recorded only after the start name is seen and until the end name is
				// seen, and neither end is added. For stops A, B, C, D, E with start B and end D,
				// the result is [C].
				for (int i = 0; i < stastionList.size(); i++) {

					StationInfo temp = stastionList.get(i);
					String name = temp.getName();

					// A null name becomes "" so the equals calls below cannot throw.
					if (name == null)
						name = "";

					if (startRecord
							&& !name.equals(route.getStartStation().getName())
							&& !name.equals(route.getEndStation().getName())) {
						result.add(temp);
					}

					if (name.equals(route.getStartStation().getName())) {
						startRecord = true;
					} else if (name.equals(route.getEndStation().getName())) {
						startRecord = false;
					}
				}

				return result;
			} catch (Exception e) {
				// On an exception, whatever was collected so far is still returned and shown.
				Logger.e(TAG, "", e);
			}

			return result;
		}

		@Override
		protected void onPostExecute(List<StationInfo> result) {
			super.onPostExecute(result);

			// A null result leaves the container empty and the label unchanged, so the next click
			// tries again.
			if (result != null) {
				int n = mContainer.getChildCount();

				// Only an empty container is filled, so if a repeat click started a second task
				// before the first finished, the second result adds nothing.
				if (n == 0) {
					for (int j = 0; j < result.size(); j++) {
						StationInfo info = result.get(j);

						TextView tv = new TextView(PlanDetailActivity.this);

						tv.setCompoundDrawablesWithIntrinsicBounds(drawable, 0,
								0, 0);

						// 4 dp of vertical padding and icon gap; at density 2.0 this is 8 px.
						int px = dip2px(PlanDetailActivity.this, 4.0f);

						tv.setPadding(0, px, 0, px);
						tv.setCompoundDrawablePadding(px);

						tv.setLayoutParams(new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT));

						tv.setText(info.getName());
						final String id = info.getId();

						tv.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								seeStationInfo(id);
							}
						});

						mContainer.addView(tv);
					}

					mExpandHandler.setText(getString(R.string.hideAllStartion));
				}
			}

			// Dismissed on every path, including a null result.
			mDialog.dismiss();
		}

	}

	/**
	 * Converts dp to whole pixels with the screen's density, rounding to nearest: 4 dp at density
	 * 1.5 is 6 px.
	 */
	public static int dip2px(Context mContext, float dpValue) {
		float fPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dpValue, mContext.getResources().getDisplayMetrics());
		return Math.round(fPx);
	}

	/**
	 * Coordinates of exactly 0 are treated as missing, so such a station gets no map icon.
	 */
	private boolean showMapIcon(SubStation station) {
		return !StringKit.isEmpty(station.getEname())
				&& station.getLat() != 0d && station.getLon() != 0d;
	}

	/**
	 * Opens station details for the id; a failure to start the activity is logged, not thrown.
	 */
	private void seeStationInfo(String sid) {
		try {
			Intent intent = new Intent(this, StationInfoActivity.class);
			intent.putExtra("id", sid);
			startActivity(intent);
		} catch (Exception e) {
			Logger.e(TAG, "", e);
		}
	}

	/**
	 * Does nothing when the map is not yet built or has no entry for the name.
	 */
	private void goToStationMap(String name) {
		if (mStationMap != null) {
			SubStation station = mStationMap.get(name);
			if (station != null) {
				Intent intent = new Intent(PlanDetailActivity.this,
						StationMapActivity.class);
				intent.putExtra("station", station);
				startActivity(intent);
			}
		}
	}

	// click 分享
	public void onShareClick(View v) {
		// Builds the same share intent as the title-bar button; the public (View) signature is the
		// one that layout onClick attributes require.
		if (mPlan != null) {
			String content = getShareText(getResources(), mPlan);
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, content);
			startActivity(Intent.createChooser(intent,
					getString(R.string.share)));
		}
	}

	/**
	 * Each leg becomes "从【start】…至【end】", with the legs joined by "，" and inserted with the plan's
	 * start and end names into the share_plan_detail string.
	 */
	private static String getShareText(Resources resources, RoutePlan plan) {
		StringBuilder sb = new StringBuilder();

		// Declared outside the loop, so a leg whose category is not 1, 2 or 50 reuses the previous
		// leg's wording, or "" for the first leg.
		String type = "";
		for (int i = 0; i < plan.getRouteList().size(); i++) {
			Route temp = plan.getRouteList().get(i);

			switch (temp.getCategory()) {
			case 1:
				type = String.format("乘坐%s", temp.getNames());
				break;
			case 2:
				type = "步行";
				break;
			case 50:
				type = String.format("乘坐公交%s", temp.getNames());
				break;
			default:
				break;
			}

			sb.append(String.format("从【%s】%s至【%s】", temp.getStartStation()
					.getName(), type, temp.getEndStation().getName()));

			if (i != plan.getRouteList().size() - 1) {
				sb.append("，");
			}
		}

		return resources.getString(R.string.share_plan_detail, plan
				.getStartStation().getName(), plan.getEndStation().getName(),
				sb.toString());
	}
}
