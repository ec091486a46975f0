/*
 * Device-admin receiver. getCn gives the ComponentName that DevicePolicyManager calls use to name
 * it as an admin.
 */
package com.torvoria.cytouch.receiver;

import android.app.admin.DeviceAdminReceiver;
import android.content.ComponentName;
import android.content.Context;

/**
 * 设备管理器,锁屏需要它被激活
 */
public class LockReceiver extends DeviceAdminReceiver {

	public static ComponentName getCn(Context context) {
		return new ComponentName(context, LockReceiver.class);
	}
}
