/*
 * Lists the chapters of one of two video courses and opens a chapter screen on tap. The "name"
 * extra picks the course: "yongyou" selects one course code and title, and any other value selects
 * the other. onCreate builds the list view, then submits getYonyou to a worker, which fetches and
 * parses the chapter list into the shared list field and hands it to hanler in a Message. The
 * handler binds the list to lvMain on the main thread. Item clicks read the same list by position
 * and forward the chapter's title, its ID and the course name to UIThreeList.
 */
package com.fenvatec.ksbao.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.fenvatec.android_ywjx.R;
import com.fenvatec.ksbao.common.MyApplication;
import com.fenvatec.ksbao.util.ApiUtils;
import com.fenvatec.ksbao.util.ReqBakColation;
import com.fenvatec.ksbao.util.TaskUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UITwoList extends Activity {
	
	ListView lvMain;
	private ReqBakColation reqBakColation = new ReqBakColation();
	/**
	 * Filled only by the worker; the adapter and the click handler both read this same list, so a
	 * click position maps straight to its row.
	 */
	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private LinearLayout lltTitlebar;
	private Button leftTitleBtn;
	private TextView tvTitle;
	private Button rightTitleBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_list);
		// Registers this screen with the app-wide MyApplication instance.
		MyApplication.getInstance().addActivity(this);
		initView();
		getTwoList();
		String name=getIntent().getStringExtra("name");
		if(name.equals("yongyou")){
			initTitleBar("会计电算化（用友）视频版");
		}else{
			initTitleBar("会计电算化（金蝶）视频版");
		}
	}
	private void getTwoList() {
		TaskUtil.submit(new getYonyou());
	}
	/**
	 * Runs on a TaskUtil worker so the network read stays off the main thread. The course code
	 * depends on the "name" extra.
	 */
	class getYonyou implements Runnable {

		@Override
		public void run() {
			String body=null;
			String getUrl=null;
			String name=getIntent().getStringExtra("name");
			if(name.equals("yongyou")){
				getUrl=ApiUtils.noBaseformatUrl(UITwoList.this,
						R.string.get_chapter_list, "CJ_KJCY_DSHYY");
				body = reqBakColation.readContentFromGet(getUrl,UITwoList.this);
			}else{
				getUrl=ApiUtils.noBaseformatUrl(UITwoList.this,
						R.string.get_chapter_list, "CJ_KJCY_JD");
				body = reqBakColation.readContentFromGet(getUrl,UITwoList.this);
			}
			
			// If the body is not JSON with a "Body" array, the JSONException is printed and no
			// message is sent, so the list view stays without an adapter.
			try {
				JSONObject jsonObject = new JSONObject(body);
				JSONArray jsonArray=jsonObject.getJSONArray("Body");
				for(int i=0;i<jsonArray.length();i++){
					// Each row map holds the chapter's "ChapterID" and "Title" as strings; for
					// example, the third array element becomes list index 2.
					Map<String,Object>map=new HashMap<String, Object>();
					map.put("ChapterID", jsonArray.getJSONObject(i).getString("ChapterID"));
					map.put("Title", jsonArray.getJSONObject(i).getString("Title"));
					list.add(map);
				}
				
				Message m=Message.obtain();
				m.obj=list;
				// The Handler was created by a field initializer on the thread that built the
				// activity, which is the main thread, so handleMessage runs there and may touch
				// lvMain.
				hanler.sendMessage(m);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
	Handler hanler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			List<Map<String, Object>> list=(List<Map<String, Object>>) msg.obj;
			// Only "Title" is shown, in R.id.tvContent of each row; "ChapterID" stays in the map
			// for the click handler.
			SimpleAdapter adapter=new SimpleAdapter(UITwoList.this, list, R.layout.item_lvmain, new String[]{"Title"}, new int[]{R.id.tvContent});
			lvMain.setAdapter(adapter);
		};
	};
	private void initView() {
		lvMain=(ListView) findViewById(R.id.lvMain);
		lvMain.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent1 = getIntent();
				Intent intent = new Intent(); 
				intent.setClass(UITwoList.this, UIThreeList.class);  
				// The chapter title travels under the "url" key and the chapter ID under "number";
				// "name" is passed on so the next screen knows which course is open.
				intent.putExtra("url", list.get(position).get("Title").toString());
				intent.putExtra("number", list.get(position).get("ChapterID").toString());
				intent.putExtra("name",intent1.getStringExtra("name"));
				startActivity(intent); 
			}
		});
	}
	/**
	 * 初始化标题区域
	 */
	private void initTitleBar(String text) {
		
		lltTitlebar = (LinearLayout) findViewById(R.id.test_pager_titlebar);
		leftTitleBtn = (Button) findViewById(R.id.custom_title_left_btn);
		tvTitle = (TextView) findViewById(R.id.custom_titile);
		rightTitleBtn = (Button) findViewById(R.id.custom_title_right_btn);
		tvTitle.setText(text);
		tvTitle.setGravity(Gravity.CENTER);
		leftTitleBtn.setVisibility(View.VISIBLE);
		// The text is cleared so the left button shows only the return icon set below; the padding
		// values are in pixels.
		leftTitleBtn.setText("");
		leftTitleBtn.setBackgroundResource(R.drawable.btn_bg_effect);
		leftTitleBtn.setPadding(24, 0, 24, 0);
		leftTitleBtn.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.test_return, 0, 0, 0);
		leftTitleBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
