package com.hualong.framework.net;

import com.hualong.framework.log.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Stand-in for the framework's HttpKit: HTTP GET over HttpURLConnection. The whole body is read
 * into memory and handed back as an org.apache.http.HttpResponse; a network failure gives null.
 */
public class HttpKit {
	private static final String TAG = "HttpKit";
	private static final int TIMEOUT = 30000;

	/** The body as text when the server answers 200, otherwise null. */
	public static String getStringResponse(String url) {
		HttpResponse resp = get(url);
		return resp != null && resp.getStatusLine().getStatusCode() == 200 ? ResponseHelper.parseString(resp) : null;
	}

	public static HttpResponse get(String url) {
		return get(url, null);
	}

	/** GET with optional extra request headers (null for none). */
	public static HttpResponse get(String url, Map<String, String> headers) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (headers != null) {
				for (Map.Entry<String, String> h : headers.entrySet()) {
					conn.setRequestProperty(h.getKey(), h.getValue());
				}
			}
			int code = conn.getResponseCode();
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				try (InputStream is = in) {
					byte[] buf = new byte[8192];
					for (int n; (n = is.read(buf)) > 0;) {
						body.write(buf, 0, n);
					}
				}
			}
			BasicHttpResponse resp = new BasicHttpResponse(HttpVersion.HTTP_1_1, code, conn.getResponseMessage());
			ByteArrayEntity entity = new ByteArrayEntity(body.toByteArray());
			entity.setContentType(conn.getContentType());
			resp.setEntity(entity);
			return resp;
		} catch (IOException | RuntimeException e) {
			Logger.e(TAG, "GET " + url, e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
