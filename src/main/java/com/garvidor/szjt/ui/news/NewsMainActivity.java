/*
 * Shows news categories as tabbed pages. initView binds a NewsMainAdapter to the ViewPager and tab
 * strip. TypeTask then loads the category list behind a progress dialog and hands it to the
 * adapter. initView must run first because onPostExecute uses mAdapter and mIndicator.
 */
package com.garvidor.szjt.ui.news;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.hualong.framework.view.MyToast;
import com.garvidor.szjt.R;
import com.garvidor.szjt.bean.NewsType;
import com.garvidor.szjt.bean.YLResult;
import com.garvidor.szjt.data.NewsServiceCenter;
import com.garvidor.szjt.ui.BackFragmentActivity;
import com.garvidor.szjt.widget.PagerSlidingTabStrip;
import com.garvidor.szjt.widget.YLProcessDialog;

import java.util.List;

public class NewsMainActivity extends BackFragmentActivity
{
	ViewPager mViewPager;

	PagerSlidingTabStrip mIndicator;

	NewsMainAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_news);
		setTitle(R.string.news);

		initView();
		new TypeTask().execute();

	}

	private void initView()
	{
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mAdapter = new NewsMainAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);

		mIndicator = (PagerSlidingTabStrip) findViewById(R.id.indicator);
		mIndicator.setViewPager(mViewPager);
	}

	class TypeTask extends AsyncTask<Void, Void, YLResult<List<NewsType>>>
	{
		YLProcessDialog mProcessDialog = new YLProcessDialog(NewsMainActivity.this);

		@Override
		protected void onPostExecute(YLResult<List<NewsType>> result)
		{
			super.onPostExecute(result);
			mProcessDialog.dismiss();
			// A null result shows a network-error toast. A non-null result whose success flag is
			// false leaves the pages empty with no message.
			if (result != null)
			{
				if (result.isSuceed())
				{
					mAdapter.setItems(result.getData());
					mAdapter.notifyDataSetChanged();
					// The tab strip is refreshed on its own so its tabs match the adapter's new
					// page count.
					mIndicator.notifyDataSetChanged();
				}
			}
			else
			{
				MyToast.show(R.string.prompt_network_error);
			}
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			mProcessDialog.show();
		}

		@Override
		protected YLResult<List<NewsType>> doInBackground(Void... params)
		{
			return NewsServiceCenter.getNewsTypeList();
		}

	}

}
