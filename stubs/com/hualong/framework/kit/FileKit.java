package com.hualong.framework.kit;

import android.content.Context;

import com.hualong.framework.log.Logger;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the framework's FileKit: keeps objects in the app's private files. A String is
 * stored as UTF-8 text (read back with getString); anything else is Java-serialized (read back
 * with getObject). Reads of a missing or unreadable file give null.
 */
public class FileKit {
	private static final String TAG = "FileKit";

	public static boolean save(Context context, Object obj, String name) {
		try (OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
			if (obj instanceof String) {
				out.write(((String) obj).getBytes(StandardCharsets.UTF_8));
			} else {
				ObjectOutputStream oos = new ObjectOutputStream(out);
				oos.writeObject(obj);
				oos.flush();
			}
			return true;
		} catch (Exception e) {
			Logger.e(TAG, "save " + name, e);
			return false;
		}
	}

	public static Object getObject(Context context, String name) {
		if (!exists(context, name)) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(name))) {
			return in.readObject();
		} catch (Exception e) {
			Logger.e(TAG, "read " + name, e);
			return null;
		}
	}

	public static String getString(Context context, String name) {
		try {
			return StringKit.stream2String(context.openFileInput(name));
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean exists(Context context, String name) {
		return context.getFileStreamPath(name).exists();
	}

	public static void remove(Context context, String name) {
		context.deleteFile(name);
	}
}
