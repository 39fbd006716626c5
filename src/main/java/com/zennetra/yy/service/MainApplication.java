/*
 * Holds process-wide state: the list of opened activities used by exit, an unread message count, a
 * login tip string, and a Baidu LocationClient created once in onCreate from the application
 * context. Nothing here is persisted, so every value starts over with the process.
 */
package com.zennetra.yy.service;

import android.app.Activity;
import android.app.Application;
import android.os.Vibrator;

import com.baidu.location.LocationClient;

import java.util.LinkedList;
import java.util.List;

/**
 * 应用Application：保存打开的界面、登录提示和未读消息数，全局百度定位
 */
public class MainApplication extends Application {

	/**
	 * Activities are only added here and leave only through exit, so each one stays referenced
	 * until then.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();
	private int msgNum = 0;// 未读消息数
	private String isTips = "";// 登录提示
	public LocationClient mLocationClient;
	public Vibrator mVibrator01;

	@Override
	public void onCreate() {
		super.onCreate();
		mLocationClient = new LocationClient(getApplicationContext());
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * 退出程序：结束所有界面
	 */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		// Cleared after finishing, so a second exit finishes nothing.
		activityList.clear();
	}

	public int msgNum() {
		return msgNum;
	}

	public void setmsgNum(int msgNum) {
		this.msgNum = msgNum;
	}

	public String isTips() {
		return isTips;
	}

	public void setisTips(String isTips) {
		this.isTips = isTips;
	}
}
