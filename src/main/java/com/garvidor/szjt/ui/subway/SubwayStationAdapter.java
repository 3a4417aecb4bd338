/*
 * Lists the subway lines serving a station, one row per Line. Each row has an up-direction block
 * and a down-direction block, each showing the next and the second arrival. setLineList supplies
 * the data, and the owner then calls notifyDataSetChanged. For every SubLine of a line, "上行" fills
 * the first block and any other direction type fills the second, so a later SubLine of the same
 * type overwrites an earlier one. Tapping the line name opens SubwayLineActivity. Tapping a time
 * opens SubwayPriceActivity with the SubLine kept in that view's tag and a subway_time of 1 or 2.
 */
package com.garvidor.szjt.ui.subway;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hualong.framework.kit.StringKit;
import com.hualong.framework.log.Logger;
import com.garvidor.szjt.R;
import com.garvidor.szjt.bean.Line;
import com.garvidor.szjt.bean.SubLine;
import com.garvidor.szjt.util.CommonUtils;

import java.util.List;

/**
 * 地铁站的 Adapter
 */
public class SubwayStationAdapter extends BaseAdapter {

	private Context context;
	private List<Line> lineList;

	public SubwayStationAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// Before setLineList is called, or after it is set to null, the list shows no rows.
		return lineList == null ? 0 : lineList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns a Line; getView casts it back.
		return lineList == null ? null : lineList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}


	/**
	 * Sizes are in sp: arrivals that fall tomorrow are drawn at 15, today's at 18.
	 */
	private final int MIN_TEXT_SIZE = 15;
	private final int MAX_TEXT_SIZE = 18;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			// Inflates through the context passed to the constructor, because BaseAdapter has none
			// of its own.
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_subway_detail_line_row, null);
			holder = new ViewHolder();
			holder.line_name = (TextView) convertView.findViewById(R.id.bus_line_row_name);
			holder.line1_direct = (TextView) convertView.findViewById(R.id.subway_line_time_row_content);
			holder.line1_intime = (TextView) convertView.findViewById(R.id.subway_line_time_row1_intime);
			holder.line1_nexttime = (TextView) convertView.findViewById(R.id.subway_line_time_row1_nexttime);

			holder.line2_direct = (TextView) convertView.findViewById(R.id.subway_line_time_row2_content);
			holder.line2_intime = (TextView) convertView.findViewById(R.id.subway_line_time_row2_intime);
			holder.line2_nexttime = (TextView) convertView.findViewById(R.id.subway_line_time_row2_nexttime);

			convertView.setTag(holder);
		}
		holder = (ViewHolder) convertView.getTag();
		final Line line = (Line) getItem(position);
		holder.line_name.setText(line.getName());
		// The listener is replaced on every bind and captures this position's Line, so a recycled
		// row opens the line it now shows.
		holder.line_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(getContext(), SubwayLineActivity.class);
					intent.putExtra("line", line);
					getContext().startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		List<SubLine> subList = line.getSubLines();
		// Example: type "上行" with destination D becomes "上行至<font color=\"#4aa519\">D</font>".
		// Html.fromHtml then renders only the destination in green.
		String format_direct = "%s至<font color=\"#4aa519\">%s</font>";
		String format_intime = "下一班: %s";
		String format_next_time = "第二班: %s";
		// 清空值
		holder.line1_direct.setText("");
		// Recycled rows still hold the texts of the line they showed before, so all six fields are
		// blanked first; a direction with no SubLine stays empty.
		holder.line1_intime.setText("");
		holder.line1_nexttime.setText("");

		holder.line2_direct.setText("");
		holder.line2_intime.setText("");
		holder.line2_nexttime.setText("");
		if (subList != null) {

			for (int i = 0; i < subList.size(); i++) {
				SubLine sub = subList.get(i);

				String direct = String.format(format_direct, sub.getDirectionType(), sub.getDirection());

				// Only an exact "上行" goes to the first block; any other type, including null,
				// fills the second.
				if ("上行".equals(sub.getDirectionType())) {
					if (direct != null) {
						holder.line1_direct.setText(Html.fromHtml(direct));
					} else {
						holder.line1_direct.setText("");
					}

					// 设置内容 --------------------------------------
					// 下一班 --->
					if (StringKit.isNotEmpty(sub.getInTime())) {
						holder.line1_intime.setVisibility(View.VISIBLE);
						// Example: a short time T for a train flagged as tomorrow becomes "下一班:
						// T(明天)".
						holder.line1_intime.setText(String.format(format_intime, CommonUtils.getShortTime(sub.getInTime())
								+ getAddonMsg(sub)));
					} else {
						holder.line1_intime.setVisibility(View.INVISIBLE);
						holder.line1_intime.setText("");
					}
					// 下下一班 --->
					if (StringKit.isNotEmpty(sub.getInTimeSecond())) {
						holder.line1_nexttime.setVisibility(View.VISIBLE);
						holder.line1_nexttime.setText(String.format(format_next_time, CommonUtils.getShortTime(sub
								.getInTimeSecond()) + getAddonMsg(sub)));
					} else {
						holder.line1_nexttime.setVisibility(View.INVISIBLE);
						holder.line1_nexttime.setText("");
					}

					// One isTomorrow flag sets the size of both times in the block.
					if (sub.isTomorrow()) {
						holder.line1_intime.setTextSize(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE);
						holder.line1_nexttime.setTextSize(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE);
					} else {
						holder.line1_intime.setTextSize(TypedValue.COMPLEX_UNIT_SP, MAX_TEXT_SIZE);
						holder.line1_nexttime.setTextSize(TypedValue.COMPLEX_UNIT_SP, MAX_TEXT_SIZE);
					}

					// [---- 设置点击事件
					holder.line1_intime.setTag(sub);
					holder.line1_nexttime.setTag(sub);

					holder.line1_intime.setOnClickListener(onClick);

					// The second-arrival view uses onSecondClick, so SubwayPriceActivity picks the
					// second train id.
					holder.line1_nexttime.setOnClickListener(onSecondClick);

				} else {
					// 下行
					if (direct != null) {
						// Mirrors the up-direction block on the second set of views.
						holder.line2_direct.setText(Html.fromHtml(direct));
					} else {
						holder.line2_direct.setText("");
					}

					// 设置内容 --------------------------------------
					// 下一班 --->
					if (StringKit.isNotEmpty(sub.getInTime())) {
						holder.line2_intime.setVisibility(View.VISIBLE);
						holder.line2_intime.setText(String.format(format_intime, CommonUtils.getShortTime(sub.getInTime())
								+ getAddonMsg(sub)));
					} else {
						holder.line2_intime.setVisibility(View.INVISIBLE);
						holder.line2_intime.setText("");
					}
					// 下下一班 --->
					if (StringKit.isNotEmpty(sub.getInTimeSecond())) {
						holder.line2_nexttime.setVisibility(View.VISIBLE);
						holder.line2_nexttime.setText(String.format(format_next_time, CommonUtils.getShortTime(sub
								.getInTimeSecond()) + getAddonMsg(sub)));
					} else {
						holder.line2_nexttime.setVisibility(View.INVISIBLE);
						holder.line2_nexttime.setText("");
					}

					if (sub.isTomorrow()) {
						holder.line2_intime.setTextSize(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE);
						holder.line2_nexttime.setTextSize(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE);
					} else {
						holder.line2_intime.setTextSize(TypedValue.COMPLEX_UNIT_SP, MAX_TEXT_SIZE);
						holder.line2_nexttime.setTextSize(TypedValue.COMPLEX_UNIT_SP, MAX_TEXT_SIZE);
					}

					// [---- 设置点击事件
					holder.line2_intime.setTag(sub);
					holder.line2_nexttime.setTag(sub);

					holder.line2_intime.setOnClickListener(onClick);

					holder.line2_nexttime.setOnClickListener(onSecondClick);
				}
			}
		}

		return convertView;
	}

	private String getAddonMsg(SubLine sub) {
		// Null-safe; returns the suffix only for a SubLine flagged as tomorrow.
		return sub != null && sub.isTomorrow() ? "(明天)" : "";
	}

	/**
	 * One listener is shared by every first-arrival view; it reads the SubLine from the tapped
	 * view's tag.
	 */
	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v != null) {
				try {
					SubLine sub = (SubLine) v.getTag();
					Intent intent = new Intent(getContext(), SubwayPriceActivity.class);
					intent.putExtra("line", sub);
					// A value of 1 makes SubwayPriceActivity use getInTrainId.
					intent.putExtra("subway_time", 1);//第一班
					getContext().startActivity(intent);
				} catch (Exception e) {
					// A failure while reading the tag or starting the activity is logged, and the
					// tap then does nothing.
					Logger.e("", "", e);
				}
			}
		}
	};

	View.OnClickListener onSecondClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v != null) {
				try {
					SubLine sub = (SubLine) v.getTag();
					Intent intent = new Intent(getContext(), SubwayPriceActivity.class);
					intent.putExtra("line", sub);
					// Any value but 1 makes SubwayPriceActivity use getInTrainIdSecond.
					intent.putExtra("subway_time", 2);//第二班
					getContext().startActivity(intent);
				} catch (Exception e) {
					Logger.e("", "", e);
				}
			}
		}
	};

	/**
	 * Returns the constructor's context; all inflation and activity launches in this adapter go
	 * through it.
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * Does not refresh the list; the caller must call notifyDataSetChanged afterwards.
	 */
	public void setLineList(List<Line> lineList) {
		this.lineList = lineList;
	}

	class ViewHolder {
		TextView line_name;
		TextView line1_direct;
		TextView line1_intime;
		TextView line1_nexttime;

		TextView line2_direct;
		TextView line2_intime;
		TextView line2_nexttime;
	}
}
