package com.fenvatec.ksbao.service.http;

/**
 * GET请求的参数，即 android-async-http 1.4.4 的 RequestParams（拼接到URL的查询串中）。
 */
public class RequestParams extends com.loopj.android.http.RequestParams {
}
