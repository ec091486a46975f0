/*
 * Starts TouchService on every broadcast this receiver gets, without checking the intent's action.
 */
package com.torvoria.cytouch.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torvoria.cytouch.service.TouchService;

/**
 * 收到广播时启动后台服务
 */
public class StartReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, TouchService.class));
	}
}
