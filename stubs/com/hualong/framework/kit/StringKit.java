package com.hualong.framework.kit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the framework's StringKit: empty checks and UTF-8 conversions between strings and
 * streams.
 */
public class StringKit {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	public static InputStream string2Stream(String s) {
		return new ByteArrayInputStream(s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8));
	}

	/** Reads the stream to its end as UTF-8 and closes it. */
	public static String stream2String(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}
}
