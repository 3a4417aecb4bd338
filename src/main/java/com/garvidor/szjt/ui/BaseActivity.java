/*
 * Activity base that shows a no-network toast on every resume while the application reports no
 * network, so each subclass gets this check.
 */
package com.garvidor.szjt.ui;

import android.app.Activity;

import com.hualong.framework.view.MyToast;
import com.garvidor.szjt.MyApplication;
import com.garvidor.szjt.R;

/**
 * Description: BaseActivity
 */
public class BaseActivity extends Activity {


    @Override
    protected void onResume() {
        super.onResume();
        // Checked on each resume rather than once, so returning to a screen while offline shows
        // the toast again.
        if (!MyApplication.getInstance().isNetworkAvailable()) {
            // 无网络提示
            MyToast.show(this, R.string.no_network);
        }
    }

}
