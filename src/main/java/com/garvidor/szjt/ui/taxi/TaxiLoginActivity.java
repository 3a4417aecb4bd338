/*
 * Collects phone, name and gender to request an SMS code and then log in to the taxi service. Both
 * buttons go through taxiLoginBtnClick, which validates the fields and starts VerificationTask for
 * the register button or LoginTask for the login button. Each task shows a progress dialog while
 * its TaxiServiceCenter call runs in the background. A successful login saves the phone and the
 * name with an honorific to preferences, binds push, posts LoginEvent and finishes with RESULT_OK.
 * init prefills the form from CacheCenter.
 */
package com.garvidor.szjt.ui.taxi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.hualong.framework.kit.PreferenceKit;
import com.hualong.framework.log.Logger;
import com.hualong.framework.view.MyToast;
import com.garvidor.szjt.R;
import com.garvidor.szjt.cache.CacheCenter;
import com.garvidor.szjt.data.TaxiServiceCenter;
import com.garvidor.szjt.event.LoginEvent;
import com.garvidor.szjt.push.PushUtils;
import com.garvidor.szjt.ui.BackActivity;
import com.garvidor.szjt.ui.WebBrowserActivity;
import com.garvidor.szjt.xml.XmlParseException;

import org.greenrobot.eventbus.EventBus;

public class TaxiLoginActivity extends BackActivity {

	private final String TAG = getClass().getSimpleName();
	
	private EditText telEditText, nameEditText, codeEditText;
	private RadioGroup genderRadio;
	private CheckBox ckAgreement;
	/**
	 * 0 means male and 1 female; it stays 0 until the female button is checked, so an untouched
	 * group counts as male.
	 */
	private int gender = 0;
	private RadioButton radioMale;
	private RadioButton radioFemale;
	
	private RadioGroup.OnCheckedChangeListener onGenderChange = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
				case R.id.radioFemale:
					gender = 1;
					break;
				case R.id.radioMale:
					gender = 0;
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.taxi_login);
		setTitle(R.string.taxi_title);
		init();
	}

	private void init(){
		ckAgreement = (CheckBox) findViewById(R.id.ab_ck);
		findViewById(R.id.taxi_pro).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TaxiLoginActivity.this, WebBrowserActivity.class);
				intent.putExtra("url", "http://taxi.example/app/agreement.html");
				startActivity(intent);
			}
		});
		findViewById(R.id.taxi_clause).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TaxiLoginActivity.this, WebBrowserActivity.class);
				intent.putExtra("url", "http://taxi.example/app/privacy2.html");
				startActivity(intent);
			}
		});

		telEditText = (EditText) findViewById(R.id.taxi_login_et);
		nameEditText = (EditText) findViewById(R.id.taxi_name_et);
		genderRadio = (RadioGroup) findViewById(R.id.registerGenderRadioGroup);
		genderRadio.setOnCheckedChangeListener(onGenderChange);
		radioMale = (RadioButton) findViewById(R.id.radioMale);
		radioFemale = (RadioButton) findViewById(R.id.radioFemale);
		codeEditText = (EditText) findViewById(R.id.taxi_code_et);

		if(!TextUtils.isEmpty(CacheCenter.getUserPhone())){
			telEditText.setText(CacheCenter.getUserPhone());
		}
		if(!TextUtils.isEmpty(CacheCenter.getUserName())){
			String userName = CacheCenter.getUserName();
			// The stored name is read as a name plus a two-character honorific, the format
			// LoginTask writes: "ABC先生" splits into "ABC" and "先生". Three or more characters keep
			// the name part non-empty, and shorter values are ignored. Any suffix other than 先生
			// checks the female button.
			if(userName.length() >= 3){
				String name = userName.substring(0,userName.length()-2);
				String sex = userName.substring(userName.length()-2);

				nameEditText.setText(name);
				if(sex.equalsIgnoreCase("先生")){
					radioMale.setChecked(true);
				}else{
					radioFemale.setChecked(true);
				}
			}
		}
	}

	public void taxiLoginBtnClick(View view) {
		
		// Every check runs, so several fields can show errors at once; error_number only decides
		// whether a task starts.
		int error_number = 0;
		String customerTel = telEditText.getText().toString().trim();
		if(customerTel.length() == 0){
			error_number++ ;
			telEditText.setError("手机号必须输入");
		} else if(!TextUtils.isDigitsOnly(customerTel) || customerTel.length() != 11){
			error_number++ ;
			telEditText.setError("请正确输入手机号");
		}

		String name = nameEditText.getText().toString().trim();
		if (name.length() == 0) {
			error_number++;
			nameEditText.setError("姓名必须输入");
		}
		// The name must be 1 to 4 characters after trimming; the empty and too-long cases exclude
		// each other, so only one error is set.
		if (name.length() > 4) {
			error_number++;
			nameEditText.setError("请正确输入姓名");
		}

		String code = codeEditText.getText().toString().trim();
		// The SMS code is required only for login; requesting a code needs just the phone and
		// name.
		if(view.getId() == R.id.loginBtn){
			if(code.length() == 0){
				error_number++ ;
				codeEditText.setError("验证码必须输入");
			}
		}

		if (error_number == 0) {
			switch (view.getId()) {
				case R.id.loginBtn:
					// Only login is gated by the agreement checkbox.
					if (ckAgreement.isChecked()) {
						new LoginTask(customerTel, code, gender, name).execute();
					} else {
						MyToast.show("请先同意《用户协议》和《隐私政策》");
					}
					break;
				case R.id.registerBtn:
					new VerificationTask(customerTel, gender, name).execute();
					break;
				default:
					break;
			}
		}
	}

	class VerificationTask extends AsyncTask<Void, Void, TaxiServiceCenter.Result>{

		String customerTel;
		int gender;
		String name;
		ProgressDialog dialog;
		
		public VerificationTask(String customerTel, int gender, String name) {
			super();
			this.customerTel = customerTel;
			this.gender = gender;
			this.name = name;
			
			// Built in the constructor, which runs on the UI thread from the click handler;
			// touches outside do not dismiss it, so the user waits for the result.
			dialog = new ProgressDialog(TaxiLoginActivity.this);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage("正在获取...");
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.show();
		}
		
		@Override
		protected TaxiServiceCenter.Result doInBackground(Void... params) {
			TaxiServiceCenter.Result result = null;
			try {
				// XmlParseException becomes null, which onPostExecute reports the same way as any
				// code other than "0".
				result = TaxiServiceCenter.getVerificationCode(customerTel, gender, name);
			} catch (XmlParseException e) {
				Logger.e(TAG, "", e);
				result = null;
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(TaxiServiceCenter.Result result) {
			super.onPostExecute(result);
			dialog.dismiss();
			
			String failMessage = "获取失败,请重新获取!";
			if(result != null){
				// "0" is the success code; null and every other code give the same retry toast.
				if ("0".equals(result.getCode())) {
					failMessage = "获取成功, 请注意查收短信。";
				}
			}
			MyToast.show(TaxiLoginActivity.this, failMessage);
		}
	}
	
	
	class LoginTask extends AsyncTask<Void, Void, TaxiServiceCenter.Result>{

		String customerTel;
		String code;
		int gender;
		String name;
		ProgressDialog dialog;
		
		public LoginTask(String customerTel, String code, int gender, String name) {
			super();
			this.customerTel = customerTel;
			this.code = code;
			this.gender = gender;
			this.name = name;
			dialog = new ProgressDialog(TaxiLoginActivity.this);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage("正在验证...");
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.show();
		}
		
		@Override
		protected TaxiServiceCenter.Result doInBackground(Void... params) {
			TaxiServiceCenter.Result result = null;
			try {
				// Login checks only the phone and code; gender and name are used afterwards just
				// to build the stored display name.
				result = TaxiServiceCenter.login(customerTel, code);
			} catch (XmlParseException e) {
				Logger.e(TAG, "", e);
				result = null;
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(TaxiServiceCenter.Result result) {
			super.onPostExecute(result);
			dialog.dismiss();

			if(result != null){
				if ("0".equals(result.getCode())) {
					// The phone saved here is what TaxiInfoActivity later reads to fetch the
					// answering taxi; both preferences are written before PushUtils.bind and
					// LoginEvent.
					PreferenceKit.putString(TaxiLoginActivity.this, "PREFERENCE_USER_PHONE", customerTel);

					{
						String userName;
						// Gender 0 gets 先生 and anything else 女士, the suffix init splits off to
						// prefill the form.
						if (gender == 0) {
							userName = name + "先生";
						} else {
							userName = name + "女士";
						}
						PreferenceKit.putString(TaxiLoginActivity.this, "PREFERENCE_USER_NAME", userName);
					}

					//登录成功,启动推送
					PushUtils.bind();
					EventBus.getDefault().post(new LoginEvent());
					setResult(RESULT_OK);
					finish();
				} else {
					// A reply with any other code shows the server's message, while a null result
					// shows the generic error string.
					MyToast.show(TaxiLoginActivity.this, result.getMessage());
				}
			}else{
				MyToast.show(TaxiLoginActivity.this, R.string.error_result);
			}
		}
	}
}
