/*
 * Lets the user browse subway lines and their stations. Tapping a station opens its details, or,
 * when EXTRA_IS_CUSTOMIZATION is present, saves it with its sub-line into a custom slot. Lines
 * come from CacheCenter or, on a miss, from GetLinesTask, which caches them. refreshSubwayLines
 * then builds one icon tab per line, and showDefaultLine picks the line to show. showLine picks a
 * direction (sub-line), updates the header text and runs GetLineTask, which fills
 * SubwayLineAdapter with stations.
 */
package com.garvidor.szjt.ui.subway;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hualong.framework.kit.FileKit;
import com.hualong.framework.log.Logger;
import com.garvidor.szjt.MyApplication;
import com.garvidor.szjt.R;
import com.garvidor.szjt.bean.Line;
import com.garvidor.szjt.bean.SubLine;
import com.garvidor.szjt.bean.SubStation;
import com.garvidor.szjt.cache.CacheCenter;
import com.garvidor.szjt.data.SubwayServiceCenter;
import com.garvidor.szjt.ui.BackActivity;
import com.garvidor.szjt.ui.custom.CustomTypeSubway;
import com.garvidor.szjt.xml.XmlParseException;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SubwayLineActivity extends BackActivity
{
	private final String TAG = this.getClass().getSimpleName();
	LinearLayout mLinearLayout;
	private ProgressBar mProgress;
	private ListView mListView;
	private TextView mDirection;
	private View mChangeDirection;
	private Animation mSwapAnim;

	private SubwayLineAdapter adapter;

	private Line currentLine;

	private SubLine currentSubLine;

	/**
	 * Index of the shown direction among currentLine's sub-lines: 0 for the first, 1 for the
	 * reverse.
	 */
	private int currentIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subway_line);

		if (getIntent().hasExtra("EXTRA_IS_CUSTOMIZATION"))
		{
			setTitle(R.string.select_your_subway);
		}
		else
		{
			setTitle(R.string.subway_line);
		}

		initView();

		// Cached lines show at once with no network call. Otherwise the task loads, caches and
		// shows them.
		if (CacheCenter.getSubwayLines() != null)
		{
			refreshSubwayLines(CacheCenter.getSubwayLines());
			showDefaultLine();
		}
		else
			new GetLinesTask().execute();
	}

	private void initView()
	{
		mLinearLayout = (LinearLayout) findViewById(R.id.line_layout_parent);
		mProgress = (ProgressBar) findViewById(R.id.progress);
		mListView = (ListView) findViewById(R.id.listView);
		adapter = new SubwayLineAdapter(this);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(onItemClick);

		mDirection = (TextView) findViewById(R.id.subway_line_direction);
		mChangeDirection = findViewById(R.id.subway_line_change);
		// A half turn about the icon's centre. setFillAfter keeps it turned, and each click
		// restarts it from 0 degrees.
		mSwapAnim = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mSwapAnim.setDuration(getResources().getInteger(
				android.R.integer.config_mediumAnimTime));
		mSwapAnim.setInterpolator(this, android.R.anim.linear_interpolator);
		mSwapAnim.setFillAfter(true);
		mChangeDirection.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				try
				{
					mChangeDirection.startAnimation(mSwapAnim);
					showLine(currentLine, true);
				}
				catch (Exception e)
				{
					Logger.e(TAG, "", e);
				}
			}
		});
	}

	private void showDefaultLine()
	{
		try
		{
			// A "line" extra picks the starting line: a Line, or (SubwayLineActivityGroup) its
			// number from 1. Without it, the first cached line is used.
			Object line = this.getIntent().getSerializableExtra("line");
			// An Integer extra of 1 maps to index 0. An out-of-range number throws and is caught
			// below, so no line is shown. A missing extra casts to a null Line.
			currentLine = line instanceof Integer ? CacheCenter.getSubwayLines().get((Integer) line - 1) : (Line) line;
			if (currentLine == null)
				currentLine = CacheCenter.getSubwayLines().get(0);
			showLine(currentLine, false);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void showLine(Line line, boolean changeDirect)
	{
		try
		{
			// A cancelled task never reaches onPostExecute, so a slow load for an older sub-line
			// cannot overwrite the newer station list.
			if (mLineTask != null)
				mLineTask.cancel(true);
			currentLine = line;
			if (changeDirect)
				currentIndex = 1 - currentIndex;
			else
				currentIndex = 0;
			currentSubLine = currentLine.getSubLines().get(currentIndex);
			mDirection.setText(String.format("%s %s至%s", currentSubLine.getName(),
					currentSubLine.getDirectionType(), currentSubLine.getDirection()));
			mLineTask = new GetLineTask(currentSubLine.getId());
			mLineTask.execute();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void refreshSubwayLines(List<Line> result)
	{
		if (result != null)
		{
			// Old tabs are removed first so a repeat call does not duplicate them.
			mLinearLayout.removeAllViews();
			for (Line line : result)
			{
				ImageView tab = new ImageView(this);
				int width = this.getResources().getDimensionPixelSize(
						R.dimen.subway_line_switch_logo_size);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
						width);
				params.rightMargin = this.getResources().getDimensionPixelSize(
						R.dimen.subway_line_switch_margin);
				// Each tab carries its Line as the view tag, which onClickListener reads back to
				// show that line from its first direction.
				tab.setTag(line);
				tab.setOnClickListener(onClickListener);
				ImageLoader.getInstance().displayImage(line.getIcon(), tab);
				mLinearLayout.addView(tab, params);
			}
		}
	}

	AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			try
			{
				SubStation station = (SubStation) parent.getItemAtPosition(position);
				if (getIntent().hasExtra("EXTRA_IS_CUSTOMIZATION"))
				{
					customSubway(station);
					finish();
				}
				else
				{
					Intent intent = new Intent(SubwayLineActivity.this,
							SubwayStationDetailActivity.class);
					intent.putExtra("station", station);
					startActivity(intent);
				}
			}
			catch (Exception e)
			{
				Logger.e(TAG, "", e);
			}
		}
	};

	private void customSubway(SubStation subStation)
	{
		CustomTypeSubway customSubway = new CustomTypeSubway();
		customSubway.setStation(subStation);
		customSubway.setLine(currentSubLine);

		// The slot key follows the home item that started customization, read from MyApplication.
		// When it matches none of the three ids nothing is saved, though the caller still
		// finishes.
		if (MyApplication.currentCustomRelativeLayoutId == R.id.item_168)
		{
			FileKit.save(getApplicationContext(), customSubway, "CUSTOM_ITEM_1");
		}
		else if (MyApplication.currentCustomRelativeLayoutId == R.id.item_home_shangban)
		{
			FileKit.save(getApplicationContext(), customSubway, "CUSTOM_ITEM_2");
		}
		else if (MyApplication.currentCustomRelativeLayoutId == R.id.item_bapu_dongyi1)
		{
			FileKit.save(getApplicationContext(), customSubway, "CUSTOM_ITEM_3");
		}
	}

	GetLineTask mLineTask = null;

	class GetLinesTask extends AsyncTask<Void, Void, List<Line>>
	{

		@Override
		protected List<Line> doInBackground(Void... params)
		{
			List<Line> list = null;
			try
			{
				list = SubwayServiceCenter.getSubwayLines();
			}
			catch (XmlParseException e)
			{
				e.printStackTrace();
			}
			// A parse failure yields null, and onPostExecute then leaves the tabs and list
			// untouched.
			return list;
		}

		@Override
		protected void onPostExecute(List<Line> result)
		{
			super.onPostExecute(result);
			// Only a non-null list is cached, so a failed load is retried the next time the
			// activity opens.
			if (result != null)
			{
				CacheCenter.setSubwayLines(result);
				refreshSubwayLines(result);
				showDefaultLine();
			}
		}

	}

	class GetLineTask extends AsyncTask<Void, Void, List<SubStation>>
	{
		String subway_line_id;

		public GetLineTask(String subway_line_id)
		{
			this.subway_line_id = subway_line_id;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			mProgress.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<SubStation> doInBackground(Void... params)
		{
			List<SubStation> list = null;
			try
			{
				list = SubwayServiceCenter.getSubwayLineInfo(subway_line_id);
			}
			catch (XmlParseException e)
			{
				Logger.e(TAG, "", e);
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<SubStation> result)
		{
			super.onPostExecute(result);
			// INVISIBLE keeps the bar's layout space. A null result leaves the previous station
			// list on screen.
			mProgress.setVisibility(View.INVISIBLE);
			if (result != null)
			{
				adapter.setStationList(result);
				adapter.notifyDataSetChanged();
			}
		}
	}

	OnClickListener onClickListener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			try
			{
				Line line = (Line) v.getTag();
				showLine(line, false);

			}
			catch (Exception e)
			{
				Logger.e("", "", e);
			}

		}
	};

}
