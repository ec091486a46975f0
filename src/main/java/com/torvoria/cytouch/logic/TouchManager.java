/*
 * Manages a floating overlay view in the window manager: it docks the view against the left or
 * right screen edge, hides it, or hides it and opens a full-screen activity, and after the user
 * lets go it slides the view to an edge. Every change goes through the shared params object, which
 * is then pushed with updateViewLayout. The slide is a chain of handler messages: animParams posts
 * what=1 frames that re-enter it with a growing step until x leaves the range between 0 and the
 * screen width, then bounceParams posts what=2 frames that move 2px at a time until x leaves that
 * range.
 */
package com.torvoria.cytouch.logic;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.RelativeLayout;

import com.torvoria.common.Common;
import com.torvoria.common.St;
import com.torvoria.cytouch.window.TouchLayer;
import com.torvoria.cytouch.window.TouchViewLayer;

public class TouchManager {
	private WindowManager windowManager;
	private RelativeLayout touchLayout;
	private LayoutParams params;
	/**
	 * Set to the most recently constructed instance; getManager returns null until a TouchManager
	 * has been constructed.
	 */
	private static TouchManager touchManager;
	private Context context;
	/**
	 * Pixel step of the slide, grown by 10 on every frame; static, so it is shared by all
	 * instances and reset to 30 when a slide starts.
	 */
	private static int runPX = 30;
	/**
	 * Delay value sent as arg2 with each slide frame; starts at 20 and drops by 2 per frame while
	 * above 2.
	 */
	private int runSpeed = 0;
	/**
	 * -1000 marks "no stored position": toTouchStatus uses a stored coordinate only when it is
	 * above -1000.
	 */
	private int lastx = -1000;
	private int lasty = -1000;
	/**
	 * Lets the edge padding be set only on the first frame of a slide; set back to true when the
	 * slide reaches an edge.
	 */
	private boolean isAnimParams = true;

	public enum Location {
		Default, CurrentHide, TouchViewContent, RotaryScreen
	}

	public TouchManager(WindowManager _windowManager,
			RelativeLayout _touchLayout, LayoutParams _params, Context _context) {
		this.windowManager = _windowManager;
		this.touchLayout = _touchLayout;
		this.params = _params;
		this.context = _context;
		touchManager = this;
	}

	public static TouchManager getManager() {
		return touchManager;
	}

	public void setFloatPosition(int x, int y) {
		lastx = x;
		lasty = y;
	}

	public void toTouchStatus(Location location) {
		boolean show = St.shareGetBoolean(context, "SHOW_TOUCH");
		if (show) {
			touchLayout.setVisibility(View.VISIBLE);
			// Half the measured size, used as the docking offset.
			int intTouchLayoutWidth = touchLayout.getMeasuredWidth() / 2;
			int intTouchLayoutHeight = touchLayout.getMeasuredHeight() / 2;
			switch (location) {
			case Default:
				int dip8DP = Common.dipTopx(context, 8);
				int dip16DP = Common.dipTopx(context, 16);
				// Example: screen width 1080 and measured width 200 give a threshold of 540 - 100
				// = 440; x 300 docks at 0 with right padding, x 600 docks at 1080 - 100 = 980 with
				// left padding. At exactly 440 neither branch runs, so lastx keeps its earlier
				// value.
				if (params.x < Common.GetScreenWidth() / 2
						- intTouchLayoutWidth) {
					lastx = 0;
					touchLayout.setPadding(0, dip8DP, dip16DP, dip8DP);
				} else if (params.x > Common.GetScreenWidth() / 2
						- intTouchLayoutWidth) {
					lastx = Common.GetScreenWidth() - intTouchLayoutWidth;
					touchLayout.setPadding(dip16DP, dip8DP, 0, dip8DP);
				}
				params.x = lastx > -1000 ? lastx : Common.GetScreenWidth()
						- intTouchLayoutWidth;
				// Default y example: screen height 1920 and measured height 200 give 1920 / 5 -
				// 100 = 284.
				params.y = lasty > -1000 ? lasty : Common.GetScreenHeight() / 5
						- intTouchLayoutHeight;
				TouchLayer.current().initLastY(params.y);
				touchLayout.setVisibility(View.VISIBLE);
				TouchLayer.current().eventTouchLight();
				// Replaces every earlier flag with FLAG_NOT_FOCUSABLE alone.
				params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
				updateTouchParam();
				break;
			case CurrentHide:
				touchLayout.setVisibility(View.GONE);
				break;
			case TouchViewContent:
				touchLayout.setVisibility(View.GONE);
				Intent intent = new Intent(context, TouchViewLayer.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				break;
			}
		}
	}

	public void removeFloat() {
		windowManager.removeView(touchLayout);
	}

	public void updateTouchParam() {
		params.width = LayoutParams.WRAP_CONTENT;
		windowManager.updateViewLayout(touchLayout, params);
	}

	public void updateFloatParam(boolean isMove, int currentX) {
		params.width = LayoutParams.WRAP_CONTENT;

		// A slide starts only on release with a positive x, so a view already at x 0 stays put.
		if (!isMove && currentX > 0) {
			runSpeed = 20;
			runPX = 30;
			animParams(currentX, touchLayout);
		}

		windowManager.updateViewLayout(touchLayout, params);
	}

	private void animParams(int currentX, RelativeLayout _touchLayout) {
		this.touchLayout = _touchLayout;
		// 随着时间递增动画距离增大
		runPX = runPX + 10;
		int nextX = 0;
		// The exact midpoint counts as the left half.
		if (Common.GetScreenWidth() / 2 >= currentX) {
			nextX = currentX - runPX;
		} else {
			nextX = currentX + runPX;
		}

		if (isAnimParams) {
			isAnimParams = false;
			if (Common.GetScreenWidth() / 2 <= nextX) {
				touchLayout.setPadding(
						Common.dipTopx(context, 16),
						Common.dipTopx(context, 8),
						0,
						Common.dipTopx(context, 8));
			} else if (Common.GetScreenWidth() / 2 >= nextX) {
				touchLayout.setPadding(
						0,
						Common.dipTopx(context, 8),
						Common.dipTopx(context, 16),
						Common.dipTopx(context, 8));
			}
		}

		params.x = nextX;

		windowManager.updateViewLayout(touchLayout, params);

		// Frames are queued as messages instead of looping here, so each position is laid out
		// before the next frame runs.
		if (params.x < Common.GetScreenWidth() && params.x > 0) {
			// 随着动画的执行，每帧的延迟递减
			if (runSpeed > 2) {
				runSpeed = runSpeed - 2;
			}
			Message msg = mHandler.obtainMessage();
			msg.what = 1;
			msg.arg1 = nextX;
			msg.arg2 = runSpeed;
			msg.sendToTarget();
		} else {
			boolean toRight = false;
			// The bounce starts 80px inside the edge that was reached: 80 on the left, or width -
			// 80 - view width on the right.
			int startX = 80;
			if (params.x >= Common.GetScreenWidth()) {
				startX = Common.GetScreenWidth() - 80 - touchLayout.getWidth();
				toRight = true;
			}
			bounceParams(toRight, startX);
			isAnimParams = true;
		}
	}

	/**
	 * Built without a Looper, so it runs on the looper of the thread that constructs this
	 * TouchManager.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			St.sleep(msg.arg2);
			params.x = msg.arg1;
			windowManager.updateViewLayout(touchLayout, params);
			if (msg.what == 1) {
				animParams(params.x, touchLayout);
			} else if (msg.what == 2) {
				boolean toRight = false;
				// Direction is worked out again on every bounce frame from the half that arg1 is
				// in. Example on a 1080-wide screen: 80 moves left 78, 76, down to 0, where the
				// chain stops.
				if (msg.arg1 > Common.GetScreenWidth() / 2) {
					toRight = true;
				}
				bounceParams(toRight, msg.arg1);
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * 屏幕边缘反弹效果
	 * 
	 * @param toRight
	 *            方向
	 */
	private void bounceParams(boolean toRight, int startX) {
		int step = 2;
		if (toRight) {
			startX += step;
		} else {
			startX -= step;
		}
		// Once startX reaches 0 or the screen width, no message is posted and the bounce ends.
		if (startX < Common.GetScreenWidth() && startX > 0) {
			Message msg = mHandler.obtainMessage();
			msg.what = 2;
			msg.arg1 = startX;
			msg.arg2 = step;
			msg.sendToTarget();
		}
	}

	public WindowManager.LayoutParams getLayoutParameter() {
		return this.params;
	}
}
