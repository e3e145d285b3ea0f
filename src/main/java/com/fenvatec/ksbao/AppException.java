/*
 * Carries one of three failure kinds plus an HTTP status code, can be built only through the three
 * factory methods, and turns itself into a toast. ResponseUtil picks the kind from a request
 * failure, and makeToast shows the same texts as ResponseUtil.toText.
 */
package com.fenvatec.ksbao;

import android.content.Context;

import com.fenvatec.ksbao.common.UIHelper;

/**
 * 请求异常，由控制层以 msg.what == -4、msg.obj 传给界面，界面调用makeToast提示
 */
public class AppException extends Exception {

	private static final long serialVersionUID = 1L;

	public static final byte TYPE_NETWORK = 1;
	public static final byte TYPE_HTTP = 2;
	public static final byte TYPE_JSON = 3;

	private final byte type;
	/**
	 * Meaningful only for TYPE_HTTP; it is 0 for the other kinds.
	 */
	private final int code;

	private AppException(byte type, int code, Throwable cause) {
		super(cause);
		this.type = type;
		this.code = code;
	}

	/** 网络连接失败（服务器不可达、超时等） */
	public static AppException network(Throwable e) {
		return new AppException(TYPE_NETWORK, 0, e);
	}

	/** 服务器返回了非200的状态码 */
	public static AppException http(int code) {
		return new AppException(TYPE_HTTP, code, null);
	}

	/** 服务器数据解析失败 */
	public static AppException json(Throwable e) {
		return new AppException(TYPE_JSON, 0, e);
	}

	public void makeToast(Context ctx) {
		switch (type) {
		case TYPE_NETWORK:
			UIHelper.toastMessage(ctx, "网络连接失败，请检查网络设置");
			break;
		case TYPE_HTTP:
			UIHelper.toastMessage(ctx, "网络异常，错误码：" + code);
			break;
		// TYPE_JSON and any other type end up here.
		default:
			UIHelper.toastMessage(ctx, "数据解析异常");
			break;
		}
	}
}
