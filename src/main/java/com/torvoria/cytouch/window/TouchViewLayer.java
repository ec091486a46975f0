/*
 * Full-screen activity that shows the operation panel, with buttons for mobile data, Home, torch,
 * lock screen and screenshot. Each button logs a statistics event and does its action, and most
 * then call eventCancel, which finishes the activity and returns TouchManager to Default. Touching
 * the background, pressing Back, or a Home or recent-apps press also cancels. The receiver for
 * those presses is registered in initView and unregistered in onDestroy. The torch button keeps
 * its state in the ImageView tag as "true" or "false", starting from FlashService.IsOpening.
 */
package com.torvoria.cytouch.window;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.torvoria.common.DataStatistics;
import com.torvoria.cytouch.RootActivity;
import com.torvoria.cytouch.callback.WifiStateCallBack;
import com.torvoria.cytouch.logic.CutScreen;
import com.torvoria.cytouch.logic.LockScreen;
import com.torvoria.cytouch.logic.MobileData;
import com.torvoria.cytouch.logic.MobileLight;
import com.torvoria.cytouch.logic.TouchManager;
import com.torvoria.cytouch.service.FlashService;
import com.torvoria.touch.R;

/**
 * 主页面
 */
public class TouchViewLayer extends RootActivity implements
		CompoundButton.OnCheckedChangeListener, WifiStateCallBack {

	private AQuery aq;
	/**
	 * This panel, set in initData.
	 */
	private Context context;
	public static boolean clearIsClickEnalbe = true;
	private MobileLight mobileLight;
	private ConnectivityManager mConnectivityManager;
	private IntentFilter mIntentFilter;
	private ImageView light, data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showStatusBar();
		setContentView(R.layout.touch_view);

		aq = new AQuery(this);
		// initData and initView must run before setFlashImage and setDataImage, which use the
		// fields they set.
		initData();
		initView();
		initEvent();
		setFlashImage();
		setDataImage();
	}

	private void showStatusBar() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		// From KitKat on, the status bar and the navigation bar are both made translucent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// 设置状态栏透明
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);// 设置透明
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);// 这个是设置底部虚拟导航也透明
		}
	}

	private void initView() {
		light = (ImageView) findViewById(R.id.img_light);
		data = (ImageView) findViewById(R.id.img_data);
		// Paired with the unregister in onDestroy; initView runs once per onCreate.
		registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	private void initData() {
		context = this;
		mobileLight = new MobileLight(context);
		mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("android.intent.action.ANY_DATA_STATE");
	}

	private void initEvent() {
		aq.id(R.id.img_data).clicked(this, "eventData");
		aq.id(R.id.img_home).clicked(this, "eventHome");
		aq.id(R.id.img_light).clicked(this, "eventLight");
		aq.id(R.id.img_lock).clicked(this, "eventLock");
		aq.id(R.id.img_screen).clicked(this, "eventScreen");
		aq.id(R.id.touch_view).getView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				eventCancel(v);
				// Returning true consumes every touch, so the first ACTION_DOWN on the background
				// closes the panel.
				return true;
			}
		});
	}

	private void setFlashImage() {
		if (FlashService.IsOpening) {
			light.setBackgroundResource(R.drawable.btn_light_press); // 已经打开的状态
			light.setTag("true");
		} else {
			light.setBackgroundResource(R.drawable.btn_light);
			light.setTag("false");
		}
	}

	private void setDataImage() {
		boolean dataState = MobileData.getMobileDataStatus(mConnectivityManager);
		if (dataState) {
			//已经打开的状态
			data.setBackgroundResource(R.drawable.btn_data_press);
		} else {
			//关闭状态
			data.setBackgroundResource(R.drawable.btn_data);
		}
	}

	public void eventCancel(View v) {
		DataStatistics.onEvent(this, "浮窗", "关闭", null, null);
		// eventCancel ignores v, so callers can pass null.
		finish();
		TouchManager.getManager().toTouchStatus(TouchManager.Location.Default);
	}

	public void eventData(View v) {
		try {
			DataStatistics.onEvent(this, "浮窗", "移动数据", null, null);
			boolean isOpen = MobileData.getMobileDataStatus(mConnectivityManager);
			if (isOpen) {
				// The toast names the state about to be set: data that is on now shows the "off"
				// message.
				Toast.makeText(context, getResources().getString(R.string.mobile_data_off), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, getResources().getString(R.string.mobile_data_on), Toast.LENGTH_SHORT).show();
			}
			// Toggles and refreshes the image; any exception is swallowed, and finally always
			// closes the panel.
			MobileData.setMobileDataStatus(mConnectivityManager, !isOpen);
			setDataImage();
		} catch (Exception e) {
		} finally {
			eventCancel(v);
		}
	}

	public void eventHome(View v) {
		try {
			DataStatistics.onEvent(this, "浮窗", "主页", null, null);
			Intent homeIntent = new Intent(Intent.ACTION_MAIN);
			homeIntent.addCategory(Intent.CATEGORY_HOME);
			homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(homeIntent);
		} catch (Exception e) {
		} finally {
			eventCancel(v);
		}
	}

	public void eventLight(View v) {
		try {
			DataStatistics.onEvent(this, "浮窗", "手电筒", null, null);
			// 切换手电筒
			boolean isLight = mobileLight.isSupportLight;
			if (isLight) {
				// Boolean.parseBoolean ignores case, and any tag other than "true" gives false.
				Boolean openFlag = Boolean.parseBoolean(light.getTag()
						.toString());
				// Turning the light off closes the panel; turning it on keeps the panel open.
				if (openFlag) {
					light.setBackgroundResource(R.drawable.btn_light); // 关闭状态
					light.setTag("false");
					eventCancel(v);
				} else {
					light.setBackgroundResource(R.drawable.btn_light_press); // 已经打开的状态
					light.setTag("true");
				}
				mobileLight.setShanguang(!openFlag); // 反
			} else {
				// Without torch support the tag stays "false" and the light is set off.
				light.setTag("false");
				mobileLight.setShanguang(isLight);
			}
		} catch (Exception e) {
			// Shows the light's real state again when the switch failed.
			setFlashImage();
		}
	}

	public void eventLock(View v) {
		try {
			DataStatistics.onEvent(this, "浮窗", "锁屏", null, null);
			// 跳转到锁屏activity
			Intent intent = new Intent(context, LockScreen.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			setResult(RESULT_OK, intent);
			startActivity(intent);
		} catch (Exception e) {
		} finally {
			eventCancel(v);
		}
	}

	public void eventScreen(View v) {
		try {
			DataStatistics.onEvent(this, "浮窗", "截屏", null, null);

			// 隐藏底部透明框
			aq.id(R.id.touch_view).getView().setVisibility(View.INVISIBLE);

			// 启动截屏
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
				// android版本高于3.2时开启截屏
				Intent intent = new Intent(context, CutScreen.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				setResult(RESULT_OK, intent);
				startActivity(intent);
			} else {
				Toast.makeText(context,
						context.getString(R.string.toast_not_screen), Toast.LENGTH_SHORT).show();
				TouchManager.getManager().toTouchStatus(TouchManager.Location.Default);
			}
		} catch (Exception e) {
		} finally {
			// Calls finish directly rather than eventCancel, so TouchManager is set to Default
			// only in the older-version branch.
			finish();
		}
	}

	@Override
	public void wifiStateChange(int state) {

	}

	public boolean isShow() {
		return aq.id(R.id.touch_view).getView().getVisibility() == View.VISIBLE;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	}

	@Override
	public void onBackPressed() {
		eventCancel(null);
	}

	/**
	 * ==============广播接收者===============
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
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
					// 点击home键
					eventCancel(null);
				} else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
					// 程序切换键;
					eventCancel(null);
				}
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mHomeKeyEventReceiver);
	}

}
