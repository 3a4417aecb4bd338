/*
 * Supplies a pager with one NewsItemBannerFragment per banner in the list. getCount returns 0
 * until setItems has stored a list, so getItem is never asked for a position before then.
 */
package com.garvidor.szjt.ui.news;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.garvidor.szjt.bean.NewsBanner;

import java.util.List;

/**
 * FragmentStatePagerAdapter 新闻轮播banner adapter
 */
public class NewsItemBannerAdapter extends FragmentStatePagerAdapter {

    private List<NewsBanner> items = null;
    public NewsItemBannerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built for each requested position; FragmentStatePagerAdapter keeps
        // only the state of pages that are off screen.
        return NewsItemBannerFragment.newInstance(items.get(position));
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public void setItems(List<NewsBanner> items) {
        // The list is stored by reference without notifying the pager; the pager sees the new
        // count only after notifyDataSetChanged is called.
        this.items = items;
    }

}
