/*
 * Checks MainActivity as the entry screen. While it is open it asks for TouchService and hides the
 * floating button. Start stores SHOW_TOUCH and opens the panel, Settings opens
 * MainSettingActivity, and Back, the home key or the recent-apps key close it.
 */
package com.torvoria.cytouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.torvoria.PhoneTest;
import com.torvoria.common.St;
import com.torvoria.cytouch.service.TouchService;
import com.torvoria.cytouch.window.TouchViewLayer;
import com.torvoria.touch.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends PhoneTest {

	@Test
	public void openingStartsTouchServiceAndHidesTheButton() {
		View button = showFloatingButton();
		assertEquals(View.VISIBLE, button.getVisibility());

		// Opening the screen queues a TouchService start and hides a button that was visible,
		// without the test running the service again.
		Robolectric.setupActivity(MainActivity.class);
		assertEquals(TouchService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(View.GONE, button.getVisibility());
	}

	@Test
	public void startStoresShowTouchAndOpensThePanel() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// The service is run from the request that MainActivity queued, as it would be at app
		// start.
		startTouchService();

		main.findViewById(R.id.btn_starting).performClick();
		assertTrue(St.shareGetBoolean(app, "SHOW_TOUCH"));
		assertEquals(TouchViewLayer.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// Both buttons finish this screen after starting the next one.
		assertTrue(main.isFinishing());
	}

	@Test
	public void settingsOpensMainSettingActivity() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.btn_setting).performClick();
		assertEquals(MainSettingActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void backAndTheHomeKeyCloseIt() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.onBackPressed();
		assertTrue(main.isFinishing());

		for (String reason : new String[] { "homekey", "recentapps" }) {
			main = Robolectric.setupActivity(MainActivity.class);
			// The home key arrives as an ACTION_CLOSE_SYSTEM_DIALOGS broadcast. Any reason other
			// than homekey or recentapps must leave the screen open, and idle delivers each
			// broadcast before the check.
			app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "other"));
			idle();
			assertFalse(main.isFinishing());
			app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
			idle();
			assertTrue(reason, main.isFinishing());
		}
	}
}
