/*
 * Settings screen for the floating button: an on/off toggle stored under SHOW_TOUCH, an uninstall
 * shortcut and two extra rows shown only after a fixed moment. initEvent binds clicks by method
 * name, stores the first-launch time, runs the date check, registers the Home receiver and sets
 * the button to CurrentHide. setFlashImage then shows the image that matches the stored flag.
 * Back, Home and recents lead to closeMainActivity, which restarts TouchService, finishes and sets
 * the button to Default.
 */
package com.torvoria.cytouch;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.androidquery.AQuery;
import com.torvoria.common.St;
import com.torvoria.cytouch.guanggao.MaJunTestWebViewActivity;
import com.torvoria.cytouch.logic.TouchManager;
import com.torvoria.cytouch.receiver.LockReceiver;
import com.torvoria.cytouch.service.TouchService;
import com.torvoria.touch.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MainSettingActivity extends Activity {
	public final static String SHOW_TOUCH = "SHOW_TOUCH";
	private AQuery aq;
	/**
	 * Static and reassigned in each onCreate; setFlashImage, eventOnOff, isAdminActive, the two
	 * page handlers and closeMainActivity read it.
	 */
	public static Context context;
	/**
	 * Copy of the SHOW_TOUCH flag, refreshed each time setFlashImage runs.
	 */
	private static boolean showTouch = true;
	/**
	 * 获取当前时间
	 * 
	 * @return
	 */
	public static String getCurrentTime() {
		long currentTime = System.currentTimeMillis();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
		String strCur = formatter.format(currentTime);
		return strCur;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_setting);
		aq = new AQuery(this);
		context = this;
		initEvent();
		setFlashImage();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Two days in milliseconds: 2 * 24 * 60 * 60 * 1000 = 172,800,000.
	 */
	private static final long SLEEPTIME = 2 * 24 * 60 * 60 * 1000; // 限制时间
	/**
	 * Filled by initEvent; only index 4 is read there, to decide whether the two extra rows
	 * appear.
	 */
	private long[] passTimes;

	/**
	 * Returns {days, hours, minutes, seconds, flag} for the time from nowTime until childTime plus
	 * deltaTime. Parsing ignores the pattern's letter count for numbers, so single-digit fields
	 * such as 2016-5-5 are accepted. If the deadline is at or before now, or a string fails to
	 * parse, index 4 is -1 and the other slots stay 0; otherwise index 4 stays 0.
	 */
	public static long[] getDeltaTime(String nowTime, String childTime,
			long deltaTime) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long[] result = new long[5];
		try {
			// 获得两个时间的毫秒时间差异
			Date now = df.parse(nowTime);
			Date date = df.parse(childTime);
			long l = date.getTime() + deltaTime - now.getTime();
			
			Log.e("JULY", "expire:" + (date.getTime() + deltaTime));
			Log.e("JULY", "   now:" + now.getTime());
			Log.e("JULY", "     l:" + l);

			if (l <= 0) {
				result[4] = -1;
			} else {
				// Each unit subtracts the larger ones already counted. For l = 90,061,000: day =
				// 1, hour = 25 - 24 = 1, min = 1501 - 1440 - 60 = 1, s = 90061 - 86400 - 3600 - 60
				// = 1.
				long day = l / (24 * 60 * 60 * 1000);
				long hour = (l / (60 * 60 * 1000) - day * 24);
				long min = ((l / (60 * 1000)) - day * 24 * 60 - hour * 60);
				long s = (l / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min
						* 60);
				result[0] = day;
				result[1] = hour;
				result[2] = min;
				result[3] = s;
			}
		} catch (Exception e) {
			// A parse failure is reported the same way as a passed deadline.
			result[4] = -1;
		}
		return result;
	}

	private void initEvent() {
		aq.id(R.id.rl_tv_content).clicked(this, "eventOnOff");
		aq.id(R.id.img_show_on).clicked(this, "eventOnOff");
		aq.id(R.id.img_show_off).clicked(this, "eventOnOff");
		aq.id(R.id.btn_on_load).clicked(this, "eventOnLoad");

		// 开始限制代码
		SharedPreferences shpf = PreferenceManager
				.getDefaultSharedPreferences(this);
		// The time is written only when no value exists yet, so later launches keep the first one.
		String time = shpf.getString("time", "");
		if (TextUtils.isEmpty(time)) {
			shpf.edit().putString("time", getCurrentTime()).commit();
		}
		// Checks now against a fixed moment with zero offset; once that moment has passed, index 4
		// is -1.
		passTimes = getDeltaTime(MainSettingActivity.getCurrentTime(),
				"2016-5-5 10:10:10", 0);
		((AQuery) aq.id(R.id.rl_tv_juanzeng)).visibility(View.GONE);
		((AQuery) aq.id(R.id.rl_tv_zhichi_zuozhe)).visibility(View.GONE);
		// Both rows are hidden just above, and before the fixed moment their buttons get no click
		// handlers at all.
		if (passTimes[4] == -1) {
			((AQuery) aq.id(R.id.rl_tv_juanzeng)).visibility(View.VISIBLE);
			((AQuery) aq.id(R.id.rl_tv_zhichi_zuozhe)).visibility(View.VISIBLE);
			((AQuery) aq.id(R.id.btn_on_juanzeng)).clicked(this, "eventOnJuanZeng");
			((AQuery) aq.id(R.id.btn_on_zhichi_zuozhe)).clicked(this, "eventOnZhiChi_ZuoZhe");
		}
		// 结束限制代码

		devicePolicyManager = (DevicePolicyManager) this
				.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// Registered on every create and removed in onDestroy, keeping the pair balanced.
		registerReceiver(mHomeKeyEventReceiver, new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

		/**
		 * 隐藏当前悬浮按钮
		 */
		if (null != TouchManager.getManager()) {
			// The button stays in CurrentHide while settings are open; closeMainActivity sets it
			// back to Default.
			TouchManager.getManager().toTouchStatus(
					TouchManager.Location.CurrentHide);
		}
	}

	private DevicePolicyManager devicePolicyManager = null;

	private void setFlashImage() {
		// Reads the stored flag on every call, so after eventOnOff writes it the images follow the
		// saved value.
		showTouch = St.shareGetBoolean(context, SHOW_TOUCH);
		if (!showTouch) {
			aq.id(R.id.img_show_on).getView().setVisibility(View.GONE);
			aq.id(R.id.img_show_off).getView().setVisibility(View.VISIBLE);
		} else {
			aq.id(R.id.img_show_on).getView().setVisibility(View.VISIBLE);
			aq.id(R.id.img_show_off).getView().setVisibility(View.GONE);
		}
	}

	/**
	 * Returns false when the policy service was not obtained; otherwise asks whether the
	 * LockReceiver component is an active device admin.
	 */
	public boolean isAdminActive() {
		return (devicePolicyManager == null ? false : devicePolicyManager
				.isAdminActive(LockReceiver.getCn(context)));
	}

	public void eventOnOff() {
		// The visible image stands for the current state: a hidden off image means on, so the flag
		// becomes false, and the reverse sets it true. setFlashImage then swaps the images.
		if (aq.id(R.id.img_show_off).getView().getVisibility() == View.GONE) {
			St.shareSetBoolean(context, SHOW_TOUCH, false);
		} else {
			St.shareSetBoolean(context, SHOW_TOUCH, true);
		}
		setFlashImage();
	}

	/**
	 * Opens the system uninstall prompt for this app's own package.
	 */
	public void eventOnLoad() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_DELETE);
		intent.setData(Uri.parse("package:" + getPackageName()));
		startActivity(intent);
	}

	public void eventOnJuanZeng() {
		// Removes this app's device admin before opening the page with type 0; LockScreen then
		// asks for admin again the next time it runs.
		devicePolicyManager.removeActiveAdmin(LockReceiver.getCn(context));
		Intent intent = new Intent(this, MaJunTestWebViewActivity.class);
		intent.putExtra("type","0");
		startActivity(intent);
	}

	public void eventOnZhiChi_ZuoZhe() {
		Intent intent = new Intent(this, MaJunTestWebViewActivity.class);
		// Opens the same activity as eventOnJuanZeng, with type 1 and without removing the device
		// admin.
		intent.putExtra("type","1");
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		closeMainActivity();
	}

	/**
	 * startService on a running service only delivers another start request. finish() only
	 * schedules teardown, so the status change after it still runs.
	 */
	protected void closeMainActivity() {
		Intent ii = new Intent(context, TouchService.class);
		context.startService(ii);
		finish();
		if (null != TouchManager.getManager()) {
			TouchManager.getManager().toTouchStatus(
					TouchManager.Location.Default);
		}
	}

	/**
	 * Uses the same homekey and recentapps filter as MainActivity, but here it calls this screen's
	 * closeMainActivity.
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
