/*
 * Creates the floating touch overlay for a service. It builds top-left-anchored, non-focusable
 * window params, inflates the float layout and adds it to the window manager. It then wraps the
 * view in a TouchManager, initialises TouchLayer and docks the view at its default position.
 */
package com.torvoria.cytouch.logic;

import android.app.Service;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.RelativeLayout;

import com.torvoria.common.Common;
import com.torvoria.cytouch.window.TouchLayer;
import com.torvoria.touch.R;

public class WinFloat {

	/**
	 * Holds the service passed to createFloatView, and stays null until that call.
	 */
	public static Context currentContext = null;

	public void createFloatView(Service _service) {
		currentContext = _service;
		initView(_service);
	}

	private void initView(Service _service) {
		// 获取LayoutParams对象
		final LayoutParams wmParams = new LayoutParams();
		WindowManager mWindowManager = (WindowManager) _service.getApplication().getSystemService(Context.WINDOW_SERVICE);
		wmParams.type = LayoutParams.TYPE_PRIORITY_PHONE;

		wmParams.format = PixelFormat.RGBA_8888;

		wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;

		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		// Starting at the screen width puts x past the midpoint threshold, so the default docking
		// puts the view on the right edge.
		wmParams.x = Common.GetScreenWidth();
		wmParams.y = 0;
		// WRAP_CONTENT replaces this below, before the view is added.
		wmParams.width = LayoutParams.MATCH_PARENT;
		wmParams.height = LayoutParams.WRAP_CONTENT;

		final RelativeLayout mTouchLayout = (RelativeLayout) LayoutInflater.from(_service.getApplication()).inflate(R.layout.float_layout, null);
		wmParams.width = LayoutParams.WRAP_CONTENT;
		mWindowManager.addView(mTouchLayout, wmParams);
		TouchManager floatManager = new TouchManager(mWindowManager, mTouchLayout, wmParams, currentContext);
		TouchLayer.init(mTouchLayout);
		// Runs after TouchLayer.init, because the Default branch calls TouchLayer.current().
		floatManager.toTouchStatus(TouchManager.Location.Default);
	}

}
