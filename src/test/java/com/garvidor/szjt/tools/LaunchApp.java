package com.garvidor.szjt.tools;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvidor.szjt.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the program: launches the manifest's launcher activity (or -Dactivity=FQCN) under
 * Robolectric with the stand-in server running, clicks the views named in -Dclick=id1,id2, prints
 * the view tree with its texts and writes target/screenshots/launch.png. A plain `mvn test` skips it:
 *   mvn test -Dtest=LaunchApp [-Dactivity=com.garvidor.szjt.ui.WeatherActivity] [-Dclick=btnLocation]
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {
	@Test
	public void launch() throws Exception {
		server.TransitServer.start();
		String name = System.getProperty("activity");
		Intent intent = name != null && !name.isEmpty()
				? new Intent().setClassName(RuntimeEnvironment.getApplication(), name)
				: RuntimeEnvironment.getApplication().getPackageManager()
						.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		View root = a.getWindow().getDecorView();
		for (String id : System.getProperty("click", "").split(",")) {
			if (id.isEmpty()) continue;
			View v = find(root, a.getResources().getIdentifier(id, "id", a.getPackageName()));
			System.out.println("click " + id + ": " + (v != null && v.performClick()));
			idle();
		}
		dump(root, "");
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		File out = new File("target/screenshots/launch.png");
		out.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(out)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		System.out.println("launched " + cls.getName() + ", screenshot " + out.getAbsolutePath());
	}

	/** Lets background tasks and the main looper run for a while. */
	private static void idle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
	}

	/** Finds a view by id, also inside the windows of embedded activities (which findViewById skips). */
	private static View find(View v, int id) {
		if (v.getId() == id) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), id);
			if (found != null) return found;
		}
		return null;
	}

	private static void dump(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) return;
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		String id = v.getId() > 0 ? " #" + idName(v) : "";
		System.out.println(indent + v.getClass().getSimpleName() + id + text);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				dump(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}

	private static String idName(View v) {
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (Exception e) {
			return String.valueOf(v.getId());
		}
	}
}
