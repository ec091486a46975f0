/*
 * Pins down the helpers' number rules with worked values. It covers screen size and centring on a
 * 400 by 600 dp hdpi screen, dip and px rounding at density 1.5, the debug log format, and the
 * extension and depth rules of FileLoopSearch.
 */
package com.torvoria.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.torvoria.PhoneTest;
import com.torvoria.cytouch.logic.WinFloat;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Common, Debug and FileLoopSearch.
 */
public class CommonTest extends PhoneTest {

	@Test
	@Config(qualifiers = "w400dp-h600dp-hdpi")
	public void screenSizeAndCentredPositions() {
		// With no context (an explicit null or an unset WinFloat.currentContext) sizes read as 0,
		// and the centred position is 0 too.
		assertEquals(0, Common.GetScreenWidth());
		assertEquals(0, Common.GetScreenHeight());
		assertEquals(0, Common.GetScreenWidth(null));
		assertEquals(0, Common.GetScreenHeight(null));
		assertEquals(0, Common.getTouchViewOpenParamsX(100));
		// hdpi is density 1.5, so 400 by 600 dp is 600 by 900 pixels.
		assertEquals(600, Common.GetScreenWidth(app));
		assertEquals(900, Common.GetScreenHeight(app));

		WinFloat.currentContext = app;
		// The X position centres the given width: (600 - 100) / 2 = 250. A width equal to the
		// screen gives 0.
		assertEquals(250, Common.getTouchViewOpenParamsX(100));
		assertEquals(0, Common.getTouchViewOpenParamsX(600));
		// The Y rule differs from the X rule: a height of 100 gives 380, not (900 - 100) / 2 =
		// 400, while a full-height size still gives 0.
		assertEquals(380, Common.getTouchViewOpenParamsY(100));
		assertEquals(0, Common.getTouchViewOpenParamsY(900));
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void dipAndPxRoundToTheNearest() {
		// At density 1.5, 11 dp is 16.5 px and becomes 17, while 10.2 dp is 15.3 px and becomes
		// 15. So the conversion rounds to the nearest value rather than truncating.
		assertEquals(17, Common.dipTopx(app, 11));
		assertEquals(15, Common.dipTopx(app, 10.2f));
		// The other way, 25 px / 1.5 = 16.67 gives 17, and 24 px gives exactly 16.
		assertEquals(17, Common.pxTodip(app, 25));
		assertEquals(16, Common.pxTodip(app, 24));
		// The pattern is applied to the current time, here giving only the year.
		assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), Common.getFormatString("yyyy"));
	}

	@Test
	public void debugLogsAtErrorLevelUnderItsTag() {
		Debug.outPutLog("x");
		Debug.outPutLog(5);
		// Ending a timer that was never started logs nothing, which is why the third entry is the
		// timing line for t.
		Debug.recordEnd("never started");
		Debug.recordStart("t");
		Debug.recordEnd("t");
		Json row = new Json();
		row.setString("a", "1");
		// Each row is logged as its own JSON entry, so the same row appears twice.
		Debug.outPutList(new Json[] { row, row });
		List<String> logs = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("com.debug.menses")) {
			assertEquals(Log.ERROR, item.type);
			logs.add(item.msg);
		}
		// The timing entry is the timer name, a fixed text and the elapsed milliseconds. Because
		// the time varies, only its shape is checked.
		assertTrue(logs.get(2), logs.get(2).matches("t记录使用时间:\\d+ms"));
		assertEquals(Arrays.asList("x", "5", logs.get(2), "{\"a\":\"1\"}", "{\"a\":\"1\"}"), logs);
	}

	private List<String> names(List<File> files) {
		List<String> names = new ArrayList<String>();
		for (File file : files) {
			names.add(file.getName());
		}
		Collections.sort(names);
		return names;
	}

	@Test
	public void fileLoopSearchFindsFilesByExtensionDownToADepth() throws Exception {
		File root = Files.createTempDirectory("search").toFile();
		new File(root, "sub").mkdir();
		for (String name : new String[] { "a.mp3", "b.txt", "c.tar.mp3", "sub/d.MP3" }) {
			new File(root, name).createNewFile();
		}
		// The limit is the number of parts in root's absolute path split on '/', counting the
		// empty leading part, e.g. 3 for /tmp/search123. This limit keeps the search inside root,
		// and one more reaches sub.
		int depth = root.getAbsolutePath().split("/").length;
		// Without a depth, sub/d.MP3 is not found, yet the deeper limit below finds it, so the
		// extension match ignores case. c.tar.mp3 shows that only the ending of the name counts.
		assertEquals(Arrays.asList("a.mp3", "c.tar.mp3"), names(new FileLoopSearch(".mp3").getFile(root)));
		// An empty extension matches every file, and the sub directory itself is never returned.
		assertEquals(Arrays.asList("a.mp3", "b.txt", "c.tar.mp3"), names(new FileLoopSearch("").getFile(root)));
		assertEquals(Arrays.asList("a.mp3", "c.tar.mp3"), names(new FileLoopSearch(".mp3", depth).getFile(root)));
		assertEquals(Arrays.asList("a.mp3", "c.tar.mp3", "d.MP3"), names(new FileLoopSearch(".mp3", depth + 1).getFile(root)));
	}
}
