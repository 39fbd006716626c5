// Plain stand-in for the Baidu statistics SDK (not served): page visits are not reported; see README.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
