/*
 * Binds News items to the platform's two-line list row, with the title in text1 and the time in
 * text2.
 */
package com.garvidor.szjt.ui.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garvidor.szjt.bean.News;

/**
 * Rows of a news list: the title, with the time in smaller text below it.
 */
public class NewsItemAdapter extends ArrayAdapter<News>
{
	public NewsItemAdapter(Context context)
	{
		// Starts with an empty list; items come in through the ArrayAdapter add methods.
		super(context, android.R.layout.simple_list_item_2);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled row already has the simple_list_item_2 layout, so only new rows are inflated.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		News news = getItem(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(news.getTitle());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(news.getTime());
		return convertView;
	}
}
