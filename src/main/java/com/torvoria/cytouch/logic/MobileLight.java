/*
 * Controls the torch and the screen brightness for a given Context. The constructor checks once
 * whether the device reports a camera flash. setShanguang then starts or stops FlashService, or
 * opens WhiteActivity when no flash is usable. getScreenBrightness reads the system setting, while
 * setScreenBrightness changes only the current window.
 */
package com.torvoria.cytouch.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import com.torvoria.common.Common;
import com.torvoria.cytouch.service.FlashService;
import com.torvoria.cytouch.window.WhiteActivity;

public class MobileLight {
	private PackageManager pm;
	private Context context;
	public boolean isSupportLight;

	public MobileLight(Context _context) {
		context = _context;
		pm = context.getPackageManager();
		isSupportLight = isShanGuang();
	}

	/**
	 * If there is no camera flash, or Common.checks7562 is true, this opens WhiteActivity, clears
	 * isSupportLight for good, and returns true whatever flashState is. Otherwise it starts or
	 * stops FlashService and returns flashState.
	 */
	public boolean setShanguang(Boolean flashState) {
		if (Common.checks7562(context)) {
			isSupportLight = false;
		}
		if (!isSupportLight) {
			Intent intent = new Intent(context, WhiteActivity.class);
			// IsOpening is set true on both paths that turn a light on, and false only when the
			// service is stopped.
			FlashService.IsOpening = true;
			// 设置了普通的Task启动标识
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			if (flashState) {
				Intent intent = new Intent(context, FlashService.class);
				context.startService(intent);
				FlashService.IsOpening = true;
			} else {
				Intent intent = new Intent(context, FlashService.class);
				context.stopService(intent);
				FlashService.IsOpening = false;
			}
			return flashState;
		}
		return true;
	}

	private boolean isShanGuang() {
		boolean flag = false;
		// Scans the system feature list for FEATURE_CAMERA_FLASH and stops at the first match; an
		// empty list gives false.
		FeatureInfo[] infos = pm.getSystemAvailableFeatures();
		for (FeatureInfo fi : infos) {
			if (PackageManager.FEATURE_CAMERA_FLASH.equals(fi.name)) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	public int getScreenBrightness() {
		int value = 0;
		try {
			value = Settings.System.getInt(context.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
			// If the setting cannot be read, the full value 255 is returned.
			value = 255;
		}
		return value;
	}

	public void setScreenBrightness(int brightness) {
		// Throws ClassCastException when the Context given to the constructor is not an Activity.
		Window window = ((Activity) context).getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Maps the 0 to 255 range onto the window's 0.0 to 1.0 scale; for example, 128 gives about
		// 0.502. The float cast keeps the division from truncating.
		float value = brightness / (float) 255;
		lp.screenBrightness = value;
		window.setAttributes(lp);
	}
}
