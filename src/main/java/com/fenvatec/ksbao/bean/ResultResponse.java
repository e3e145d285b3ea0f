/*
 * Immutable pair of status code and message; cdKeyAlreadyUse puts the server State here, or -1
 * when the request failed.
 */
package com.fenvatec.ksbao.bean;

/**
 * 服务器应答：状态码及提示信息
 */
public class ResultResponse {

	private final int code;
	private final String message;

	public ResultResponse(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
