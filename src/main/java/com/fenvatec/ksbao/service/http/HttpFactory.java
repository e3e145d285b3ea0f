/*
 * Lazily creates one AsyncHttpClient for all callers, under a class lock so concurrent first calls
 * get the same instance, and reads the session cookie string from HttpClientToServer's static
 * field.
 */
package com.fenvatec.ksbao.service.http;

import com.fenvatec.ksbao.service.HttpClientToServer;

/**
 * 共用的异步HTTP客户端与会话cookie
 */
public class HttpFactory {

	private static AsyncHttpClient client;

	public static synchronized AsyncHttpClient getHttpClient() {
		if (client == null) {
			client = new AsyncHttpClient();
		}
		return client;
	}

	/**
	 * 登录时 HttpClientToServer 保存的会话cookie（.ASPXAUTH），未登录时为空串
	 */
	public static String getCookie() {
		return HttpClientToServer.STRCOOKIE;
	}
}
