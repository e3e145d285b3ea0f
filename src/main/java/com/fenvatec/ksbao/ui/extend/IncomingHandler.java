/*
 * Forwards each message to the screen's handleMessage on the thread whose Looper the handler was
 * created on. It holds the screen only weakly, so a pending message does not keep a closed screen
 * alive.
 */
package com.fenvatec.ksbao.ui.extend;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 把消息交给所属页面的handleMessage；只弱引用页面，页面关闭后的消息被丢弃
 */
public class IncomingHandler extends Handler {

	private final WeakReference<BaseActivity> activity;

	public IncomingHandler(BaseActivity activity) {
		this.activity = new WeakReference<BaseActivity>(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		BaseActivity a = activity.get();
		if (a != null) {
			a.handleMessage(msg);
		}
	}
}
