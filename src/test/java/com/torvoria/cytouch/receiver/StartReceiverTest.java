/*
 * Checks that a boot broadcast starts TouchService, and that the floating button stays GONE
 * because the show setting was never switched on.
 */
package com.torvoria.cytouch.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.torvoria.PhoneTest;
import com.torvoria.cytouch.service.TouchService;

import org.junit.Test;

public class StartReceiverTest extends PhoneTest {

	@Test
	public void bootStartsTouchServiceAndTheButtonStaysHiddenWhileTheSettingIsOff() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertEquals(TouchService.class.getName(),
				shadowOf(app).peekNextStartedService().getComponent().getClassName());
		// The boot only queues the service, so it is started here for the button window to exist.
		startTouchService();
		idle();
		assertEquals(View.GONE, floatingButton().getVisibility());
	}
}
