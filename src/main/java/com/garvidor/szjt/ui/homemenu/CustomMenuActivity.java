/*
 * Lets the user move menu items between a "normal" grid and a "more" grid, then saves both lists.
 * initData loads the two lists through FileKit under the keys "normal_function" and
 * "more_function", and initView copies each into its own ArrayAdapter. Checking the edit box
 * installs click listeners that move a tapped item to the other grid. Each move updates both the
 * backing list and the adapter, because the adapters hold separate copies filled by addAll.
 * Unchecking the box saves both lists under the same keys, returns RESULT_OK and finishes the
 * activity.
 */
package com.garvidor.szjt.ui.homemenu;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hualong.framework.kit.FileKit;
import com.hualong.framework.view.MyToast;
import com.garvidor.szjt.R;
import com.garvidor.szjt.bean.MenuItem;
import com.garvidor.szjt.ui.BackActivity;
import com.garvidor.szjt.util.CommonUtils;
import com.garvidor.szjt.widget.NoScrollGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义菜单界面。
 */
public class CustomMenuActivity extends BackActivity {

	private NoScrollGridView mGvNormalFunc, mGvMoreFunc;
	private CheckBox mCbEditControl;
	private List<MenuItem> mNormalFuncList,mMoreFuncList;
	private MyAdapter mNormalFuncAdapter,mMoreFuncAdapter;
	/**
	 * Created on the first check and reused afterwards, so checking the box again reinstalls the
	 * same listener objects.
	 */
	private OnNormalFuncItemClick mNormalFuncItemClick;
	private OnMoreFuncItemClick mMoreFuncItemClick;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData has to run first: the adapters filled in initView and the checkbox listener
		// read the lists it sets, and it replaces a missing saved list with an empty one.
		initData();
		initView();
		
		// 默认进入编辑状态
		mCbEditControl.setChecked(true);
	}

	private void initData() {
		mNormalFuncList = (List<MenuItem>) FileKit.getObject(this, "normal_function");
		if (mNormalFuncList==null) {
			mNormalFuncList = new ArrayList<MenuItem>();
		}

		mMoreFuncList =  (List<MenuItem>) FileKit.getObject(this, "more_function");
		if (mMoreFuncList == null) {
			mMoreFuncList = new ArrayList<MenuItem>();
		}
	}

	private void initView() {
		setContentView(R.layout.layout_custommenu_activity);
		setTitle("定制");
		mCbEditControl = (CheckBox) findViewById(R.id.cb_done_edit_normal_function);
		mCbEditControl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					buttonView.setText("完成");
					
					// Marks every normal item as subscribed so that getView shows its delete icon;
					// notifying the adapter redraws the visible cells.
					for (MenuItem menuItem : mNormalFuncList) {
						menuItem.setSubscribed(true);
					}
					mNormalFuncAdapter.notifyDataSetChanged();
					
					if (mNormalFuncItemClick==null) {
						mNormalFuncItemClick = new OnNormalFuncItemClick();
					}
					mGvNormalFunc.setOnItemClickListener(mNormalFuncItemClick);

					if (mMoreFuncItemClick==null) {
						mMoreFuncItemClick = new OnMoreFuncItemClick();
					}
					mGvMoreFunc.setOnItemClickListener(mMoreFuncItemClick);
					
				}else {
					// Both lists are written under the keys initData reads, so the next time this
					// screen or the more menu opens it shows the edited lists.
					FileKit.save(CustomMenuActivity.this, mMoreFuncList, "more_function");
					FileKit.save(CustomMenuActivity.this, mNormalFuncList, "normal_function");
					
					setResult(RESULT_OK, getIntent());
					finish();
				}
			}
		});

		// 常用功能

		mGvNormalFunc = (NoScrollGridView) findViewById(R.id.gv_normal_function);
		mNormalFuncAdapter = new MyAdapter(this);
		mGvNormalFunc.setAdapter(mNormalFuncAdapter);
		if (mNormalFuncList!=null) {
			mNormalFuncAdapter.addAll(mNormalFuncList);
			mNormalFuncAdapter.notifyDataSetChanged();
		}

		// 更多功能
		mGvMoreFunc = (NoScrollGridView) findViewById(R.id.gv_more_function);
		mMoreFuncAdapter = new MyAdapter(this);
		mGvMoreFunc.setAdapter(mMoreFuncAdapter);
		if (mMoreFuncList!=null) {
			mMoreFuncAdapter.addAll(mMoreFuncList);
			mMoreFuncAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Moves the tapped item from the normal grid to the end of the more grid and clears its
	 * subscribed flag, which hides its delete icon. Removal goes through List.remove(Object), so
	 * it depends on MenuItem's equals to find the item in both the list and the adapter.
	 */
	private class OnNormalFuncItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			MenuItem menuItem = (MenuItem) parent.getItemAtPosition(position);
			menuItem.setSubscribed(false);
			mMoreFuncList.add(menuItem);
			mMoreFuncAdapter.add(menuItem);
			mMoreFuncAdapter.notifyDataSetChanged();
			
			mNormalFuncList.remove(menuItem);
			mNormalFuncAdapter.remove(menuItem);
			mNormalFuncAdapter.notifyDataSetChanged();
		}
	}

	private class OnMoreFuncItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Caps the normal grid at 7 items: with 6 items the tap adds a seventh, and with 7 a
			// toast is shown and nothing moves.
			if (mNormalFuncList.size()<7) {
				MenuItem menuItem = (MenuItem) parent.getItemAtPosition(position);
				menuItem.setSubscribed(true);
				mNormalFuncList.add(menuItem);
				mNormalFuncAdapter.add(menuItem);
				mNormalFuncAdapter.notifyDataSetChanged();
				
				mMoreFuncList.remove(menuItem);
				mMoreFuncAdapter.remove(menuItem);
				mMoreFuncAdapter.notifyDataSetChanged();
			}else {
				MyToast.show("您的常用功能已满7个，请编辑后再添加。");
			}
		}
		
	}

	/**
	 * Renders one grid cell per MenuItem, reusing inflated views through the ViewHolder stored as
	 * the view tag, and sets each cell's height from a width measured once.
	 */
	private class MyAdapter extends ArrayAdapter<MenuItem> {
		LayoutInflater mInflater;
		public MyAdapter(Context context) {
			super(context, 0);
			mInflater = LayoutInflater.from(context);
		}

		class ViewHolder {
			LinearLayout llMenu;
			ImageView ivMenu, ivDelate;
			TextView tv;
		}
		
		/**
		 * Cell width, measured once per adapter. A value of 0 means it has not been measured yet,
		 * so a measurement that returns 0 is tried again on the next getView call.
		 */
		private int mWidth = 0;
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView==null) {
				convertView = mInflater.inflate(R.layout.item_gridview_home, parent, false);

				vh = new ViewHolder();
				vh.tv = (TextView) convertView.findViewById(R.id.tv_gv_function);
				vh.ivMenu = (ImageView) convertView.findViewById(R.id.iv_gv_function);
				vh.ivDelate = (ImageView) convertView.findViewById(R.id.iv_delate_fuction);
				vh.llMenu = (LinearLayout) convertView.findViewById(R.id.ll_gv_function);
				convertView.setTag(vh);
			}else {
				vh = (ViewHolder) convertView.getTag();
			}

			MenuItem menuItem = getItem(position);
			if (menuItem!=null) {
				vh.tv.setText(menuItem.getMenuName());
				ImageLoader.getInstance().displayImage("http://images.example/Menu/"+menuItem.getMenuIcon(), vh.ivMenu);

				// The delete icon shows only for subscribed items, which are the ones sitting in
				// the normal grid while editing.
				if (menuItem.isSubscribed()) {
					vh.ivDelate.setVisibility(View.VISIBLE);
				}else {
					vh.ivDelate.setVisibility(View.GONE);
				}
			}
			
			// 首次测量菜单宽度
			if (mWidth == 0){
				vh.llMenu.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				mWidth = vh.llMenu.getMeasuredWidth();
			}

			if (mWidth > 0){
				// 动态设置控件的高度
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vh.llMenu.getLayoutParams();
				// The height is the measured width plus whatever CommonUtils.dip2px returns for 5;
				// for example, a 200 px width and a 10 px result give a 210 px cell.
				params.height = mWidth + CommonUtils.dip2px(parent.getContext(),5);
				vh.llMenu.setLayoutParams(params);
			}

			return convertView;
		}
	}
}
