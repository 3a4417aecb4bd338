package com.hualong.framework.net;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

/**
 * Stand-in for the framework's ResponseHelper: reads a response body as text, in the charset the
 * response names or else UTF-8. A null response gives null.
 */
public class ResponseHelper {

	public static String parseString(HttpResponse resp) {
		if (resp == null || resp.getEntity() == null) {
			return null;
		}
		try {
			return EntityUtils.toString(resp.getEntity(), "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}
}
