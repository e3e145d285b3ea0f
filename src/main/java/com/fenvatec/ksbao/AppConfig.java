/*
 * Reports whether external storage is mounted by comparing the platform's storage state with
 * MEDIA_MOUNTED.
 */
package com.fenvatec.ksbao;

import android.os.Environment;

/**
 * 应用配置
 */
public class AppConfig {

	/**
	 * 是否插入了SD卡
	 */
	public static boolean isExsitSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
