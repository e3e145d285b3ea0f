/*
 * Eager singleton that keeps a stack of the activities registered through addActivity. AppExit
 * finishes every tracked activity that is not already finishing, clears the stack and then kills
 * the process; entries leave the stack only there.
 */
package com.fenvatec.ksbao;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * 应用程序Activity管理：记录打开的Activity，退出时全部关闭并结束进程
 */
public class AppManager {

	private static final AppManager instance = new AppManager();
	private final Stack<Activity> activityStack = new Stack<Activity>();

	private AppManager() {
	}

	public static AppManager getAppManager() {
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		// contains uses equals, so registering the same activity again does nothing.
		if (!activityStack.contains(activity))
			activityStack.add(activity);
	}

	/**
	 * 关闭所有Activity并结束进程
	 */
	public void AppExit(Context context) {
		synchronized (this) {
			for (Activity activity : activityStack) {
				if (!activity.isFinishing())
					activity.finish();
			}
			activityStack.clear();
		}
		// Runs outside the lock, after every finish has been requested.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
