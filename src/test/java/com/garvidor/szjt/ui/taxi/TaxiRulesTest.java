package com.garvidor.szjt.ui.taxi;

import static com.garvidor.szjt.TestUi.text;
import static com.garvidor.szjt.TestUi.waitFor;
import static com.garvidor.szjt.ui.taxi.TaxiOrderTest.back;
import static com.garvidor.szjt.ui.taxi.TaxiOrderTest.dialog;
import static com.garvidor.szjt.ui.taxi.TaxiOrderTest.open;
import static com.garvidor.szjt.ui.taxi.TaxiOrderTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.garvidor.szjt.AppTestRunner;
import com.garvidor.szjt.R;
import com.garvidor.szjt.data.TaxiServiceCenter;
import com.garvidor.szjt.ui.WebBrowserActivity;
import com.hualong.framework.kit.PreferenceKit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.TransitServer;

/** The rules J9 and J10 rest on: login checks, the server's result codes, the repeat-order precheck, the blacklist. */
@RunWith(AppTestRunner.class)
public class TaxiRulesTest {
	@Before
	public void setUp() {
		TransitServer.start();
	}

	@Test
	public void loginChecksAndResultCodes() throws Exception {
		TaxiLoginActivity login = Robolectric.buildActivity(TaxiLoginActivity.class).setup().get();
		type(login, R.id.taxi_login_et, "1391234001");
		type(login, R.id.taxi_name_et, "欧阳小明");
		login.findViewById(R.id.registerBtn).performClick();
		assertEquals("请正确输入手机号", ((EditText) login.findViewById(R.id.taxi_login_et)).getError().toString());
		type(login, R.id.taxi_login_et, "23912340011");
		type(login, R.id.taxi_name_et, "欧阳小明明");
		login.findViewById(R.id.registerBtn).performClick();
		assertEquals("请正确输入姓名", ((EditText) login.findViewById(R.id.taxi_name_et)).getError().toString());
		type(login, R.id.taxi_name_et, "欧阳小明");
		type(login, R.id.taxi_code_et, "1234");
		login.findViewById(R.id.loginBtn).performClick();
		assertEquals("请先同意《用户协议》和《隐私政策》", ShadowToast.getTextOfLatestToast());
		// the server refuses a number that is not a mobile one: code 99, not 0
		login.findViewById(R.id.registerBtn).performClick();
		waitFor(() -> "获取失败,请重新获取!".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(TransitServer.verificationCode("23912340011"));
		TaxiServiceCenter.Result r = TaxiServiceCenter.getVerificationCode("23912340011", 0, "王");
		assertEquals("99", r.getCode());
		assertEquals("其他错误", r.getMessage());
		r = TaxiServiceCenter.login("13912340011", "1234");
		assertEquals("3", r.getCode());
		assertEquals("验证码错误，请检查", r.getMessage());
	}

	@Test
	public void repeatOrderPrecheckAndBlacklist() throws Exception {
		String tel = "13912340012";
		String id = null;
		for (int i = 0; i < 4; i++) {
			id = TaxiServiceCenter.submitTaxiOrder(tel, 31303600, 120588000, 0, "中心公园", "", -1);
			TaxiServiceCenter.getTaxiOrderStatus(id);
			assertEquals(1, TaxiServiceCenter.getTaxiOrderStatus(id).getStatus());
			if (i < 3) // three taxis sent and then cancelled today put the number on the blacklist
				assertTrue(TaxiServiceCenter.cancelTaxiOrder(id));
		}
		PreferenceKit.putString(RuntimeEnvironment.getApplication(), "PREFERENCE_USER_PHONE", tel);
		NewTaxiMainActivity main = Robolectric.buildActivity(NewTaxiMainActivity.class).setup().get();
		waitFor(() -> text(main, R.id.tv_taxi_address).startsWith("从 "));
		main.findViewById(R.id.btn_call_taxi).performClick();
		TaxiDestinationActivity dest = open(TaxiDestinationActivity.class).get();
		dest.findViewById(R.id.taxi_confirm_btn).performClick();
		back(main, dest);
		dialog("重复召车提醒").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AlertDialog refused = dialog("召车失败");
		assertTrue(shadowOf(refused).getMessage().toString().contains("139 1234 0012"));
		assertNull(PreferenceKit.getString(main, "PREFERENCE_TAXI_ORDER"));
		refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent help = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WebBrowserActivity.class.getName(), help.getComponent().getClassName());
		assertEquals("http://taxi.example/app/hmd.html", help.getStringExtra("url"));
		TaxiServiceCenter.cancelTaxiOrder(id); // frees its taxi for the other tests
	}
}
