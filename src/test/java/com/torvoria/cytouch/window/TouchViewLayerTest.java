/*
 * Drives the panel that a tap on the floating button opens. Each test adds a camera feature, shows
 * the button and opens the panel, then clicks one action. Most actions finish the panel and bring
 * the button back; the flashlight keeps it open and works through FlashService or WhiteActivity.
 */
package com.torvoria.cytouch.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;

import com.torvoria.PhoneTest;
import com.torvoria.cytouch.logic.LockScreen;
import com.torvoria.cytouch.service.FlashService;
import com.torvoria.touch.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The panel and its actions.
 */
public class TouchViewLayerTest extends PhoneTest {

	/**
	 * The chosen feature decides the flashlight path: a camera flash starts FlashService, while a
	 * plain camera starts WhiteActivity.
	 */
	private TouchViewLayer openPanelOnAPhone(String feature) {
		addFeature(feature);
		showFloatingButton();
		return openPanel().get();
	}

	private int iconOf(TouchViewLayer panel, int id) {
		// Reads the resource id the icon's background was loaded from, so icon state is compared
		// by drawable id.
		return shadowOf(panel.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private void assertClosed(TouchViewLayer panel) {
		assertTrue(panel.isFinishing());
		// Closing the panel must make the floating button visible again.
		assertEquals(View.VISIBLE, floatingButton().getVisibility());
	}

	@Test
	public void mobileDataToastsAndShowsTheCurrentState() {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDataEnabled(true);
		TouchViewLayer panel = openPanelOnAPhone(PackageManager.FEATURE_CAMERA_FLASH);
		// With data on, the icon opens in its pressed state, and the click toasts the off message.
		assertEquals(R.drawable.btn_data_press, iconOf(panel, R.id.img_data));
		panel.findViewById(R.id.img_data).performClick();
		assertEquals(app.getString(R.string.mobile_data_off), ShadowToast.getTextOfLatestToast());
		assertClosed(panel);

		shadowOf(tm).setDataEnabled(false);
		panel = openPanel().get();
		panel.findViewById(R.id.img_data).performClick();
		assertEquals(app.getString(R.string.mobile_data_on), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.btn_data, iconOf(panel, R.id.img_data));
		assertClosed(panel);
	}

	@Test
	public void homeStartsTheHomeScreen() {
		TouchViewLayer panel = openPanelOnAPhone(PackageManager.FEATURE_CAMERA_FLASH);
		panel.findViewById(R.id.img_home).performClick();
		Intent home = shadowOf(panel).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertClosed(panel);
	}

	@Test
	public void theFlashlightTurnsTheTorchOnAndOff() throws Exception {
		TouchViewLayer panel = openPanelOnAPhone(PackageManager.FEATURE_CAMERA_FLASH);
		panel.findViewById(R.id.img_light).performClick();
		assertEquals(R.drawable.btn_light_press, iconOf(panel, R.id.img_light));
		assertTrue(FlashService.IsOpening);
		assertFalse(panel.isFinishing());
		ServiceController<FlashService> flash = Robolectric.buildService(FlashService.class,
				shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		// The service's own thread opens the camera and sets its parameters.
		Camera.Parameters torch = null;
		// FlashService sets torch mode on its own thread, so this polls its private "parameter"
		// field every 20 ms, up to 250 times (about five seconds).
		for (int i = 0; i < 250 && (torch == null || !Camera.Parameters.FLASH_MODE_TORCH.equals(torch.getFlashMode())); i++) {
			Thread.sleep(20);
			torch = ReflectionHelpers.getField(flash.get(), "parameter");
		}
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, torch.getFlashMode());

		// A second click turns the torch off: it restores the icon, clears IsOpening, stops the
		// service and closes the panel.
		panel.findViewById(R.id.img_light).performClick();
		assertEquals(R.drawable.btn_light, iconOf(panel, R.id.img_light));
		assertFalse(FlashService.IsOpening);
		assertEquals(FlashService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		flash.destroy();
		assertFalse(FlashService.IsOpening);
		assertClosed(panel);

		// Stopped at once, each still releases the camera that it opens.
		FlashService[] stopped = new FlashService[200];
		// Two hundred services are created, started and destroyed at once; a second later each
		// "camera" field must be null, even when the destroy came before the camera was opened.
		for (int i = 0; i < stopped.length; i++) {
			stopped[i] = Robolectric.buildService(FlashService.class).create().startCommand(0, 1).destroy().get();
		}
		Thread.sleep(1000);
		for (FlashService service : stopped) {
			assertNull(ReflectionHelpers.getField(service, "camera"));
		}
	}

	@Test
	public void withoutAFlashTheScreenShinesWhiteAtFullBrightnessUntilATap() {
		// A system brightness of 51 is 0.2 of 255; pausing WhiteActivity restores that 0.2, and
		// resuming sets it back to full.
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
		TouchViewLayer panel = openPanelOnAPhone(PackageManager.FEATURE_CAMERA);
		panel.findViewById(R.id.img_light).performClick();
		assertTrue(FlashService.IsOpening);
		ActivityController<WhiteActivity> controller = Robolectric.buildActivity(WhiteActivity.class,
				shadowOf(app).getNextStartedActivity()).setup();
		WhiteActivity white = controller.get();
		assertEquals(1f, white.getWindow().getAttributes().screenBrightness, 0.001f);
		View screen = white.findViewById(R.id.white_rlt);
		assertEquals(Color.WHITE, ((ColorDrawable) screen.getBackground()).getColor());
		assertEquals(screen.getRootView().getWidth(), screen.getWidth());

		controller.pause();
		assertEquals(0.2f, white.getWindow().getAttributes().screenBrightness, 0.001f);
		controller.resume();
		assertEquals(1f, white.getWindow().getAttributes().screenBrightness, 0.001f);
		assertTrue(FlashService.IsOpening);
		// A tap on the white screen turns the light off and finishes the activity.
		screen.performClick();
		assertFalse(FlashService.IsOpening);
		assertTrue(white.isFinishing());
	}

	@Test
	public void lockStartsLockScreen() {
		TouchViewLayer panel = openPanelOnAPhone(PackageManager.FEATURE_CAMERA_FLASH);
		panel.findViewById(R.id.img_lock).performClick();
		assertEquals(LockScreen.class.getName(),
				shadowOf(panel).getNextStartedActivity().getComponent().getClassName());
		assertClosed(panel);
	}

	@Test
	public void backTheBackdropAndTheHomeKeyCloseThePanel() {
		TouchViewLayer panel = openPanelOnAPhone(PackageManager.FEATURE_CAMERA_FLASH);
		panel.onBackPressed();
		assertClosed(panel);

		panel = openPanel().get();
		// A press at (5, 5) on the backdrop closes the panel.
		panel.findViewById(R.id.touch_view).dispatchTouchEvent(
				MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertClosed(panel);

		panel = openPanel().get();
		// A close-system-dialogs broadcast with the "recentapps" reason also closes the panel, not
		// only the home key.
		app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
		idle();
		assertClosed(panel);
	}
}
