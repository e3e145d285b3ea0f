/*
 * Logs in by building the login URL, running HttpClientToServer on a TaskUtil thread and sending
 * one Message to the caller's Handler. Logout clears the session and the static cookie string.
 * login itself does not mark the Session as logged in.
 */
package com.fenvatec.ksbao.controller;

import android.os.Handler;
import android.os.Message;

import com.fenvatec.android_ywjx.R;
import com.fenvatec.ksbao.AppContext;
import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.Session;
import com.fenvatec.ksbao.bean.User;
import com.fenvatec.ksbao.service.HttpClientToServer;
import com.fenvatec.ksbao.util.ApiUtils;
import com.fenvatec.ksbao.util.TaskUtil;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录与退出
 */
public class UserController {

	/**
	 * 在后台线程请求 get_login（由 HttpClientToServer 保存会话cookie），结果发给handler：
	 * 1 登录成功，obj为设置了id的User；-2 obj为服务器的提示信息；-4 obj为AppException；
	 * 0 服务器返回了非200的状态码（HttpClientToServer已提示错误码）。
	 * 须在有Looper的线程调用（HttpClientToServer的提示Handler在此创建）。
	 */
	public void login(final User user, final Handler handler) {
		final AppContext ac = AppContext.getAppContext();
		// Created on the calling thread, before the task is submitted.
		final HttpClientToServer client = new HttpClientToServer();
		TaskUtil.submit(new Runnable() {
			public void run() {
				Message msg;
				try {
					// Both credentials are URL-encoded as UTF-8 before they are formatted into the
					// URL.
					String url = ApiUtils.noBaseformatUrl(ac, R.string.get_login,
							URLEncoder.encode(user.getUsername(), "UTF-8"),
							URLEncoder.encode(user.getPassword(), "UTF-8"));
					String response = client.loginFunctionGet(url, ac);
					if (response == null) {
						msg = handler.obtainMessage(0);
					} else {
						JSONObject json = new JSONObject(response);
						if ("0".equals(json.getString("State"))) {
							// The same User object is updated and sent as obj.
							user.setId(json.getJSONObject("Body").getInt("UserID"));
							msg = handler.obtainMessage(1, user);
						} else {
							msg = handler.obtainMessage(-2, json.optString("Message"));
						}
					}
				} catch (JSONException e) {
					msg = handler.obtainMessage(-4, AppException.json(e));
				} catch (Exception e) {
					msg = handler.obtainMessage(-4, AppException.network(e));
				}
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * 结束会话并丢弃会话cookie
	 */
	public void logout() {
		Session session = AppContext.getAppContext().getSession();
		session.setUser(null);
		session.setLogin(false);
		HttpClientToServer.STRCOOKIE = "";
	}
}
