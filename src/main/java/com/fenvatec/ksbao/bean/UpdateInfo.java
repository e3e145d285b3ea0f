/*
 * Immutable pair of a download address and a local target path, both fixed at construction.
 */
package com.fenvatec.ksbao.bean;

/**
 * 更新包信息：下载地址及本地保存路径
 */
public class UpdateInfo {

	private final String url;
	private final String downloadPath;

	public UpdateInfo(String url, String downloadPath) {
		this.url = url;
		this.downloadPath = downloadPath;
	}

	public String getUrl() {
		return url;
	}

	public String getDownloadPath() {
		return downloadPath;
	}
}
