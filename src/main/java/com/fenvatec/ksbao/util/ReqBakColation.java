package com.fenvatec.ksbao.util;

import android.content.Context;
import android.util.Log;

import com.fenvatec.ksbao.service.HttpClientToServer;

/**
 * 同步GET请求（在后台线程调用）。须在主线程创建：HttpClientToServer的出错提示Handler绑定创建线程的Looper。
 */
public class ReqBakColation {

	private static final String TAG = ReqBakColation.class.getName();
	private final HttpClientToServer client = new HttpClientToServer();

	/**
	 * @return 应答内容，请求失败时为null
	 */
	public String readContentFromGet(String url, Context context) {
		try {
			return client.functionGet(url, context);
		} catch (Exception e) {
			Log.e(TAG, "请求失败：" + url, e);
			return null;
		}
	}
}
