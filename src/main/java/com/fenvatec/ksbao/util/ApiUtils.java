/*
 * Builds request URLs from string resources: formatUrl puts the base_url resource in front of a
 * formatted resource string, and noBaseformatUrl returns the formatted resource string alone.
 */
package com.fenvatec.ksbao.util;

import android.content.Context;

import com.fenvatec.android_ywjx.R;

public class ApiUtils {
	
	/**
	 * These endpoint fields are not final, so callers can reassign them at runtime.
	 */
	public static String API_URL = "http://203.0.113.10:8023/API/";
	public static String UPDATE_URL="http://203.0.113.10:63123/api/1.0/json/query";
	public static boolean isDomain=false;
	
	
	/**
	 * Context.getString fills the resource's format placeholders from args. For example, a
	 * resource "user/%1$s" with the argument "42" returns "user/42" with no base prefix.
	 */
	public static String noBaseformatUrl(Context context, int strId, Object... args) {
		StringBuffer sb = new StringBuffer();
		sb.append(context.getString(strId, args));
		return sb.toString();
	}
	
	
	/**
	 * 拼接基础地址与格式化后的资源字符串
	 * @param context
	 * @param strId
	 * @param args
	 * @return
	 */
	public static String formatUrl(Context context, int strId, Object... args) {
		StringBuffer sb = new StringBuffer();
		if(isDomain){
			sb.append(context.getString(R.string.base_url));	
		}else{
			sb.append(context.getString(R.string.base_url));
		}
   
		// The formatted resource is appended after the base, so resource paths must not repeat the
		// base part.
		sb.append(context.getString(strId, args));
		return sb.toString();
	}
}
