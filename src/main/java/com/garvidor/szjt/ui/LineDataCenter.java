/*
 * Keeps a history of up to six SubLines, saved through FileKit under the history_line key and read
 * back newest first.
 */
package com.garvidor.szjt.ui;

import android.content.Context;

import com.hualong.framework.kit.FileKit;
import com.garvidor.szjt.bean.SubLine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 包括线路页面所有操作数据的方法
 */
public class LineDataCenter {
	
	public static void addHistoryLine(Context context, SubLine line) {
		List<SubLine> temp;
		Object saved = FileKit.getObject(context, "history_line");
		if (saved != null) {
			temp = (List<SubLine>) saved;
			for (Iterator<SubLine> iter = temp.iterator(); iter.hasNext();) {
				SubLine oldLine = iter.next();
				// Removing an earlier entry with the same name moves a revisited line to the end;
				// entries with a null name never match.
				if (oldLine.getName() != null && oldLine.getName().equals(line.getName())) {
					iter.remove();
				}
			}
		} else {
			temp = new ArrayList<SubLine>();
		}
		temp.add(line);
		// With six saved and a new name added, the list reaches seven and the oldest entry, at
		// index 0, is dropped.
		if (temp.size() > 6) {
			temp.remove(0);
		}
		FileKit.save(context, temp, "history_line");
	}

	public static List<SubLine> getHistoryLines(Context context) {
		Object saved = FileKit.getObject(context, "history_line");
		List<SubLine> list = null;
		if (saved != null) {
			list = (List<SubLine>) saved;
		}
		
		if (list != null) {
			// Entries are stored oldest first, so reversing puts the most recent line first.
			Collections.reverse(list);
		}
		return list;
	}
}
