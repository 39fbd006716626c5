/*
 * Formats the current device time in the default time zone as yyyy-MM-dd HH:mm:ss, the form stored
 * for sent chat messages.
 */
package com.zennetra.yy.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

	/**
	 * 当前时间，如 2013-05-20 13:14:00
	 */
	public static String getCurrentTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
