/*
 * Two helpers: a connectivity check used before loading pages, and link routing that decides
 * whether a WebView keeps a URL or hands it to another app.
 */
package com.zennetra.yy.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.zennetra.yy.R;

public class Tools {

	/**
	 * 检查是否有可用网络
	 */
	public static boolean checkNetworkInfo(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active, which counts as offline.
		return info != null && info.isConnected();
	}

	/**
	 * 网页里的链接不是本站（或 assets 里）的页面时交给浏览器打开，返回 true；
	 * 本站页面返回 false，由调用者在带 qiai 接口的 webview 里跳转
	 */
	public static boolean openOtherSite(Context context, String url) {
		Uri base = Uri.parse(context.getString(R.string.str_gethttp_url));
		Uri target = Uri.parse(url);
		if (url.startsWith("file:///android_asset/")
				|| base.getScheme().equalsIgnoreCase(target.getScheme())
				&& base.getHost().equalsIgnoreCase(target.getHost())
				&& base.getPort() == target.getPort()) {
			return false;
		}
		try {
			// When no app can show the URL the exception is only logged and true is still
			// returned, so nothing is loaded.
			context.startActivity(new Intent(Intent.ACTION_VIEW, target));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
		return true;
	}
}
