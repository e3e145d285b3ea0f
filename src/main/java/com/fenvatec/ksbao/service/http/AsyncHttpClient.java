package com.fenvatec.ksbao.service.http;

/**
 * 异步HTTP客户端，即 android-async-http 1.4.4 的 AsyncHttpClient：
 * 请求在其线程池中执行，结果经应答处理器回到发起线程的Looper。
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {
}
