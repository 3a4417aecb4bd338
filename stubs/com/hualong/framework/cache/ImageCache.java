package com.hualong.framework.cache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.hualong.framework.net.HttpKit;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Stand-in for the framework's ImageCache: fetches an image over HTTP on a background thread and
 * hands it to the callback on the main thread as a Drawable (null when the fetch or decode
 * failed). Decoded bitmaps are kept in a memory cache by key.
 */
public class ImageCache {

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 16)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	/** Loads url, cached under key; a cached image reaches the callback at once. */
	public static void load(final String key, final String url, final ImageCallback callback) {
		Bitmap cached = key == null ? null : CACHE.get(key);
		if (cached != null) {
			callback.imageLoaded(new BitmapDrawable(Resources.getSystem(), cached), key);
			return;
		}
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = fetch(url);
				if (bitmap != null && key != null) {
					CACHE.put(key, bitmap);
				}
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						callback.imageLoaded(bitmap == null ? null : new BitmapDrawable(Resources.getSystem(), bitmap), key);
					}
				});
			}
		});
	}

	private static Bitmap fetch(String url) {
		HttpResponse resp = url == null ? null : HttpKit.get(url);
		if (resp == null || resp.getStatusLine().getStatusCode() != 200) {
			return null;
		}
		try {
			byte[] bytes = EntityUtils.toByteArray(resp.getEntity());
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (Exception e) {
			return null;
		}
	}
}
