/*
 * Runs BaseAPIClient against a JDK HttpServer on a free loopback port. It checks what each kind of
 * request puts on the wire and what reaches the callback. The server handler records the method,
 * path, decoded query, Content-Type, X-Client header and raw body into fields, then replies with
 * the status and answer fields, which a test may change before calling. Each test starts a call,
 * and await pumps the Robolectric main looper until Cb records success or failure; the assertions
 * then read the recorded fields. assertSigned rebuilds the expected query from the call's own
 * parameters plus the default appkey and token, then checks the sign with SignatureGenerator.
 */
package com.elranex.android.common.http;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elranex.common.push.rest.pojo.BindPojo;
import com.elranex.common.server.exception.error.IError;
import com.elranex.common.server.pojo.BaseResponse;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** BaseAPIClient's four requests against a loopback server. */
@RunWith(RobolectricTestRunner.class)
public class APIClientXUtilTest {
	private HttpServer server;
	private BaseAPIClient client;
	/**
	 * The handler reads status and answer on each request. The default is HTTP 200 with a FAILED
	 * body, so a success callback means the transport worked, not that the service agreed.
	 */
	private int status = 200;
	private String answer = "{\"status\":\"FAILED\",\"errorCode\":\"user.0007\",\"errorMessage\":\"expired\"}";
	private String method, path, contentType, header, body;
	private Map<String, String> query;

	/**
	 * Appends each callback to events as text so a test can assert the exact order, such as "start
	 * loading success". onError records nothing.
	 */
	static class Cb extends IResponseCallback<BaseResponse> {
		String events = "";
		BaseResponse response;
		int code = -1;
		String msg;
		RuntimeException thrown;
		public void onStart() { events += "start "; }
		public void onLoading() { events += "loading "; }
		public void onError(IError error) { }
		public void onSuccess(BaseResponse r) { response = r; events += "success"; }
		public void onFailure(int c, String m) { code = c; msg = m; events += "failure"; }
	}

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, and backlog 0 uses the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			method = ex.getRequestMethod();
			path = ex.getRequestURI().getPath();
			query = decode(ex.getRequestURI().getRawQuery());
			contentType = ex.getRequestHeaders().getFirst("Content-Type");
			header = ex.getRequestHeaders().getFirst("X-Client");
			// ISO-8859-1 maps each byte to exactly one char. This lets the raw file bytes in a
			// multipart body survive for the substring check in the upload test.
			body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
			byte[] out = answer.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(status, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
		// The defaults set here go with every request: both query params must appear in the signed
		// query, and assertSigned expects the header value rsa.
		client = BaseAPIClient.getInstance("http://127.0.0.1:" + server.getAddress().getPort(), "secret");
		client.addDefaultQueryParams("appkey", "ak");
		client.addDefaultQueryParams("token", "tk");
		client.addDefaultHeaders("X-Client", "rsa");
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * Turns a raw query or form body into a map. Null or empty input gives an empty map. The limit
	 * of 2 keeps any literal = in a value, and both sides are URL-decoded, so password=p+w%26%3D
	 * yields "p w&=".
	 */
	private static Map<String, String> decode(String s) {
		Map<String, String> m = new HashMap<>();
		if (s != null && !s.isEmpty())
			for (String p : s.split("&")) {
				String[] kv = p.split("=", 2);
				m.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
		return m;
	}

	private static Cb await(Cb cb) throws InterruptedException {
		// Runs at most 500 rounds of 20 ms, about 10 s, and stops as soon as events ends in
		// success or failure. Robolectric's paused main looper runs queued work only on idle(), so
		// callbacks delivered there need this pumping.
		for (int i = 0; i < 500 && !cb.events.matches(".*(success|failure)"); i++) {
			try {
				shadowOf(Looper.getMainLooper()).idle();
			} catch (RuntimeException e) {
				cb.thrown = e;
			}
			Thread.sleep(20);
		}
		return cb;
	}

	/**
	 * signedPath drops the /api prefix, so a call to /api/dealer is checked against a sign
	 * computed over /dealer. The sign is removed from the recorded query before the rest is
	 * compared with the expected map.
	 */
	private void assertSigned(String signedPath, Map<String, String> callQuery) throws Exception {
		Map<String, String> signed = new HashMap<>(callQuery);
		signed.put("appkey", "ak");
		signed.put("token", "tk");
		assertEquals(SignatureGenerator.generate(signedPath, signed, "secret"), query.remove("sign"));
		assertEquals(signed, query);
		assertEquals("rsa", header);
	}

	@Test
	public void getSendsSignedQueryAndHeadersAndParsesTheAnswer() throws Exception {
		Map<String, String> q = new HashMap<>(), headers = new HashMap<>();
		// The space and & check that the value is URL-encoded on the wire and decodes back to the
		// value the sign was computed over.
		q.put("dealerCode", "D 1&2");
		headers.put("X-Client", "rsa");
		// With the defaults cleared, X-Client can only come from the per-call headers map, which
		// assertSigned still expects to hold rsa.
		client.getDefaultHeaders().clear();
		Cb cb = await(callGet(headers, q));
		assertEquals("GET", method);
		assertEquals("/api/dealer", path);
		assertSigned("/dealer", q);
		// A FAILED body under HTTP 200 still goes to onSuccess, and its error fields are parsed.
		assertEquals("start loading success", cb.events);
		assertEquals(BaseResponse.Status.FAILED, cb.response.getStatus());
		assertEquals("user.0007", cb.response.getErrorCode());
	}

	private Cb callGet(Map<String, String> headers, Map<String, String> q) throws Exception {
		Cb cb = new Cb();
		client.get("/api/dealer", headers, q, cb, BaseResponse.class);
		return cb;
	}

	private Cb callFormPost() {
		Map<String, String> form = new HashMap<>();
		form.put("mobile", "138");
		// The reserved characters check that the form body is URL-encoded and decodes back
		// exactly.
		form.put("password", "p w&=");
		Cb cb = new Cb();
		client.post("/api/user/login", null, form, cb, BaseResponse.class);
		return cb;
	}

	@Test
	public void formPostSendsTheFieldsUrlEncoded() throws Exception {
		Cb cb = await(callFormPost());
		assertEquals("POST", method);
		assertSigned("/user/login", new HashMap<>());
		assertTrue(contentType.startsWith("application/x-www-form-urlencoded"));
		Map<String, String> form = decode(body);
		assertEquals("p w&=", form.get("password"));
		assertEquals("138", form.get("mobile"));
		assertEquals("user.0007", cb.response.getErrorCode());
	}

	private Cb callJsonPost() {
		BindPojo pojo = new BindPojo();
		pojo.setChannelId("ch1");
		Cb cb = new Cb();
		client.post("/api/push/bind", null, pojo, cb, BaseResponse.class);
		return cb;
	}

	private Cb callUpload(File file, Map<String, String> q) {
		Map<String, String> form = new HashMap<>();
		form.put("taskId", "7");
		Cb cb = new Cb();
		client.post("/api/upload", q, form, new MultipartEntity(), file, cb, BaseResponse.class);
		return cb;
	}

	@Test
	public void jsonPostSendsTheRequestAsJson() throws Exception {
		Cb cb = await(callJsonPost());
		assertSigned("/push/bind", new HashMap<>());
		assertEquals("application/json", contentType);
		assertTrue(body, body.startsWith("{") && body.contains("\"channelId\":\"ch1\""));
		assertEquals("expired", cb.response.getErrorMessage());
	}

	private static File photo() throws Exception {
		File file = File.createTempFile("photo", ".jpg");
		file.deleteOnExit();
		// Includes 0xff and CR LF, so any text recoding or line-ending change in the upload breaks
		// the byte comparison below.
		Files.write(file.toPath(), new byte[] { 1, 2, (byte) 0xff, 13, 10 });
		return file;
	}

	@Test
	public void fileUploadSendsTheSignedQueryAndTheFileBytes() throws Exception {
		File file = photo();
		Map<String, String> q = new HashMap<>();
		q.put("kind", "photo");
		Cb cb = await(callUpload(file, q));
		assertSigned("/upload", q);
		assertTrue(contentType.startsWith("multipart/form-data"));
		// Each form part is its headers, a blank line, the value, then CRLF.
		assertTrue(body.contains("name=\"taskId\"\r\n\r\n7\r\n"));
		assertTrue(body.contains("filename=\"" + file.getName() + "\""));
		assertTrue(body.contains(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1)));
		assertEquals(BaseResponse.Status.FAILED, cb.response.getStatus());
	}

	@Test
	public void httpErrorReachesOnFailureWithTheStatus() throws Exception {
		// The status is set before the call, so the handler answers 404 and onFailure receives
		// that code.
		status = 404;
		Cb cb = await(callGet(null, null));
		assertEquals("start loading failure", cb.events);
		assertEquals(404, cb.code);
	}

	@Test
	public void answerThatIsNotJsonReachesOnFailureWithoutThrowing() throws Exception {
		answer = "<html>busy</html>";
		// All four request kinds must send a body that is not JSON to onFailure with code 0 and
		// INVALID_RESPONSE_DATA, without throwing on the main looper.
		for (Cb cb : new Cb[] { await(callGet(null, null)), await(callFormPost()), await(callJsonPost()), await(callUpload(photo(), null)) }) {
			assertEquals(0, cb.code);
			assertEquals("INVALID_RESPONSE_DATA", cb.msg);
			assertNull(cb.thrown);
		}
	}
}
