package com.torvoria;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.torvoria.cytouch.MainActivity;
import com.torvoria.touch.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app's start (mvn test -Dtest=AppStartTest): Robolectric launches the manifest's launcher
 * entry, then starts the TouchService that it asks for, as Android would, and the floating button
 * shows.
 */
public class AppStartTest extends PhoneTest {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity main = Robolectric.buildActivity(launcher, launch).setup().get();
		assertEquals(MainActivity.class, main.getClass());
		startTouchService();
		idle();
		View button = floatingButton();
		assertEquals(View.VISIBLE, button.getVisibility());
		System.out.println("Started " + launcher.getSimpleName() + " with buttons \""
				+ ((TextView) main.findViewById(R.id.btn_starting)).getText() + "\" and \""
				+ ((TextView) main.findViewById(R.id.btn_setting)).getText() + "\"; the floating button shows at "
				+ buttonParams().x + "," + buttonParams().y);
	}
}
