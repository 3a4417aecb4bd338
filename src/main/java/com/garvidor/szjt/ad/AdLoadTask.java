/*
 * Loads one ad slot's AdInfo off the UI thread and shows or hides the container it was given. In
 * preload mode it reads the slot's cached XML file, dropping it once older than five days; in
 * realtime mode it requests and parses the slot URL directly. After a preload it starts an
 * AdRefreshTask that rewrites the cache for the next load, so the current display comes from the
 * older file. Call setMode and setOnAdLoadListener before execute, because onPreExecute and
 * doInBackground read those fields.
 */
package com.garvidor.szjt.ad;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;

import com.hualong.framework.kit.FileOperation;
import com.hualong.framework.kit.StringKit;
import com.hualong.framework.log.Logger;
import com.garvidor.szjt.util.iCityMachine;
import com.garvidor.szjt.xml.XmlParse;

import java.io.File;
import java.util.Calendar;
import java.util.List;

public class AdLoadTask extends AsyncTask<Void, Void, AdInfo> {

    private final String TAG = this.getClass().getSimpleName();

    /**
     * Set only in onPostExecute; a preload run assigns it the AdRefreshTask it starts.
     */
    AdRefreshTask mAdRefreshTask = null;

    private View adView;
    OnAdLoadListener onAdLoadListener;

    public enum AdLoadMode {
        MODE_PRELOAD,
        MODE_REALTIME
    }

    /**
     * Slot ID: the cache file name, the key for the request URL, and the ID stamped on each ad.
     */
    private String mAdIndentify;
    private AdLoadMode mode = AdLoadMode.MODE_PRELOAD;

    public AdLoadTask(ViewGroup container, String indentify) {
        this.adView = container;
        this.mAdIndentify = indentify;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Collapses the container before loading so nothing shows until a result arrives.
        hide();
        if (onAdLoadListener != null) {
            onAdLoadListener.onLoadStart();
        }
    }

    @Override
    protected AdInfo doInBackground(Void... params) {
        AdInfo adInfo = null;
        try {
            String fileName = mAdIndentify;
            if (mode == AdLoadMode.MODE_PRELOAD) {
                //读本地缓存文件，超过5天的删除
                File file = new File(AdConstant.AD_PATH + fileName);
                if (file != null && file.exists() && file.isFile()) {
                    long lastModified = file.lastModified();
                    long now = Calendar.getInstance().getTimeInMillis();
                    // Five days is 5 × 24 × 60 × 60 × 1000 = 432,000,000 ms; an older file is
                    // deleted before the read below, so it is not parsed.
                    if (now - lastModified > 5 * 24 * 60 * 60 * 1000L) {
                        file.delete();
                    }
                }

                String xml = FileOperation.getString(AdConstant.AD_PATH, fileName);
                if (xml != null) {
                    adInfo = XmlParse.parseAdListByStream(StringKit.string2Stream(xml));
                }
            } else {
                //实时获取
                String url = AdProperties.getAdUrl(mAdIndentify);
                // The relative URL from AdProperties is encoded by iCityMachine before it is
                // requested.
                adInfo = XmlParse.parseADListByUrl(iCityMachine.encode_for_common(url));
            }
            if (adInfo != null && adInfo.getAdList() != null) {
                List<Advertisement> adInfoList = adInfo.getAdList();
                // Tags each ad with the slot it came from, which the XML itself does not set here.
                for (Advertisement advertisement : adInfoList) {
                    // 设置广告的来源广告位ID
                    advertisement.setId(mAdIndentify);
                }
            }
        } catch (Exception e) {
            // Any failure is only logged; adInfo keeps whatever was assigned before it, null if
            // parsing failed.
            Logger.e(TAG, e.getMessage(), e);
        }
        return adInfo;
    }

    @Override
    protected void onPostExecute(AdInfo result) {
        super.onPostExecute(result);
        if (mAdRefreshTask != null) {
            mAdRefreshTask.cancel(true);
        }
        // Only preload mode refreshes the cache; realtime mode already fetched fresh data.
        if (mode == AdLoadMode.MODE_PRELOAD) {
            mAdRefreshTask = new AdRefreshTask(mAdIndentify);
            mAdRefreshTask.execute();
        }

        if (onAdLoadListener != null) {
            // The listener is told even when result is null, in which case the container stays
            // hidden.
            onAdLoadListener.onLoadFinish(result);
        }
        if (result != null) {
            show();
        }
    }


    private void show() {
        adView.setPadding(0, 0, 0, 0);
        adView.setVisibility(View.VISIBLE);
    }

    private void hide() {
        // Negative top padding equal to the current height pulls the content out of view along
        // with GONE.
        adView.setPadding(0, adView.getHeight() * -1, 0, 0);
        adView.setVisibility(View.GONE);
    }

    public interface OnAdLoadListener {

        void onLoadStart();

        void onLoadFinish(AdInfo result);
    }

    public void setMode(AdLoadMode mode) {
        this.mode = mode;
    }

    public void setOnAdLoadListener(OnAdLoadListener onAdLoadListener) {
        this.onAdLoadListener = onAdLoadListener;
    }
}
