/*
 * Drives the floating button through its service and window. A helper dispatches raw touch events
 * to check drags and edge snapping. Posted work is run with idle() or by advancing the main
 * looper, because positions change and the glow appears on delayed callbacks.
 */
package com.torvoria.cytouch.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.torvoria.PhoneTest;
import com.torvoria.common.Common;
import com.torvoria.common.St;
import com.torvoria.cytouch.window.TouchViewLayer;
import com.torvoria.touch.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.concurrent.TimeUnit;

/**
 * The floating button: TouchService, WinFloat, TouchManager and TouchLayer.
 */
public class TouchServiceTest extends PhoneTest {

	/**
	 * Sends one synthetic touch at window coordinates to the touch view with the current uptime;
	 * every call makes a new event.
	 */
	private void touch(int action, float x, float y) {
		floatingButton().findViewById(R.id.float_touch).dispatchTouchEvent(
				MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	@Test
	public void theButtonWindowIsAddedOnceAndAgainAfterARestart() {
		St.shareSetBoolean(app, "SHOW_TOUCH", true);
		TouchService service = startTouchService();
		// A second start command must not add a second window, so the view count stays at one.
		service.onStartCommand(new Intent(app, TouchService.class), 0, 2);
		WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		assertEquals(1, ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().size());

		// After onDestroy and a restart there is again exactly one window and one
		// close-system-dialogs receiver, so destroy must remove both.
		service.onDestroy();
		startTouchService();
		assertEquals(1, ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().size());
		assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)).size());
		floatingButton().findViewById(R.id.float_touch).performClick();
		assertEquals(TouchViewLayer.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aRingingCallAndTheHomeKeyReturnTheButtonToItsEdge() {
		showFloatingButton();
		buttonParams().x = 100;
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// A ringing call moves the button from x 100 back to 0.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		idle();
		assertEquals(0, buttonParams().x);

		buttonParams().x = 200;
		// The home-key reason moves it from x 200 to the screen width minus half the button's
		// measured width.
		app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		idle();
		assertEquals(Common.GetScreenWidth() - floatingButton().getMeasuredWidth() / 2, buttonParams().x);
	}

	@Test
	public void aTapOpensThePanel() {
		showFloatingButton().findViewById(R.id.float_touch).performClick();
		assertEquals(TouchViewLayer.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals(View.GONE, floatingButton().getVisibility());
	}

	@Test
	public void aDragMovesTheButtonAndAReleaseSnapsItToTheNearerEdge() {
		int height = showFloatingButton().getMeasuredHeight();
		int x = buttonParams().x;
		touch(MotionEvent.ACTION_DOWN, 300, 300);
		// A move of 60 by 80 from the press leaves x unchanged, so small moves don't drag.
		touch(MotionEvent.ACTION_MOVE, 360, 380);
		assertEquals(x, buttonParams().x);
		touch(MotionEvent.ACTION_MOVE, 150, 400);
		// While dragging, both x and y are offset by the measured height, not the width: a move to
		// (150, 400) gives (150 - height/2, 400 - height).
		assertEquals(150 - height / 2, buttonParams().x);
		assertEquals(400 - height, buttonParams().y);

		// Released on the left half: it slides off the edge, then bounces back in to the edge.
		touch(MotionEvent.ACTION_UP, 100, 420);
		idle();
		// After the snap animation runs, a release on the left half ends at x 2, and y keeps the
		// last move's value, not the release's 420.
		assertEquals(2, buttonParams().x);
		assertEquals(400 - height, buttonParams().y);

		touch(MotionEvent.ACTION_DOWN, 100, 400);
		// Releasing at 250 sends the button to the right edge, at the screen width minus 2.
		touch(MotionEvent.ACTION_UP, 250, 400);
		idle();
		assertEquals(Common.GetScreenWidth() - 2, buttonParams().x);
	}

	@Test
	public void theGlowShowsAfterFiveSeconds() {
		View button = showFloatingButton();
		// Four seconds is not enough; the glow shows at the fifth second and the plain button view
		// hides.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertEquals(View.GONE, button.findViewById(R.id.float_touch_light).getVisibility());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, button.findViewById(R.id.float_touch_light).getVisibility());
		assertEquals(View.GONE, button.findViewById(R.id.float_touch).getVisibility());
	}

	@Test
	public void theButtonIsPinnedAgainWhenTheScreenWidthChanges() throws Exception {
		showFloatingButton();
		RuntimeEnvironment.setQualifiers("+w480dp");
		long end = System.currentTimeMillis() + 5000;
		// The width change is handled after a delay, so this polls for up to five seconds, running
		// posted work every 100 ms.
		while (buttonParams().x != 280 && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			idle();
		}
		assertEquals(480, Common.GetScreenWidth());
		idle();
		assertEquals(280, buttonParams().x);
	}
}
