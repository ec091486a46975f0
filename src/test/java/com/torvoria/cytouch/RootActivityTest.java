/*
 * Checks the statistics events that screens and the panel record. TouchViewLayer logs its start
 * and its stop under its class name, and panel clicks log their own event paths into
 * DataStatistics.
 */
package com.torvoria.cytouch;

import static org.junit.Assert.assertEquals;

import android.content.pm.PackageManager;

import com.torvoria.PhoneTest;
import com.torvoria.common.DataStatistics;
import com.torvoria.common.Json;
import com.torvoria.cytouch.window.TouchViewLayer;
import com.torvoria.touch.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RootActivityTest extends PhoneTest {

	@Test
	public void screensRecordStartAndStopAndThePanelRecordsClicks() {
		addFeature(PackageManager.FEATURE_CAMERA_FLASH);
		showFloatingButton();
		ActivityController<TouchViewLayer> panel = openPanel();
		panel.get().findViewById(R.id.img_home).performClick();
		panel.pause().stop();
		List<String> events = new ArrayList<String>();
		for (Json row : DataStatistics.getAllOnEvent()) {
			events.add(row.getString("path"));
		}
		String name = TouchViewLayer.class.getName();
		// The home click records two events between the screen's start and its stop, so the list
		// has four entries in this order.
		assertEquals(Arrays.asList(name + "开启", "点击浮窗主页", "点击浮窗关闭", name + "关闭"), events);
	}
}
