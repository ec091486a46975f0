/*
 * Launch screen that starts TouchService and sets the floating button to CurrentHide while it is
 * shown. initEvent binds the two buttons, registers a Home receiver and queues message 1, which
 * the handler turns into the CurrentHide call. The start button, back key, Home and recents all
 * end in closeMainActivity, which sets TouchViewContent and finishes. The settings button opens
 * MainSettingActivity instead.
 */
package com.torvoria.cytouch;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.CompoundButton;

import com.androidquery.AQuery;
import com.torvoria.common.St;
import com.torvoria.cytouch.logic.TouchManager;
import com.torvoria.cytouch.service.TouchService;
import com.torvoria.touch.R;

/**
 * 进入activity
 * 
 */
public class MainActivity extends Activity implements
		CompoundButton.OnCheckedChangeListener {
	private AQuery aq;
	private Context context;
	private Handler dHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		aq = new AQuery(this);
		context = this;
		initEvent();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void initEvent() {
		// 启动悬浮按钮服务
		Intent ii = new Intent(context, TouchService.class);
		context.startService(ii);
		// AQuery finds these methods by name through reflection on click, so renaming eventSetting
		// or eventStar breaks the binding with no compile error.
		aq.id(R.id.btn_setting).clicked(this, "eventSetting");
		aq.id(R.id.btn_starting).clicked(this, "eventStar");

		dHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 1:

					// The null check skips the status change whenever getManager returns null.
					if (null != TouchManager.getManager()) {
						TouchManager.getManager().toTouchStatus(
								TouchManager.Location.CurrentHide);
					}
					break;
				}
				return false;
			}
		});
		registerReceiver(mHomeKeyEventReceiver, new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		dHandler.sendEmptyMessage(1);
	}

	public void eventStar() {
		// 点击事件，开启悬浮按钮
		St.shareSetBoolean(context, "SHOW_TOUCH", true);
		closeMainActivity();
	}

	public void eventSetting() {
		// 点击事件，设置功能
		OpenMainSettingActivity();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}

	@Override
	public void onBackPressed() {
		closeMainActivity();
	}

	protected void closeMainActivity() {
		if (null != TouchManager.getManager()) {
			TouchManager.getManager().toTouchStatus(
					TouchManager.Location.TouchViewContent);
		}
		finish();
	}

	/**
	 * Finishes without restoring the button, because MainSettingActivity sets CurrentHide itself
	 * and restores Default when it closes.
	 */
	protected void OpenMainSettingActivity() {
		startActivity(new Intent(context, MainSettingActivity.class));
		finish();
	}

	/**
	 * Acts only when the reason extra is homekey or recentapps; TextUtils.equals treats a missing
	 * (null) reason as unequal, so that case is ignored.
	 */
	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";// home key
		String SYSTEM_HOME_KEY_LONG = "recentapps";// long home key
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
					// home键处理点击事件
					closeMainActivity();
				} else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
					// 长按Home健点击事件
					closeMainActivity();
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mHomeKeyEventReceiver);
	}

}
