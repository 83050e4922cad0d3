/*
 * Runs HttpUtils.requestByPost against a local JDK HttpServer whose reply status is taken from the
 * request path, so one server covers success, 401 and other failures. The handler echoes the
 * URL-encoded form inside a JSON body, which lets one assertion check both the form encoding and
 * that a 200 returns the body as a string. The server is started once for the class on a free port
 * and stopped after all tests.
 */
package com.elridex.music.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.elridex.music.exception.KmusicCredentialsException;
import com.elridex.music.exception.KmusicException;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class HttpUtilsTest {
	private static HttpServer server;
	private static String base;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the system choose a free port; base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// A path such as /401 becomes status 401; a path that is not a number makes parseInt
			// throw inside the handler.
			int status = Integer.parseInt(exchange.getRequestURI().getPath().substring(1));
			// The form is inserted without escaping, so the form sent must hold no quotes or
			// backslashes; switch=index has none.
			byte[] body = ("{\"code\":\"0\",\"form\":\"" + form + "\"}").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(status, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@AfterClass
	public static void stop() {
		// A delay of 0 stops the server without waiting for open exchanges.
		server.stop(0);
	}

	@Test
	public void statusDecidesBetweenBodyAndErrors() throws Exception {
		List<NameValuePair> form = Collections.<NameValuePair>singletonList(new BasicNameValuePair("switch", "index"));
		HttpUtils http = new HttpUtils();
		assertEquals("{\"code\":\"0\",\"form\":\"switch=index\"}", http.requestByPost(base + "200", form));
		assertThrows(KmusicCredentialsException.class, () -> http.requestByPost(base + "401", form));
		KmusicException other = assertThrows(KmusicException.class, () -> http.requestByPost(base + "500", form));
		// Comparing getClass rules out the credentials subclass, so only 401 maps to
		// KmusicCredentialsException.
		assertEquals(KmusicException.class, other.getClass());
		// the shared client is not spent by the failures
		assertEquals("{\"code\":\"0\",\"form\":\"switch=index\"}", http.requestByPost(base + "200", form));
	}
}
