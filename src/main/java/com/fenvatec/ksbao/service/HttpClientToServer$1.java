package com.fenvatec.ksbao.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fenvatec.ksbao.common.UIHelper;

class HttpClientToServer$1 extends Handler {

	final HttpClientToServer this$0;

	HttpClientToServer$1(HttpClientToServer server) {
		super();
		this$0 = server;
	}

	@Override
	public void handleMessage(Message message) {
		// Only arg1 101 shows a toast; obj must be a Context, and what holds the status code.
		switch (message.arg1) {
		case 101:
			UIHelper.toastMessage((Context) message.obj,
					"服务器处理请求时发生错误，请与我们联系。错误码：" + message.what);
			break;
		}
	}
}
