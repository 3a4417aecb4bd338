/*
 * Shows one news category, named by a guid in the fragment arguments, as a paged News list with a
 * swipeable banner header, on top of ListMoreFragment. fetchFirst and fetchMore both go through
 * getData with a page number. Their after-hooks advance currentPage and start the banner load.
 * getHeaderView builds the banner views hidden, and BannerTask later fills and reveals them, so it
 * relies on getHeaderView having set the banner fields first.
 */
package com.garvidor.szjt.ui.news;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.hualong.framework.log.Logger;
import com.garvidor.szjt.R;
import com.garvidor.szjt.bean.News;
import com.garvidor.szjt.bean.NewsBanner;
import com.garvidor.szjt.bean.YLResult;
import com.garvidor.szjt.data.NewsServiceCenter;
import com.garvidor.szjt.widget.IndexerView;

import java.util.List;

public class NewsItemFragment extends ListMoreFragment<News>
{
	private static String NEWS_TYPE_GUID = "news_type_guid";
	private String guid = null;
	/**
	 * Highest page loaded so far. It starts at 1 and rises only after a non-null fetchMore result.
	 */
	private int currentPage = 1;
	private ViewGroup mBannerHeadView;
	private ViewPager mBannerViewPager;
	private NewsItemBannerAdapter mBannerAdapter;
	private IndexerView mBannerIndicator;

	/**
	 * Use this factory so the guid lives in the arguments bundle, which Android keeps when it
	 * re-creates the fragment; onCreate reads it back.
	 */
	public static Fragment newInstance(String guid)
	{
		NewsItemFragment fragment = new NewsItemFragment();
		Bundle bundle = new Bundle();
		bundle.putString(NEWS_TYPE_GUID, guid);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		guid = getArguments().getString(NEWS_TYPE_GUID);
	}

	@Override
	public List<News> fetchFirst()
	{
		return getData(currentPage);
	}

	@Override
	public void afterFetchFirst(List<News> data)
	{
		super.afterFetchFirst(data);
		// The banner loads only after the first page, and only when a guid exists; a null guid
		// leaves the header hidden.
		if (guid != null)
			new BannerTask(guid).execute();
	}

	@Override
	public List<News> fetchMore()
	{
		// Requests the next page without touching currentPage, so a failed load asks for the same
		// page again.
		return getData(currentPage + 1);
	}

	@Override
	public void afterFetchMore(List<News> data)
	{
		super.afterFetchMore(data);
		// Only a null result counts as failure; an empty list still advances. Example: with
		// currentPage 1, fetchMore asks for page 2, non-null data moves currentPage to 2, and the
		// next call asks for page 3.
		if (data != null)
			currentPage++;
	}

	@Override
	public ArrayAdapter<News> getAdapter()
	{
		return new NewsItemAdapter(getActivity());
	}

	/**
	 * Returns null when the service throws or returns null (result.getData() then throws and is
	 * caught), which the after-hooks treat as failure.
	 */
	private List<News> getData(int page)
	{
		YLResult<List<News>> result = null;
		List<News> data = null;
		try
		{
			result = NewsServiceCenter.getNewsList(guid, page);
			data = result.getData();
		}
		catch (Exception e)
		{
			Logger.e("", "", e);
		}
		return data;
	}

	class BannerTask extends AsyncTask<Void, Void, YLResult<List<NewsBanner>>>
	{
		String newsTypeGuid;

		public BannerTask(String newsTypeGuid)
		{
			this.newsTypeGuid = newsTypeGuid;
		}

		@Override
		protected YLResult<List<NewsBanner>> doInBackground(Void... params)
		{
			YLResult<List<NewsBanner>> result = null;
			try
			{
				result = NewsServiceCenter.getLine1(newsTypeGuid);
			}
			catch (Exception e)
			{
				Logger.e("", "", e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(YLResult<List<NewsBanner>> result)
		{
			super.onPostExecute(result);

			// The header shows only for a successful result with at least one item; a null result,
			// failure flag, null data or empty list hides it.
			if (result != null && result.isSuceed() && result.getData() != null && result.getData().size() != 0)
			{
				mBannerHeadView.setVisibility(View.VISIBLE);
				// refresh
				mBannerAdapter.setItems(result.getData());
				mBannerAdapter.notifyDataSetChanged();
				mBannerIndicator.notifyDataSetChanged();
			}
			else
			{
				mBannerHeadView.setVisibility(View.GONE);
			}

		}
	}

	@Override
	public int getFetchNumber()
	{
		return 20;
	}

	/**
	 * Any failure, such as a cast of a non-News item, is only logged.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		try
		{
			News news = (News) parent.getItemAtPosition(position);
			NewsDetailActivity.in(getActivity(), news);
		}
		catch (Exception e)
		{
			Logger.e("", "", e);
		}
	}

	@Override
	public View getHeaderView()
	{
		// The pager's adapter uses the child fragment manager, the indicator is bound to the
		// pager, and the header stays hidden until BannerTask has items.
		View result = LayoutInflater.from(getActivity()).inflate(R.layout.news_banner_item, null);
		mBannerHeadView = (ViewGroup) result.findViewById(R.id.view_group);
		mBannerViewPager = (ViewPager) result.findViewById(R.id.banner);
		mBannerAdapter = new NewsItemBannerAdapter(getChildFragmentManager());
		mBannerViewPager.setAdapter(mBannerAdapter);
		mBannerIndicator = (IndexerView) result.findViewById(R.id.indicator);
		mBannerIndicator.setViewPager(mBannerViewPager);

		mBannerHeadView.setVisibility(View.GONE);

		return result;
	}

}
