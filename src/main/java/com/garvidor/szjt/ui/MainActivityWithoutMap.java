/*
 * Shows three saved display cards, each tied to one layout and stored by FileKit under the keys
 * CUSTOM_ITEM_1 to CUSTOM_ITEM_3. onResume reads every key again and passes the stored object to
 * its card through initCommon. onBtnClick toggles a delete mode that shows a delete button only
 * beside customed cards. OnDelClick removes the chosen card's stored entry after the user
 * confirms, clears the card and ends delete mode. The delMode flag and the visibility of the three
 * delete buttons are the state these paths share.
 */
package com.garvidor.szjt.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.hualong.framework.kit.FileKit;
import com.hualong.framework.log.Logger;
import com.hualong.framework.view.MyToast;
import com.garvidor.szjt.R;
import com.garvidor.szjt.ui.custom.CustomRelativeLayout;
import com.garvidor.szjt.ui.custom.CustomType;
import com.garvidor.szjt.ui.custom.CustomTypeBus;
import com.garvidor.szjt.ui.custom.CustomTypeSubway;
import com.garvidor.szjt.ui.custom.CustomTypeTaxi;

public class MainActivityWithoutMap extends Activity{

	private final String TAG = getClass().getSimpleName();
	
	CustomRelativeLayout item1;
	CustomRelativeLayout item2;
	CustomRelativeLayout item3;
	View itemDel1;
	View itemDel2;
	View itemDel3;
	/**
	 * True while delete buttons are offered; the manager button flips it and any confirmed
	 * deletion clears it.
	 */
	private boolean delMode = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		item1 = (CustomRelativeLayout)findViewById(R.id.item_168);
		item2 = (CustomRelativeLayout)findViewById(R.id.item_home_shangban);
		item3 = (CustomRelativeLayout)findViewById(R.id.item_bapu_dongyi1);
		itemDel1=findViewById(R.id.item_btn_del_1);
		itemDel2=findViewById(R.id.item_btn_del_2);
		itemDel3=findViewById(R.id.item_btn_del_3);
		// All three buttons share one listener, which tells them apart by view id.
		itemDel1.setOnClickListener(OnDelClick);
		itemDel2.setOnClickListener(OnDelClick);
		itemDel3.setOnClickListener(OnDelClick);
		
	}
	View.OnClickListener OnDelClick =  new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Final so the dialog's inner listener, which runs later, can switch on it.
			final int vid = v.getId();
			new AlertDialog.Builder(MainActivityWithoutMap.this)
			.setTitle("确认")
			.setMessage("删除这张显示牌?")
			.setPositiveButton("删除", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Removing the stored key means the next onResume finds nothing for this card,
					// and setData(null) clears it at once.
					switch(vid){
					case R.id.item_btn_del_1:
						FileKit.remove(MainActivityWithoutMap.this, "CUSTOM_ITEM_1");
						item1.setData(null);
						item1.refresh();
						itemDel1.setVisibility(View.GONE);
						break;
					case R.id.item_btn_del_2:
						FileKit.remove(MainActivityWithoutMap.this, "CUSTOM_ITEM_2");
						item2.setData(null);
						item2.refresh();
						itemDel2.setVisibility(View.GONE);
						break;
					case R.id.item_btn_del_3:
						FileKit.remove(MainActivityWithoutMap.this, "CUSTOM_ITEM_3");
						item3.setData(null);
						item3.refresh();
						itemDel3.setVisibility(View.GONE);
						break;
					}
					// A confirmed deletion ends delete mode and hides every delete button, not
					// just the pressed one, so the mode must be turned on again to delete another
					// card.
					delMode = false;
					itemDel1.setVisibility(View.GONE);
					itemDel2.setVisibility(View.GONE);
					itemDel3.setVisibility(View.GONE);
				}
			})
			.setNegativeButton("取消", null)
			.show();
		}
		
	};
	/**
	 * Reloads all three cards each time the activity comes to the front, not only on creation.
	 */
	protected void onResume() {
		super.onResume();
		initItem1();
		initItem2();
		initItem3();
	}
	private void initItem1(){
		Object data = FileKit.getObject(this, "CUSTOM_ITEM_1");
		initCommon(item1, data);
		
	}
	private void initItem2(){
		Object data = FileKit.getObject(this, "CUSTOM_ITEM_2");
		initCommon(item2, data);
		
	}
	private void initItem3(){
		Object data = FileKit.getObject(this, "CUSTOM_ITEM_3");
		initCommon(item3, data);
	}
	
	/**
	 * Data may be none of the three types, for example null when nothing is saved. Then the custom
	 * type is left as it was, but the data is still replaced with it.
	 */
	private void initCommon(CustomRelativeLayout item, Object data){
		if(data instanceof CustomTypeTaxi){
			item.setCustomType(CustomType.TAXI);
		}else if(data instanceof CustomTypeSubway){
			item.setCustomType(CustomType.SUBWAY);
		}else if(data instanceof CustomTypeBus){
			item.setCustomType(CustomType.BUS);
		}
		item.setData(data);
		item.refresh();
	}
	
	
	public void onBtnClick(View v){
	    	try{
		    	int vid = v.getId();
		    	switch(vid){
			    	case R.id.btn_atmgr:{
			    		// With no customed card there is nothing to delete, so a toast is shown
			    		// and delMode is left unchanged.
			    		if(!item1.isCustomed() && !item2.isCustomed() && !item3.isCustomed()){
			    			MyToast.show(R.string.noitem);
			    			return;
			    		}
			    		if(delMode){
			    			delMode = false;
			    		}else{
			    			delMode = true;
			    		}
			    		// Each button is hidden if it is visible; otherwise it is shown only when
			    		// the mode has just turned on and its card is customed. Example: with only
			    		// item2 customed, the first press sets delMode true and shows itemDel2
			    		// alone, and the second press sets it false and hides itemDel2.
			    		if(itemDel1.getVisibility() == View.GONE){
			    			if(delMode && item1.isCustomed()){
			    				itemDel1.setVisibility(View.VISIBLE);
			    			}
			    		}else{
			    			itemDel1.setVisibility(View.GONE);
			    		}
			    		if(itemDel2.getVisibility() == View.GONE){
			    			if(delMode && item2.isCustomed()){
			    				itemDel2.setVisibility(View.VISIBLE);
			    			}
			    		}else{
			    			itemDel2.setVisibility(View.GONE);
			    		}
			    		if(itemDel3.getVisibility() == View.GONE){
			    			if(delMode && item3.isCustomed()){
			    				itemDel3.setVisibility(View.VISIBLE);
			    			}
			    		}else{
			    			itemDel3.setVisibility(View.GONE);
			    		}
			    		break;
			    	}
			    	// Asks each card to redraw without reading anything from FileKit.
			    	case R.id.item_btn_refresh:{
			    		item1.refresh();
			    		item2.refresh();
			    		item3.refresh();
			    		break;
			    	}
		    	}
	    	}catch(Exception e){
	    		// Exceptions from either button are logged and swallowed.
	    		Logger.e(TAG, "", e);
	    	}
	}
}
