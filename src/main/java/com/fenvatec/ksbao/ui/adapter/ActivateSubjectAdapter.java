/*
 * List adapter for subjects. Each row is a map with "Subject", "Time" and "Value": it shows the
 * subject and its expiry, and its radio image is checked when Value equals the current name.
 * setCurrentSubject changes that name and redraws the rows, so only one value shows as selected.
 */
package com.fenvatec.ksbao.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatec.android_ywjx.R;

import java.util.List;
import java.util.Map;

/**
 * 科目列表
 *
 */
public class ActivateSubjectAdapter extends BaseAdapter {

	private LayoutInflater mInflater;// 得到一个LayoutInfalter对象用来导入布局
	private List<Map<String, Object>> mData;

	private Context mContext;
	private String name;
	public ActivateSubjectAdapter(Context context, List<Map<String, Object>> data,
			String name) {
		super();
		this.mInflater = LayoutInflater.from(context);
		this.mData = data;
		this.mContext = context;
		this.name = name;
	}

	@Override
	public int getCount() {
		// The data list is required; a null list fails on the first count.
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids change if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled row reuses the views kept in its tag instead of searching the layout again.
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent, so the row's root layout parameters come from the list
			// when it attaches the row.
			convertView = mInflater.inflate(R.layout.item_menu_subject, null);
			holder.tvSubject = (TextView) convertView
					.findViewById(R.id.itemSubjectList_tvSubject);
			holder.tvTime = (TextView) convertView
					.findViewById(R.id.itemSubjectList_tvTime);
			holder.ivRadio = (ImageView) convertView
					.findViewById(R.id.itemSubjectList_ivRadio);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvSubject.setText(mData.get(position).get("Subject").toString());
		// The expiry is shown after the prefix "valid until". A missing "Time" key throws on
		// toString.
		holder.tvTime.setText("有效期至："+mData.get(position).get("Time").toString());
		// When name is null, no row matches and every radio shows unchecked.
		if(mData.get(position).get("Value").toString().equals(name)){
			holder.ivRadio.setBackgroundResource(R.drawable.subject_check);
		}else{
			holder.ivRadio.setBackgroundResource(R.drawable.subject_uncheck);
		}
		return convertView;
	}

	/**
	 * 设置选中项
	 */
	public void setCurrentSubject(String name) {
		this.name = name;
		// Rebinding the visible rows moves the check mark to the newly matching Value.
		notifyDataSetChanged();
	}
	public final class ViewHolder {
		public TextView tvSubject,tvTime;
		public ImageView ivRadio;
	}

}
