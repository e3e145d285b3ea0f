/*
 * Shows the orders of a TheOrder, one row per map, each field behind a Chinese label. The username
 * is the same on every row because it comes from the constructor, not from the map.
 */
package com.fenvatec.ksbao.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvatec.android_ywjx.R;
import com.fenvatec.ksbao.bean.TheOrder;

import java.util.List;
import java.util.Map;

/**
 * 充值记录：每行一个订单
 */
public class MyOrderAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Map<String, String>> mData;
	private String username;

	public MyOrderAdapter(Context context, TheOrder theOrder, String username) {
		this.mInflater = LayoutInflater.from(context);
		// The adapter keeps the list reference it is given and makes no copy of its own.
		this.mData = theOrder.getChildList();
		this.username = username;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Built once per new view; the ViewHolder stored as the tag saves the six findViewById
			// calls on later binds.
			convertView = mInflater.inflate(R.layout.item_my_order, null);
			holder.tvOrderID = (TextView) convertView.findViewById(R.id.itemOrder_tvOrderID);
			holder.tvName = (TextView) convertView.findViewById(R.id.itemOrder_tvName);
			holder.tvUserName = (TextView) convertView.findViewById(R.id.itemOrder_tvUserName);
			holder.tvMoney = (TextView) convertView.findViewById(R.id.itemOrder_tvMoney);
			holder.tvTime = (TextView) convertView.findViewById(R.id.itemOrder_tvTime);
			holder.tvState = (TextView) convertView.findViewById(R.id.itemOrder_tvState);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> order = mData.get(position);
		// A missing key prints as the text "null" after the label, for example "订单号：null", rather
		// than failing.
		holder.tvOrderID.setText("订单号：" + order.get("OrderID"));
		holder.tvName.setText("产品：" + order.get("Name"));
		holder.tvUserName.setText("通行证：" + username);
		holder.tvMoney.setText("金额：" + order.get("Money"));
		holder.tvTime.setText("时间：" + order.get("Time"));
		holder.tvState.setText("状态：" + order.get("State"));
		return convertView;
	}

	public final class ViewHolder {
		public TextView tvOrderID, tvName, tvUserName, tvMoney, tvTime, tvState;
	}
}
