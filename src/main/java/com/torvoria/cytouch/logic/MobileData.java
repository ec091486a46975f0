/*
 * Reads and toggles mobile data by calling ConnectivityManager's hidden getMobileDataEnabled and
 * setMobileDataEnabled through reflection. Both methods print and swallow every failure: the
 * getter then returns false, and the setter leaves the state as it was.
 */
package com.torvoria.cytouch.logic;

import android.net.ConnectivityManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MobileData {
	/**
	 * getMobileDataStatus(mConnectivityManager)  返回  true  表示数据可用。
	 * @param mConnectivityManager
	 * @return
	 */
	public static boolean getMobileDataStatus(ConnectivityManager mConnectivityManager) {
		boolean isEnable = false;
	    String methodName = "getMobileDataEnabled";
	    Class cmClass = mConnectivityManager.getClass(); //得到class类
	    try {
	      // A null parameter list matches the no-argument method; getMethod sees only public
	      // methods, including inherited ones.
	      Method method = cmClass.getMethod(methodName, null);  //寻找该方法
	      // Any exception here, including a missing method or a denied call, leaves isEnable at
	      // false.
	      isEnable = (Boolean) method.invoke(mConnectivityManager, null);  //执行方法
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
	    return isEnable;
	}
	/**
	 * 		setMobileDataStatus(mConnectivityManager,false); 关闭数据连接</br>
	 *		setMobileDataStatus(mConnectivityManager,true);  打开数据连接</br>
	 * @param mConnectivityManager
	 * @param enabled
	 */
	public static void setMobileDataStatus(ConnectivityManager mConnectivityManager,boolean enabled) {
		
		try {
			Class cmClass = mConnectivityManager.getClass();
			// The argument type must be the primitive boolean.class, not Boolean.class, for
			// getMethod to match setMobileDataEnabled(boolean).
			Class[] argClasses = new Class[1];
			argClasses[0] = boolean.class;
			// 反射获取setMobileDataEnable方法
			Method method = cmClass.getMethod("setMobileDataEnabled",
					argClasses);
			// 执行 mConnectivityManager.setMobileDataEnable(boolean);
			method.invoke(mConnectivityManager, enabled);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
}
