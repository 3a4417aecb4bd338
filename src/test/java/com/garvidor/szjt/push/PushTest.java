/*
 * Checks that registrations from both push receivers are saved to preferences and sent to the
 * server together with the saved user phone. It also checks that opening a notification starts the
 * home group activity with the notification's extras. A second test posts a binding directly with
 * a signature made for a timestamp 60 seconds earlier, and expects a 401 with no new record kept.
 * The binding helper polls the server's push records while draining the main looper, because the
 * receivers' work runs through broadcasts and background calls.
 */
package com.garvidor.szjt.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.garvidor.szjt.AppTestRunner;
import com.garvidor.szjt.MyApplication;
import com.garvidor.szjt.service.ServiceInterceptor;
import com.garvidor.szjt.ui.MainActivityGroupRe;
import com.huawei.hms.support.api.push.PushReceiver;
import com.hualong.framework.kit.PreferenceKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import cn.jpush.android.service.JPushMessageReceiver;

/** Push registrations are kept and bound to the user's phone; an opened notification brings up home. */
@RunWith(AppTestRunner.class)
public class PushTest {

	@Test
	public void registrationIsBoundToPhoneAndNotificationOpensHome() throws Exception {
		server.TransitServer.start();
		Application app = RuntimeEnvironment.getApplication();
		// The phone is saved before the registrations are delivered, so the binding calls can send
		// it along.
		PreferenceKit.putString(app, "PREFERENCE_USER_PHONE", "13800000000");
		JPushMessageReceiver.deliver(app, JPushMessageReceiver.ACTION_REGISTER, "reg-1");
		PushReceiver.deliver(app, PushReceiver.ACTION_TOKEN, "token-1");
		// Waits until each id reaches the server before the assertions run, so the receivers have
		// handled both deliveries by then.
		Map<String, String> jpush = binding("reg-1"), huawei = binding("token-1");
		assertEquals("reg-1", PreferenceKit.getString(app, "JPUSH_REGISTER_ID"));
		assertEquals("token-1", PreferenceKit.getString(app, "PUSH_DEVICE_TOKEN"));
		assertEquals("jpush", jpush.get("kind"));
		assertEquals("huawei", huawei.get("kind"));
		assertEquals("13800000000", jpush.get("phone"));
		assertEquals("13800000000", huawei.get("phone"));

		JPushMessageReceiver.deliver(app, JPushMessageReceiver.ACTION_NOTIFICATION_OPENED, "{\"line\":\"1\"}");
		// Draining the main looper lets the receiver start its activity before the started intent
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivityGroupRe.class.getName(), open.getComponent().getClassName());
		assertEquals("{\"line\":\"1\"}", open.getStringExtra("JPUSH_EXTRA"));
		// Building the activity from the captured intent checks that it sets itself as the static
		// instance on creation.
		MainActivityGroupRe opened = Robolectric.buildActivity(MainActivityGroupRe.class, open).setup().get();
		assertEquals(opened, MainActivityGroupRe.getInstance());
	}

	@Test
	public void wrongSignatureIsRefused() throws Exception {
		server.TransitServer.start();
		// The record count is taken first, so the last check does not depend on records kept by
		// earlier tests.
		int kept = server.TransitServer.records("push").size();
		// The timestamp is in seconds, so subtracting 60 makes the signature belong to one minute
		// earlier.
		String udid = MyApplication.getInstance().getUDID(), now = String.valueOf(System.currentTimeMillis() / 1000);
		HttpURLConnection c = (HttpURLConnection) new URL("https://transit.example/api/push/bindUserRegistrationIds").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("udid", udid);
		c.setRequestProperty("timestamp", now);
		// A signature made for another moment does not match the timestamp sent.
		c.setRequestProperty("signature", ServiceInterceptor.getSignature(udid, String.valueOf(Long.parseLong(now) - 60)));
		c.getOutputStream().write("phone=13800000000&registration_id=reg-2".getBytes(StandardCharsets.UTF_8));
		// getResponseCode sends the request; the server answers 401 for the mismatched signature.
		assertEquals(401, c.getResponseCode());
		assertEquals(kept, server.TransitServer.records("push").size());
	}

	/** Lets the broadcasts and the binding calls run until the server keeps a binding for the id. */
	private static Map<String, String> binding(String id) throws InterruptedException {
		// Gives up after 300 rounds of about 50 ms each, roughly 15 seconds plus the time spent
		// idling.
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Map<String, String> r : server.TransitServer.records("push")) {
				if (id.equals(r.get("id"))) {
					return r;
				}
			}
			Thread.sleep(50);
		}
		// Fails the test when no record carrying the id has appeared.
		throw new AssertionError("not bound: " + id);
	}
}
