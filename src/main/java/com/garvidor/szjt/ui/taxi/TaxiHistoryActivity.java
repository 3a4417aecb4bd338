/*
 * Shows the user's taxi order history on two swipeable pages: immediate hails on page 0 and
 * reservations on page 1. The radio buttons and the ViewPager are kept in step in both directions.
 * A button click moves the pager, and each page selection checks the matching button, whose
 * check-change listener restyles both buttons. Each page is a ListMoreFragment that loads orders
 * for the phone number stored in preferences, 20 per request, using the last loaded order's id as
 * the cursor for the next batch. Two ArrayAdapters render the rows and decide from the driver data
 * and evaluation state which status text, driver details and evaluation button to show.
 */
package com.garvidor.szjt.ui.taxi;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.hualong.framework.kit.PreferenceKit;
import com.hualong.framework.log.Logger;
import com.garvidor.szjt.ui.news.ListMoreFragment;
import com.garvidor.szjt.R;
import com.garvidor.szjt.bean.ReservationOrder;
import com.garvidor.szjt.bean.TaxiOrder;
import com.garvidor.szjt.data.TaxiServiceCenter;
import com.garvidor.szjt.ui.BackFragmentActivity;
import com.garvidor.szjt.xml.XmlParseException;

import java.util.List;

public class TaxiHistoryActivity extends BackFragmentActivity {
	private RadioButton	mRbyuyue_rb,mRbzhaoche;
	private RadioGroup mRghistory;
	private ViewPager history_pager;
	private PageAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.taxi_history_fragment_activity_main);
		setTitle(R.string.taxi_history_title);
		
		initViews();
	}
	
	/**
	 * A click only moves the pager; the resulting onPageSelected checks the same button, and the
	 * restyling follows from that.
	 */
	View.OnClickListener onClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rb_zhaoche:
			{
				history_pager.setCurrentItem(0);
				break;
			}
				
			case R.id.rb_yuyue:
			{
				history_pager.setCurrentItem(1);
			
				break;
			}
			}
			
		}
	};
	
	private void initViews() {
		mRbzhaoche = (RadioButton) findViewById(R.id.rb_zhaoche);
		mRbyuyue_rb = (RadioButton) findViewById(R.id.rb_yuyue);
		mRghistory = (RadioGroup) findViewById(R.id.rg);
		mRbzhaoche.setOnClickListener(onClick);
		mRbyuyue_rb.setOnClickListener(onClick);
		mRghistory.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The checked button is drawn at size 18 in white and the other at size 14 in
				// taxi_text_color, so each case must set both buttons.
				switch (checkedId) {
				case R.id.rb_zhaoche: {
					mRbzhaoche.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
					mRbzhaoche.setTextColor(getResources().getColor(R.color.white));
					mRbyuyue_rb.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
					mRbyuyue_rb.setTextColor(getResources().getColor(R.color.taxi_text_color));
					
					break;
				}
					
				case R.id.rb_yuyue: {
					mRbyuyue_rb.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
					mRbyuyue_rb.setTextColor(getResources().getColor(R.color.white));
					mRbzhaoche.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
					mRbzhaoche.setTextColor(getResources().getColor(R.color.taxi_text_color));
					
					break;
				}
					
				}
			}
		});
		history_pager = (ViewPager) findViewById(R.id.taxi_history_viewpage);
		
		// getItem builds a new fragment each time the pager asks for a page.
		adapter = new PageAdapter(getSupportFragmentManager());
		history_pager.setAdapter(adapter);
		// Page positions map to buttons in the same order as PageAdapter.getItem and the click
		// handler: 0 is rb_zhaoche and 1 is rb_yuyue.
		history_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (position==0) {
					mRghistory.check(R.id.rb_zhaoche);
				}
				else if(position==1)
				{
					mRghistory.check(R.id.rb_yuyue);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	public class PageAdapter extends FragmentStatePagerAdapter {
		
		public PageAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int index) {
			// Index 0 is the hail history and index 1 the reservation history; getCount keeps the
			// pager from requesting any other index.
			if (index == 0)
				return new TaxiHistoryFragment();
			else if (index == 1)
				return new TaxiReservationHistoryFragment();
			else
				return null;
		}

		@Override
		public int getCount() {
			// Must match the number of pages built in getItem and the two radio buttons.
			return 2;
		}

	}

	public static class TaxiHistoryFragment extends ListMoreFragment<TaxiOrder> {
		@Override
		public List<TaxiOrder> fetchFirst() {
			// Any failure is logged and turned into a null result instead of being thrown to the
			// list fragment.
			try {
				return fetchData(0);
			} catch (Exception e) {
				Logger.e("", "", e);
			}
			return null;
		}

		@Override
		public List<TaxiOrder> fetchMore() {
			try {
				// The cursor is the last loaded order's id parsed as an int: if the last id is
				// "1043", fetchData(1043) is called. A non-numeric id throws
				// NumberFormatException, which the catch below turns into null.
				TaxiOrder last = getLast();
				int lasterID = Integer.parseInt(last.getId());
				return fetchData(lasterID);
			} catch (Exception e) {
				Logger.e("", "", e);
			}
			return null;
		}

		/**
		 * The phone number is read from preferences on every request, and the batch size comes
		 * from getFetchNumber, which init sets to 20.
		 */
		private List<TaxiOrder> fetchData(int lessThan) throws XmlParseException {
			String userPhone = PreferenceKit.getString(getActivity(),
					"PREFERENCE_USER_PHONE");
			return TaxiServiceCenter.getTaxiOrderHistory(userPhone, lessThan,
					getFetchNumber());
		}

		OrderAdapter adapter;

		@Override
		public ArrayAdapter<TaxiOrder> getAdapter() {
			// Created once per fragment, so every later call returns the same adapter that holds
			// the rows already loaded.
			if (adapter == null) {
				adapter = new OrderAdapter(getActivity());
			}
			return adapter;
		}

		@Override
		public void init() {
			super.init();
			// Called after super.init() so that 20 replaces any batch size set there.
			setFetchNumber(20);
		}

	}

	public static class OrderAdapter extends ArrayAdapter<TaxiOrder> {

		public OrderAdapter(Context context) {
			// Resource 0 is passed because getView inflates list_taxi_item itself.
			super(context, 0);
		}

		class ViewHolder {
			TextView address;
			TextView area;
			TextView destination;
			TextView time;
			TextView result;
			TextView type;
			TextView evaluationStatus;
			TextView evaluationButton;
			TextView taxi_card;
			TextView taxi_phone;
			TextView driverName;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Views are looked up once per inflated row and kept in its tag. Recycled rows reuse
			// them, so every field that is set only in some cases must be reset on each bind.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.list_taxi_item, null);
				holder = new ViewHolder();
				holder.address = (TextView) convertView
						.findViewById(R.id.taxi_address);
				holder.time = (TextView) convertView
						.findViewById(R.id.taxi_time);
				holder.result = (TextView) convertView
						.findViewById(R.id.taxi_history_result);
				holder.taxi_card = (TextView) convertView
						.findViewById(R.id.taxi_card);
				holder.taxi_phone = (TextView) convertView
						.findViewById(R.id.taxi_history_phone);
				holder.type = (TextView) convertView
						.findViewById(R.id.taxi_history_type_text);
				holder.evaluationButton = (TextView) convertView
						.findViewById(R.id.evaluation_button);
				holder.evaluationStatus = (TextView) convertView
						.findViewById(R.id.evaluation_status);
				holder.driverName = (TextView) convertView
						.findViewById(R.id.taxi_driver_name);
				holder.destination = (TextView) convertView
						.findViewById(R.id.taxi_history_destination);
				holder.area = (TextView) convertView
						.findViewById(R.id.taxi_area);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			TaxiOrder order = getItem(position);
			holder.address.setText(order.getAddress());
			holder.time.setText(order.getShowTime());
			holder.destination.setText(order.getAddressTo());
			holder.area.setText(order.getKind());
			// Cleared because a recycled row may still show the previous order's driver data, and
			// these fields are refilled only when a taxi card is present.
			holder.taxi_card.setText("");
			holder.taxi_phone.setText("");
			holder.driverName.setText("");
			holder.driverName.setCompoundDrawables(null, null, null, null);

			// A non-empty taxi card is treated as a successful hail; without one the row shows 未完成
			// and the driver fields stay blank.
			if (!TextUtils.isEmpty(order.getTaxiInfo().getTaxiCard())) {
				String result = "召车成功";
				holder.result.setText(result);
				holder.taxi_card.setText(order.getTaxiInfo().getTaxiCard());
				holder.taxi_phone.setText(order.getPhone());
				holder.driverName.setText(order.getDriver());
				if (order.isCommunistParty()) {
					Drawable mDrawable = getContext().getResources().getDrawable(R.drawable.dangyuan_icon);
					// setCompoundDrawables draws using the drawable's bounds, so they are set to
					// its minimum size first.
					mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
					holder.driverName.setCompoundDrawables(null, null,mDrawable, null);
				}

			} else {
				String result = "未完成";
				holder.result.setText(result);
			}

			// The evaluation text is chosen in this order. If the order can be evaluated, the
			// button is shown with the not-enough-five-days text. Otherwise a failed order gets
			// the not-success text, and an already-evaluated order gets the done text. An order
			// outside five days gets the priority text, and an order within five days that is not
			// a Suzhou order gets the correlation text. A Suzhou order within five days gets no
			// status text set.
			if (order.canEvaluation()) {
				holder.evaluationButton.setVisibility(View.VISIBLE);
				holder.evaluationStatus
						.setText(R.string.evaluation_status_not_enough_five_days);
				// The id is captured per bind, so a recycled row opens the order it is currently
				// showing. The false flag marks a hail order, as opposed to true in the
				// reservation adapter.
				final String orderId = order.getId();
				holder.evaluationButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						EvaluationActivity.show(getContext(), orderId, false);
					}
				});
			} else {
				holder.evaluationButton.setVisibility(View.GONE);
				if (order.isSuccessOrder()) {
					if (order.hasEvaluation()) {
						holder.evaluationStatus.setText(R.string.evaluation_status_already_done);
					} else if (!order.inFiveDays()) {
						holder.evaluationStatus.setText(R.string.evaluation_status_for_prority_success);
					} else {
						if(!order.isSuzhouOrder())
						{
							holder.evaluationStatus.setText(R.string.evaluation_status_for_correlation_success);
						}
					}
				} else {
					holder.evaluationStatus.setText(R.string.evaluation_status_for_not_success);
				}
			}

			// Any taxi type other than 0 is labelled as a reservation.
			if (order.getTaxiType()==0) {
				holder.type.setText(getContext().getString(R.string.taxi_history_type_normal));
			} else {
				holder.type.setText(getContext().getString(R.string.taxi_history_type_reservation));
			}

			return convertView;
		}
	}

	/**
	 * Mirrors TaxiHistoryFragment but loads ReservationOrder pages through getReservationOrderList
	 * and uses getID() as the cursor.
	 */
	public static class TaxiReservationHistoryFragment extends ListMoreFragment<ReservationOrder> {

		@Override
		public List<ReservationOrder> fetchFirst() {
			try {
				return fetchData(0);
			} catch (Exception e) {
				Logger.e("", "", e);
			}
			return null;
		}

		@Override
		public List<ReservationOrder> fetchMore() {
			try {
				ReservationOrder last = getLast();
				// Same cursor rule as the hail list: the last reservation's id parsed as an int,
				// with parse failures logged and returned as null.
				int lasterID = Integer.parseInt(last.getID());
				return fetchData(lasterID);
			} catch (Exception e) {
				Logger.e("", "", e);
			}
			return null;
		}

		private List<ReservationOrder> fetchData(int lessThan) throws XmlParseException {
			String userPhone = PreferenceKit.getString(getActivity(),
					"PREFERENCE_USER_PHONE");
			return TaxiServiceCenter.getReservationOrderList(userPhone, lessThan,
					getFetchNumber());
		}

		ReservationOrderAdapter adapter;

		@Override
		public ArrayAdapter<ReservationOrder> getAdapter() {
			if (adapter == null) {
				adapter = new ReservationOrderAdapter(getActivity());
			}
			return adapter;
		}

		@Override
		public void init() {
			super.init();
			setFetchNumber(20);
		}

	}
	public static class ReservationOrderAdapter extends ArrayAdapter<ReservationOrder> {

		public ReservationOrderAdapter(Context context) {
			// Resource 0 is passed because getView inflates list_taxi_reservation_item itself.
			super(context, 0);
		}

		class ViewHolder {
			TextView order_time;
			TextView start_time;
			TextView start_address;
			TextView end_addrerss;
			TextView evaluationButton;
			TextView evaluationStatus;
			TextView taxi_name;
			TextView taxi_phone;
			TextView taxi_card;
			TextView order_status;
			LinearLayout ll_taxi_name;
			LinearLayout ll_taxi_phone;
			LinearLayout ll_taxi_card;
			LinearLayout ll_taxi_evaluation_status;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.list_taxi_reservation_item, null);
				holder = new ViewHolder();
				holder.order_time = (TextView) convertView
						.findViewById(R.id.taxi_time);
				holder.start_time = (TextView) convertView
						.findViewById(R.id.start_time);
				holder.start_address = (TextView) convertView
						.findViewById(R.id.start_address);
				holder.end_addrerss = (TextView) convertView
						.findViewById(R.id.end_address);
				holder.taxi_name = (TextView) convertView.findViewById(R.id.taxi_name);
				holder.taxi_phone = (TextView) convertView.findViewById(R.id.taxi_phone);
				holder.taxi_card = (TextView) convertView.findViewById(R.id.taxi_type_num);
				holder.evaluationStatus = (TextView) convertView.findViewById(R.id.texiHistory_evaluation_status);
				holder.ll_taxi_name = (LinearLayout) convertView.findViewById(R.id.taxi_name_layout);
				holder.ll_taxi_phone = (LinearLayout) convertView.findViewById(R.id.taxi_phone_layout);
				holder.ll_taxi_card = (LinearLayout) convertView.findViewById(R.id.taxi_card_layout);
				holder.ll_taxi_evaluation_status = (LinearLayout) convertView.findViewById(R.id.evaluation_status_layout);
				holder.order_status = (TextView) convertView.findViewById(R.id.taxi_result);
				holder.evaluationButton = (TextView)convertView.findViewById(R.id.evaluation_button);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ReservationOrder order = getItem(position);
			holder.order_time.setText(order.getShowCreateTime());
			holder.start_time.setText(order.getReservationTime());
			holder.start_address.setText(order.getFromAddress());
			holder.end_addrerss.setText(order.getToAddress());
			// A driver card marks an accepted reservation. Both branches set the visibility of all
			// four detail layouts, so recycled rows never keep the previous order's layout state.
			if (!TextUtils.isEmpty(order.getDriverCard())) {
				holder.ll_taxi_card.setVisibility(View.VISIBLE);
				holder.ll_taxi_name.setVisibility(View.VISIBLE);
				holder.ll_taxi_phone.setVisibility(View.VISIBLE);
				holder.ll_taxi_evaluation_status.setVisibility(View.VISIBLE);
				holder.taxi_name.setText(order.getDriver());
				holder.taxi_phone.setText(order.getDriverPhone());
				if (order.isCommunistParty()) {
					Drawable mDrawable = getContext().getResources().getDrawable(R.drawable.dangyuan_icon);
					mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
					holder.taxi_name.setCompoundDrawables(null, null,mDrawable, null);
				} else {
					// Cleared explicitly so a recycled row does not keep the icon from an earlier
					// order.
					holder.taxi_name.setCompoundDrawables(null,null,null,null);
				}
				holder.taxi_card.setText(order.getDriverCard());
				// Checked in the same priority as the hail adapter. A successful, unevaluated
				// order within five days that cannot be evaluated matches no branch, and its
				// status text is not set.
				if(order.canEvaluation()) {
					holder.evaluationStatus.setText(R.string.evaluation_status_not_enough_five_days);
				}else if (!order.isSuccessOrder()){
					holder.evaluationStatus.setText(R.string.evaluation_status_for_not_success);
				}else if (order.hasEvaluation()) {
					holder.evaluationStatus.setText(R.string.evaluation_status_already_done);
				}else if(!order.inFiveDays()) {
					holder.evaluationStatus.setText(R.string.evaluation_status_for_prority_success);
				}
				holder.order_status.setText("预约成功");
			} else {
				holder.ll_taxi_card.setVisibility(View.GONE);
				holder.ll_taxi_name.setVisibility(View.GONE);
				holder.ll_taxi_phone.setVisibility(View.GONE);
				holder.ll_taxi_evaluation_status.setVisibility(View.GONE);
				holder.order_status.setText("未完成");
			}

			// The button's visibility depends only on canEvaluation, not on whether a driver card
			// is present.
			if (order.canEvaluation()) {
				holder.evaluationButton.setVisibility(View.VISIBLE);
				final String orderId = order.getID();
				holder.evaluationButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// true tells EvaluationActivity that the id belongs to a reservation
						// order.
						EvaluationActivity.show(getContext(), orderId, true);
					}
				});
			} else {
				holder.evaluationButton.setVisibility(View.GONE);
			}
			return convertView;
		}

	}

}
