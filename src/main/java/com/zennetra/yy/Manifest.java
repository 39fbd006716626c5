/*
 * Holds the custom JPush message permission name as a constant.
 */
package com.zennetra.yy;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.zennetra.yy.permission.JPUSH_MESSAGE";
	}
}
