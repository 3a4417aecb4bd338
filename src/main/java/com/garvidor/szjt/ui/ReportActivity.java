/*
 * Collects a report with a type, free-text content and a contact, keeps them as a draft across
 * visits, and posts them through ServiceCenter.postReport. onCreate restores the draft, onStop
 * saves it on every stop, and the spinner's selection switches the contact field's keyboard type.
 */
package com.garvidor.szjt.ui;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.hualong.framework.kit.PreferenceKit;
import com.hualong.framework.log.Logger;
import com.hualong.framework.view.MyToast;
import com.garvidor.szjt.R;
import com.garvidor.szjt.data.ServiceCenter;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class ReportActivity extends BackActivity {
	private final String TAG = getClass().getSimpleName();
	private Spinner mSpinner;
	private EditText mEditText;
	private EditText mContact;

	private AdapterView.OnItemSelectedListener onItemSelected = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Position 0 takes a phone keyboard, 1 to 4 plain text, and 5 an email keyboard; any
			// other position leaves the input type unchanged.
			switch (position) {
			case 0:
				mContact.setInputType(InputType.TYPE_CLASS_PHONE);
				break;
			case 1:
			case 2:
			case 3:
			case 4:
				mContact.setInputType(InputType.TYPE_CLASS_TEXT);
				break;
			case 5:
				mContact.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				break;

			default:
				break;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		setTitle(R.string.report);

		mEditText = (EditText) findViewById(R.id.report_content);
		mContact = (EditText) findViewById(R.id.contact);
		mSpinner = (Spinner) findViewById(R.id.type);

		ArrayAdapter<CharSequence> adapter = ArrayAdapter
				.createFromResource(this, R.array.report_type,
						R.layout.spinner_item);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(adapter);
		mSpinner.setOnItemSelectedListener(onItemSelected);

		int type = PreferenceKit.getInt(this, "report_type");
		String contact = PreferenceKit.getString(this, "report_contact");
		String content = PreferenceKit.getString(this, "report_content");

		// The draft is restored only when both strings come back non-null; otherwise the spinner
		// stays on its first item.
		if (contact != null && content != null) {
			mSpinner.setSelection(type);
			mContact.setText(contact);
			mEditText.setText(content);
		}
	}

	@Override
	protected void onStop() {
		// Saved on every stop, including after a successful submit, so the draft always reflects
		// the current field contents.
		String sContent = mEditText.getText().toString();
		int pos = mSpinner.getSelectedItemPosition();
		String sContact = mContact.getText().toString();

		// 保存内容
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(ReportActivity.this);
		Editor editor = pref.edit();
		editor.putString("report_content", sContent);
		editor.putInt("report_type", pos);
		editor.putString("report_contact", sContact);
		editor.commit();

		super.onStop();
	}

	public void submit(View view) {
		String sContent = mEditText.getText().toString();

		// 数据有效性验证
		if (sContent.getBytes().length < 5) {
			mEditText.setError(getString(R.string.report_error));
		} else {
			// Spinner positions start at 0 but the report type sent starts at 1: the first item is
			// sent as 1.
			int pos = mSpinner.getSelectedItemPosition() + 1;
			String sContact = mContact.getText().toString();

			try {
				ServiceCenter
						.postReport(sContent, pos, sContact,
								new TextHttpResponseHandler() {

									@Override
									public void onFailure(String responseBody,
											Throwable error) {
										super.onFailure(responseBody, error);
										MyToast.show(ReportActivity.this,
												R.string.nohttp);
									}

									@Override
									public void onSuccess(int statusCode,
											Header[] headers,
											String responseBody) {
										super.onSuccess(statusCode, headers,
												responseBody);
										// Other success codes leave the screen and text as they
										// are.
										if (statusCode == 200) {
											// Clearing before finish makes the following onStop
											// save an empty draft instead of the sent text.
											mEditText.setText("");
											MyToast.show(ReportActivity.this,
													R.string.report_success);

											ReportActivity.this.finish();
										}
									}
								});
			} catch (Exception e) {
				Logger.e(TAG, e.getMessage(), e);
			}
		}
	}
}
