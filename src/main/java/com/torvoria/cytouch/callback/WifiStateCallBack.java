package com.torvoria.cytouch.callback;

/**
 * Implemented by listeners for Wi-Fi state changes; the new state arrives as an int.
 */
public interface WifiStateCallBack {
	/**
	 * a callback to get wifi state
	 * 
	 * @param state
	 *            the new wifi state
	 */
	public void wifiStateChange(int state);
}
