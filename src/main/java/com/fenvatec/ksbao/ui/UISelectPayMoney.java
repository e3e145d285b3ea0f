/*
 * Lets a logged-in user choose a price plan for the order passed in the intent, then creates the
 * order and moves on to UIPayInfo. onCreate asks ActivationController for the plan list, and
 * handleMessage receives it. createList then splits the rows into full plans (listData) and
 * branch-only plans (listOnlyData) at the index given in arg1, and binds each group to its
 * ListView. Clicking a row copies its days and money into orderInfo, calls getOrderFormNum and
 * logs an event with the subject and the chosen plan. waitDialog is shared by both requests, so
 * each request replaces the earlier dialog reference.
 */
package com.fenvatec.ksbao.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.fenvatec.android_ywjx.R;
import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.bean.OrderInfo;
import com.fenvatec.ksbao.bean.Subject;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.controller.ActivationController;
import com.fenvatec.ksbao.ui.extend.BaseActivity;
import com.fenvatec.ksbao.ui.extend.IncomingHandler;
import com.fenvatec.ksbao.util.UMengUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UISelectPayMoney extends BaseActivity {
	private LinearLayout lineayOnly;
	private ListView lvSelectPay;
	private ListView lvSelectPayOnly;
	private ActivationController controller;

	ProgressDialog waitDialog;

	/**
	 * Built with this activity and given to controller.getMoneyList, and the plan-list reply is
	 * handled by the handleMessage override below.
	 */
	private Handler handler = new IncomingHandler(this);
	/**
	 * Raw plan rows as received. They are replaced on each successful reply.
	 */
	private List<Map<String, Object>> listSelectPay = new ArrayList<Map<String, Object>>();
	/**
	 * Index in listSelectPay where branch-only plans begin, taken from msg.arg1. A value of -1
	 * means every row is a full plan.
	 */
	private int number;

	/**
	 * Filled by createList. The click handlers index these lists by list position, so each one
	 * must stay in the same order as the adapter bound to it.
	 */
	List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
	List<Map<String, Object>> listOnlyData = new ArrayList<Map<String, Object>>();

	OrderInfo orderInfo;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ui_select_pay_money);

		changeTitle();

		initData();
		initUI();
		// 读取套餐列表
		getMoneyList();
	}

	// **************************************************
	// UI Events
	// **************************************************

	private void changeTitle() {
		TextView titleView = getTitleView();
		titleView.setText("");
		titleView.append("在线支付");
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		controller = getContext().getComponent(ActivationController.class);

		orderInfo = (OrderInfo) getIntent().getSerializableExtra("orderInfo");

	}

	/**
	 * 初始化界面
	 */
	private void initUI() {
		lvSelectPay = (ListView) findViewById(R.id.selectPay_lvSelectPay);
		lvSelectPayOnly = (ListView) findViewById(R.id.selectPay_lvSelectPayOnly);
		lineayOnly = (LinearLayout) findViewById(R.id.lineayOnly);
		lvSelectPay.setSelector(R.drawable.hide_listview_yellow_selector);
		lvSelectPayOnly.setSelector(R.drawable.hide_listview_yellow_selector);

		lvSelectPayOnly.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Returns before touching the order when the login check fails.
				if (!UIHelper.checkLoginWithDailog(UISelectPayMoney.this)) {
					return;
				}

				// The position indexes listOnlyData, the same list adapterOnly displays, and the
				// day and money strings are stored on the order before the request.
				orderInfo.setDuration((listOnlyData.get(position).get("OnlyBranchday").toString()));

				orderInfo.setMoney(listOnlyData.get(position).get("OnlyBranchmoney").toString());

				// The request starts before the event is logged, and logging does not wait for the
				// reply.
				getOrderFormNum(orderInfo);

				 Subject subject =getContext().getSession().getSubject();
				
				HashMap<String, String> valueMap = new HashMap<String, String>();
				valueMap.put("科目", subject.getName());
				valueMap.put("科目英文", subject.getSubname());
				valueMap.put("购买时长", listOnlyData.get(position).get("OnlyBranchday").toString() + "天");
				valueMap.put("价格", listOnlyData.get(position).get("OnlyBranchmoney").toString());
				UMengUtil.onEvent(UISelectPayMoney.this, "ActivationSelect", valueMap);
			}
		});

		lvSelectPay.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!UIHelper.checkLoginWithDailog(UISelectPayMoney.this)) {
					return;
				}

				// Same flow as the branch-only list, but reading the Complete keys from listData.
				orderInfo.setDuration((listData.get(position).get("Completeday").toString()));

				orderInfo.setMoney(listData.get(position).get("Completemoney").toString());

				getOrderFormNum(orderInfo);

				Subject subject = getContext().getSession().getSubject();
				
				HashMap<String, String> valueMap = new HashMap<String, String>();
				valueMap.put("科目", subject.getName());
				valueMap.put("科目英文", subject.getSubname());
				valueMap.put("购买时长", listData.get(position).get("Completeday").toString() + "天");
				valueMap.put("价格", listData.get(position).get("Completemoney").toString());
				UMengUtil.onEvent(UISelectPayMoney.this, "ActivationSelect", valueMap);
			}
		});
	}

	/**
	 * 提交订单
	 * 
	 * @param info
	 *            产品信息 [必填]
	 */
	final void getOrderFormNum(final OrderInfo info) {

		waitDialog = UIHelper.showWaitDialog(this, null);

		// In the reply, what 1 carries the new order id in obj, -1 means requests came too often,
		// and any other code carries a message string in obj.
		controller.getOrderFormNum(info, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				waitDialog.dismiss();

				if (msg.what == 1) {

					// The server id is set on the same info object that is then forwarded.
					info.setId(msg.obj.toString());

					// Reuses this activity's own intent, so its other extras travel on to
					// UIPayInfo, while putExtra replaces orderInfo with the updated order.
					Intent intent = getIntent();
					intent.setClass(UISelectPayMoney.this, UIPayInfo.class);
					intent.putExtra("orderInfo", info);
					startActivity(intent);
				} else {

					if (msg.what == -1) {
						UIHelper.toastMessage(UISelectPayMoney.this, "操作过于频繁，请您稍后再试。");
					} else {
						UIHelper.toastMessage(getContext(), (String) msg.obj);
					}

				}
			}
		});
	}

	/**
	 * 获取支付列表
	 */
	private void getMoneyList() {
		waitDialog = UIHelper.showWaitDialog(this, null);

		controller.getMoneyList(handler);
		// The request is started before show is called, and handleMessage closes the dialog only
		// if it is still showing.
		waitDialog.show();
	}

	@Override
	public void handleMessage(Message msg) {
		// A what of 1 carries the plan rows in obj and the split index in arg1, -4 carries an
		// AppException, and other codes carry a message string.
		if (msg.what == 1) {
			listSelectPay = (List<Map<String, Object>>) msg.obj;
			number = msg.arg1;
			createList();
		} else if (msg.what == -4) {// 异常

			((AppException) msg.obj).makeToast(getContext());

		} else {
			UIHelper.toastMessage(getContext(), (String) msg.obj);
		}
		// Runs for every outcome, so the wait dialog closes on success and on error.
		if (waitDialog.isShowing()) {
			waitDialog.cancel();
		}
	}

	private void createList() {

		// With number 2 and four rows, rows 0 and 1 go to listData and rows 2 and 3 to
		// listOnlyData. With number -1 all four go to listData. Each copy keeps only the four keys
		// that the adapters and click handlers read.
		for (int i = 0; i < listSelectPay.size(); i++) {
			if (number == -1) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("Completetime", listSelectPay.get(i).get("Completetime"));
				map.put("Completeday", listSelectPay.get(i).get("Completeday"));
				map.put("Completemoney", listSelectPay.get(i).get("Completemoney"));
				map.put("CompletedailyPay", listSelectPay.get(i).get("CompletedailyPay"));
				listData.add(map);
			} else if (i >= number) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("OnlyBranchtime", listSelectPay.get(i).get("OnlyBranchtime"));
				map.put("OnlyBranchday", listSelectPay.get(i).get("OnlyBranchday"));
				map.put("OnlyBranchmoney", listSelectPay.get(i).get("OnlyBranchmoney"));

				map.put("OnlyBranchdailyPay", listSelectPay.get(i).get("OnlyBranchdailyPay"));
				listOnlyData.add(map);
			} else {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("Completetime", listSelectPay.get(i).get("Completetime"));
				map.put("Completeday", listSelectPay.get(i).get("Completeday"));
				map.put("Completemoney", listSelectPay.get(i).get("Completemoney"));
				map.put("CompletedailyPay", listSelectPay.get(i).get("CompletedailyPay"));
				listData.add(map);
			}
		}

		if (number != -1) {
			// The branch-only section is hidden when the entry at number has OnlyBranchtime "null"
			// and the next entry has "". This reads index number + 1, so two entries must exist
			// from number onward. lvSelectPay's adapter is set either way.
			if (listSelectPay.get(number).get("OnlyBranchtime").toString().equals("null") && listSelectPay.get(number + 1).get("OnlyBranchtime").toString().equals("")) {
				lineayOnly.setVisibility(View.GONE);
				lvSelectPayOnly.setVisibility(View.GONE);
			} else {

				// Binds OnlyBranchtime, the daily pay and the money to the three text views of
				// item_select_payonly.
				SimpleAdapter adapterOnly = new SimpleAdapter(this, listOnlyData, R.layout.item_select_payonly, new String[] { "OnlyBranchtime", "OnlyBranchdailyPay", "OnlyBranchmoney" }, new int[] { R.id.itemSelectPay_tvTime, R.id.itemSelectPay_tvDailyPay, R.id.itemSelectPay_tvMoney });

				lvSelectPayOnly.setAdapter(adapterOnly);
			}
			SimpleAdapter adapter = new SimpleAdapter(this, listData, R.layout.item_select_pay2, new String[] { "Completetime", "CompletedailyPay", "Completemoney"

			}, new int[] { R.id.itemSelectPay_tvTime, R.id.itemSelectPay_tvDailyPay, R.id.itemSelectPay_tvMoney });
			lvSelectPay.setAdapter(adapter);
		} else {
			SimpleAdapter adapter = new SimpleAdapter(this, listData, R.layout.item_select_pay2, new String[] { "Completetime", "CompletedailyPay", "Completemoney"

			}, new int[] { R.id.itemSelectPay_tvTime, R.id.itemSelectPay_tvDailyPay, R.id.itemSelectPay_tvMoney });
			lvSelectPay.setAdapter(adapter);

			lineayOnly.setVisibility(View.GONE);
			lvSelectPayOnly.setVisibility(View.GONE);
		}

	}

	/**
	 * Adapter for plan maps keyed time, dailyPay and money, which reuses rows through ViewHolder
	 * tags.
	 */
	public class PriceAdapter extends BaseAdapter {
		List<Map<String, Object>> datas;
		LayoutInflater mInflater;
		Context mContext;

		public final class ViewHolder {
			public TextView tvTime;
			public TextView tvDailyPay;
			public TextView tvMoney;
		}

		public PriceAdapter(Context context, List<Map<String, Object>> datas) {
			this.datas = datas;
			this.mInflater = LayoutInflater.from(context);
			this.mContext = context;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Inflates a new row and stores its holder as the tag only when no recycled view is
			// given. Otherwise it takes the stored holder back.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_select_pay, null);

				holder.tvTime = (TextView) convertView.findViewById(R.id.itemSelectPay_tvTime);
				holder.tvDailyPay = (TextView) convertView.findViewById(R.id.itemSelectPay_tvDailyPay);
				holder.tvMoney = (TextView) convertView.findViewById(R.id.itemSelectPay_tvMoney);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// With a single row, position 0 takes the top background because that test comes
			// first.
			if (position == 0) {
				convertView.setBackgroundResource(R.drawable.bg_circular_gray_up);
			} else if (position == getCount() - 1) {
				convertView.setBackgroundResource(R.drawable.bg_circular_gray_down);
			}

			// Each map needs non-null time, dailyPay and money values, since toString is called on
			// each of them.
			holder.tvTime.setText(datas.get(position).get("time").toString());
			holder.tvDailyPay.setText(datas.get(position).get("dailyPay").toString());
			holder.tvMoney.setText(datas.get(position).get("money").toString());

			return convertView;
		}

	}
}
