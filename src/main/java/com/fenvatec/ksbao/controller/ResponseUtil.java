/*
 * Maps a request failure by its class: HttpResponseException becomes an HTTP error with its status
 * code, JSONException a parse error, and anything else a network failure. toText returns the same
 * texts that AppException.makeToast shows for those kinds.
 */
package com.fenvatec.ksbao.controller;

import com.fenvatec.ksbao.AppException;

import org.apache.http.client.HttpResponseException;
import org.json.JSONException;

/**
 * 把请求失败（onFailure的Throwable）转成界面使用的AppException或提示文字
 */
class ResponseUtil {

	static AppException toAppException(Throwable error) {
		if (error instanceof HttpResponseException) {
			return AppException.http(((HttpResponseException) error).getStatusCode());
		}
		if (error instanceof JSONException) {
			return AppException.json(error);
		}
		return AppException.network(error);
	}

	/**
	 * 给只接受文字的界面
	 */
	static String toText(Throwable error) {
		if (error instanceof HttpResponseException) {
			return "网络异常，错误码：" + ((HttpResponseException) error).getStatusCode();
		}
		if (error instanceof JSONException) {
			return "数据解析异常";
		}
		return "网络连接失败，请检查网络设置";
	}
}
