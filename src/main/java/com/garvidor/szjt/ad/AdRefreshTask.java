/*
 * Downloads the current XML for one ad slot and rewrites its cache file under AD_PATH, which
 * AdLoadTask reads in preload mode. On the UI thread it then parses the XML and starts an
 * ImageCache download of each ad's small picture, so images are ready before the ads are shown. An
 * empty response deletes the cached file; with no network the task returns null and leaves the
 * cache untouched.
 */
package com.garvidor.szjt.ad;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.hualong.framework.cache.ImageCache;
import com.hualong.framework.kit.FileOperation;
import com.hualong.framework.kit.StringKit;
import com.hualong.framework.log.Logger;
import com.garvidor.szjt.MyApplication;
import com.garvidor.szjt.util.iCityMachine;
import com.garvidor.szjt.xml.XmlParse;

public class AdRefreshTask extends AsyncTask<String, Integer, String> {

	private final String TAG = this.getClass().getSimpleName();

	private String mAdIndentify;

	public AdRefreshTask(String indentify) {
		this.mAdIndentify = indentify;
	}

	@Override
	protected String doInBackground(String... params) {
		String xml = "";
		if (!MyApplication
				.getInstance().isNetworkAvailable()) {
			return null;
		}
		String fileName = mAdIndentify;
		xml = AdProperties.getAdInfoString(mAdIndentify);
		// A non-empty body replaces the cache; an empty one removes it, so the next preload finds
		// no ad for this slot.
		if (StringKit.isNotEmpty(xml)) {
			// 保存文件
			FileOperation.save(xml, AdConstant.AD_PATH, fileName);
		} else {
			// 失效广告删除文件
			FileOperation.deleteFile(AdConstant.AD_PATH + fileName);
		}
		return xml;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		try {
			if (!StringKit.isEmpty(result)) {
				AdInfo adInfo = null;
				adInfo = XmlParse.parseAdListByStream(StringKit.string2Stream(result));
				// Nothing to download when parsing fails or the list is null or empty.
				if (adInfo == null || adInfo.getAdList() == null || adInfo.getAdList().size() == 0) {
					return;
				}
				for (int i = 0; i < adInfo.getAdList().size(); i++) {
					Advertisement ad = adInfo.getAdList().get(i);
					String url = ad.getSmallPicture();
					// 异步下载本广告图
					String eurl = iCityMachine.encode_for_common(url);
					// Both the raw and the encoded URL go to ImageCache; the callback only logs
					// completion.
					ImageCache.load(url, eurl, new ImageCache.ImageCallback() {
						@Override
						public void imageLoaded(
								Drawable imageDrawable,
								String imageUrl) {
							Logger.d(TAG, "------Download Ad image finished.------");
						}
					});
				}
			}
		} catch (Exception e) {
			// A parse or download failure is logged; the cache file already written stays in
			// place.
			Logger.e(TAG, e.getMessage(), e);
		}

	}
}
