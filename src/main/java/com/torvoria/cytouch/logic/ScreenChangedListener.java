/*
 * Polls the screen width once a second on its own thread. When the width changes, it posts
 * runnableUi, which moves the floating button so its x sits 200 pixels left of the new width. The
 * Handler is created in the constructor, so runnableUi runs on the looper of the thread that built
 * the listener.
 */
package com.torvoria.cytouch.logic;

import android.os.Handler;
import android.view.WindowManager;

import com.torvoria.common.Common;
import com.torvoria.common.St;

// 屏幕宽度变化
public class ScreenChangedListener extends Thread {
	private Handler handler = null;
	private int screenWidth;

	public ScreenChangedListener(int _screenWidth) {
		screenWidth = _screenWidth;
		// The constructing thread must have a Looper, since new Handler() throws without one.
		handler = new Handler();
	}

	@Override
	public void run() {
		while (!Thread.currentThread().isInterrupted()) {
			if (screenWidth != Common.GetScreenWidth()) {
				new Thread() {
					@Override
					public void run() {
						// This short-lived thread only posts; the handler still runs runnableUi on
						// its own looper.
						handler.post(runnableUi);
					}
				}.start();
				// Saves the new width right after queueing the update, so each change posts only
				// one update.
				screenWidth = Common.GetScreenWidth();
			}
			St.sleep(1000);
		}
	}

	Runnable runnableUi = new Runnable() {
		@Override
		public void run() {
			WindowManager.LayoutParams windowManagerParams = TouchManager.getManager()
					.getLayoutParameter();
			int currentWidth = Common.GetScreenWidth();
			// For example, a width of 1080 gives x = 880.
			windowManagerParams.x = currentWidth - 200;
			TouchManager.getManager().setFloatPosition(windowManagerParams.x,
					windowManagerParams.y);

			// Plain assignment replaces every window flag with FLAG_NOT_FOCUSABLE alone.
			windowManagerParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			// Applies the pinned x as it is; a slide would carry it off the edge.
			TouchManager.getManager().updateTouchParam();
		}
	};
}
