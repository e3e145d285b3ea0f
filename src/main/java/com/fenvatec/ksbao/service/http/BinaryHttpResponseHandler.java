package com.fenvatec.ksbao.service.http;

/**
 * 二进制应答处理器（如头像图片），即 android-async-http 1.4.4 的 BinaryHttpResponseHandler：
 * 默认只接受 image/jpeg 与 image/png，字节数组交给 onSuccess(byte[])。
 */
public class BinaryHttpResponseHandler extends com.loopj.android.http.BinaryHttpResponseHandler {
}
