/*
 * Base class for the Robolectric tests. setUpPhone resets app statics before each test, and
 * stopScreenListeners interrupts listener threads after it. Subclasses use the helpers to start
 * TouchService, to find the floating button's window among those added to the shadow
 * WindowManager, and to open the panel from a button tap. The helpers only replay what the app
 * asked for: services and activities are taken from the shadow application's queues, so a test
 * must trigger each request before it calls a helper.
 */
package com.torvoria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.os.Looper;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;

import com.torvoria.common.DataStatistics;
import com.torvoria.common.Db;
import com.torvoria.common.DbErrorLog;
import com.torvoria.common.St;
import com.torvoria.cytouch.logic.ScreenChangedListener;
import com.torvoria.cytouch.logic.TouchManager;
import com.torvoria.cytouch.logic.WinFloat;
import com.torvoria.cytouch.service.FlashService;
import com.torvoria.cytouch.service.TouchService;
import com.torvoria.cytouch.window.TouchLayer;
import com.torvoria.cytouch.window.TouchViewLayer;
import com.torvoria.touch.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/**
 * Sets Robolectric up as a phone would be, and starts the app's parts as Android would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTest {
	/**
	 * The same Application that the activities and services built in a test receive.
	 */
	protected final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUpPhone() {
		// The app keeps these in statics, which outlive a test in Robolectric's class loader.
		ReflectionHelpers.setStaticField(TouchManager.class, "touchManager", null);
		ReflectionHelpers.setStaticField(TouchLayer.class, "touchLayer", null);
		ReflectionHelpers.setStaticField(DataStatistics.class, "db", null);
		ReflectionHelpers.setStaticField(Db.class, "db", null);
		ReflectionHelpers.setStaticField(DbErrorLog.class, "db", null);
		// These two statics are plain fields, so they are cleared directly.
		WinFloat.currentContext = null;
		FlashService.IsOpening = false;
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Binds this TelephonyManager to the default data subscription id, so code that asks for
		// that subscription's manager gets this instance.
		shadowOf(tm).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), tm);
	}

	@After
	public void stopScreenListeners() {
		// Every running ScreenChangedListener thread is interrupted so that it does not carry on
		// into the next test. Each thread has to react to the interrupt in order to end.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof ScreenChangedListener) {
				thread.interrupt();
			}
		}
	}

	protected void addFeature(String name) {
		FeatureInfo feature = new FeatureInfo();
		feature.name = name;
		// After this, the package manager reports the feature as available, so hasSystemFeature
		// returns true for the name.
		shadowOf(app.getPackageManager()).addSystemAvailableFeature(feature);
	}

	/** Starts TouchService for the request the app made, or for a plain one. */
	protected TouchService startTouchService() {
		// Taking the request off the queue means a later getNextStartedService sees only requests
		// made after this call.
		Intent intent = shadowOf(app).getNextStartedService();
		// create runs onCreate. startCommand(0, 1) runs onStartCommand with no flags and start id
		// 1.
		return Robolectric.buildService(TouchService.class, intent).create().startCommand(0, 1).get();
	}

	/** A user who has pressed Start once: the floating button is shown. */
	protected View showFloatingButton() {
		// SHOW_TOUCH is set before the service starts, as for a user who has pressed Start. The
		// tests then expect the button to be visible.
		St.shareSetBoolean(app, "SHOW_TOUCH", true);
		startTouchService();
		idle();
		return floatingButton();
	}

	/** The floating button's window, layout float_layout. */
	protected View floatingButton() {
		WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		// The button is found by layout id because it is added through the WindowManager, not
		// through an activity. The shadow lists every view that was added.
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (view.getId() == R.id.float_layout) {
				return view;
			}
		}
		// null means the button's window was never added. Callers that use the result straight
		// away would then throw NullPointerException.
		return null;
	}

	protected WindowManager.LayoutParams buttonParams() {
		return TouchManager.getManager().getLayoutParameter();
	}

	/** Taps the floating button and opens the panel that it asks for. */
	protected ActivityController<TouchViewLayer> openPanel() {
		floatingButton().findViewById(R.id.float_touch).performClick();
		// The tap only queues a start request for TouchViewLayer. This builds the activity from
		// that intent and takes it through setup to resumed.
		return Robolectric.buildActivity(TouchViewLayer.class, shadowOf(app).getNextStartedActivity()).setup();
	}

	protected void idle() {
		// Runs everything queued on the main looper before returning, including posted runnables
		// and broadcast deliveries.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
