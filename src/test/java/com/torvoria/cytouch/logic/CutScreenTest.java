/*
 * Runs the screenshot path from the panel's screen button through CutScreen in both outcomes.
 * Either a shot is saved, shown and closed by a tap, or the capture fails and a toast appears. In
 * both cases the floating button must be visible again once CutScreen closes.
 */
package com.torvoria.cytouch.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.torvoria.PhoneTest;
import com.torvoria.cytouch.window.TouchViewLayer;
import com.torvoria.touch.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CutScreenTest extends PhoneTest {

	/** Panel, then its screenshot button, which starts CutScreen as Android would. */
	private CutScreen takeAShot() {
		addFeature(PackageManager.FEATURE_CAMERA_FLASH);
		showFloatingButton();
		TouchViewLayer panel = openPanel().get();
		panel.findViewById(R.id.img_screen).performClick();
		// The panel finishes itself when the screenshot button is pressed, and the CutScreen
		// request it queued is built here.
		assertTrue(panel.isFinishing());
		Intent intent = shadowOf(panel).getNextStartedActivity();
		return Robolectric.buildActivity(CutScreen.class, intent).setup().get();
	}

	@Test
	public void theShotIsSavedAndShownAndATapReturnsTheButton() {
		CutScreen screen = takeAShot();
		File[] shots = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
		assertEquals(1, shots.length);
		// Fourteen digits followed by .png is the yyyyMMddHHmmss name CutScreen gives the file.
		assertTrue(shots[0].getName().matches("\\d{14}\\.png"));
		ImageView shown = (ImageView) screen.findViewById(R.id.view_screen);
		assertEquals(32, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
		// While the shot is shown, the floating button stays hidden.
		assertEquals(View.GONE, floatingButton().getVisibility());

		shown.performClick();
		assertTrue(screen.isFinishing());
		// A tap finishes CutScreen and returns the button to Default, where it shows again.
		assertEquals(View.VISIBLE, floatingButton().getVisibility());
	}

	@Test
	public void aFailedCaptureToastsAndReturnsTheButton() {
		// Folders where the shots of the next seconds would go, so that screencap fails.
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
		// Time passes during setup, so one name per second for the next 30 seconds keeps the
		// chosen name taken. The pattern and default locale here must match the ones CutScreen
		// uses.
		for (int second = 0; second < 30; second++) {
			new File(pictures, format.format(new Date(System.currentTimeMillis() + second * 1000)) + ".png").mkdir();
		}
		CutScreen screen = takeAShot();
		// The toast carries the toast_root string and appears before CutScreen finishes without
		// setting a layout.
		assertEquals(app.getString(R.string.toast_root), ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
		assertEquals(View.VISIBLE, floatingButton().getVisibility());
	}
}
