package com.umeng.update;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng update SDK's agent (obfuscated name c; no registry serves the SDK).
 * There is no update server: every check finds the app up to date. The automatic check c(Context)
 * has nothing to show; the manual check b(Context) answers its listener with status 1 (up to date).
 */
public class c {

	private static final String TAG = "UmengUpdate";

	private static k listener;

	/** 启动时自动检查更新 */
	public static void c(Context context) {
		Log.i(TAG, "update check for " + context.getPackageName() + ": up to date (stand-in)");
	}

	/** 更新提示的开关 */
	public static void b(boolean enabled) {
		Log.i(TAG, "update prompt " + enabled);
	}

	/** 设置检查结果的监听 */
	public static void a(k updateListener) {
		listener = updateListener;
	}

	/** 手动检查更新 */
	public static void b(Context context) {
		Log.i(TAG, "manual update check for " + context.getPackageName() + ": up to date (stand-in)");
		if (listener != null) {
			listener.onUpdateReturned(1, new o());
		}
	}
}
