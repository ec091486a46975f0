/*
 * End-to-end launch test. It finds the launcher activity through the package manager, runs its
 * lifecycle and starts the service it asked for. It then presses Start and Back, checks the
 * floating button's visibility at each step and prints what a user would see.
 */
package com.torvoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.torvoria.common.St;
import com.torvoria.cytouch.MainActivity;
import com.torvoria.cytouch.window.TouchViewLayer;
import com.torvoria.touch.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app's start (mvn test -Dtest=AppStartTest), as a new user meets it: Robolectric launches the
 * manifest's launcher entry and starts the TouchService that it asks for, as Android would; the
 * floating button stays hidden until Start is pressed, which opens the panel; Back closes the
 * panel and the button shows at its edge.
 */
public class AppStartTest extends PhoneTest {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		addFeature(PackageManager.FEATURE_CAMERA_FLASH);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class comes from the manifest's launcher entry, not from a fixed name, so the
		// assertion below catches a launcher that is not MainActivity.
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity main = Robolectric.buildActivity(launcher, launch).setup().get();
		assertEquals(MainActivity.class, main.getClass());
		// Robolectric does not run services on its own. This takes the start request MainActivity
		// queued and runs it.
		startTouchService();
		// Runs the work posted to the main looper, so the window state is settled before
		// visibility is checked.
		idle();
		assertEquals(View.GONE, floatingButton().getVisibility());
		System.out.println("Started " + launcher.getSimpleName() + " with buttons \""
				+ ((TextView) main.findViewById(R.id.btn_starting)).getText() + "\" and \""
				+ ((TextView) main.findViewById(R.id.btn_setting)).getText() + "\"; the floating button is hidden");

		main.findViewById(R.id.btn_starting).performClick();
		// Pressing Start must have stored SHOW_TOUCH as true. The last check relies on this when
		// it expects the button to show once the panel closes.
		assertTrue(St.shareGetBoolean(app, "SHOW_TOUCH"));
		// Robolectric records started activities instead of launching them, so the panel is built
		// from the intent that Start queued.
		Activity panel = Robolectric.buildActivity(TouchViewLayer.class, shadowOf(app).getNextStartedActivity()).setup().get();
		StringBuilder actions = new StringBuilder();
		// The content descriptions are collected only for printing. An id missing from the panel
		// would make findViewById return null and throw here.
		for (int id : new int[] { R.id.img_data, R.id.img_home, R.id.img_light, R.id.img_lock, R.id.img_screen }) {
			actions.append(" \"").append(panel.findViewById(id).getContentDescription()).append('"');
		}
		System.out.println("Start opened " + panel.getClass().getSimpleName() + " with actions" + actions);

		panel.onBackPressed();
		idle();
		assertEquals(View.VISIBLE, floatingButton().getVisibility());
		// buttonParams reads TouchManager's layout parameters, so the printed x,y is where the
		// manager put the button.
		System.out.println("Back closed the panel; the floating button shows at " + buttonParams().x + "," + buttonParams().y);
	}
}
