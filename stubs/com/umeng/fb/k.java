package com.umeng.fb;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng feedback SDK's agent (obfuscated name k; no registry serves the SDK).
 * c() starts the background sync of replies and f() would open Umeng's feedback screen:
 * here both only log, nothing of Umeng's is opened or contacted.
 */
public class k {

	private static final String TAG = "UmengFeedback";

	private final Context context;

	public k(Context context) {
		this.context = context;
	}

	/** 同步开发者回复 */
	public void c() {
		Log.i(TAG, "sync feedback replies for " + context.getPackageName() + " (stand-in: no feedback server)");
	}

	/** 打开意见反馈界面 */
	public void f() {
		Log.i(TAG, "open feedback for " + context.getPackageName() + " (stand-in: nothing opened)");
	}
}
