/*
 * Provides one NewsItemFragment page per NewsType, titled with the type's name and created with
 * its guid.
 */
package com.garvidor.szjt.ui.news;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.garvidor.szjt.bean.NewsType;

import java.util.List;

public class NewsMainAdapter extends FragmentPagerAdapter
{
	private List<NewsType> items = null;

	public NewsMainAdapter(FragmentManager fm)
	{
		super(fm);
	}

	@Override
	public CharSequence getPageTitle(int position)
	{
		return items.get(position).getName();
	}

	@Override
	public Fragment getItem(int position)
	{
		return NewsItemFragment.newInstance(items.get(position).getGuid());
	}

	@Override
	public int getCount()
	{
		// Reports zero pages until setItems gives a list, so the pager never asks getItem or
		// getPageTitle for a position while items is null.
		return items == null ? 0 : items.size();
	}

	public void setItems(List<NewsType> items)
	{
		this.items = items;
	}

}
