/*
 * Records events only by writing them to the info log under the class name. The context is unused,
 * and values print through HashMap.toString.
 */
package com.fenvatec.ksbao.util;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

/**
 * 统计事件，记录到日志
 */
public class UMengUtil {

	private static final String TAG = UMengUtil.class.getName();

	public static void onEvent(Context context, String eventId) {
		Log.i(TAG, "event: " + eventId);
	}

	public static void onEvent(Context context, String eventId, HashMap<String, String> values) {
		Log.i(TAG, "event: " + eventId + " " + values);
	}
}
