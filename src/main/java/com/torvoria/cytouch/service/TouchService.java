/*
 * Keeps the floating touch window alive in the background. The first start creates the float view,
 * starts the screen-width watcher, listens for call state and registers for the
 * system-dialog-close broadcast. Later start commands find tm and wf already set and add nothing.
 * An incoming call, a Home press or a recent-apps press returns TouchManager to its Default
 * location. onDestroy undoes the float setup and starts the service again at once. START_STICKY
 * also asks the system to restart the service after its process is killed.
 */
package com.torvoria.cytouch.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.torvoria.common.Common;
import com.torvoria.cytouch.logic.ScreenChangedListener;
import com.torvoria.cytouch.logic.TouchManager;
import com.torvoria.cytouch.logic.WinFloat;

/**
 * 后台服务service
 */
public class TouchService extends Service {

	static LinearLayout mFloatLayout;
	InputMethodManager inputMethodManager;
	WindowManager mWindowManager;
	private TelephonyManager tm;
	private WinFloat wf;
	private ScreenChangedListener screenChangedListener;
	WindowManager.LayoutParams wmParams;

	public TouchService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases what onStartCommand set up, so that the restarted service sets it up once.
		if (wf != null) {
			// tm is always set when wf is, because onStartCommand assigns tm first.
			tm.listen(listener, PhoneStateListener.LISTEN_NONE);
			screenChangedListener.interrupt();
			unregisterReceiver(mHomeKeyEventReceiver);
			TouchManager.getManager().removeFloat();
		}
		// Requests a new instance right away, so stopping the service brings it straight back.
		startService(new Intent(this, TouchService.class));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 监听来电事件
		if (tm == null) {
			tm = (TelephonyManager) getApplication().getSystemService(Context.TELEPHONY_SERVICE);
			tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
		}
		if (wf == null) {
			wf = new WinFloat();
			wf.createFloatView(this);
			// Receives the screen width as it is at the first start; it is started here and
			// interrupted in onDestroy.
			screenChangedListener = new ScreenChangedListener(Common.GetScreenWidth());
			screenChangedListener.start();
			// 动态注册广播接收者
			registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
			// Called only on the first setup; its return value is ignored in favour of
			// START_STICKY.
			super.onStartCommand(intent, flags, startId);
		}
		return Service.START_STICKY;
	}

	/**
	 * 系统Home键广播接收
	 */
	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";
		String SYSTEM_HOME_KEY_LONG = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				// TextUtils.equals accepts null, so a broadcast with no reason extra matches
				// neither branch and is ignored.
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
					// 点击home键
					TouchManager.getManager().toTouchStatus(TouchManager.Location.Default);
				} else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
					// 程序切换键;
					TouchManager.getManager().toTouchStatus(TouchManager.Location.Default);
				}
			}
		}
	};

	/**
	 * 来电状态监听
	 */
	private PhoneStateListener listener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			// Only RINGING acts; idle and off-hook leave the float as it is.
			switch (state) {
				case TelephonyManager.CALL_STATE_RINGING:// 等待接电话
					TouchManager.getManager().toTouchStatus(TouchManager.Location.Default);
					break;
				case TelephonyManager.CALL_STATE_IDLE:// 电话挂断
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:// 通话中
					break;
			}
		}
	};

}
