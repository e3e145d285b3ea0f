/*
 * Runs a GET through HttpClientToServer.functionGet. On a non-null reply, it copies any .ASPXAUTH
 * cookie from the HttpClient that request used into the static HttpClientToServer.STRCOOKIE. The
 * overridden getHttpClient records each client in a ThreadLocal, so requests on different threads
 * read their own client's cookies.
 */
package com.fenvatec.ksbao.util;

import android.content.Context;
import android.util.Log;

import com.fenvatec.ksbao.service.HttpClientToServer;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 同步GET请求（在后台线程调用），带上并保存会话cookie（.ASPXAUTH，同loginFunctionGet）。
 * 须在主线程创建：HttpClientToServer的出错提示Handler绑定创建线程的Looper。
 */
public class ReqBakColation {

	private static final String TAG = ReqBakColation.class.getName();
	/** 本线程上次请求所用的HttpClient，请求后从中取应答设置的cookie */
	private final ThreadLocal<DefaultHttpClient> used = new ThreadLocal<DefaultHttpClient>();
	private final HttpClientToServer client = new HttpClientToServer() {
		@Override
		public DefaultHttpClient getHttpClient() {
			DefaultHttpClient httpClient = super.getHttpClient();
			used.set(httpClient);
			return httpClient;
		}
	};

	/**
	 * @return 应答内容，请求失败时为null
	 */
	public String readContentFromGet(String url, Context context) {
		try {
			String content = client.functionGet(url, context);
			if (content != null) {
				for (Cookie cookie : used.get().getCookieStore().getCookies()) {
					if (cookie.getName().trim().equals(".ASPXAUTH")) {
						// Stored as a header-style string; for example, value abc gives
						// ".ASPXAUTH=abc; path=/". If several cookies match, the last one wins.
						HttpClientToServer.STRCOOKIE = ".ASPXAUTH=" + cookie.getValue().trim() + "; path=/";
					}
				}
			}
			return content;
		} catch (Exception e) {
			Log.e(TAG, "请求失败：" + url, e);
			return null;
		}
	}
}
