/*
 * Drives MainSettingActivity through its controls: the show switch that writes SHOW_TOUCH and
 * toggles its on and off images, the uninstall button, the donate and support pages, closing by
 * Back or by the home key, and the static getDeltaTime countdown. The floating button is hidden
 * while the screen is open and follows the stored flag when it closes.
 */
package com.torvoria.cytouch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.torvoria.PhoneTest;
import com.torvoria.common.St;
import com.torvoria.cytouch.guanggao.MaJunTestWebViewActivity;
import com.torvoria.cytouch.receiver.LockReceiver;
import com.torvoria.cytouch.service.TouchService;
import com.torvoria.touch.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainSettingActivityTest extends PhoneTest {

	private MainSettingActivity openSettings() {
		return Robolectric.setupActivity(MainSettingActivity.class);
	}

	/**
	 * The stored flag and the two images must agree: on shows img_show_on and hides img_show_off,
	 * and off does the reverse.
	 */
	private void assertShown(MainSettingActivity settings, boolean on) {
		assertEquals(on, St.shareGetBoolean(app, MainSettingActivity.SHOW_TOUCH));
		assertEquals(on ? View.VISIBLE : View.GONE, settings.findViewById(R.id.img_show_on).getVisibility());
		assertEquals(on ? View.GONE : View.VISIBLE, settings.findViewById(R.id.img_show_off).getVisibility());
	}

	@Test
	public void showOrHideFlipsTheSettingThatTheButtonFollows() {
		View button = showFloatingButton();
		MainSettingActivity settings = openSettings();
		assertEquals(View.GONE, button.getVisibility());
		// Clicking the row content flips the setting, here from on to off.
		settings.findViewById(R.id.rl_tv_content).performClick();
		assertShown(settings, false);
		settings.onBackPressed();
		// Closing with the flag off leaves the button hidden.
		assertEquals(View.GONE, button.getVisibility());

		settings = openSettings();
		// The clicks go off, on, off: each image click flips the flag once, and the last click
		// leaves it on for the closing check.
		settings.findViewById(R.id.img_show_off).performClick();
		assertShown(settings, true);
		settings.findViewById(R.id.img_show_on).performClick();
		assertShown(settings, false);
		settings.findViewById(R.id.img_show_off).performClick();
		settings.onBackPressed();
		assertEquals(View.VISIBLE, button.getVisibility());
	}

	@Test
	public void uninstallPromptsForThisApp() {
		MainSettingActivity settings = openSettings();
		settings.findViewById(R.id.btn_on_load).performClick();
		Intent delete = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		// The delete intent names this app's own package, so the system asks to remove it.
		assertEquals("package:com.torvoria.touch", delete.getDataString());
	}

	private String openPage(MainSettingActivity settings, int button) {
		settings.findViewById(button).performClick();
		Intent intent = shadowOf(settings).getNextStartedActivity();
		MaJunTestWebViewActivity page = Robolectric.buildActivity(MaJunTestWebViewActivity.class, intent).setup().get();
		return shadowOf((WebView) page.findViewById(R.id.mini_webview)).getLastLoadedUrl();
	}

	@Test
	public void donateAndSupportOpenTheirPages() {
		DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// The receiver is made an active admin first, so the test can see the donate page turn
		// admin off.
		shadowOf(dpm).setActiveAdmin(LockReceiver.getCn(app));
		MainSettingActivity settings = openSettings();
		assertTrue(settings.isAdminActive());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.rl_tv_juanzeng).getVisibility());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.rl_tv_zhichi_zuozhe).getVisibility());

		// The donate button opens the page with type 0 and the support button the page with type
		// 1.
		assertEquals("http://localhost/?type=0", openPage(settings, R.id.btn_on_juanzeng));
		// Opening the donate page has removed the active device admin.
		assertFalse(settings.isAdminActive());
		assertEquals("http://localhost/?type=1", openPage(settings, R.id.btn_on_zhichi_zuozhe));
	}

	@Test
	public void backAndTheHomeKeyCloseItAndReturnTheButton() {
		View button = showFloatingButton();
		MainSettingActivity settings = openSettings();
		settings.onBackPressed();
		assertTrue(settings.isFinishing());
		// Closing with Back asks for TouchService again, and the button reappears because
		// SHOW_TOUCH is on.
		assertEquals(TouchService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(View.VISIBLE, button.getVisibility());

		settings = openSettings();
		// The homekey broadcast closes the screen just as Back does, and also brings the button
		// back.
		app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		idle();
		assertTrue(settings.isFinishing());
		assertEquals(View.VISIBLE, button.getVisibility());
	}

	@Test
	public void getDeltaTimeCountsDownAndFlagsThePast() {
		// The result holds days, hours, minutes, seconds and a flag. From 2020-01-01 00:00:00 to
		// 2020-01-02 02:03:04 is 1 day, 2 h, 3 min and 4 s, with flag 0 for an end in the future.
		assertArrayEquals(new long[] { 1, 2, 3, 4, 0 },
				MainSettingActivity.getDeltaTime("2020-01-01 00:00:00", "2020-01-02 02:03:04", 0));
		// The third argument shifts the span: equal times with 3600000 ms give exactly one hour.
		assertArrayEquals(new long[] { 0, 1, 0, 0, 0 },
				MainSettingActivity.getDeltaTime("2020-01-01 00:00:00", "2020-01-01 00:00:00", 3600000));
		// Flag -1 marks an end in the past, an end equal to the start, and a start that cannot be
		// parsed.
		assertEquals(-1, MainSettingActivity.getDeltaTime("2020-01-01 00:00:00", "2016-5-5 10:10:10", 0)[4]);
		assertEquals(-1, MainSettingActivity.getDeltaTime("2020-01-01 00:00:00", "2020-01-01 00:00:00", 0)[4]);
		assertEquals(-1, MainSettingActivity.getDeltaTime("now", "2020-01-01 00:00:00", 0)[4]);
	}
}
