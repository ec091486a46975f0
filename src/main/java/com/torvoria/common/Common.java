/*
 * Static helpers for screen size, dp/px conversion, date strings, input-method state and a device
 * check. The no-argument size getters read the context held in WinFloat.currentContext and return
 * 0 while it is null. The touch-view position helpers are built on those getters, so they also
 * return 0 until that context is set. The unit conversions scale by the display density and round
 * by adding 0.5 before the cast to int.
 */
package com.torvoria.common;

import android.app.Service;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;

import com.torvoria.cytouch.logic.WinFloat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Common {

	public static int screenWidth = 0;
	public static int screenHeight = 0;

	
	/**
	 * 获取屏幕宽度
	 * 
	 */
	public static int GetScreenWidth() {
		if (WinFloat.currentContext == null)
			return 0;
		DisplayMetrics dm = WinFloat.currentContext.getResources()
				.getDisplayMetrics();
		return dm.widthPixels;
	}
	
	/**
	 * 获取屏幕宽度
	 * @param context
	 * @return
	 */
	public static int GetScreenWidth(Context context){
		if (context==null) {
			return 0;
		}
		DisplayMetrics dm = context.getResources()
				.getDisplayMetrics();
		return dm.widthPixels;
	}

	/**
	 * 获取屏幕高度
	 * 
	 */
	public static int GetScreenHeight() {
		if (WinFloat.currentContext == null)
			return 0;
		DisplayMetrics dm = WinFloat.currentContext.getResources()
				.getDisplayMetrics();
		return dm.heightPixels;
	}

	/**
	 * 获取屏幕高度
	 * 
	 * @param service
	 * @return
	 */
	public static int GetScreenHeight(Context service) {
		if (service == null)
			return 0;
		DisplayMetrics dm = service.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}
	
	
	
	
	
	
	/**
	 * 判断输入法是否已经打开
	 * @param inputMethodManager
	 * @param service
	 * @return
	 */
	public static boolean isOpenInputManager(
			InputMethodManager inputMethodManager,Service service)
	{
		if (inputMethodManager == null) {
			inputMethodManager = (InputMethodManager) service
					.getApplication().getSystemService(
							Context.INPUT_METHOD_SERVICE);
		}
		// The manager passed in is used as given; only when it is null is one fetched from the
		// application of service.
		return inputMethodManager.isActive();
	}

	/**
	 * 根据手机分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dipTopx(Context context, float dpValue) {

		final float scale = context.getResources().getDisplayMetrics().density;

		// Adding 0.5 then truncating rounds to nearest for non-negative values, e.g. 11 dp at
		// density 1.5 gives 16.5 + 0.5 = 17.0, so 17 px.
		return (int) (dpValue * scale + 0.5f);

	}

	/**
	 * 根据手机分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int pxTodip(Context context, float pxValue) {

		final float scale = context.getResources().getDisplayMetrics().density;

		// Example: 25 px at density 1.5 gives 16.67 + 0.5 = 17.17, truncated to 17 dp.
		return (int) (pxValue / scale + 0.5f);

	}

	public static String getFormatString(String strFormat) {
		// A new formatter is built on each call with the default locale, and strFormat uses
		// SimpleDateFormat pattern letters such as "yyyy-MM-dd".
		SimpleDateFormat nowTime = new SimpleDateFormat(strFormat,
				Locale.getDefault());
		return nowTime.format(new Date());
	}

	/**
	 * 获取手势控制框的启动参数，x轴
	 * 
	 * @param width手势控件的宽度
	 * @return
	 */
	public static int getTouchViewOpenParamsX(int width) {
		int screenwidth = GetScreenWidth();

		// Centers the view, e.g. screen 1080 and width 600 give (1080 - 600) / 2 = 240; a view as
		// wide as the screen, or an unknown width of 0, gives 0.
		if (screenwidth > width)
			return (screenwidth - width) / 2;
		return 0;
	}

	/**
	 * 获取手势控制框的启动参数，y轴
	 * 
	 * @param hight手势控件的高度
	 * @return
	 */
	public static int getTouchViewOpenParamsY(int hight) {
		int screenhight = GetScreenHeight();
		// Centers the view and then lifts it by a fifth of its height, e.g. screen 1920 and height
		// 500 give 960 - 250 - 100 = 610; each division truncates.
		if (screenhight > hight)
			return screenhight / 2 - hight / 2 - hight / 5;
		return 0;
	}

	public static Boolean checks7562(Context context){
		Boolean lostfocus = false;
		// True only when Build.MODEL equals one of the two listed names exactly and the SDK is at
		// most JELLY_BEAN; every other device gives false.
		if (android.os.Build.MODEL.equals("GT-S7562C") || android.os.Build.MODEL.equals("GT-S7392")) {
			if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				lostfocus = true;
			}
		}
		return lostfocus;
	}
}
