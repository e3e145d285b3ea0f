package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Tencent Bugly crash-report SDK (no registry serves it as a jar).
 * It only logs that crash reporting was asked for; nothing is collected or sent.
 */
public class CrashReport {

	private static final String TAG = "CrashReport";

	public static void initCrashReport(Context context, String appId, boolean isDebug) {
		Log.i(TAG, "initCrashReport appId=" + appId + " debug=" + isDebug + " (stand-in: nothing is reported)");
	}
}
