/*
 * Exercises the two SQLite wrappers, Db and DbErrorLog. Each is init-ed with a context before use
 * and creates its file (main.db or cy_errorlog.db) with its table. A failing query is logged under
 * com.debug.menses and returns no rows or an empty string instead of throwing.
 */
package com.torvoria.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torvoria.PhoneTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class DbTest extends PhoneTest {

	private void assertLogged(String text) {
		// Index 0 is the first entry logged under the tag since the last clear. Clearing after
		// each check makes sure the next check sees only the next failure.
		ShadowLog.LogItem last = ShadowLog.getLogsForTag("com.debug.menses").get(0);
		assertTrue(last.msg, last.msg.contains(text));
		ShadowLog.clear();
	}

	@Test
	public void dbKeepsWifiPasswords() {
		Db.init(app);
		// Bound arguments carry the apostrophe in it's without any quoting.
		Db.execSQL("INSERT INTO wifipwd (bssid, password) VALUES (?, ?)", new Object[] { "aa:bb", "it's" });
		Json[] rows = Db.query("SELECT * FROM wifipwd WHERE bssid = ?", new String[] { "aa:bb" });
		assertEquals(1, rows.length);
		// Rows come back with every field as a string, in column order, with the id column first,
		// here 1.
		assertEquals("{\"id\":\"1\",\"bssid\":\"aa:bb\",\"password\":\"it's\"}", rows[0].toString());
		assertEquals("it's", Db.getFirst("SELECT password FROM wifipwd"));
		// getFirst returns the first column of the first row, and an empty string when no row
		// matches.
		assertEquals("", Db.getFirst("SELECT password FROM wifipwd WHERE bssid = ?", new String[] { "cc" }));
		assertTrue(app.getDatabasePath("main.db").exists());
	}

	@Test
	public void dbLogsAFailingQueryAndReturnsNoRows() {
		Db.init(app);
		// A missing table gives an empty array, not null, and the SQLite message is logged.
		assertEquals(0, Db.query("SELECT * FROM missing").length);
		assertLogged("no such table");
		assertEquals("", Db.getFirst("SELECT * FROM missing"));
		assertLogged("no such table");
	}

	@Test
	public void dbErrorLogKeepsErrors() {
		DbErrorLog.init(app);
		DbErrorLog.execSQL("INSERT INTO cy_errorlog (errortype, error_content) VALUES (?, ?)",
				new Object[] { "crash", "stack" });
		Json[] rows = DbErrorLog.query("SELECT * FROM cy_errorlog WHERE errortype = ?", new String[] { "crash" });
		assertEquals("stack", rows[0].getString("error_content"));
		assertEquals("1", DbErrorLog.getFirst("SELECT id FROM cy_errorlog"));
		assertEquals("", DbErrorLog.getFirst("SELECT id FROM cy_errorlog WHERE errortype = ?", new String[] { "none" }));
		assertTrue(app.getDatabasePath("cy_errorlog.db").exists());

		// DbErrorLog handles a missing column the same way in both query and getFirst.
		assertEquals(0, DbErrorLog.query("SELECT missing FROM cy_errorlog").length);
		assertLogged("no such column");
		assertEquals("", DbErrorLog.getFirst("SELECT missing FROM cy_errorlog"));
		assertLogged("no such column");
	}
}
