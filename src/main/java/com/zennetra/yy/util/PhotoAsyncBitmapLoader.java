/*
 * Downloads images by URL in an AsyncTask and keeps decoded bitmaps in a static map of soft
 * references shared by all callers. A cache hit is returned at once; on a miss loadBitmap returns
 * null and later hands the result, or null on failure, to the ImageCallBack on the main thread.
 */
package com.zennetra.yy.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 异步加载网络图片，已加载的图片留在内存中
 */
public class PhotoAsyncBitmapLoader {

	/**
	 * Keyed by URL; entries are never removed, and a soft reference lets the garbage collector
	 * reclaim its bitmap under memory pressure, after which that URL is downloaded again.
	 */
	private static HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	public PhotoAsyncBitmapLoader() {
	}

	/**
	 * 已有图片时直接返回，否则返回null，在后台加载后交给imageCallBack
	 */
	public static Bitmap loadBitmap(final ImageView imageView, final String imageURL,
			String name, final ImageCallBack imageCallBack) {
		SoftReference<Bitmap> reference = imageCache.get(imageURL);
		// Both checks are needed because an entry can remain after its bitmap has been reclaimed.
		if (reference != null && reference.get() != null) {
			return reference.get();
		}
		// Nothing tracks downloads in flight, so two calls for the same uncached URL each start
		// one.
		new AsyncTask<Object, Object, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Object... params) {
				try {
					HttpClient httpClient = new DefaultHttpClient();
					HttpResponse httpResponse = httpClient.execute(new HttpGet(imageURL));
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						byte[] data = EntityUtils.toByteArray(httpResponse.getEntity());
						// decodeByteArray returns null for data it cannot decode; such a result is
						// not cached, and the callback still gets null.
						return BitmapFactory.decodeByteArray(data, 0, data.length);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null) {
					// The map is written on the main thread in onPostExecute.
					imageCache.put(imageURL, new SoftReference<Bitmap>(bitmap));
				}
				imageCallBack.imageLoad(imageView, bitmap);
			}
		}.execute();
		return null;
	}

	public interface ImageCallBack {
		public void imageLoad(ImageView imageView, Bitmap bitmap);
	}
}
