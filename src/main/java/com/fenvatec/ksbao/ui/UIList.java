/*
 * Shows a chapter list screen. On creation it clears a directory on external storage and submits
 * two tasks to TaskUtil: one fetches chapter entries and passes them to the Handler that fills the
 * ListView, and one stores product prices in DemoApplication. Tapping a row opens UIThreeList for
 * that chapter. Each resume may start an auto-login, and the back key or left title button opens
 * the login screen or asks to exit, depending on the session's login state.
 */
package com.fenvatec.ksbao.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.umeng.fb.k;
import com.fenvatec.android_ywjx.R;
import com.fenvatec.ksbao.AppContext;
import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.AppManager;
import com.fenvatec.ksbao.bean.User;
import com.fenvatec.ksbao.common.DemoApplication;
import com.fenvatec.ksbao.common.MyApplication;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.controller.UserController;
import com.fenvatec.ksbao.util.ApiUtils;
import com.fenvatec.ksbao.util.ReqBakColation;
import com.fenvatec.ksbao.util.TaskUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class UIList extends Activity {
	private ReqBakColation reqBakColation = new ReqBakColation();
	/**
	 * Rows filled by getYonyou, each map holding "ChapterID" and "Title"; the Handler binds this
	 * same list object, so click positions index straight into it.
	 */
	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private ImageView ivMore;// 获取更多
	private LinearLayout lltTitlebar;
	private TextView tvTitle;
	private Button rightTitleBtn;// 右按钮
	private Button leftTitleBtn;// 左按钮
	private String theAgentNumber; // 代理编号
	ProgressDialog waitDialog;
	ListView lvMain;
	private String cc = "";
	/**
	 * Static, set in onCreate before delFile reads it.
	 */
	private static String SD_PATH;
	private long[] mHits=new long[3];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView or Android throws; the layout
		// supplies its own title bar instead.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_list);
		initUmeng();
		AppManager.getAppManager().addActivity(this);
		File sdCardDir = Environment.getExternalStorageDirectory();
		SD_PATH = sdCardDir.getPath() + "/ks_data/kjdsh/";
		try {
			delFile(SD_PATH);
		} catch (IOException e) {
			e.printStackTrace();
		}
		MyApplication.getInstance().addActivity(this);
		initView();
		getTwoList();
		// getStringExtra returns null when the "name" extra is absent, so callers must supply it
		// or equals throws NullPointerException; getYonyou and the item click read it too.
		if (getIntent().getStringExtra("name").equals("yongyou")) {
			initTitleBar("鹦鹉驯养");
		} else {
			initTitleBar("会计电算化（金蝶）视频版");
		}
	}

	private void initUmeng() {
		 k update_feedback = new k(this);
		 update_feedback.c();
	}

	// 删除方法
	private void delFile(String dirPath) throws IOException {
		File ff = new File(dirPath);
		if (!ff.exists() || !ff.isDirectory()) {
			return;
		}
		if (ff.listFiles().length != 0) {
			File[] files = ff.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory())
					delFile(files[i].getAbsolutePath());
				files[i].delete();
			}
		} else {
			ff.delete();
		}
		ff.delete();
	}

	/**
	 * The chapter list and the prices are filled by separate tasks, so neither depends on the
	 * other finishing.
	 */
	private void getTwoList() {
		TaskUtil.submit(new getYonyou());
		TaskUtil.submit(new mProducts());
	}

	@SuppressWarnings("unused")
	class mProducts implements Runnable {

		@Override
		public void run() {
			String url = ApiUtils.noBaseformatUrl(UIList.this, R.string.get_products);
			String resultJson = reqBakColation.readContentFromGet(url,
					UIList.this);
			try {
				JSONObject jsonObj = new JSONObject(resultJson);
				String state = jsonObj.getString("State");
				// Only State "0" reads Body; any other state shows the "Message" text instead.
				if (state.equals("0")) {
					try {
						// 大类别
						JSONArray jsonObjArr = new JSONObject(resultJson)
								.getJSONArray("Body");
						Map<String, Object> map1 = new HashMap<String, Object>();
						for (int i = 0; i < jsonObjArr.length(); i++) {
							String price = jsonObjArr.getJSONObject(i).getString(
									"Price");
							// Only the entry named CJ_KJCY_DSHYY sets "yongyoumony"; every other
							// entry writes "jindiemony", so with several such entries the last
							// one's price is kept.
							if (jsonObjArr.getJSONObject(i).getString("Name")
									.equals("CJ_KJCY_DSHYY")) {
								DemoApplication.put("yongyoumony", price);
							} else {
								DemoApplication.put("jindiemony", price);
							}
						}
					} catch (JSONException e) {
					}
				} else {
					final String message = jsonObj.getString("Message");
					// The dialog is built inside runOnUiThread because it must be shown from the
					// main thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							new AlertDialog.Builder(UIList.this)
									.setMessage(message)
									.setPositiveButton("确定", null).show();
						}
					});
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	class getYonyou implements Runnable {

		@Override
		public void run() {
			String url = null;
			String resultJson;
			if (getIntent().getStringExtra("name").equals("yongyou")) {
				url = ApiUtils.noBaseformatUrl(UIList.this,
						R.string.get_chapter_list, "YWXY");
				resultJson = reqBakColation.readContentFromGet(url,
						UIList.this);
			} else {
				url = ApiUtils.noBaseformatUrl(UIList.this,
						R.string.get_chapter_list, "YWXY");
				resultJson = reqBakColation.readContentFromGet(url,
						UIList.this);
			}
			// If the reply is not JSON with a "Body" array, the exception is printed, no message
			// is sent, and the list stays unbound.
			try {
				JSONArray jsonObjArr = new JSONObject(resultJson)
						.getJSONArray("Body");
				for (int i = 0; i < jsonObjArr.length(); i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("ChapterID",
							jsonObjArr.getJSONObject(i).getString(
									"ChapterID"));
					map.put("Title",
							jsonObjArr.getJSONObject(i).getString("Title"));
					list.add(map);
				}
				// Message.obtain takes a pooled message; only obj is used, what stays at its
				// default.
				Message ms = Message.obtain();
				ms.obj = list;
				hanler.sendMessage(ms);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there and may
	 * touch lvMain; it shows each row's "Title" in tvContent.
	 */
	Handler hanler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message ms) {
			List<Map<String, Object>> mListMain = (List<Map<String, Object>>) ms.obj;
			SimpleAdapter mSimpleAdapterMain = new SimpleAdapter(UIList.this,
					mListMain, R.layout.item_lvmain, new String[] { "Title", },
					new int[] { R.id.tvContent });
			lvMain.setAdapter(mSimpleAdapterMain);
		}
	};

	private void initView() {
		lvMain = (ListView) findViewById(R.id.lvMain);
		lvMain.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent oldIntent = getIntent();
				Intent intent = new Intent();
				intent.setClass(UIList.this, UIThreeList.class);
				// The "url" extra carries the chapter title and "number" its ChapterID, taken from
				// the row at the tapped position.
				intent.putExtra("url", list.get(position).get("Title").toString());
				intent.putExtra("number", list.get(position).get("ChapterID")
						.toString());
				intent.putExtra("name", oldIntent.getStringExtra("name"));
				startActivity(intent);
			}
		});
	}

	/**
	 * Auto-login starts only when the "auto_login" property exists, equals "true" and the session
	 * is not already logged in; it reuses the user stored in the session.
	 */
	private void toAutoLogin() {
		AppContext ac = (AppContext) getApplicationContext();
		boolean isLogin = ((AppContext) getApplicationContext()).getSession()
				.isLogin();
		// 判断是否需要自动登录
		if (ac.containsProperty("auto_login")) {
			if (ac.getProperty("auto_login").equals("true") && !isLogin) {
				// 找出用户登录信息
				User loginUser = ac.getSession().getUser();
				// 登录
				autoLogin(loginUser);
			}
		}
	}

	/**
	 * Called from onResume, so this Handler is bound to the main thread and may update the session
	 * and dismiss the dialog directly.
	 */
	private void autoLogin(User loginUser) {
		final AppContext ac = (AppContext) getApplicationContext();
		// 提示对话框
		waitDialog = UIHelper.makeDialog(this, "请稍等", "正在登录中……", null);

		UserController login = AppContext.getAppContext()
				.getComponent(UserController.class);
		login.login(loginUser, new Handler() {
			public void handleMessage(Message msg) {
				// 根据不同请求有不同的响应方式
				switch (msg.what) {
				// what 1 carries the logged-in User; -2 carries a message text; -4 carries an
				// AppException.
				case 1:
					// 保存登录用户并标记为已登录
					ac.getSession().setUser((User) msg.obj);
					ac.getSession().setLogin(true);
					UIHelper.toastMessage(ac, "登录成功");
					UIHelper.updateActivation(ac);
					break;
				case -2:
					UIHelper.toastMessage(ac, msg.obj.toString());
					break;
				case -4:
					AppException exception = (AppException) msg.obj;
					exception.makeToast(ac);
					ac.getSession().setLogin(false);
					break;
				default:
					UIHelper.toastMessage(ac, "自动登录失败，请输入到登录界面进行重新登录！");
					ac.getSession().setLogin(false);
				}
				// 关闭等待窗口
				if (waitDialog != null) {
					waitDialog.dismiss();
				}
			}

		});

	}

	/**
	 * 初始化标题栏
	 */

	private void initTitleBar(String str) {
		lltTitlebar = (LinearLayout) findViewById(R.id.test_pager_titlebar);
		leftTitleBtn = (Button) findViewById(R.id.custom_title_left_btn);
		rightTitleBtn = (Button) findViewById(R.id.custom_title_right_btn);
		tvTitle = (TextView) findViewById(R.id.custom_titile);
		tvTitle.setText(str);
		tvTitle.setGravity(Gravity.CENTER);

		// 右按钮
		ivMore = (ImageView) findViewById(R.id.header_ivMore);
		ivMore.setVisibility(View.VISIBLE);
		ivMore.setOnClickListener(new OnClickListener() { // more
			@Override
			public void onClick(View v) {
				showDialogMenuMain();
			}
		});

		// 左按钮
		leftTitleBtn.setVisibility(View.VISIBLE);
		leftTitleBtn.setText("");
		leftTitleBtn.setBackgroundResource(R.drawable.btn_bg_effect);
		// Padding values are in pixels, not dp.
		leftTitleBtn.setPadding(24, 0, 24, 0);
		leftTitleBtn.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.test_return, 0, 0, 0);
		leftTitleBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A long press sends repeated key-down events; only the first calls back().
			if (event.getRepeatCount() == 0) { // 只处理首次按下，忽略长按重复
				back();
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			showDialogMenuMain();
		}
		return false;
	}

	/**
	 * 主界面右上角的更多菜单
	 * 
	 */
	final void showDialogMenuMain() {
		Intent dialog = new Intent(this, DialogMenuMain.class);
		startActivity(dialog);
	}

	@Override
	protected void onResume() {
		super.onResume();
		toAutoLogin();
	}

	/**
	 * A logged-out user is sent to UILogin instead of being offered the exit dialog.
	 */
	final void back() {
		if (!((AppContext) getApplicationContext()).getSession().isLogin()) {
			startActivity(new Intent(this, UILogin.class));
		} else
			AppExitDialog();
	}

	@SuppressWarnings("deprecation")
	protected void AppExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要退出软件吗?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The exit sequence finishes this activity, logs out, then asks AppManager
						// and MyApplication to close their tracked activities; onCreate registered
						// this activity with both.
						dialog.dismiss();
						UIList.this.finish();
						UserController login = AppContext
								.getAppContext().getComponent(
										UserController.class);
						login.logout();
						AppManager.getAppManager().AppExit(UIList.this);
						MyApplication.getInstance().exit();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
}
