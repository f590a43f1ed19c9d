/*
 * Runs a local HttpServer that records each request's method, path and form fields, and checks
 * that ASCore's requests, downloads and crash reports reach it and that results go to the engine
 * as HTTPRequestResult calls. setUp routes https URLs to the same server, so crash reports sent to
 * their fixed address also land in received. Tests start the app only after setUp and read
 * received in arrival order; tearDown stops the app, then the server, then clears the port
 * property.
 */
package com.bririmex.core;

import static org.junit.Assert.*;

import android.os.Build;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class HttpAndBugTest {
	/**
	 * A new server is created for each test in setUp.
	 */
	HttpServer server;
	String url;
	/** The requests the server received: path, then the form body's fields. */
	final List<Map<String, String>> received = new CopyOnWriteArrayList<>();

	@Before
	public void setUp() throws IOException {
		// Port 0 lets the system pick a free port, and a backlog of 0 uses the default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			Map<String, String> form = new HashMap<>();
			// The path entry holds both method and path, for example POST /score, so a single
			// check covers both.
			form.put("path", exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
			// The body is split on & before each value is URL-decoded, so an encoded & inside a
			// value such as Ann B&C stays in its field. A pair without = maps to an empty string,
			// and an empty body yields one entry with an empty key.
			for (String pair : new String(exchange.getRequestBody().readAllBytes()).split("&")) {
				String[] kv = pair.split("=", 2);
				form.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
			received.add(form);
			byte[] body = "ok\nfine\n".getBytes();
			// Any path ending in /missing gets 404 with the same body, which drives the failed
			// result in httpRules.
			exchange.sendResponseHeaders(form.get("path").endsWith("/missing") ? 404 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort();
		// the crash reports' fixed https address goes to this server
		System.setProperty("crashReportPort", "" + server.getAddress().getPort());
		// A URL stream handler factory can be set only once per JVM, and a second attempt throws
		// an Error, so later tests keep the first factory. It reads the port property on each
		// connection, so it still follows each test's new server.
		try {
			// Returning null for every other protocol leaves http to its default handler; https
			// URLs are reopened as plain http on the local port with the same file part.
			URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
				@Override
				protected URLConnection openConnection(URL u) throws IOException {
					return new URL("http", "127.0.0.1", Integer.getInteger("crashReportPort"), u.getFile()).openConnection();
				}
			});
		} catch (Error alreadySetInThisJvm) {
		}
	}

	@After
	public void tearDown() {
		AppHost.stop();
		server.stop(0);
		System.clearProperty("crashReportPort");
	}

	/**
	 * Each call's arguments become a List so whole results compare by equals, which arrays would
	 * not do.
	 */
	static List<List<Object>> results() {
		List<List<Object>> results = new ArrayList<>();
		for (Object[] call : ShadowASNativeCore.calls("HTTPRequestResult")) {
			results.add(List.of(call));
		}
		return results;
	}

	// job 9: a POST with the added form data; its result reaches the engine
	@Test
	public void sendsAPostAndForwardsTheResult() {
		AppHost.start();
		int id = ASCore.createHTTPRequest();
		ASCore.addHTTPRequestData(id, "name", "Ann B&C");
		ASCore.sendHTTPRequest(id, url + "/score");
		AppHost.waitForCall("HTTPRequestResult");

		assertEquals("POST /score", received.get(0).get("path"));
		assertEquals("Ann B&C", received.get(0).get("name"));
		// A result holds the id, 1 for success and the body without its trailing newline.
		assertEquals(List.of(List.of(id, 1, "ok\nfine")), results());
	}

	// job 9: download into the data dir; errors; one result per id; ids reused only after their result
	@Test
	public void httpRules() throws Exception {
		AppHost.start();
		int first = ASCore.createHTTPRequest();
		int second = ASCore.createHTTPRequest();
		// Ids are handed out consecutively while both are still open.
		assertEquals(first + 1, second);
		ASCore.downloadHTTPRequest(first, url + "/file", "dl.txt");
		AppHost.waitForCall("HTTPRequestResult");
		// A download reports Success instead of the body, and the file lands in the app's data
		// directory.
		assertEquals(List.of(List.of(first, 1, "Success")), results());
		File file = new File(ASCore.core.context().getDir("data", 0), "dl.txt");
		assertEquals("ok\nfine\n", Files.readString(file.toPath()));
		assertEquals("ok\nfine\n", ASCore.readFile("dl.txt"));

		// Forwarding a result frees the id, so the next create returns first again; this second
		// result for an already answered id is not recorded, as the count of two below shows.
		ASCore.forwardHTTPRequestResult(first, 1, "again");
		assertEquals(first, ASCore.createHTTPRequest());
		ASCore.sendHTTPRequest(second, url + "/missing");
		AppHost.waitFor(() -> results().size() > 1);
		assertEquals(2, results().size());
		// Only the id and the failure flag 0 are compared; the error text is left unchecked.
		assertEquals(List.of(second, 0), results().get(1).subList(0, 2));
		// Removes the reopened id from the static map so it does not carry into the next test.
		ASCore.m_httpRequests.remove(first);
	}

	static String system() {
		// The expected SYSTEM field: A, the SDK level 35 and the device's first supported ABI.
		return "A-35-" + Build.SUPPORTED_ABIS[0];
	}

	// job 10: an uncaught exception on any thread is reported through the default handler
	@Test
	public void uncaughtExceptionIsReported() throws Exception {
		AppHost.start();
		Thread thread = new Thread(() -> {
			throw new IllegalStateException("boom");
		}, "Worker7");
		thread.start();
		thread.join();
		// The report is sent from the default handler as the thread dies, so the test waits for
		// the server rather than relying on join.
		AppHost.waitFor(() -> !received.isEmpty());

		Map<String, String> report = received.get(0);
		assertEquals("POST /CrashReportEx.php", report.get("path"));
		assertTrue(report.get("STACK"), report.get("STACK").startsWith("java.lang.IllegalStateException: boom\n"));
		assertEquals("com.bririmex.core", report.get("APP"));
		assertEquals("1", report.get("VERSION"));
		assertEquals(system(), report.get("SYSTEM"));
		assertEquals("Worker7", report.get("THREAD"));
	}

	// job 10: sendError, sendBug, the engine's report that waits until sent; disabled: the previous handler
	@Test
	public void crashReportRules() throws Exception {
		AppHost.start();
		String thread = Thread.currentThread().getName();
		// With true, the report is sent before the call returns, so received is read without
		// waiting. STACK joins Info:, the given stack and the given thread text around a dashed
		// line, while THREAD names the calling thread.
		ASCore.uncaughtExceptionInternal("native stack", "thread 3", true);
		assertEquals("Info:native stack\n-----\nthread 3", received.get(0).get("STACK"));
		assertEquals(thread, received.get(0).get("THREAD"));
		assertEquals(system(), received.get(0).get("SYSTEM"));

		ASCore.sendError("bad state");
		AppHost.waitFor(() -> received.size() == 2);
		assertEquals("bad state", received.get(1).get("STACK"));
		ASCore.sendBug(new IOException("disk"));
		AppHost.waitFor(() -> received.size() == 3);
		assertTrue(received.get(2).get("STACK").startsWith("java.io.IOException: disk\n"));

		List<Throwable> previous = new CopyOnWriteArrayList<>();
		// ASBug is expected to keep the default handler present when it is constructed as the one
		// it hands crashes on to, so the recording handler is installed only around new ASBug()
		// and the saved one is restored at once.
		Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> previous.add(e));
		ASBug bug = new ASBug();
		Thread.setDefaultUncaughtExceptionHandler(saved);
		// a release build hands a crash on once it is reported, so the process ends
		RuntimeException late = new RuntimeException("late");
		Thread worker = new Thread(() -> {
			throw late;
		});
		// The handler is attached to this one thread rather than installed as the default, so only
		// worker's crash reaches bug.
		bug.addHandlerToThread(worker);
		worker.start();
		AppHost.waitFor(() -> !previous.isEmpty());
		// The late crash was reported as the fourth request before it reached the previous
		// handler.
		assertEquals(4, received.size());
		// Disabled, a crash goes straight to the previous handler with no report, yet sendError
		// below still posts its message.
		ASBug.setEnabled(false);
		Exception crash = new RuntimeException("off");
		bug.uncaughtException(Thread.currentThread(), crash);
		assertEquals(List.of(late, crash), previous);
		ASCore.sendError("last");
		AppHost.waitFor(() -> received.size() == 5);
		assertEquals("last", received.get(4).get("STACK"));
	}
}
