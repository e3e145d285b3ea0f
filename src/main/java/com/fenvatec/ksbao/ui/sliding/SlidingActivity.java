/*
 * Lists the user's activated subjects. Each onResume fetches the get_activation URL on a pool
 * thread. parse turns the reply into a Message off the main thread, and handleMessage then refills
 * the shared subjects list on the main thread and refreshes the adapter. Tapping a row marks it as
 * current in the adapter, and only a row whose Value equals the session subject's subname opens
 * UIList.
 */
package com.fenvatec.ksbao.ui.sliding;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatec.android_ywjx.R;
import com.fenvatec.ksbao.bean.Subject;
import com.fenvatec.ksbao.ui.UIList;
import com.fenvatec.ksbao.ui.adapter.ActivateSubjectAdapter;
import com.fenvatec.ksbao.ui.extend.BaseActivity;
import com.fenvatec.ksbao.ui.extend.IncomingHandler;
import com.fenvatec.ksbao.util.ApiUtils;
import com.fenvatec.ksbao.util.ReqBakColation;
import com.fenvatec.ksbao.util.TaskUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 科目中心：列出已激活的科目，当前科目选中；点当前科目进入课程列表
 */
public class SlidingActivity extends BaseActivity {

	private ListView lvSubject;
	private TextView tvEmpty;
	private ActivateSubjectAdapter adapter;
	/**
	 * Passed to the adapter and afterwards only cleared and refilled in place, never replaced, so
	 * the adapter keeps seeing the current rows.
	 */
	private List<Map<String, Object>> subjects = new ArrayList<Map<String, Object>>();
	private ReqBakColation reqBakColation = new ReqBakColation();
	private Handler handler = new IncomingHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sliding_subject_center);
		getTitleView().setText("科目中心");

		final Subject subject = getContext().getSession().getSubject();
		lvSubject = (ListView) findViewById(R.id.slidingSubject_lvSubject);
		tvEmpty = (TextView) findViewById(R.id.slidingSubject_tvEmpty);
		adapter = new ActivateSubjectAdapter(this, subjects, subject.getSubname());
		lvSubject.setAdapter(adapter);
		lvSubject.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String value = subjects.get(position).get("Value").toString();
				adapter.setCurrentSubject(value);
				if (value.equals(subject.getSubname())) {
					Intent intent = new Intent(SlidingActivity.this, UIList.class);
					// The name extra is the fixed value "yongyou" whichever subject row was
					// tapped.
					intent.putExtra("name", "yongyou");
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		final String url = ApiUtils.noBaseformatUrl(this, R.string.get_activation);
		TaskUtil.submit(new Runnable() {
			public void run() {
				String result = reqBakColation.readContentFromGet(url, SlidingActivity.this);
				if (result != null) {
					// parse runs on this worker thread, so it reads only the session and the JSON
					// and touches no views.
					handler.sendMessage(parse(result));
				}
			}
		});
	}

	/**
	 * 已激活产品列表转为科目行（Subject、Time、Value）；失败时obj为服务器的提示
	 */
	private Message parse(String result) {
		Message msg = Message.obtain();
		try {
			JSONObject json = new JSONObject(result);
			// A non-zero State returns what 0 with the server's Message, which the base
			// handleMessage toasts; optString gives "" when Message is absent.
			if (!"0".equals(json.getString("State"))) {
				msg.obj = json.optString("Message");
				return msg;
			}
			Subject subject = getContext().getSession().getSubject();
			JSONArray body = json.getJSONArray("Body");
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < body.length(); i++) {
				String product = body.getJSONObject(i).getString("Product");
				Map<String, Object> map = new HashMap<String, Object>();
				// The current subject shows its display name instead of the product code: a
				// Product equal to the session's subname shows getName(), and others show the raw
				// Product.
				map.put("Subject", product.equals(subject.getSubname()) ? subject.getName() : product);
				map.put("Time", body.getJSONObject(i).optString("Time"));
				// Value always keeps the raw product code, which the click test and
				// setCurrentSubject compare against.
				map.put("Value", product);
				list.add(map);
			}
			msg.what = 1;
			msg.obj = list;
		} catch (Exception e) {
			// Any JSON error, including a missing Body or Product, gives what 0 with this String.
			msg.obj = "科目列表读取失败";
		}
		return msg;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			subjects.clear();
			subjects.addAll((List<Map<String, Object>>) msg.obj);
			adapter.notifyDataSetChanged();
			// The empty hint appears when the server returned an empty Body.
			tvEmpty.setVisibility(subjects.isEmpty() ? View.VISIBLE : View.GONE);
		} else {
			super.handleMessage(msg);
		}
	}
}
