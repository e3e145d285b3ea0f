/*
 * Sends activation, code-check, package-list and order-number requests through the shared
 * ExamService, and turns each JSON reply into a Handler message or an IHandler call. Replies are
 * parsed in parseResponse, and a parse exception there goes to onFailure, so a malformed reply is
 * reported like a failed request. ResponseUtil turns failures into text or an AppException.
 */
package com.fenvatec.ksbao.controller;

import android.os.Handler;
import android.os.Message;

import com.fenvatec.ksbao.AppContext;
import com.fenvatec.ksbao.bean.OrderInfo;
import com.fenvatec.ksbao.bean.ResultResponse;
import com.fenvatec.ksbao.common.IHandler;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.service.ExamService;
import com.fenvatec.ksbao.service.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 充值码激活、套餐列表与订单号
 * 服务器应答为 {"State":"0","Body":...,"Message":""}，State非"0"时Message为提示信息
 */
public class ActivationController {

	/**
	 * This field initializer needs AppContext to exist when the controller is built; all
	 * controllers share one ExamService instance.
	 */
	private final ExamService service = AppContext.getAppContext().getComponent(ExamService.class);

	/**
	 * 充值码激活：1 激活成功，-2 服务器拒绝，-1 请求失败；obj都是提示文字
	 */
	public void getActivation(String cdKey, final Handler handler) {
		service.getActivation(cdKey, new AsyncHttpResponseHandler() {
			@Override
			protected Object parseResponse(String response) throws Throwable {
				JSONObject json = new JSONObject(response);
				// Any State other than "0" counts as a refusal; the Message text is sent in both
				// cases.
				int what = "0".equals(json.getString("State")) ? 1 : -2;
				return handler.obtainMessage(what, json.optString("Message"));
			}

			@Override
			public void onSuccess(Object result) {
				handler.sendMessage((Message) result);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// An unparseable reply also ends here, as -1 with the parse-error text.
				handler.sendMessage(handler.obtainMessage(-1, ResponseUtil.toText(error)));
			}
		});
	}

	/**
	 * 充值码是否已被使用：ResultResponse的code为服务器应答的State，请求失败时为-1
	 */
	public void cdKeyAlreadyUse(String cdKey, final IHandler handler) {
		service.cdKeyAlreadyUse(cdKey, new AsyncHttpResponseHandler() {
			@Override
			protected Object parseResponse(String response) throws Throwable {
				JSONObject json = new JSONObject(response);
				// A non-numeric State throws here and is reported as code -1 through onFailure.
				return new ResultResponse(Integer.parseInt(json.getString("State")), json.optString("Message"));
			}

			@Override
			public void onSuccess(Object result) {
				handler.handle((ResultResponse) result);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				handler.handle(new ResultResponse(-1, ResponseUtil.toText(error)));
			}
		});
	}

	/**
	 * 套餐列表：1 obj为套餐列表（完整套餐在前，键为Complete*；仅分科套餐在后，键为OnlyBranch*），
	 * arg1为仅分科套餐的起始下标，没有时为-1；-2 obj为服务器的提示信息；-4 obj为AppException
	 */
	public void getMoneyList(final Handler handler) {
		service.getMoneyList(new AsyncHttpResponseHandler() {
			@Override
			protected Object parseResponse(String response) throws Throwable {
				JSONObject json = new JSONObject(response);
				if (!"0".equals(json.getString("State"))) {
					return handler.obtainMessage(-2, json.optString("Message"));
				}
				JSONArray body = json.getJSONArray("Body");
				List<Map<String, Object>> complete = new ArrayList<Map<String, Object>>();
				List<Map<String, Object>> onlyBranch = new ArrayList<Map<String, Object>>();
				// Each item goes into one of two lists according to OnlyBranch, and its keys carry
				// that list's prefix so a screen can tell the items apart after merging.
				for (int i = 0; i < body.length(); i++) {
					JSONObject item = body.getJSONObject(i);
					boolean only = item.getBoolean("OnlyBranch");
					String prefix = only ? "OnlyBranch" : "Complete";
					int days = item.getInt("Duration");
					Map<String, Object> map = new HashMap<String, Object>();
					map.put(prefix + "time", item.getString("Title"));
					map.put(prefix + "day", String.valueOf(days));
					map.put(prefix + "money", item.getString("Money"));
					// Example: Money "300" and Duration 30 give "10.00元/天"; a Duration of 0 or
					// less gives an empty string instead of dividing by zero.
					map.put(prefix + "dailyPay", days > 0 ? String.format("%.2f元/天", item.getDouble("Money") / days) : "");
					(only ? onlyBranch : complete).add(map);
				}
				// Example: two complete items and one branch-only item give a list of three with
				// arg1 2; with no branch-only items arg1 is -1.
				int start = onlyBranch.isEmpty() ? -1 : complete.size();
				complete.addAll(onlyBranch);
				return handler.obtainMessage(1, start, 0, complete);
			}

			@Override
			public void onSuccess(Object result) {
				handler.sendMessage((Message) result);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				handler.sendMessage(handler.obtainMessage(-4, ResponseUtil.toAppException(error)));
			}
		});
	}

	/**
	 * 生成订单号，请求体为所选套餐 {"Name":产品名（未设时为当前科目的subname，同UIPayInfo）,"Duration":时长,"Money":金额}：
	 * 1 obj为订单号（充值记录的缓存随之删除）；-1 操作过于频繁；-2 obj为服务器的提示信息；0 obj为请求失败的提示文字
	 */
	public void getOrderFormNum(OrderInfo info, final Handler handler) {
		// Changes the caller's OrderInfo, so later pages see the name that was actually sent.
		if (info.getName() == null) {
			info.setName(AppContext.getAppContext().getSession().getSubject().getSubname());
		}
		Map<String, String> order = new HashMap<String, String>();
		order.put("Name", info.getName());
		order.put("Duration", info.getDuration());
		order.put("Money", info.getMoney());
		service.getOrderFormNum(new JSONObject(order).toString(), new AsyncHttpResponseHandler() {
			@Override
			protected Object parseResponse(String response) throws Throwable {
				JSONObject json = new JSONObject(response);
				String state = json.getString("State");
				if ("0".equals(state)) {
					// A new order changes the charge history, so the cached order list is dropped
					// before the reply is passed on.
					UIHelper.updateChargeInfo();
					return handler.obtainMessage(1, json.getString("Body"));
				}
				// State "2" is the too-frequent case; any other non-zero State returns the server
				// message.
				return handler.obtainMessage("2".equals(state) ? -1 : -2, json.optString("Message"));
			}

			@Override
			public void onSuccess(Object result) {
				handler.sendMessage((Message) result);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				handler.sendMessage(handler.obtainMessage(0, ResponseUtil.toText(error)));
			}
		});
	}
}
