/*
 * Eager singleton that forwards activity registration and exit to AppManager; exit passes the
 * global AppContext, closes the tracked activities and ends the process.
 */
package com.fenvatec.ksbao.common;

import android.app.Activity;

import com.fenvatec.ksbao.AppContext;
import com.fenvatec.ksbao.AppManager;

/**
 * 交给AppManager管理Activity及退出
 */
public class MyApplication {

	private static final MyApplication instance = new MyApplication();

	public static MyApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		AppManager.getAppManager().addActivity(activity);
	}

	public void exit() {
		AppManager.getAppManager().AppExit(AppContext.getAppContext());
	}
}
