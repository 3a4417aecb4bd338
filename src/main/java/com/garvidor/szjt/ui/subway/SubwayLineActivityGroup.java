package com.garvidor.szjt.ui.subway;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvidor.szjt.R;
import com.garvidor.szjt.ad.AdProperties;
import com.garvidor.szjt.ad.AdView;
import com.garvidor.szjt.ui.BaseActivityGroup;
import com.garvidor.szjt.ui.MainActivityGroupRe;

/**
 * 地铁线路
 */
public class SubwayLineActivityGroup extends BaseActivityGroup{
	
	FrameLayout mContainer;
	
	RadioButton rb1,rb2;
	
	AdView mAdView;
	
	private final String TAG_LINE_1 = "line_1";
	private final String TAG_LINE_2 = "line_2";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subway_group);
		
		initHead();
		initView();
		
		// Only an extra of 1 selects the first line. Any other value, including a missing extra
		// that reads as 0, selects the second.
		if(getIntent().getIntExtra("line", 0)==1){
			rb1.performClick();
		}else{
			rb2.performClick();
		}
	}
	
	private void initHead(){
		TextView title_tv = (TextView) findViewById(R.id.title);
		title_tv.setText(R.string.subway);	
		
		View backBtn = findViewById(R.id.back);
		backBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		ImageButton homeBtn = (ImageButton) findViewById(R.id.refresh);
		homeBtn.setImageResource(R.drawable.btn_home);
		homeBtn.setVisibility(View.VISIBLE);
		homeBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(SubwayLineActivityGroup.this, MainActivityGroupRe.class);
				// With CLEAR_TOP and SINGLE_TOP, an existing MainActivityGroupRe is brought
				// forward and the activities above it are finished. It receives the intent in
				// onNewIntent instead of being recreated.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});
	}
	
	private void initView(){
		mContainer = (FrameLayout) findViewById(R.id.frame_container);
		rb1 = (RadioButton) findViewById(R.id.rb_1);
		rb2 = (RadioButton) findViewById(R.id.rb_2);
		mAdView = (AdView) findViewById(R.id.ad_view);
		mAdView.setAdid(AdProperties.getAdNumber("110"));
		mAdView.start();
	}
	
	public void btnClick(View view){
		int line_number = 0;
		switch (view.getId()) {
		case R.id.rb_1:
			line_number = 1;
			break;
		case R.id.rb_2:
			line_number = 2;
			break;

		default:
			break;
		}
		
		// Clicks from any other view leave line_number at 0 and are ignored.
		if(line_number!=0){
			showLine(line_number);
		}
	}
	
	
	private void showLine(int line_index){
		Intent intent = new Intent(this, SubwayLineActivity.class);
		intent.putExtra("line", line_index);
		String tag;
		if(line_index==1){
			tag = TAG_LINE_1;
		}else{
			tag = TAG_LINE_2;
		}
		
		View view = switchActivity(tag, intent);
		// Clearing the frame first keeps only the current line's view in it.
		mContainer.removeAllViews();
		mContainer.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
	}
	
	
	@Override
	public void onBackPressed() {
		// Back closes the whole group directly.
		finish();
	}

}
