/*
 * Checks DataStatistics' event log and its test switch. Events go into the statistics database and
 * getAllOnEvent returns each stored path; calling onEvent twice with the same id leaves a single
 * row. The switch comes from the testswitch meta-data.
 */
package com.torvoria.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.torvoria.PhoneTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DataStatisticsTest extends PhoneTest {

	@Test
	public void eventsAreRecordedAndReadBackOnce() {
		DataStatistics.onEvent(app, "a");
		DataStatistics.onEvent(app, "a");
		// The id form joins id, category, label and value, skipping empty and null parts. So (id,
		// "", null, 5) gives id5 and (id, cat, label, 0) gives idcatlabel, which means a zero
		// value is dropped as well.
		DataStatistics.onEvent(app, "id", "", null, 5L);
		DataStatistics.onEvent(app, "id", "cat", "label", 0L);
		// A null map records nothing, while a map is recorded through its toString, {k=v}.
		DataStatistics.onEvent(app, (Map<String, String>) null);
		DataStatistics.onEvent(app, Collections.singletonMap("k", "v"));
		// Null activities passed to start and stop add no rows.
		DataStatistics.onActivityStart(null);
		DataStatistics.onActivityStop(null);
		List<String> events = new ArrayList<String>();
		for (Json row : DataStatistics.getAllOnEvent()) {
			events.add(row.getString("path"));
		}
		// Every path carries the same fixed prefix in front of the event text.
		assertEquals(Arrays.asList("点击a", "点击id5", "点击idcatlabel", "点击{k=v}"), events);
	}

	@Test
	public void theTestSwitchIsReadFromMetaData() {
		assertFalse(DataStatistics.getTestSwitch(app));
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.putBoolean("testswitch", true);
		assertTrue(DataStatistics.getTestSwitch(app));
	}
}
