// Plain stand-in for the Baidu location SDK's client (not served): it holds its options and
// whether it runs, and locates nothing (no location device here); see README.
package com.baidu.location;

import android.content.Context;

public class LocationClient {

	private LocationClientOption option;
	private boolean started;

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}
}
