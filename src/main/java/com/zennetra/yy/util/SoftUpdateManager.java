/*
 * Runs UpdateManager's check, download and install flow for a recommended app: it queries
 * softVersion, uses its own dialog strings, and offers the app whenever the server's versionCode
 * differs from the installed version of the package the server names.
 */
package com.zennetra.yy.util;

import android.content.Context;

import com.zennetra.yy.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐软件：服务器指定的程序未安装或版本不同时提示下载安装
 */
public class SoftUpdateManager extends UpdateManager {

	public SoftUpdateManager(Context context) {
		super(context);
		versionAc = "softVersion";
		titleId = R.string.soft_update_title1;
		updateBtnId = R.string.soft_update_updatebtn1;
		laterId = R.string.soft_update_later1;
		updatingId = R.string.soft_updating1;
	}

	@Override
	protected boolean isUpdate(JSONObject json) throws JSONException {
		// Example: server 12 with the package not installed (-1) gives true, installed 12 gives
		// false, and installed 13 also gives true.
		return json.getInt("versionCode") != getVersionCode(json.getString("packageName"));
	}
}
