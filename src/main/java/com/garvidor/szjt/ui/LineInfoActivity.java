/*
 * Shows one direction of a bus line: its name and direction, first and last stations with running
 * hours, the station list with live arrival data, a favourite toggle, a map button and a swap to
 * the opposite direction. onCreate reads the intent extras, builds the views, resolves mLine and
 * calls loadData, whose station task stores the list with its line id and then chains a real-time
 * task that merges arrival fields into that list by index. A Timer posts message 1 every few
 * seconds to a main-thread Handler, which starts another real-time fetch for whatever mLine is at
 * that moment. Swapping direction relies on mMainLine, which is found by name in the offline line
 * list in the background; until it arrives the swap only shows a wait toast.
 */
package com.garvidor.szjt.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hualong.framework.kit.PreferenceKit;
import com.hualong.framework.log.Logger;
import com.hualong.framework.view.MyToast;
import com.hualong.framework.view.PullToRefreshListView;
import com.garvidor.szjt.R;
import com.garvidor.szjt.ad.AdProperties;
import com.garvidor.szjt.ad.AdView;
import com.garvidor.szjt.bean.DBSubLine;
import com.garvidor.szjt.bean.Line;
import com.garvidor.szjt.bean.LineLatAndLon;
import com.garvidor.szjt.bean.LineTime;
import com.garvidor.szjt.bean.StationInfo;
import com.garvidor.szjt.bean.SubLine;
import com.garvidor.szjt.bean.SubStation;
import com.garvidor.szjt.data.OffLineDataCenter;
import com.garvidor.szjt.data.ServiceCenter;
import com.garvidor.szjt.vo.MapLine;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LineInfoActivity extends Activity
{
	public static final String TAG = LineInfoActivity.class.getSimpleName();
	
	private TextView mTvText1, mTvText2;
	private ProgressBar mProgressBar;
	private LinearLayout mSwapLayout;
	private ImageView mSwapBtn;
	
	private TextView mTvTextFirst;
	private TextView mTvTextLast;
	private TextView mTvTextTime;
	
	private TextView mIbFav;
	private TextView mIbShow;
	
	private View mProgressLoading;
	
	private PullToRefreshListView mListView;
	private LineInfoAdapter mAdapter = null;
	/**
	 * Station rows of the shown direction: replaced by GetLineInfoTask, updated in place by
	 * GetRealTimeLineInfoTask and handed to the map screen.
	 */
	private List<StationInfo> mInfoList = null;
	/** Id of the sub line whose stations mInfoList holds. */
	private String mInfoLineId;
	/**
	 * Route points for the map. The map button is enabled only after GetLineLatAndLonTask returns
	 * a non-null list.
	 */
	private List<LineLatAndLon> pointList;
	/**
	 * Optional station from the intent; its row is highlighted and shows its distance.
	 */
	private SubStation mNearestSub;
	private Timer timer;
	/**
	 * Refresh period in seconds, from the "seconds" preference with a default of 60, so the
	 * default period is 60 * 1000 = 60000 ms. Timer.schedule throws IllegalArgumentException for a
	 * period of 0 or less.
	 */
	private int second;
	/**
	 * Parent line that holds every direction, matched by name. It stays null until the offline
	 * list loads, or for good if no name matches.
	 */
	public Line mMainLine = null;
	/**
	 * Direction being shown. Every task and the refresh handler read it, and the swap click
	 * replaces it.
	 */
	public SubLine mLine =  null;
	
	private boolean isFav = false;
	
	/**
	 * Rotates the swap icon half a turn about its centre, and fillAfter keeps it at 180 degrees
	 * after the animation ends.
	 */
	private Animation mSwapAnim;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_line_info);
		second=PreferenceKit.getInt(this, "seconds", 60);
		Logger.d(TAG, "======="+second+"========");
		String id = getIntent().getStringExtra("id");
		// Both extras are optional. Without "line", initLine falls back to looking up the "id"
		// extra offline.
		mLine = (SubLine) getIntent().getSerializableExtra("line");
		mNearestSub = (SubStation)getIntent().getSerializableExtra("substation");
		
		initViews();
		initAd();
		
		initLine(id);
		loadData();
		// periodically refresh the real-time bus positions
		 timer = new Timer();
         timer.schedule(new TimerTask() {
             @Override
             public void run() {
                 handler.sendEmptyMessage(1);
             }
         }, 0, second * 1000 );
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stops the timer thread so it no longer posts refresh messages once the activity is
		// destroyed.
		if (timer != null) {
			timer.cancel();
		}
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there,
	 * where the AsyncTasks are started.
	 */
	Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1 && mLine != null) {
                // The line id is read when the message arrives, not when the timer was set up, so
                // after a direction swap the refresh follows the new direction. Without a line
                // there is nothing to refresh.
                new GetRealTimeLineInfoTask(mLine.getId()).execute();
            }
        }
    };
    
	private void initLine(String id)
	{
		// Offline lookup by id when no line object came with the intent. If that also yields null,
		// the header stays empty and no task is started.
		if(mLine == null)
		{
			mLine = OffLineDataCenter.findLineById(id);
		}
		if(mLine != null)
		{
			new GetLineLatAndLonTask(mLine.getId()).execute();
			mTvText1.setText(mLine.getName());
			mTvText2.setText(Html.fromHtml(mLine.getDirection()));
			LineDataCenter.addHistoryLine(LineInfoActivity.this, mLine);
			// Only the first line whose name equals mLine's name is kept, and the listener sets
			// mMainLine at some later point.
			OffLineDataCenter.getLineList(this, new OffLineDataCenter.OnDataLoadedListener<List<Line>>()
			{
				
				@Override
				public void onLoadComplete(List<Line> data)
				{
					if(data != null)
					{
						for (int i = 0; i < data.size(); i++)
						{
							if(mLine.getName().equals(data.get(i).getName()))
							{
								mMainLine = data.get(i);
								break;
							}
						}
					}
					
				}
			});
			
		}
		
	}
	
	private void loadData()
	{
		if(mLine != null)
		{
			// Read from the database on every load, so a pull-to-refresh or a direction swap shows
			// the stored state for the current mLine.
			isFav = DBSubLine.isSaved(mLine);
			if (isFav)
			{
				mIbFav.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_fav_pressed, 0, 0);
			}
			else
			{
				mIbFav.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_fav, 0, 0);
			}
			// Both tasks use the id at call time. GetLineInfoTask also starts the first real-time
			// merge for that id.
			new GetLineTimeTask(mLine.getId()).execute();
			new GetLineInfoTask(mLine.getId()).execute();
		}
	}

	private void initViews()
	{
		((TextView)findViewById(R.id.tv_title)).setText(R.string.line_info);
		
		mTvText1 = (TextView) findViewById(R.id.tv_text1);
		mTvText2 = (TextView) findViewById(R.id.tv_text2);
		mIbFav = (TextView) findViewById(R.id.ib_fav);
		mIbShow = (TextView) findViewById(R.id.ib_show);
		
		mProgressLoading = findViewById(R.id.layout_loading);
		
		mTvTextFirst = (TextView) findViewById(R.id.tv_main_text_first);
		mTvTextLast = (TextView) findViewById(R.id.tv_main_text_last);
		mTvTextTime = (TextView) findViewById(R.id.tv_main_text_time);
		
		mIbShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception while building the MapLine or starting the screen, such as mLine
                // still being null, is logged and the click does nothing.
                try {
                    MapLine mapLine=new MapLine();
					mapLine.setLineId(mLine.getId());
					mapLine.setPointList(pointList);
					mapLine.setStationInfoList(mInfoList);
					Intent intent = new Intent(LineInfoActivity.this, LineShowActivity.class);
					intent.putExtra("line_show_id", mapLine);
					startActivity(intent);
					
                } catch (Exception e) {
                    Logger.e(TAG, "", e);
                }
            }
        });
		mSwapBtn = (ImageView) findViewById(R.id.btn_swap_main);
		
		mSwapLayout = (LinearLayout) findViewById(R.id.layout_swap_main);
		mListView = (PullToRefreshListView) findViewById(R.id.lv_data);
		mListView.setOnItemClickListener(onItemClick);
		// A pull reloads favourite state, times and stations. The pull spinner is closed in the
		// onPostExecute of the station and real-time tasks.
		mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener()
		{
			
			@Override
			public void onRefresh()
			{
				loadData();
			}
		});
		mAdapter = new LineInfoAdapter(this);
		mListView.setAdapter(mAdapter);
		mProgressBar = (ProgressBar) findViewById(R.id.pb_data_loading);
		mSwapAnim = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		 mSwapAnim.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
		 mSwapAnim.setInterpolator(this, android.R.anim.linear_interpolator);
		 mSwapAnim.setFillAfter(true);

		// switch to the opposite direction of the same line
		mSwapLayout.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
					try
					{
						// Takes the first sub line whose id differs from the current one. With two
						// directions that is the opposite one. If none differs, mLine stays the
						// same and only the icon turns.
						if(mMainLine != null)
						{
							List<SubLine > lines = mMainLine.getSubLines();
							for (int i = 0; i < lines.size(); i++)
							{
								if(!lines.get(i).getId().equals(mLine.getId()))
								{
									mLine = lines.get(i);
									 mTvText2.setText(Html.fromHtml(mLine.getDirection()));
									 // Reloads favourite state, times, stations and the map's route
									 // points for the new direction; the timer picks up the new id on
									 // its next tick.
									 loadData();
									 // The map stays disabled until route points for the new
									 // direction arrive, because pointList still holds the old
									 // direction's points.
									 mIbShow.setEnabled(false);
									 new GetLineLatAndLonTask(mLine.getId()).execute();
									 break;
								}
							}
							
							mSwapBtn.startAnimation(mSwapAnim);
						}
						else{
							// mMainLine has not been found yet, so a swap has no target.
							MyToast.show("请稍候");
						}
						
					}
					catch (Exception e)
					{
						Logger.e(TAG, "", e);
					}
				}
		});
		
	}
	
	
	
	public void onHeaderBtnClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_back:
			finish();
			break;
		// CLEAR_TOP with SINGLE_TOP returns to an existing MainActivityGroupRe and drops the
		// activities above it, instead of stacking a new copy.
		case R.id.btn_home:
			Intent intent = new Intent(this, MainActivityGroupRe.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			break;
		}
	}
	
	private void initAd()
	{
		AdView mAdView = (AdView) findViewById(R.id.ad_main);
        mAdView.setAdid(AdProperties.getAdNumber("108"));
        mAdView.start();
	}
	
	/**
	 * Opens the station screen for the tapped row.
	 */
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
		{
			// Going through the list view means a position with no station item gives null, and
			// then nothing opens.
			StationInfo station = (StationInfo) adapterView.getItemAtPosition(position);
			if (station != null)
			{
				Intent intent = new Intent(LineInfoActivity.this, StationInfoActivity.class);
				intent.putExtra("id", station.getId());
				startActivity(intent);
			}
		}
	};
	
	public void onButtonClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ib_fav:
            	onFavClick();
            	break;
            	
        }
    }
	
	/**
	 * Flips isFav and writes the change to the database: unFavor removes the line, and saving its
	 * DBSubLine adds it. The icon and toast follow the new state.
	 */
	private void onFavClick()
	{
		if(mLine != null)
		{
			if(isFav )
        	{
        		isFav = false;
        		if(mLine != null)
        		{
        			 DBSubLine.unFavor(mLine);
        			 mIbFav.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_fav, 0, 0);
        			 MyToast.show(R.string.fav_remove);
        		}
        		
        	}
        	else
        	{
        		isFav = true;
        		if(mLine != null)
        		{
        			 mLine.getDBSubLine().save();
        			mIbFav.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_fav_pressed, 0, 0);
        			 MyToast.show(R.string.fav_add);
        			
        		}
        		
        	}
			
		}
	}
	
	/**
	 * Loads the first and last stations and times of one direction. A failure is logged and gives
	 * null, which leaves the header texts unchanged.
	 */
	class GetLineTimeTask extends AsyncTask<Void, Void, LineTime>
    {
        private String lineId;
        
        public GetLineTimeTask(String lineId)
        {
            this.lineId = lineId;
        }

        @Override
        protected LineTime doInBackground(Void... params)
        {
            try
            {
                return ServiceCenter.getLineTimeInfo(lineId);
            }
            catch (Exception e)
            {
                Logger.e(TAG, e.getMessage(), e);
            }
            return null;
        }

        @Override
        protected void onPreExecute()
        {

        }

        @Override
        protected void onPostExecute(LineTime result)
        {
            if (result != null)
            {
            	String text1 = String.format("起点：%s", result.getFirstStationName());
            	mTvTextFirst.setText(text1);
            	
            	String timeFirst = result.getFirstTime();
            	// Keeps only the first five characters, e.g. "06:30:00" becomes "06:30". Shorter
            	// or null values pass through unchanged.
            	if(timeFirst != null && timeFirst.length() > 5)
            	{
            		timeFirst = timeFirst.substring(0, 5);
            	}
            	String timeLast = result.getLastTime();
            	if(timeLast != null && timeLast.length() > 5)
            	{
            		timeLast = timeLast.substring(0, 5);
            	}
            	// Both times fill a string resource that is rendered as HTML.
            	String text2 = getString(R.string.bus_running_time, timeFirst, timeLast);
            	mTvTextTime.setText(Html.fromHtml(text2));
            	
            	String text3 = String.format("终点：%s", result.getLastStationName());
            	mTvTextLast.setText(text3);
            }
        }

    }
	
	/**
	 * Loads the route coordinates used by the map screen. A null result keeps the map button
	 * disabled.
	 */
	class GetLineLatAndLonTask extends AsyncTask<Void, Void, List<LineLatAndLon>>
    {
        private String lineId;
        
        public GetLineLatAndLonTask(String lineId)
        {
            this.lineId = lineId;
        }

        @Override
        protected List<LineLatAndLon> doInBackground(Void... params)
        {
            try
            {
                return ServiceCenter.getLineLatAndLonList(lineId);
            }
            catch (Exception e)
            {
                Logger.e(TAG, e.getMessage(), e);
            }
            return null;
        }

        @Override
        protected void onPreExecute()
        {

        }

        @Override
        protected void onPostExecute(List<LineLatAndLon> result)
        {
            if (result != null)
            {
            	pointList = result;
            	mIbShow.setEnabled(true);
            }
            else
            {
            	mIbShow.setEnabled(false);
            }
        }

    }
	
	/**
	 * Fetches live arrival data for one sub line and merges it into the station rows already
	 * loaded.
	 */
	class GetRealTimeLineInfoTask extends AsyncTask<Void, Void, List<StationInfo>>
    {
        private String id;
        
        public GetRealTimeLineInfoTask(String id)
        {
            this.id = id;
        }
        
        @Override
        protected void onPreExecute()
        {
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressLoading.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<StationInfo> doInBackground(Void... params)
        {
            try
            {
            	return ServiceCenter.getLineRTInfo(id);
            }
            catch (Exception e)
            {
            	Logger.e(TAG, "", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(List<StationInfo> result)
        {
        	// Progress views and the pull spinner are reset whatever the result.
        	mListView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
            mProgressLoading.setVisibility(View.GONE);
            mListView.onRefreshComplete();
            
            // If the station list has not arrived yet, for example on the zero-delay first tick,
            // or the fetch failed, the data error toast is shown instead.
            if (result != null && mInfoList != null)
            {
            	// Entries are matched by index, so both lists must list stations in the same
            	// order; only the shorter length is merged, e.g. 20 results against 18 stations
            	// updates 18 rows. Nothing is merged while mInfoList holds another direction.
            	for (int i = 0; id.equals(mInfoLineId) && i < result.size() && i < mInfoList.size(); i++)
				{
            		StationInfo info = mInfoList.get(i);
            		StationInfo info2 = result.get(i);
            		// Only the four live fields are copied. Station ids and names stay as the
            		// static list has them.
            		info.setCode(info2.getCode());
            		info.setInTime(info2.getInTime());
            		info.setOutTime(info2.getOutTime());
            		info.setInCard(info2.getInCard());
				}
            	mAdapter.setInfoList(mInfoList);
                mAdapter.notifyDataSetChanged();
            }
            else
            {
            	MyToast.show(LineInfoActivity.this, R.string.data_error);
            }
        }

    }
	
	/**
	 * Loads the static station list for one sub line, then starts the real-time merge for it.
	 */
	class GetLineInfoTask extends AsyncTask<Void, Void, List<StationInfo>>
    {
        private String id;

        /**
         * Set when this task had to resolve mLine itself, so the header texts are filled once it
         * finishes.
         */
        private boolean setText = false;
        
        public GetLineInfoTask(String id)
        {
            this.id = id;
        }
        
        @Override
        protected List<StationInfo> doInBackground(Void... params)
        {
        	// Runs on the background thread. It fills mLine from offline data only when nothing
        	// set it earlier.
        	if(mLine == null)
        	{
        		setText = true;
        		mLine = OffLineDataCenter.findLineById(id);
        	}
        	return ServiceCenter.getLineInfo(id);
        }
        
        @Override
        protected void onPreExecute()
        {
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressLoading.setVisibility(View.VISIBLE);
            // Starts the frame animation held as the loading view's background. The cast requires
            // that background to be an AnimationDrawable.
            AnimationDrawable ad =(AnimationDrawable) mProgressLoading.getBackground();
            ad.start(); 
        }

        @Override
        protected void onPostExecute(List<StationInfo> result)
        {
        	mListView.setVisibility(View.VISIBLE);
            mListView.onRefreshComplete();
            if(mLine != null && setText)
        	{
            	mTvText1.setText(mLine.getName());
           	 	mTvText2.setText(Html.fromHtml(mLine.getDirection()));
        		
        	}
            
            if (result != null)
            {
            	// Storing the id together with the list lets the real-time merge tell whether the
            	// rows belong to the direction it fetched.
            	mInfoList = result;
            	mInfoLineId = id;
            	mAdapter.setInfoList(mInfoList);
                // When no nearest station came with the intent, the adapter keeps its earlier
                // value, which is null.
                if (mNearestSub!=null)
                    mAdapter.setNearestSub(mNearestSub);
                mAdapter.notifyDataSetChanged();
                
                // Scrolls back to the first station, which matters after a swap or a refresh.
                mListView.setSelection(0);
                
                // Chained so live data shows without waiting for the next timer tick.
                new GetRealTimeLineInfoTask(id).execute();
            }
            else
            {
            	// On failure the real-time task is not started, so the loading views are hidden
            	// here.
            	mProgressBar.setVisibility(View.GONE);
            	mProgressLoading.setVisibility(View.GONE);
            	MyToast.show(LineInfoActivity.this, R.string.sub_lines_loading_error);
            }
        }

    }
	
	/**
	 * Shows one row per station. It shares the activity's list object and is emptied only when a
	 * new list is set.
	 */
	static class LineInfoAdapter extends BaseAdapter
    {
        private List<StationInfo> mInfoList;
        
        private SubStation mNearestSub;
        
        private Context mContext;

        public LineInfoAdapter(Context context)
        {
            this.mContext = context;
        }

        public void setInfoList(List<StationInfo> infoList)
        {
            this.mInfoList = infoList;
        }

        public void setNearestSub(SubStation nearestSub)
        {
            this.mNearestSub = nearestSub;
        }

        @Override
        public int getCount()
        {
            // Zero rows until a list is set.
            return mInfoList != null ? mInfoList.size() : 0;
        }

        @Override
        public Object getItem(int position)
        {
            return mInfoList != null ? mInfoList.get(position) : null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder vh;
            // Rows are reused. Their child views are looked up once and kept in the tag.
            if (convertView == null)
            {
                convertView = View.inflate(mContext, R.layout.item_data_stations, null);
                vh = new ViewHolder();
                vh.name = (TextView) convertView.findViewById(R.id.tv_sub_text1);
                vh.time = (TextView) convertView.findViewById(R.id.tv_sub_text2);
                vh.line = (ImageView) convertView.findViewById(R.id.iv_line);

                vh.card = (TextView) convertView.findViewById(R.id.tv_sub_text3);
                convertView.setTag(vh);
            }
            else
            {
                vh = (ViewHolder) convertView.getTag();
            }

            StationInfo station = (StationInfo) getItem(position);
            if (station != null)
            {
                // The nearest station's name gets its distance in metres appended, e.g. a distance
                // of 250 gives "Name(250米)", and a different colour.
                if(mNearestSub!=null&&station.getId().equals(mNearestSub.getId())){
                    vh.name.setText(station.getNameForBus()+"("+mNearestSub.getDistance()+"米"+")");
                    vh.name.setTextColor(mContext.getResources().getColor(R.color.bus_info_destination));
                }else{
                    vh.name.setText(station.getNameForBus());
                    vh.name.setTextColor(mContext.getResources().getColor(R.color.fav_line_name));
                }
                vh.time.setText(station.getInTime());
                
                // The connecting line is hidden on the last row only. With 10 rows, rows 0 to 8
                // show it and row 9 does not. INVISIBLE keeps the row layout the same size.
                if(position < getCount() - 1)
                {
                	vh.line.setVisibility(View.VISIBLE);
                }
                else{
                	vh.line.setVisibility(View.INVISIBLE);
                }
                vh.card.setText("");
                vh.card.setText(station.getInCard());
            }
            return convertView;
        }
        static class ViewHolder
        {
            TextView name;
            
            TextView time;

            TextView card;
            
            ImageView line;
        }
    }
}
