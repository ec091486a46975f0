/*
 * Controls the small see-through float button. Tapping either of its two views opens the operation
 * panel through TouchManager, dragging moves the float window, and a delayed handler message swaps
 * the plain view for a glowing one. One instance is kept in a static field. moveOperate records
 * the press point on ACTION_DOWN. Once the finger is more than 100 px from that point, moves
 * follow the finger, and a release snaps the window to the left or right edge at the last dragged
 * y. New positions go into TouchManager's layout params and are pushed with updateFloatParam.
 */
package com.torvoria.cytouch.window;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.torvoria.common.Common;
import com.torvoria.cytouch.logic.TouchManager;
import com.torvoria.touch.R;

/**
 * 透明框layout
 */
public class TouchLayer {

	/**
	 * Single instance; init builds it anew only for another layout, as a restarted service brings.
	 */
	private static TouchLayer touchLayer;

	public static void init(RelativeLayout _touchLayer) {
		if (touchLayer == null || touchLayer.touchLayout != _touchLayer) {
			touchLayer = new TouchLayer(_touchLayer);
		}
	}

	public static TouchLayer current() {
		return touchLayer;
	}

	public enum TouchStatus {
		Default, // 默认
		DefaultNoUse // 默认 但不可用
	}

	private RelativeLayout touchLayout;
	private AQuery aq;
	private float startX;
	private float startY;
	private int lastY;
	private Handler handler;
	/**
	 * Measured height of float_layout, refreshed on each position update.
	 */
	private static int touchLayoutHeight;

	/**
	 * 透明框layout，点击后切换到操作面板
	 */
	public TouchLayer(RelativeLayout _touchLayout) {
		touchLayout = _touchLayout;
		aq = new AQuery(touchLayout);

		initView();
		initEvent();
	}

	private void initView() {
		// Message 0 shows the glowing view and 1 shows the plain one; the handler runs on the
		// looper of the thread that builds the layer.
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
					case 0: // 显示发光
						aq.id(R.id.float_touch).visibility(View.GONE); // 全透明框
						aq.id(R.id.float_touch_light).visibility(View.VISIBLE);
						break;
					case 1: // 隐藏发光
						aq.id(R.id.float_touch).visibility(View.VISIBLE); // 全透明框
						aq.id(R.id.float_touch_light).visibility(View.GONE);
						break;
				}
				return false;
			}
		});
	}

	private void initEvent() {
		aq.id(R.id.float_touch).clicked(this, "eventTouchClick");
		aq.id(R.id.float_touch_light).clicked(this, "eventTouchClick");

		// 悬浮窗事件
		aq.id(R.id.float_touch).getView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				moveOperate(event);
				// Returning false leaves the event to the view's click handling, so a tap that
				// does not move still reaches eventTouchClick.
				return false;
			}
		});
		aq.id(R.id.float_touch_light).getView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the glowing view first switches back to the plain view.
				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.sendToTarget();
				moveOperate(event);
				return false;
			}
		});
	}

	/**
	 * 点击透明框，切换到操作面板
	 */
	public void eventTouchClick() {
		// Drops a pending delayed glow, so it cannot appear after the panel opens.
		handler.removeMessages(0);
		Message msg = handler.obtainMessage();
		msg.what = 1;
		msg.sendToTarget();
		TouchManager.getManager().toTouchStatus(TouchManager.Location.TouchViewContent);
	}

	/**
	 * 5秒后显示发光
	 */
	public void eventTouchLight() {
		// Each call queues its own message; two calls within 5000 ms both show the glow.
		handler.sendEmptyMessageDelayed(0, 5000);
	}

	/**
	 * 是否移动
	 *
	 * @param actionMoveDefault 移动距离阈值
	 */
	private boolean isMoved(MotionEvent event, float actionMoveDefault) {
		// Compares squared distances, which avoids a square root: a threshold of 100 means more
		// than 100 px from the press point.
		if (Math.pow(startX - event.getRawX(), 2) + Math.pow(startY - event.getRawY(), 2) > Math.pow(actionMoveDefault, 2)) {
			return true;
		}
		return false;
	}

	/**
	 * 透明框移动操作
	 */
	public void moveOperate(final MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startX = event.getRawX();
				startY = event.getRawY();
				break;
			case MotionEvent.ACTION_UP:
				// A release within 100 px leaves the position alone, and the click listener
				// handles it.
				if (isMoved(event, 100)) {
					updateLoaction(event, false);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (isMoved(event, 100)) {
					updateLoaction(event, true);
				}
				break;
		}
	}

	/**
	 * 开始y轴
	 */
	public void initLastY(int _lastY) {
		lastY = _lastY;
	}

	/**
	 * 更新位置
	 */
	private void updateLoaction(MotionEvent event, boolean isMove) {
		WindowManager.LayoutParams wmParams = TouchManager.getManager().getLayoutParameter();
		int screenWidth = Common.GetScreenWidth();
		int currentX = (int) event.getRawX();
		touchLayoutHeight = aq.id(R.id.float_layout).getView().getMeasuredHeight();
		if (isMove) {
			// Follows the finger, offset by half the height: rawX 500 with height 120 gives x 440.
			wmParams.x = (int) event.getRawX() - touchLayoutHeight / 2;
		} else {
			// Snaps to the nearer side: on a 1080 px screen with height 120, a release at x 700
			// (over 540) gives 1020 and one at 300 gives 0.
			wmParams.x = currentX > screenWidth / 2 ? screenWidth - touchLayoutHeight / 2 : 0;
		}
		if (isMove) {
			// rawY 800 with height 120 gives 680; it is saved in lastY so the release keeps it.
			wmParams.y = (int) (event.getRawY() - touchLayoutHeight);
			lastY = wmParams.y;
		} else {
			// On release y comes from the last drag, or from initLastY if no drag has set it.
			wmParams.y = lastY;
		}
		TouchManager.getManager().setFloatPosition(wmParams.x, wmParams.y);
		// Replaces every flag with FLAG_NOT_FOCUSABLE alone.
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		TouchManager.getManager().updateFloatParam(isMove, currentX);
	}

}
