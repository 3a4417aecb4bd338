/*
 * Keeps a recent-station history under one FileKit key, capped at six, stored newest last and read
 * back newest first.
 */
package com.garvidor.szjt.ui.subway;

import android.content.Context;

import com.hualong.framework.kit.FileKit;
import com.garvidor.szjt.bean.SubStation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SubwayDataCenter
{
	public static void addHistoryStation(Context mContext, SubStation station)
	{
		List<SubStation> staList = null;
		Object object = FileKit.getObject(mContext, "history_subway_station");
		if (object != null)
		{
			staList = (List<SubStation>) object;
			Iterator<SubStation> it = staList.iterator();
			while (it.hasNext())
			{
				SubStation sub = it.next();
				// An entry is dropped only when its non-null Ename equals the new station's, so
				// re-adding moves it to the end; entries with a null Ename are never removed.
				if (sub.getEname() != null)
				{
					if (sub.getEname().equals(station.getEname()))
					{
						it.remove();
					}
				}
			}
		}
		else
		{
			staList = new ArrayList<SubStation>();
		}
		staList.add(station);

		// Each call adds one station, so dropping the head keeps the cap. Example: six stored plus
		// one new gives seven, and the oldest goes.
		if (staList.size() > 6)
		{
			staList.remove(0);
		}

		FileKit.save(mContext, staList, "history_subway_station");
	}

	public static List<SubStation> getHistoryStations(Context mContext)
	{
		List<SubStation> staList = null;
		Object object = FileKit.getObject(mContext, "history_subway_station");
		if (object != null)
			staList = (List<SubStation>) object;

		if (staList != null)
		{
			// The newest station comes first; null is returned when nothing was saved.
			Collections.reverse(staList);
		}

		return staList;
	}
}
