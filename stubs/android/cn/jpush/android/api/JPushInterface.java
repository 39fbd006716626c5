// Plain stand-in for the JPush push SDK (no push SDK is served): it keeps this device's
// push state and alias in memory and reaches no push service; see README.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	private static boolean stopped;
	private static String alias;

	public static void stopPush(Context context) {
		stopped = true;
	}

	public static void resumePush(Context context) {
		stopped = false;
	}

	public static boolean isPushStopped(Context context) {
		return stopped;
	}

	public static void setAlias(Context context, String newAlias, TagAliasCallback callback) {
		alias = newAlias;
		if (callback != null) {
			callback.gotResult(0, alias, null);
		}
	}
}
