/*
 * Runs HttpClient against a local JDK HttpServer that echoes the method, the X-Game header and the
 * request body, and that answers 404 only for /missing. Each request runs on the client's own
 * requestThread, so the helper joins that thread before reading the public result fields. The
 * error test collects malformed headers, a PUT that throws, a closed port, a 404 and a socket that
 * never answers, and each of them must end finished with an empty Result.
 */
package com.taltatia.mortar;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
	private HttpServer server;
	private String base;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, which is read back to build base.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			String in = new String(ex.getRequestBody().readAllBytes(), UTF_8);
			// The echo is "METHOD header body", so a missing X-Game header shows up as the text
			// null.
			byte[] out = (ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("X-Game") + " " + in).getBytes(UTF_8);
			ex.getResponseHeaders().add("X-Reply", "yes");
			int code = ex.getRequestURI().getPath().equals("/missing") ? 404 : 200;
			boolean head = ex.getRequestMethod().equals("HEAD");
			// For HEAD, a length of -1 tells the server that no body follows, and nothing is
			// written.
			ex.sendResponseHeaders(code, head ? -1 : out.length);
			if (!head) {
				ex.getResponseBody().write(out);
			}
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private static HttpClient request(String type, String url, String headers, byte[] body) throws Exception {
		HttpClient c = new HttpClient();
		// 77L must come back unchanged as RequestPointer; the join waits at most 10 seconds, so a
		// hang shows up as a failed IsFinished check.
		c.HttpRequest(type, url, headers, body, 77L, 5);
		((Thread) ReflectionHelpers.getField(c, "requestThread")).join(10000);
		assertTrue(c.IsFinished);
		return c;
	}

	@Test
	public void getWithHeadersGivesBodyCodeAndResponseHeaders() throws Exception {
		// Headers are name:value pairs separated by CRLF, and a trailing CRLF is accepted.
		HttpClient c = request("GET", base + "/level", "X-Game:mortar\r\nAccept:*/*\r\n", null);
		assertEquals("GET mortar ", new String(c.Result, UTF_8));
		assertEquals(200, c.ResponseCode);
		assertEquals(77L, c.RequestPointer);
		// ReturnedHeaders holds one response header per line, so the check looks for the name
		// after a newline and ignores case.
		assertTrue(c.ReturnedHeaders, c.ReturnedHeaders.toLowerCase().contains("\nx-reply: yes"));
	}

	@Test
	public void postSendsItsBodyAndHeadGetsHeadersOnly() throws Exception {
		HttpClient post = request("POST", base + "/score", null, "score=9".getBytes(UTF_8));
		assertEquals("POST null score=9", new String(post.Result, UTF_8));
		HttpClient head = request("HEAD", base + "/level", "X-Game:mortar", null);
		assertEquals(0, head.Result.length);
		assertEquals(200, head.ResponseCode);
		assertTrue(head.ReturnedHeaders.toLowerCase().contains("x-reply: yes"));
	}

	@Test
	public void errorsEndFinishedWithAnEmptyResult() throws Exception {
		// Binding and then closing a socket gives a port that is very likely closed by the time
		// the request is made.
		int closed;
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closed = s.getLocalPort();
		}
		HttpClient stalled;
		// The request is made while the socket is still open; it is bound but never accepts or
		// replies, so the client can only end by timing out.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			stalled = request("GET", "http://127.0.0.1:" + silent.getLocalPort() + "/", null, null);
		}
		// The header with no colon fails before any response, leaving ResponseCode at 0, while the
		// 404 keeps its code but still yields an empty Result.
		HttpClient[] failed = { request("GET", base + "/level", "NoColon", null), request("GET", base + "/level", ":x", null),
				request("PUT", base + "/level", null, new byte[1]), request("GET", "http://127.0.0.1:" + closed + "/", null, null),
				request("GET", base + "/missing", null, null), stalled };
		for (HttpClient c : failed) {
			assertEquals(0, c.Result.length);
		}
		assertEquals(0, failed[0].ResponseCode);
		assertEquals(404, failed[4].ResponseCode);
		// Both the thrown PUT and the stalled GET must leave a Crashlytics log line naming the
		// method and URL.
		assertTrue(FirebaseCrashlytics.getInstance().logsForTest().contains("Exception thrown doing PUT from url: " + base + "/level"));
		assertTrue(FirebaseCrashlytics.getInstance().logsForTest().toString().contains("Timeout when doing GET with url: http://127.0.0.1:"));
	}
}
