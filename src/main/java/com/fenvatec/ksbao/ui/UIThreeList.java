/*
 * Lists the videos of one course section, keeps their files under external storage, and drives
 * downloading and playback. onCreate builds the two folder paths from the "name" and "url" extras
 * and creates them. It then submits getYonyou to TaskUtil to fetch and parse the list off the main
 * thread, and posts the rows to hanler, which attaches a CategoryAdapter. The adapter-facing
 * public methods all edit the shared list of row maps, and initPlay starts a VideoDownload whose
 * handler swaps in updated rows and refreshes the view at most once every two seconds.
 */
package com.fenvatec.ksbao.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatec.android_ywjx.R;
import com.fenvatec.ksbao.common.DemoApplication;
import com.fenvatec.ksbao.common.MyApplication;
import com.fenvatec.ksbao.ui.adapter.CategoryAdapter;
import com.fenvatec.ksbao.ui.widget.SwipeListView;
import com.fenvatec.ksbao.util.ApiUtils;
import com.fenvatec.ksbao.util.ReqBakColation;
import com.fenvatec.ksbao.util.TaskUtil;
import com.fenvatec.ksbao.util.VideoDownload;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UIThreeList extends Activity {

	private LinearLayout lltTitlebar;

	private Button leftTitleBtn;

	private TextView tvTitle;

	private Button rightTitleBtn;

	CategoryAdapter categoryAdapter;

	/** 材料文件夹 **/
	private static String SD_PATH;

	/** 目标文件位置 **/
	private static String NEW_SD_PATH;

	/**
	 * Row index of the last download started from getVideo; it is written nowhere else.
	 */
	private int numaber;

	private ReqBakColation reqBakColation = new ReqBakColation();

	/**
	 * Row maps shared by the adapter, the worker and the download handler; hanler and the download
	 * handler each replace the whole list rather than editing it.
	 */
	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	/**
	 * Stays null until initPlay runs, so getSuspended needs a prior initPlay before it calls
	 * getList on it.
	 */
	private VideoDownload videoDownload;

	SwipeListView lvMain;
	/**
	 * Refresh throttle flag: 1 while a delayed list refresh is pending, 0 otherwise.
	 */
	int downloadTime = 0;

	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before setContentView, or it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.ui_swipe_listview);

		Intent intent = getIntent();

		String url = intent.getStringExtra("url");
		String name = intent.getStringExtra("name");

		File sdCardDir = Environment.getExternalStorageDirectory();

		// With name "a" and url "b", SD_PATH becomes <external>/ks_data/kjds/a/b/ and NEW_SD_PATH
		// becomes <external>/ks_data/kjds/a/b解密/.
		SD_PATH = sdCardDir.getPath() + "/ks_data/kjds/";
		SD_PATH += name + "/";
		SD_PATH += url + "/";

		NEW_SD_PATH = sdCardDir.getPath() + "/ks_data/kjds/";
		NEW_SD_PATH += name + "/";
		NEW_SD_PATH += url + "解密" + "/";

		File fl = new File(SD_PATH);

		File fl2 = new File(NEW_SD_PATH);

		// mkdirs also creates any missing parent folders.
		if (!fl.exists()) {
			fl.mkdirs();
		}

		if (!fl2.exists()) {
			fl2.mkdirs();
		}

		// initView must run before the fetch, so lvMain is set by the time hanler attaches the
		// adapter.
		initView();
		getThreeList();
		initTitleBar(url);

		MyApplication.getInstance().addActivity(this);

	}

	// 创建文件夹的路径
	public void createSDCardDir() {
		// 用来判断文件夹是否存在
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// 创建一个文件夹对象，赋值为external文件夹
			File sdcardDir = Environment.getExternalStorageDirectory();
			// 得到一个路径，内容是sdcard的文件夹路径和名字
			String path = sdcardDir.getPath() + SD_PATH;
			File path1 = new File(path);

			if (!path1.exists()) {

				// 若不存在，创建目录，可以在应用启动的时候创建
				path1.mkdirs();
				// The title is set only when the folder had to be created; otherwise it is left
				// unchanged.
				setTitle("paht ok,path:" + path);
			}
		} else {
			setTitle("false");
		}
	}

	/**
	 * Network access and parsing run on a TaskUtil worker rather than the main thread.
	 */
	private void getThreeList() {
		TaskUtil.submit(new getYonyou());
	}

	/** 获取三级列表 **/
	Handler hanler = new Handler() {

		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Runs on the main thread, because the handler is created there, so the list view can
			// be touched safely at this point.
			list = (List<Map<String, Object>>) msg.obj;
			categoryAdapter = new CategoryAdapter(UIThreeList.this, UIThreeList.this, list);
			lvMain.setAdapter(categoryAdapter);
		}
	};

	class getYonyou implements Runnable {

		public void run() {

			Intent intent = getIntent();

			// The "number" extra must be a numeric string, or parseInt throws.
			int number = Integer.parseInt(intent.getStringExtra("number"));

			String name = intent.getStringExtra("name");

			// Stores the section name in DemoApplication under the key "name".
			DemoApplication.put("name", name);

			String getObtainList = "";

			if (name.equals("yongyou")) {
				getObtainList = reqBakColation.readContentFromGet(
						ApiUtils.noBaseformatUrl(UIThreeList.this, R.string.get_test_list, "YWXY", number),
						UIThreeList.this);
			} else {
				getObtainList = reqBakColation.readContentFromGet(
						ApiUtils.noBaseformatUrl(UIThreeList.this, R.string.get_test_list, "YWXY", number),
						UIThreeList.this);
			}

			getobtainList(getObtainList);
		}

		private void getobtainList(String getObtainList) {
			try {
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				// Parses the response's "Body" array into one map per entry. Style must contain a
				// backslash, because the text after the first one names the row: entry 0 with
				// Style "x\Intro " becomes Title "1 Intro" and file SD_PATH + "1 Intro.mp4".
				JSONObject aa = new JSONObject(getObtainList);
				JSONArray getobtainList = aa.getJSONArray("Body");
				for (int i = 0; i < getobtainList.length(); i++) {

					String[] sourceStrArray = getobtainList.getJSONObject(i).getString("VideoUrl").split("\\/");

					Map<String, Object> map = new HashMap<String, Object>();
					map.put("ChapterID", getobtainList.getJSONObject(i).getString("ChapterID"));
					map.put("TestID", getobtainList.getJSONObject(i).getString("TestID"));
					String[] abc = getobtainList.getJSONObject(i).getString("Style").split("\\\\");
					map.put("Title", i + 1 + " " + abc[1].trim());
					map.put("VideoUrl", getobtainList.getJSONObject(i).getString("VideoUrl").trim());
					map.put("Content", getobtainList.getJSONObject(i).getString("Title"));
					map.put("ShowTitle", View.GONE);
					map.put("DownloadVideo", SD_PATH + (i + 1) + " " + abc[1].trim() + ".mp4");
					// The button label follows the files on disk: a finished .mp4 gives 观看, a
					// partial file with the VideoDownload.DOWN_EXT suffix gives 暂停, and anything
					// else gives 下载.
					if (fileIsExists(SD_PATH + (i + 1) + " " + abc[1].trim() + ".mp4")) {
						map.put("ButtonContent", "观看");
					} else if (fileIsExists(SD_PATH + (i + 1) + " " + abc[1].trim() + ".mp4" + VideoDownload.DOWN_EXT)) {
						map.put("ButtonContent", "暂停");
					} else {
						map.put("ButtonContent", "下载");
					}

					map.put("Progress", "0");
					map.put("ProgressShow", "0");
					map.put("realtyProgress", "8");
					map.put("Suspended", "否");

					list.add(map);
				}
				// On a JSONException nothing is posted, so the list view keeps no adapter.
				Message message = Message.obtain();
				message.obj = list;
				hanler.sendMessage(message);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/** 删除视频 */
	public boolean getDeleteVideo(int position) {
		boolean flag = false;
		// Compares the row's DownloadVideo path with SD_PATH plus each .mp4 file name, deletes the
		// first match and returns true; with no match or an empty folder it returns false.
		String material = list.get(position).get("DownloadVideo").toString();
		File file = new File(SD_PATH);
		File[] tempList;
		File[] info;
		if (file.isDirectory()) {
			info = file.listFiles();
			tempList = file.listFiles();
			if (info == null || info.length == 0) {
				return flag;
			}
			for (int i = 0; i < info.length; i++) {
				if (info[i].getName().subSequence(info[i].getName().length() - 4, info[i].getName().length()).toString()
						.equals(".mp4")) {
					if (material.equals(SD_PATH + info[i].getName())) {
						deleteFile(tempList[i]);
						file.delete();
						Toast.makeText(getApplicationContext(), "已删除视频", Toast.LENGTH_SHORT).show();
						return true;
					}
				}
			}
		}
		return flag;

	}

	/** 下载或暂停 **/
	public void getSuspended(int positon, boolean flag) {
		// flag true puts the row in the 暂停 state and hands the list to the running download with
		// false. flag false puts it back to 下载, passes true, then starts a new download.
		if (flag == true) {
			list.get(positon).put("Suspended", "暂停");
			list.get(positon).put("ProgressShow", View.VISIBLE);
			list.get(positon).put("realtyProgress", View.VISIBLE);
			list.get(positon).put("ButtonContent", "暂停");
			videoDownload.getList(list, false);
		} else {
			list.get(positon).put("Suspended", "下载");
			list.get(positon).put("ProgressShow", View.INVISIBLE);
			list.get(positon).put("realtyProgress", View.VISIBLE);
			list.get(positon).put("ButtonContent", "下载");
			videoDownload.getList(list, true);
			String url = list.get(positon).get("VideoUrl").toString();
			String[] sourceStrArray = url.split("\\/");
			// SD_PATH + Title + ".mp4" equals the row's DownloadVideo path, because both come from
			// the same "i+1 name" text.
			initPlay(url, SD_PATH + list.get(positon).get("Title") + ".mp4", positon);
		}

	}

	/** 只在指定行显示标题栏 **/
	public void getShowTitle(int positon, int viewStatus) {
		// Hides the title on every row first, so that at most the given row shows it.
		for (int i = 0; i < list.size(); i++) {
			list.get(i).put("ShowTitle", View.GONE);
		}
		list.get(positon).put("ShowTitle", viewStatus);
		categoryAdapter.getList(list);
		categoryAdapter.notifyDataSetChanged();
	}

	/** 视频播放 **/
	@SuppressWarnings("unused")
	public void getVideo(View v, int numaber, String content) {

		// Tab characters are stripped from the URL before it is used.
		String videoUrl = list.get(numaber).get("VideoUrl").toString().replaceAll("\t", "");

		String[] sourceStrArray = videoUrl.split("\\/");

		// Any label other than 下载 opens MVideoPlayer with the whole list, the source folder as
		// "url", the target folder as "desturl" and the file name Title + ".mp4".
		if (!content.equals("下载")) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).get("Suspended").toString().equals("观看")) {
					getSuspended(i, true);
				}
			}
			String directory = getIntent().getStringExtra("url");
			Intent intent = new Intent();
			intent.setClass(this, MVideoPlayer.class);
			intent.putExtra("list", (Serializable) list);
			intent.putExtra("title", directory + "/" + list.get(numaber).get("Title").toString());
			intent.putExtra("directory", directory);
			intent.putExtra("content", list.get(numaber).get("Content").toString());
			intent.putExtra("url", SD_PATH);
			intent.putExtra("desturl", NEW_SD_PATH);
			intent.putExtra("name", list.get(numaber).get("Title").toString() + ".mp4");
			startActivity(intent);
		} else {
			// A 下载 label starts a download into SD_PATH instead of opening the player.
			list.get(numaber).put("Suspended", "下载");
			list.get(numaber).put("ProgressShow", View.INVISIBLE);
			list.get(numaber).put("realtyProgress", View.VISIBLE);
			System.out.println(sourceStrArray[5]);
			this.numaber = numaber;
			initPlay(videoUrl, SD_PATH + list.get(numaber).get("Title") + ".mp4", numaber);
		}

	}

	/** 去除空字符 */
	public static String trimSpace(String str) {
		// Removes every space, so "1 Intro" becomes "1Intro"; a string without spaces comes back
		// unchanged.
		if (str.indexOf(" ") != -1) {
			return str.replace(" ", "");
		}
		return str;
	}

	/** 判断文件或者文件夹是否存在 **/
	public boolean fileIsExists(String strFile) {
		return new File(strFile).exists();
	}

	private void initPlay(String demoUrl, String destination, int numaber) {
		videoDownload = new VideoDownload(list, new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(android.os.Message msg) {
				// Each progress message carries the updated list, which replaces the shared one at
				// once, even when no refresh is scheduled.
				list = (List<Map<String, Object>>) msg.obj;
				Log.i("videoDownload", "--------------" + Thread.currentThread().getName());

				final Runnable r = new Runnable() {
					public void run() {
						downloadTime = 0;
						categoryAdapter.getList(list);
						categoryAdapter.notifyDataSetChanged();
					}
				};

				// 两秒内只刷新一次列表
				if (downloadTime == 0) {
					downloadTime = 1;
					new Handler().postDelayed(r, 2000);
				}

				System.out.println(msg.arg2 + "_" + msg.arg1 + "_");
			};
		}, demoUrl, destination, numaber);
		videoDownload.start();
	}

	/** 初始化视图 **/

	private void initView() {
		lvMain = (SwipeListView) findViewById(R.id.mListView);
	}

	/**
	 * Deletes a file, or a folder together with its contents, and shows a toast when the path does
	 * not exist.
	 */
	public void deleteFile(File file) {

		if (file.exists()) {
			if (file.isFile()) {
				file.delete();

			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
			// A folder is deleted only after its children, since File.delete does nothing to a
			// folder that is not empty.
			file.delete();

		} else {
			Toast.makeText(getApplicationContext(), "文件不存在!", Toast.LENGTH_SHORT).show();
		}
	}

	/** 标题栏 **/
	@SuppressWarnings("deprecation")
	private void initTitleBar(String title) {
		lltTitlebar = (LinearLayout) findViewById(R.id.test_pager_titlebar);

		leftTitleBtn = (Button) findViewById(R.id.custom_title_left_btn);
		tvTitle = (TextView) findViewById(R.id.custom_titile);
		rightTitleBtn = (Button) findViewById(R.id.custom_title_right_btn);

		tvTitle.setText(title);
		tvTitle.setGravity(Gravity.CENTER);
		leftTitleBtn.setVisibility(View.VISIBLE);
		leftTitleBtn.setText("");
		leftTitleBtn.setBackgroundResource(R.drawable.btn_bg_effect);
		leftTitleBtn.setPadding(24, 0, 24, 0);
		leftTitleBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.test_return, 0, 0, 0);

		// Before closing, the back button calls getSuspended(i, true) on every row whose Suspended
		// value is 观看.
		leftTitleBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).get("Suspended").toString().equals("观看")) {
						getSuspended(i, true);
					}
				}
				finish();
			}
		});
	}
}
