/*
 * For every broadcast it receives, sends MESSAGE_RECEIVED_ACTIONS so Xiaoxi's listener can
 * refresh, but only while MainActivity.isForeground is true; otherwise nothing is sent.
 */
package com.zennetra.yy.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zennetra.yy.activity.MainActivity;
import com.zennetra.yy.fragment.Xiaoxi;

/**
 * 推送接收：收到自定义消息时，主界面在前台则通知消息页刷新
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (MainActivity.isForeground) {
			context.sendBroadcast(new Intent(Xiaoxi.MESSAGE_RECEIVED_ACTIONS));
		}
	}
}
