/*
 * Binds a list of string-keyed maps to video rows and turns taps into calls back on UIThreeList.
 * Each map must hold Title, Content, ButtonContent and Suspended, plus ShowTitle, realtyProgress,
 * Progress and ProgressShow, whose values must parse as ints. Click handlers change the maps in
 * place and call notifyDataSetChanged, so the maps are state shared between this adapter and the
 * activity.
 */
package com.fenvatec.ksbao.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvatec.android_ywjx.R;
import com.fenvatec.ksbao.ui.UIThreeList;

import java.util.List;
import java.util.Map;

/**
 * 视频列表：每行标题、说明（ShowTitle）、下载进度（Progress，realtyProgress显示进度条，ProgressShow显示暂停提示）、
 * 按钮（ButtonContent：下载/暂停/观看），左滑出现删除
 */
public class CategoryAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private UIThreeList activity;
	private List<Map<String, Object>> mData;

	public CategoryAdapter(Context context, UIThreeList activity, List<Map<String, Object>> data) {
		this.mInflater = LayoutInflater.from(context);
		this.activity = activity;
		this.mData = data;
	}

	/** 换成最新的列表数据 */
	public void getList(List<Map<String, Object>> data) {
		// Only swaps the reference; the caller must still call notifyDataSetChanged for the rows
		// to redraw.
		this.mData = data;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent, so layout params on the row's XML root are not applied.
			convertView = mInflater.inflate(R.layout.item_video_category, null);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.itemVideo_tvTitle);
			holder.tvContent = (TextView) convertView.findViewById(R.id.itemVideo_tvContent);
			holder.lltProgress = convertView.findViewById(R.id.itemVideo_lltProgress);
			holder.pbProgress = (ProgressBar) convertView.findViewById(R.id.itemVideo_pbProgress);
			holder.tvPaused = (TextView) convertView.findViewById(R.id.itemVideo_tvPaused);
			holder.btnAction = (Button) convertView.findViewById(R.id.itemVideo_btnAction);
			holder.btnDelete = (Button) convertView.findViewById(R.id.itemVideo_btnDelete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Map<String, Object> map = mData.get(position);
		holder.tvTitle.setText(map.get("Title").toString());
		holder.tvContent.setText(map.get("Content").toString());
		// A missing key gives "null", which intOf cannot parse, so getView throws
		// NumberFormatException.
		holder.tvContent.setVisibility(intOf(map.get("ShowTitle")));
		holder.lltProgress.setVisibility(intOf(map.get("realtyProgress")));
		holder.pbProgress.setProgress(intOf(map.get("Progress")));
		holder.tvPaused.setVisibility(intOf(map.get("ProgressShow")));
		holder.btnAction.setText(map.get("ButtonContent").toString());
		// Hidden on every bind, so a recycled row never carries over a delete button that
		// SwipeListView showed on another row.
		holder.btnDelete.setVisibility(View.GONE);

		// 点击行：只在该行显示说明，再点收起
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles using the value in the map: ShowTitle VISIBLE (0) asks for GONE (8), and
				// any other value asks for VISIBLE.
				activity.getShowTitle(position,
						intOf(map.get("ShowTitle")) == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		holder.btnAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The order of the tests matters: a row labelled 观看 plays even if Suspended says
				// 下载, and only otherwise does Suspended "下载" mean a running download to pause.
				String suspended = map.get("Suspended").toString();
				if (map.get("ButtonContent").toString().equals("观看")) {
					activity.getVideo(v, position, "观看");
				} else if (suspended.equals("下载")) {
					// 下载中：暂停
					activity.getSuspended(position, true);
				} else {
					// 未开始、已暂停或磁盘上有未下完的.dat：下载到<标题>.mp4，已有部分按Range续传
					map.put("ButtonContent", "下载");
					activity.getVideo(v, position, "下载");
				}
				// Redraws all rows so the label change made above shows at once.
				notifyDataSetChanged();
			}
		});
		holder.btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				// The map is reset only when the activity reports a successful delete; for
				// example, Progress goes back to 0 and the button back to 下载.
				if (activity.getDeleteVideo(position)) {
					map.put("ButtonContent", "下载");
					map.put("Suspended", "否");
					map.put("Progress", 0);
					map.put("realtyProgress", View.GONE);
					notifyDataSetChanged();
				}
			}
		});
		return convertView;
	}

	private static int intOf(Object value) {
		// Goes through String.valueOf so Integer and String values both work; for example, 8 and
		// "8" both give 8.
		return Integer.parseInt(String.valueOf(value));
	}

	public final class ViewHolder {
		public TextView tvTitle, tvContent, tvPaused;
		public View lltProgress;
		public ProgressBar pbProgress;
		public Button btnAction, btnDelete;
	}
}
