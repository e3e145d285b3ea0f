/*
 * Base for services: every get and post goes through the shared client from HttpFactory, with the
 * application context and a header array extended by the current cookie. The short overloads pass
 * null params or null headers to the full ones.
 */
package com.fenvatec.ksbao.service;

import com.fenvatec.ksbao.AppContext;
import com.fenvatec.ksbao.service.http.AsyncHttpResponseHandler;
import com.fenvatec.ksbao.service.http.HttpFactory;
import com.fenvatec.ksbao.service.http.RequestParams;

import java.io.Serializable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

/**
 * 服务层基类：经共用的异步客户端发送请求，每个请求都带上登录时保存的会话cookie
 */
public abstract class AbstractHttpService implements Serializable {

    private static final long serialVersionUID = 1L;

    public AppContext getContext() {
        return AppContext.getAppContext();
    }

    public void get(String url, AsyncHttpResponseHandler handler) {
        get(url, null, handler);
    }

    public void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        HttpFactory.getHttpClient().get(getContext(), url, withCookie(null), params, handler);
    }

    public void post(String url, HttpEntity entity, String contentType, AsyncHttpResponseHandler handler) {
        post(url, null, entity, contentType, handler);
    }

    public void post(String url, Header[] headers, HttpEntity entity, String contentType, AsyncHttpResponseHandler handler) {
        HttpFactory.getHttpClient().post(getContext(), url, withCookie(headers), entity, contentType, handler);
    }

    /**
     * 在请求头后加上会话cookie（未登录时不加）
     */
    private Header[] withCookie(Header[] headers) {
        // Example: null headers and cookie "a=1" give one Cookie header, and two headers give
        // three with the cookie last; the caller's array is copied, not changed.
        Header[] all = headers == null ? new Header[0] : headers;
        String cookie = HttpFactory.getCookie();
        // A null or empty cookie returns the headers unchanged, or an empty array when they were
        // null.
        if (cookie == null || cookie.length() == 0) {
            return all;
        }
        Header[] result = new Header[all.length + 1];
        System.arraycopy(all, 0, result, 0, all.length);
        result[all.length] = new BasicHeader("Cookie", cookie);
        return result;
    }
}
