/*
 * Checks how LockScreen locks the device through the LockReceiver device admin. If the admin is
 * already active, it locks at once; otherwise it asks for activation and locks only when the
 * answer is granted. Each check also confirms the screen finishes.
 */
package com.torvoria.cytouch.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.admin.DeviceAdminInfo;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.torvoria.PhoneTest;
import com.torvoria.cytouch.receiver.LockReceiver;
import com.torvoria.touch.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LockScreenTest extends PhoneTest {

	/**
	 * Reads whether the keyguard is locked, so each test can check the lock itself rather than the
	 * calls that caused it.
	 */
	private boolean locked() {
		return ((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
	}

	@Test
	public void lockReceiverIsAnAdminThatMayForceALock() throws Exception {
		// Takes the first receiver answering the admin-enabled broadcast and builds
		// DeviceAdminInfo from its metadata. This requires LockReceiver to be that first match and
		// to declare the force-lock policy.
		ResolveInfo info = app.getPackageManager().queryBroadcastReceivers(
				new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED), PackageManager.GET_META_DATA).get(0);
		DeviceAdminInfo admin = new DeviceAdminInfo(app, info);
		assertEquals(LockReceiver.getCn(app), admin.getComponent());
		assertTrue(admin.usesPolicy(DeviceAdminInfo.USES_POLICY_FORCE_LOCK));
	}

	@Test
	public void anActiveAdminLocksAtOnce() {
		View button = showFloatingButton();
		DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// The admin is made active before LockScreen starts, so the screen can lock without asking
		// for activation.
		shadowOf(dpm).setActiveAdmin(LockReceiver.getCn(app));
		// The button is hidden here so the final assertion can show that locking brings it back.
		button.setVisibility(View.GONE);
		LockScreen lock = Robolectric.setupActivity(LockScreen.class);
		assertTrue(locked());
		assertTrue(lock.isFinishing());
		assertEquals(View.VISIBLE, button.getVisibility());
	}

	@Test
	public void otherwiseItAsksForActivationAndLocksOnlyWhenGranted() {
		showFloatingButton();
		// A refusal comes first and a grant second, so each answer goes to a fresh LockScreen.
		for (int result : new int[] { Activity.RESULT_CANCELED, Activity.RESULT_OK }) {
			LockScreen lock = Robolectric.setupActivity(LockScreen.class);
			Intent ask = shadowOf(lock).getNextStartedActivityForResult().intent;
			assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
			assertEquals(LockReceiver.getCn(app),
					(ComponentName) ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
			assertEquals(app.getString(R.string.screen_regist),
					ask.getStringExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION));
			assertFalse(lock.isFinishing());
			// Delivering the result is what finishes the screen; before this the screen stays open
			// and waits.
			shadowOf(lock).receiveResult(ask, result, null);
			assertTrue(lock.isFinishing());
			// Only RESULT_OK locks; RESULT_CANCELED leaves the keyguard unlocked.
			assertEquals(result == Activity.RESULT_OK, locked());
		}
	}
}
