/*
 * Checks the blocking HttpClientToServer against the StubServer on port 8023 and, in one test,
 * against a throwaway JDK HttpServer. The login answer decides the static STRCOOKIE, which the
 * later functionGet and functionPost calls carry. AppTestCase resets STRCOOKIE to an empty string
 * before each test, so the assertions on it see only this test's logins. A failing status code
 * must give a null result and a toast.
 */
package com.fenvatec.ksbao.service;

import static org.junit.Assert.*;

import com.fenvatec.android_ywjx.R;
import com.fenvatec.ksbao.AppTestCase;
import com.fenvatec.ksbao.util.ApiUtils;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.json.JSONObject;
import org.junit.Test;

/** The blocking client the login and activation checks use. */
public class HttpClientToServerTest extends AppTestCase {

	@Test
	public void loginKeepsSessionForGetAndPost() throws Exception {
		HttpClientToServer client = new HttpClientToServer();
		assertEquals("1", new JSONObject(client.loginFunctionGet(ApiUtils.noBaseformatUrl(app(), R.string.get_login, "demo", "wrong"), app())).get("State"));
		// A refused login (State 1) leaves STRCOOKIE at the empty value startServer set, so
		// nothing from a failed login is kept.
		assertEquals("", HttpClientToServer.STRCOOKIE);
		client.loginFunctionGet(ApiUtils.noBaseformatUrl(app(), R.string.get_login, "demo", "abc123"), app());
		// The kept cookie must have exactly this shape: the auth cookie name, a word-character
		// value and the path.
		assertTrue(HttpClientToServer.STRCOOKIE, HttpClientToServer.STRCOOKIE.matches("\\.ASPXAUTH=\\w+; path=/"));
		// The JSON body escapes the newline between the two characters; the record read back must
		// hold a real newline, so the text survives the round trip unchanged.
		String post = client.functionPost(ApiUtils.formatUrl(app(), R.string.post_feedback), "{\"UserName\":\"demo\",\"Content\":\"一\\n二\"}", app());
		assertEquals("0", new JSONObject(post).get("State"));
		// the session cookie goes with functionGet: the record is the logged-in user's
		String record = client.functionGet(ApiUtils.formatUrl(app(), R.string.get_feedback_record), app());
		assertEquals("一\n二", new JSONObject(record).getJSONArray("Body").getJSONObject(0).get("Content"));
	}

	@Test
	public void loginKeepsOnlyAspxAuthCookie() throws Exception {
		// Port 0 lets the OS pick a free port, read back through getAddress, so this server never
		// clashes with the StubServer on 8023.
		HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		other.createContext("/", ex -> {
			// The auth cookie sits between two other Set-Cookie headers, so keeping only it shows
			// the client picks by name rather than by first or last header.
			ex.getResponseHeaders().add("Set-Cookie", "ASP.NET_SessionId=s1; path=/");
			ex.getResponseHeaders().add("Set-Cookie", ".ASPXAUTH=T0K; path=/");
			ex.getResponseHeaders().add("Set-Cookie", "lang=zh; path=/");
			ex.sendResponseHeaders(200, 2);
			ex.getResponseBody().write("{}".getBytes());
			ex.close();
		});
		other.start();
		try {
			new HttpClientToServer().loginFunctionGet("http://127.0.0.1:" + other.getAddress().getPort() + "/x", app());
		} finally {
			// Stopped in finally so a failing call does not leave the server running for later
			// tests.
			other.stop(0);
		}
		assertEquals(".ASPXAUTH=T0K; path=/", HttpClientToServer.STRCOOKIE);
	}

	@Test
	public void non200ReturnsNullAndToastsTheCode() throws Exception {
		HttpClientToServer client = new HttpClientToServer();
		// Swapping one path segment keeps the real base URL but names a route the StubServer does
		// not serve, which answers 404.
		String missing = ApiUtils.formatUrl(app(), R.string.get_find_password, "a").replace("FindPassword", "NoSuchCall");
		assertNull(client.functionGet(missing, app()));
		assertNull(client.functionPost(missing, "{}", app()));
		assertNull(client.loginFunctionGet(missing, app()));
		// waitFor idles the main looper until ShadowToast reports a toast.
		waitFor("toast", () -> lastToast() != null);
		assertEquals("服务器处理请求时发生错误，请与我们联系。错误码：404", lastToast());
		assertEquals("", HttpClientToServer.STRCOOKIE);
	}
}
