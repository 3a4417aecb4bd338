/*
 * Holds one advertisement's fields and opens its target when clicked. jump branches on type:
 * "noJump" does nothing, and "browser" views largePicture as a URI. "inApp" opens ImageViewer with
 * a DataModel whose URL is largePicture as given for detailType "customHtml" and encoded
 * otherwise. Any other or null type starts nothing.
 */
package com.garvidor.szjt.ad;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.hualong.framework.log.Logger;
import com.garvidor.szjt.R;
import com.garvidor.szjt.bean.DataModel;
import com.garvidor.szjt.ui.ImageViewer;
import com.garvidor.szjt.util.iCityMachine;

import java.io.Serializable;

public class Advertisement implements Serializable {
	private String id;
	private String type;
	private String smallPicture;
	private String largePicture;
	private String detailType;

	public void setId(String id) {
		this.id = id;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSmallPicture() {
		return smallPicture;
	}

	public void setSmallPicture(String smallPicture) {
		this.smallPicture = smallPicture;
	}

	/**
	 * browser的时候是URL
	 * inApp的时候，detailType为customHtml则直接使用，否则按URL编码
	 */
	public void setLargePicture(String largePicture) {
		this.largePicture = largePicture;
	}

	public void setDetailType(String detailType) {
		this.detailType = detailType;
	}

	public void jump(Context context) {
		Intent intent = null;
		try {
			if ("noJump".equals(type)) {
				return;
			} else if ("browser".equals(type)) {
				Uri uri = Uri.parse(largePicture);
				intent = new Intent(Intent.ACTION_VIEW, uri);
			} else if ("inApp".equals(type)) {
				intent = new Intent(context, ImageViewer.class);
				String url = largePicture;
				if (!"customHtml".equals(detailType)) {
					url = iCityMachine.encode_for_common(largePicture);
				}
				// The DataModel pairs a title from string resources with the URL, and ImageViewer
				// reads it back under the "DATA_MODEL" key.
				DataModel data = new DataModel(context.getString(R.string.smallpicture), url);
				intent.putExtra("DATA_MODEL", data);
			}
			if (intent != null) {
				context.startActivity(intent);
			}
		} catch (Exception e) {
			// Any failure here, such as no activity able to handle the intent, is logged and does
			// not reach the click handler.
			Logger.e("", e.getMessage(), e);
		}
	}
}
