package com.fenvatec.ksbao.service.http;

import org.apache.http.Header;

/**
 * 文本应答处理器，在 android-async-http 1.4.4 的基础上增加解析：
 * 应答文本先经 parseResponse 解析，其结果交给 onSuccess(Object)；
 * 解析出错与请求失败都交给 onFailure(Throwable, String)。
 */
public class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

	/**
	 * 解析服务器返回的文本，默认原样返回
	 */
	protected Object parseResponse(String response) throws Throwable {
		return response;
	}

	/**
	 * 解析后的结果
	 */
	public void onSuccess(Object result) {
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String content) {
		Object result;
		try {
			result = parseResponse(content);
		} catch (Throwable e) {
			onFailure(e, content);
			return;
		}
		onSuccess(result);
	}
}
