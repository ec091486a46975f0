/*
 * Runs DownLoadHelper against a local JDK HttpServer whose status code is taken from the request
 * path, so each test chooses the answer through the URL. load works in the background and reports
 * through the UiCallBack, which stores its Bundle for polling. loadData and getHttpInputString are
 * called directly and checked for the body, or for the exact exception class each bad case raises.
 */
package com.torvoria.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.torvoria.PhoneTest;

import org.apache.http.HttpException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.file.Files;

public class DownLoadHelperTest extends PhoneTest {
	private HttpServer server;
	/**
	 * A one-slot array lets the anonymous callback store its Bundle in a final field.
	 */
	private final Bundle[] result = new Bundle[1];
	/**
	 * This runs as a field initializer, which can use app because superclass fields are set first.
	 */
	private final DownLoadHelper helper = new DownLoadHelper(app, new DownLoadHelper.UiCallBack() {
		@Override
		public void doInUi(Bundle bundle) {
			result[0] = bundle;
		}
	});

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system pick a free port, and url reads it back from the bound address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// The status is the path: /200, /404, /504.
				byte[] body = "ring".getBytes("UTF-8");
				// A request to /504 gets status 504 with the same body. Any path that is not a
				// slash followed by a number makes parseInt throw inside the handler.
				exchange.sendResponseHeaders(Integer.parseInt(exchange.getRequestURI().getPath().substring(1)), body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private String url(int status) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + status;
	}

	@Test
	public void loadSavesTheRingAndHandsTheResultToTheUi() throws Exception {
		Bundle bundle = new Bundle();
		bundle.putString(helper.PATH_KEY, url(200));
		bundle.putString(helper.RINGNAME_KEY, "downloadhelpertest.mp3");
		helper.load(bundle);
		// Polls up to 100 times every 50 ms, about five seconds in all, and runs the main looper
		// each time so that a callback posted there is delivered.
		for (int i = 0; i < 100 && result[0] == null; i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(result[0].getBoolean(helper.LOAD_IS_OK_KEY));
		// The ring is expected under /sdcard/cyring, named as in RINGNAME_KEY, with the server's
		// body as its content.
		File ring = new File("/sdcard/cyring/downloadhelpertest.mp3");
		assertEquals("ring", new String(Files.readAllBytes(ring.toPath()), "UTF-8"));
		ring.delete();
	}

	@Test
	public void loadDataReturnsTheBody() throws Exception {
		// Without a method, loadData returns the same body as with REQUEST_METHOD_GET.
		assertEquals("ring", helper.loadData(app, url(200)));
		assertEquals("ring", helper.loadData(app, url(200), DownLoadHelper.REQUEST_METHOD_GET));
	}

	private void assertFails(Class<? extends Exception> expected, String path, String method) {
		try {
			// fail throws an AssertionError, which the catch for Exception does not take. So the
			// test passes only when an exception of exactly the expected class is thrown.
			helper.getHttpInputString(app, path, method);
			fail(expected.getName());
		} catch (Exception e) {
			assertEquals(expected, e.getClass());
		}
	}

	@Test
	public void badRequestsAndAnswersFail() {
		// Both a non-HTTP scheme and the lower-case method get end in a plain IOException.
		assertFails(IOException.class, "ftp://127.0.0.1/", "GET");
		assertFails(IOException.class, url(200), "get");
		// 404 is reported as HttpException, while 504 surfaces as SocketTimeoutException.
		assertFails(HttpException.class, url(404), "GET");
		assertFails(SocketTimeoutException.class, url(504), "POST");
		// With no active network the request fails with NetworkErrorException, even though the
		// local server would answer 200.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFails(NetworkErrorException.class, url(200), "GET");
	}
}
