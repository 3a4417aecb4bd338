/*
 * Binds a SubStation list to rows showing the station name and first and last train times, reusing
 * row views through a ViewHolder kept in each view's tag. setStationList only swaps the list, so
 * the caller must then call notifyDataSetChanged, as GetLineTask does.
 */
package com.garvidor.szjt.ui.subway;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvidor.szjt.R;
import com.garvidor.szjt.bean.SubStation;

import java.util.List;

public class SubwayLineAdapter extends BaseAdapter
{
	private List<SubStation> stationList;

	private Context context;

	public SubwayLineAdapter(Context context)
	{
		this.context = context;
	}

	@Override
	public int getCount()
	{
		// With no list there are zero rows, so getView is never asked for a row of a null list.
		return stationList == null ? 0 : stationList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return stationList == null ? null : stationList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Every row reports id 0; clicks are resolved by position through getItem instead.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder mViewHolder;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(getContext()).inflate(
			        R.layout.subway_line_item, null);
			mViewHolder = new ViewHolder();
			mViewHolder.name = (TextView) convertView.findViewById(R.id.station);
			mViewHolder.firstTime = (TextView) convertView.findViewById(R.id.first_train_time);
			mViewHolder.lastTime = (TextView) convertView.findViewById(R.id.last_train_time);
			convertView.setTag(mViewHolder);
		}
		else
		{
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		mViewHolder.name.setText("");
		SubStation sta = (SubStation) getItem(position);
		mViewHolder.name.setText(sta.getNameForSubway());
		String first_time = sta.getTimeFirst();
		// Times longer than five characters are cut to five, e.g. "06:30:00" becomes "06:30"; null
		// and shorter values pass through unchanged.
		if (first_time != null && first_time.length() > 5)
			first_time = first_time.substring(0, 5);
		mViewHolder.firstTime.setText(first_time);
		String last_time = sta.getTimeEnd();
		if (last_time != null && last_time.length() > 5)
			last_time = last_time.substring(0, 5);
		mViewHolder.lastTime.setText(last_time);

		return convertView;
	}

	public Context getContext()
	{
		return context;
	}

	public void setStationList(List<SubStation> stationList)
	{
		this.stationList = stationList;
	}

	class ViewHolder
	{
		TextView name;
		TextView firstTime;
		TextView lastTime;
	}
}
