/*
 * Keeps a short, de-duplicated history of viewed sub-stations in the file store under
 * "history_station". addHistoryStation rewrites that list after each view, and getHistoryStations
 * reads it back newest first.
 */
package com.garvidor.szjt.ui;

import android.content.Context;

import com.hualong.framework.kit.FileKit;
import com.garvidor.szjt.bean.SubStation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class StationDataCenter {
	/**
	 * 增加历史车站信息 <br>
	 * 最大数量保存几条历史 
	 */
	public static void addHistoryStation(Context context, SubStation station) {
		Object saved = FileKit.getObject(context, "history_station");
		List<SubStation> listData;
		if (saved != null) {
			listData = (List<SubStation>) saved;
			Iterator<SubStation> iter = listData.iterator();
			while (iter.hasNext()) {
				SubStation station1 = iter.next();
				// Any earlier entry with the same name is dropped, so a re-viewed stop moves to
				// the end instead of appearing twice.
				if (station1.getName() != null && station1.getName().equals(station.getName())) {
					iter.remove();
				}
			}
		} else {
			listData = new ArrayList<SubStation>();
		}
		listData.add(station);
		// Caps the history at six: a seventh distinct stop pushes out index 0, the oldest.
		if (listData.size() > 6) {
			// 删除旧的一个
			listData.remove(0);
		}
		FileKit.save(context, listData, "history_station");
	}

	public static List<SubStation> getHistoryStations(Context context) {
		Object saved = FileKit.getObject(context, "history_station");
		List<SubStation> result = null;
		if (saved != null) {
			result = (List<SubStation>) saved;
		}
		if (result != null) {
			// The list is stored oldest first, so reversing it returns the most recent stop first;
			// null means nothing has been saved yet.
			Collections.reverse(result);
		}
		return result;
	}
}
