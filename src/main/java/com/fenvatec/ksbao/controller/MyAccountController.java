/*
 * Reads the user's orders, first from the disk cache and otherwise from MyAccountService, and
 * reports through the Handler. The reply is parsed into either a TheOrder or the server's message
 * text, and onSuccess picks the message code by the type of that result. Only a non-empty list is
 * cached.
 */
package com.fenvatec.ksbao.controller;

import android.os.Handler;
import android.os.Message;

import com.fenvatec.ksbao.AppContext;
import com.fenvatec.ksbao.bean.TheOrder;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.service.MyAccountService;
import com.fenvatec.ksbao.service.http.AsyncHttpResponseHandler;
import com.fenvatec.ksbao.util.DiskCacheUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的帐户：订单列表
 */
public class MyAccountController {

	private final MyAccountService service = AppContext.getAppContext().getComponent(MyAccountService.class);

	/**
	 * 用户的订单：1 obj为TheOrder，3 没有订单，-2 obj为服务器的提示信息，-4 obj为AppException。
	 * 读到的订单列表按用户缓存（键theOrder），缓存在时不再请求，UIHelper.updateChargeInfo()删除缓存。
	 */
	public void getTheOrder(final Handler handler) {
		final AppContext ac = AppContext.getAppContext();
		Object cache = DiskCacheUtil.readCache(ac, UIHelper.CACHE_THE_ORDER);
		// A cache hit is sent at once and no request is made; any other cached object is ignored.
		if (cache instanceof TheOrder) {
			handler.sendMessage(handler.obtainMessage(1, cache));
			return;
		}
		service.getTheOrder(new AsyncHttpResponseHandler() {
			@Override
			protected Object parseResponse(String response) throws Throwable {
				JSONObject json = new JSONObject(response);
				if (!"0".equals(json.getString("State"))) {
					return json.optString("Message");
				}
				JSONArray body = json.getJSONArray("Body");
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				for (int i = 0; i < body.length(); i++) {
					JSONObject item = body.getJSONObject(i);
					Map<String, String> map = new HashMap<String, String>();
					for (Iterator<String> keys = item.keys(); keys.hasNext();) {
						String key = keys.next();
						// getString turns numbers and booleans into text, so every value in a row
						// is a string.
						map.put(key, item.getString(key));
					}
					list.add(map);
				}
				return new TheOrder(list);
			}

			@Override
			public void onSuccess(Object result) {
				Message msg;
				// A String here is the server message from a non-zero State.
				if (!(result instanceof TheOrder)) {
					msg = handler.obtainMessage(-2, result);
				} else if (((TheOrder) result).getChildList().isEmpty()) {
					// An empty list is not cached, so the next call asks the server again.
					msg = handler.obtainMessage(3);
				} else {
					DiskCacheUtil.writeCache(ac, UIHelper.CACHE_THE_ORDER, result);
					msg = handler.obtainMessage(1, result);
				}
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				handler.sendMessage(handler.obtainMessage(-4, ResponseUtil.toAppException(error)));
			}
		});
	}
}
