/*
 * Single-method callback that receives one Json result.
 */
package com.torvoria.common;

public interface ICallBack {
	public void result(Json json);
}
