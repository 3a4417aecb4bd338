/*
 * Shows a dialog that the user can close only with its buttons, asking them to accept the privacy
 * policy and user agreement. Two text views open those pages in WebBrowserActivity. Reject cancels
 * the dialog. Accept stores a true boolean preference and then dismisses it. hasAlert reads that
 * same preference, so callers can check whether the user has already accepted.
 */
package com.garvidor.szjt.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.hualong.framework.kit.PreferenceKit;
import com.garvidor.szjt.R;
import com.garvidor.szjt.ui.WebBrowserActivity;

public class PrivacyPolicyDialog extends Dialog {
	public PrivacyPolicyDialog(Context context) {
		super(context, R.style.DialogTheme);
		// The back key and touches outside are both ignored, so the dialog closes only through
		// reject or accept.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	View mTvTitle;
	View mTvContent;
	View mTvYinsi;
	View mTvXieyi;
	View mBtnReject;
	View mBtnAccept;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_privacy_policy);
		mTvTitle = findViewById(R.id.tv_title);
		mTvContent = findViewById(R.id.tv_content);
		mTvYinsi = findViewById(R.id.tv_yinsi);
		mTvXieyi = findViewById(R.id.tv_xieyi);
		mBtnReject = findViewById(R.id.btn_reject);
		mBtnAccept = findViewById(R.id.btn_accept);

		mTvYinsi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebBrowserActivity.show(PrivacyPolicyDialog.this.getContext(), "http://app.example/app/privacy2.html");
			}
		});
		mTvXieyi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebBrowserActivity.show(PrivacyPolicyDialog.this.getContext(), "http://app.example/app/agreement.html");
			}
		});
		mBtnReject.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling leaves the preference unset, so hasAlert keeps returning false;
				// Dialog.cancel also runs any cancel listener before dismissing.
				PrivacyPolicyDialog.this.cancel();
			}
		});
		mBtnAccept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is written before dismiss, so a dismiss listener that calls hasAlert
				// already sees true.
				PreferenceKit.putBoolean(getContext(),"PREFERENCE_AGREE_PRIMACY",true);
				PrivacyPolicyDialog.this.dismiss();
			}
		});
	}
	/**
	 * A null context gives false, the same answer as a user who has not yet accepted.
	 */
	public static boolean hasAlert(Context mContext){
		if (mContext != null){
			return PreferenceKit.getBoolean(mContext,"PREFERENCE_AGREE_PRIMACY",false);
		}
		return false;
	}
}
