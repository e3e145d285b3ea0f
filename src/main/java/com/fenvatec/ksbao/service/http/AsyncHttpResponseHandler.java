/*
 * Controllers subclass this handler anonymously. They override parseResponse to build their
 * result, and override onSuccess(Object) and onFailure to deliver it; the library's string
 * onSuccess drives that sequence.
 */
package com.fenvatec.ksbao.service.http;

import android.os.Looper;
import android.os.Message;

import org.apache.http.Header;

/**
 * 文本应答处理器，在 android-async-http 1.4.4 的基础上增加解析：
 * 应答文本先经 parseResponse 解析，其结果交给 onSuccess(Object)；
 * 解析出错与请求失败都交给 onFailure(Throwable, String)。
 */
public class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

	/** 在有Looper的线程上创建时，1.4.4 经一个只弱引用本处理器的Handler把结果送回该线程 */
	private final boolean onLooper = Looper.myLooper() != null;

	/**
	 * 结果改为以Runnable送回：消息队列强引用它直到处理完，处理器不会在途中被回收而丢掉应答
	 */
	@Override
	protected void sendMessage(final Message msg) {
		// Without a Looper, or in synchronous mode, the library's own delivery is kept.
		if (!onLooper || getUseSynchronousMode()) {
			super.sendMessage(msg);
			return;
		}
		postRunnable(new Runnable() {
			public void run() {
				handleMessage(msg);
			}
		});
	}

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
			// Returning here stops onSuccess(Object) from running after a parse failure.
			onFailure(e, content);
			return;
		}
		onSuccess(result);
	}
}
