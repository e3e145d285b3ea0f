/*
 * Plays a sequence of decrypted mp4 videos in landscape on a SurfaceView, with a play/pause
 * button, a seek bar and a "next" button. At startup a worker thread decrypts the chosen video
 * into the destination folder if it is not there yet, then lists that folder's .mp4 files sorted
 * by leading number into `list` and posts message 1 to `handler`, which sets `url` and starts
 * PlayMovie once a surface exists. PlayMovie resets and prepares the shared MediaPlayer; Ok starts
 * it when prepared, seeks to any saved position and starts upDateSeekBar, which reposts itself
 * every second through mHandler while `flag` is true. Losing the surface saves the position in
 * postSize, and recreating the surface resumes from it. The next button moves theIndex through
 * `list`, or at its end decrypts the following entry of the intent's "list" extra and appends it.
 */
package com.fenvatec.ksbao.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatec.android_ywjx.R;
import com.fenvatec.ksbao.util.DES_DencryptUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UIVideo extends Activity {
	ImageButton bt;
	SeekBar seekbar;
	MediaPlayer mediaPlayer;
	SurfaceView pView;
	/**
	 * Toggled by taps on the SurfaceView and set false when a video is prepared.
	 */
	boolean display;
	upDateSeekBar update;
	private RelativeLayout rl;
	private Button backButton;
	private TextView tvContent;
	/**
	 * Controls whether upDateSeekBar schedules its next run; it is cleared on completion, on
	 * surface loss, or when the player is null.
	 */
	boolean flag = true;
	/**
	 * Path that PlayMovie loads; `handler` sets it from the `list` entry at theIndex.
	 */
	String url;
	int size = 0;
	/**
	 * Position in `list` of the current video; findVideo sets it to the entry whose file name
	 * equals the intent's "name".
	 */
	int theIndex = 0;
	private ImageButton next_btn;
	/**
	 * Replaced in onCreate by the intent's "list" extra; entries are read for "DownloadVideo"
	 * (source path) and "Content" (prompt text), indexed by the "id" stored in `list` entries.
	 */
	List<Map<String, Object>> listVideo = new ArrayList<Map<String, Object>>();
	/**
	 * Playable entries, each with "url" (destination folder plus file name) and, when a match is
	 * found, "id" (index into listVideo).
	 */
	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private List<String> mNextVideoPathString;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //保持屏幕长亮
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);  //横屏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //保持屏幕长亮
		init(); 
		// Assigned before findVideo starts its thread, because that thread matches folder file
		// names against these entries.
		listVideo = (List<Map<String, Object>>) getIntent().getSerializableExtra("list");
		Log.i("text", "onCreate");
		findVideo(handler);
		setListener();
	}
	
	private void init(){
		mediaPlayer = new MediaPlayer();
		update = new upDateSeekBar();
		setContentView(R.layout.video);
		next_btn = (ImageButton) findViewById(R.id.next_btn);
		backButton = (Button)findViewById(R.id.back);
		seekbar = (SeekBar) findViewById(R.id.seekbar);
		
		bt = (ImageButton) findViewById(R.id.play);
		// Stays disabled until Ok.onPrepared runs for the first prepared video.
		bt.setEnabled(false);
		pView = (SurfaceView) findViewById(R.id.mSurfaceView);
		pView.getHolder().setKeepScreenOn(true);		
		pView.getHolder().addCallback(new surFaceView());		//生成 SurfaceView实例，添加回调到 SurfaceHolder 对象中
		rl = (RelativeLayout)findViewById(R.id.rl2);
		rl.setVisibility(View.VISIBLE);			
		tvContent = (TextView) findViewById(R.id.tvContent);

	}
	
	private void setListener(){
		next_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// At the last loaded entry, tries to decrypt and append the next one first; the
				// list grows only if findNextDenVideo found it.
				if (theIndex == list.size()-1) {
					findNextDenVideo(list.get(theIndex).get("url").toString());					
					if (theIndex != list.size()-1) {
						theIndex += 1;
						getPrompt(theIndex);
						try {
							// reset returns the player to the idle state, which setDataSource
							// requires after earlier playback.
							mediaPlayer.reset();
							mediaPlayer.setDataSource(list.get(theIndex).get("url").toString());
							mediaPlayer.setDisplay(pView.getHolder());
							mediaPlayer.prepare();

						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}else {
						// The entry's "id" equal to listVideo's last index picks the end-of-list
						// message over the download message; the activity finishes in both cases.
						if (Integer.parseInt(list.get(theIndex).get("id").toString()) == listVideo.size()-1) {							
							getTost("这是最后一题了");
						}else {
							getTost("没有下一题，请去下载");
						}

						finish();
					}
					
				}else if (theIndex < list.size()-1) {
					try {
						theIndex += 1;
						getPrompt(theIndex); 					
						mediaPlayer.reset();
						mediaPlayer.setDataSource(list.get(theIndex).get("url").toString());
						mediaPlayer.setDisplay(pView.getHolder());
						mediaPlayer.prepare();

					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
	
		mediaPlayer.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
			// 缓冲更新
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int secondaryProgress) { //获得缓冲数
				seekbar.setSecondaryProgress(secondaryProgress);
				int ProgressMax = seekbar.getMax();
				// Computed only for the log line; for example, max 100, position 30000 and
				// duration 120000 give 25.
				int progress = ProgressMax * mediaPlayer.getCurrentPosition()
						/ mediaPlayer.getDuration();
				Log.e(progress + "% play", secondaryProgress + "% buffer");

			}
		});

		mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Stops the seek-bar updater after its next run; the play button restarts it.
				flag = false;
				bt.setImageResource(R.drawable.ic_play_media_pressed);
				seekbar.setProgress(100);
			}
		});
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mediaPlayer.isPlaying()) {
					bt.setImageResource(R.drawable.start_btn_style);
					mediaPlayer.pause();
					// Saved so that surfaceCreated can resume from this point if the surface is
					// recreated.
					postSize = mediaPlayer.getCurrentPosition();
				} else {
					// Restarts the updater only if it had stopped, with flag set first so that
					// upDateSeekBar keeps rescheduling itself.
					if (!flag) {
						flag = true;
						new Thread(update).start();
					}
					mediaPlayer.start();
					bt.setImageResource(R.drawable.stop_btn_style);
				}
			}
		});		
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int progress = seekbar.getProgress();
				int duration = mediaPlayer.getDuration();

				// Maps the bar position to milliseconds: progress 50 of max 100 with duration
				// 120000 seeks to 60000.
				int sec = progress * duration / seekbar.getMax();
				mediaPlayer.seekTo(sec);
			}
		});
		pView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (display) {
					display = false;
				} else {
					pView.setVisibility(View.VISIBLE);
					display = true;
				}
			}
		});
		
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
				// Nulled after release so that onDestroy skips its own stop and release and
				// mHandler stops the updater.
				mediaPlayer.release();
				mediaPlayer=null;
				finish();
			}
		});
				
		
	}
	
	@Override
	protected void onDestroy() {	//重写销毁方法，当程序销毁时调用
		super.onDestroy();
		if (mediaPlayer != null){
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}		
		System.gc();
	}
	
	/**
	 * Loads `url` into the shared player off the UI thread; `post` is the millisecond position
	 * that Ok resumes to.
	 */
	class PlayMovie extends Thread {
		int post = 0;
		public PlayMovie(int i) {
			post = i;
		}

		public void run() {
			Message msg = Message.obtain();
			try {
				Log.i("hck", "runrun  " + url);

				mediaPlayer.reset();
				mediaPlayer.setDataSource(url);
				mediaPlayer.setDisplay(pView.getHolder());
				// Registered before prepare so that playback begins as soon as preparation ends.
				mediaPlayer.setOnPreparedListener(new Ok(post));
				mediaPlayer.prepare();
				
			} catch (Exception e) {
				msg.what = 2;
				Log.e("hck", e.toString());
			}
			super.run();
		}
	}

	/**
	 * Starts playback once prepared; its postSize shadows the activity field, and it seeks only
	 * when the value is positive, so a fresh start begins at 0.
	 */
	class Ok implements OnPreparedListener {
		int postSize = 0;
		public Ok(int i) {	
			postSize = i;
		}
		@Override
		public void onPrepared(MediaPlayer player) {
			Log.i("hck", "play");
			Log.i("hck", "post " + postSize);
			bt.setEnabled(true);
			display = false;
			if (mediaPlayer != null) {
				mediaPlayer.start();
				if (postSize > 0) {
					Log.i("hck", "seekTo ");
					mediaPlayer.seekTo(postSize);
				}
				// Each preparation starts a new updater thread.
				new Thread(update).start();
			}
		}
	}

	/**
	 * Position in milliseconds saved on pause or surface loss; surfaceCreated consumes it and
	 * resets it to 0.
	 */
	int postSize;
	/** True while the surface exists, so a list that gets ready later starts the first video. */
	boolean hasSurface;
	// 画面
	private class surFaceView implements SurfaceHolder.Callback { //实现SurfaceHolder.Callback接口并在内部类中实现三个回调方法

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {

		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			hasSurface = true;
			// Resumes only when there is both a saved position and a loaded url; the bar is set
			// first, e.g. max 100, postSize 30000 and duration 120000 give 25.
			if (postSize > 0 && url != null) {
				flag = true;
				int ProgressMax = seekbar.getMax();
				int duration = mediaPlayer.getDuration();
				int s = ProgressMax * postSize/ duration;
				seekbar.setProgress(s);
				// Started once the duration is read, as PlayMovie resets the player.
				new PlayMovie(postSize).start();
				postSize = 0;
			} else if (url != null) {
				// When url is still null, findVideo has not finished, and `handler` starts
				// playback later because hasSurface is now true.
				new PlayMovie(0).start();	//实例化播放影片线程
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			hasSurface = false;
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				// Saves the position before stop, and clears flag so that the updater stops
				// rescheduling.
				postSize = mediaPlayer.getCurrentPosition();
				mediaPlayer.stop();
				flag = false;
			}
		}
	}

	/**
	 * Does file listing and decryption on a worker thread and reports through `handler`: 1 when
	 * the destination is a directory, 2 otherwise.
	 */
	private void findVideo(final Handler handler) { //第一个参数为handler
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<String> mVideoPathString = new ArrayList<String>();
				//获得视频路径、目的路径、视频名称
				Intent intent = getIntent();
				String path = intent.getStringExtra("url");
				String despath = intent.getStringExtra("desturl");
				String vedioName = intent.getStringExtra("name");
				
				File mFile = new File(despath);
				if (mFile.isDirectory()) {
					// Decrypts the requested video when the destination folder is empty or lacks a
					// file of that name.
					if (readFileName(despath).size() == 0) {
						create_den_enc(path,despath,vedioName);
					}else if (!readFileName(despath).contains(vedioName)) {
						create_den_enc(path,despath,vedioName);
					}
					File[] t1 = mFile.listFiles();
					if (t1 == null || t1.length == 0) {
					}else {
						for (int i = 0; i < t1.length; i++) {
							mVideoPathString.add(t1[i].getName());
						}
						System.out.println(mVideoPathString);
						// Orders names by the integer before the first space, so "2 a.mp4" comes
						// before "10 b.mp4".
						Collections.sort(mVideoPathString, new StrComparator());
						System.out.println(mVideoPathString);
						for (int i = 0; i < t1.length; i++) {
							if (mVideoPathString
									.get(i)
									.subSequence(mVideoPathString.get(i).length()-4, mVideoPathString.get(i).length())
									.toString().equals(".mp4")) {
								Map<String, Object> map = new HashMap<String, Object>();
								//获取点击的列表项的index
								if (vedioName.equals(mVideoPathString.get(i))) {
									theIndex = list.size();
								}
								for (int j = 0; j < listVideo.size(); j++) {
									// The id is the listVideo index whose "DownloadVideo" equals
									// the source path plus this file name; with no match the map
									// gets no "id".
									if ((path+mVideoPathString.get(i)).equals(listVideo.get(j).get("DownloadVideo"))) {
										map.put("id", j);
									}
								}
								
								// Plain string concatenation, with no separator added between
								// folder and name.
								map.put("url", despath+mVideoPathString.get(i));
								list.add(map);
								size += 1;
							}
						}
					}
					handler.sendEmptyMessage(1);
				}else {
					Message msg = handler.obtainMessage();
					msg.what = 2;
					handler.sendMessage(msg);
				}

			}
		}).start();
	}
	
	/**
	 * Runs on the UI thread from the next button. It takes the last path segment of the current
	 * url, finds that file's entry in listVideo, and, if the next entry's file exists in the
	 * source folder, appends it to `list` and decrypts it into the destination. It returns without
	 * change when the current entry is last in listVideo or the next file is absent.
	 */
	final void findNextDenVideo(String playvedioName){
		mNextVideoPathString = new ArrayList<String>();
		//获得MP4文件（视频）的路径、目的路径、视频的名称
		Intent intent = getIntent();
		String path = intent.getStringExtra("url");
		String despath = intent.getStringExtra("desturl");
		String vedioName = playvedioName;
		vedioName = playvedioName.split("/")[playvedioName.split("/").length - 1];
		
		// Lists the source folder here, whereas findVideo lists the destination folder.
		File mFile = new File(path);
		if (mFile.isDirectory()) {
			File[] t1 = mFile.listFiles();
			if (t1 == null || t1.length == 0) {
			}else {
				for (int i = 0; i < t1.length; i++) {
					mNextVideoPathString.add(t1[i].getName());
				}
				System.out.println(mNextVideoPathString);
				System.out.println(mNextVideoPathString);
				Map<String, Object> map = new HashMap<String, Object>();
				for (int i = 0; i < listVideo.size(); i++) {
					if (vedioName.equals(listVideo.get(i).get("DownloadVideo").
							toString().split("/")[listVideo.get(i).get("DownloadVideo").toString().split("/").length-1])){					
						if (i == listVideo.size()-1) {
							return;
						}
						String nvName = listVideo.get(i + 1).get("DownloadVideo").toString().split("/")[listVideo.get(i + 1).get("DownloadVideo").toString().split("/").length-1];
						vedioName = listVideo.get(i + 1).get("DownloadVideo").toString().split("/")[listVideo.get(i + 1).get("DownloadVideo").toString().split("/").length-1];

						for (int j = 0; j < mNextVideoPathString.size(); j++) {
							if (nvName.equals(mNextVideoPathString.get(j))){
								map.put("id", i+1);
								map.put("url", despath+nvName);
								list.add(map);
								size += 1;
								create_den_enc(path,despath,nvName);
								return;
							}
							// Ends the search after the last name fails to match.
							if (j == mNextVideoPathString.size()-1) {
								return;
							}
						}						
					}	
				}

			}

		}
	}

	/**
	 * Prepends the previous listVideo entry, if its file exists in the source folder, by building
	 * listTemp with that entry first and the current entries after it, then refilling `list`;
	 * existing entries' indices shift up by one.
	 */
	private void findPreDenVideo(String playvedioName){
		List<Map<String, Object>> listTemp = new ArrayList<Map<String, Object>>();

		mNextVideoPathString = new ArrayList<String>();
		Intent intent = getIntent();
		String path = intent.getStringExtra("url");
		String despath = intent.getStringExtra("desturl");
		String vedioName = playvedioName;
		vedioName = playvedioName.split("/")[playvedioName.split("/").length - 1];
		
		File mFile = new File(path);
		if (mFile.isDirectory()) {
			File[] t1 = mFile.listFiles();
			if (t1 == null || t1.length == 0) {
			}else {
				for (int i = 0; i < t1.length; i++) {
					mNextVideoPathString.add(t1[i].getName());
				}
				System.out.println(mNextVideoPathString);
				System.out.println(mNextVideoPathString);
				Map<String, Object> map = new HashMap<String, Object>();
				
				for (int i = 0; i < listVideo.size(); i++) {
					if (vedioName.equals(listVideo.get(i).get("DownloadVideo").
							toString().split("/")[listVideo.get(i).get("DownloadVideo").toString().split("/").length-1])){					
						if (i == 0) {
							return;
						}
						map.put("id", i-1);
						vedioName = listVideo.get(i - 1).get("DownloadVideo").toString().split("/")[listVideo.get(i - 1).get("DownloadVideo").toString().split("/").length-1];
						break;
					}	
				}
				// If the previous file is not found, the map, which holds only an id, is not
				// added.
				for (int j = 0; j < t1.length; j++) {
					if (vedioName.equals(mNextVideoPathString.get(j))){
						map.put("url", despath+t1[j].getName());
						listTemp.add(map);
						size += 1;
						create_den_enc(path,despath,vedioName);
						break;
					}
				}
				
				for (int i = 0; i < list.size(); i++) {
					listTemp.add(list.get(i));
				}
				// Empties `list` in place before it is refilled from listTemp.
				list.removeAll(list);
				for (int j = 0; j < listTemp.size(); j++) {
					list.add(listTemp.get(j));
				}
			}

		}
	}
	
	/**
	 * Decrypts vedioName from the source folder into the destination; exceptions are printed and
	 * swallowed, so callers continue either way.
	 */
	final void create_den_enc(String path,String despath,String vedioName){			//解密
		DES_DencryptUtil util = new DES_DencryptUtil();
		try {
			util.Video_Dencrypt(path,despath,vedioName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the names in the folder, or an empty list when the path does not exist.
	 */
	public static List<String> readFileName(String path){
		List<String> mList = new ArrayList<String>();
		File file = new File(path);
		if (file.exists()) {
			File[] t1 = file.listFiles();
			for (int i = 0; i < t1.length; i++) {
				mList.add(t1[i].getName());
			}	
		}else {
			System.out.println("文件夹不存在,请仔细确认!");
		}
		return mList;
	
	}

	final void getPrompt(int i){
		// The entry's "id" indexes listVideo, whose "Content" is shown after a label.
		int position = Integer.parseInt(list.get(i).get("id").toString());
		tvContent.setText("题目要求："+listVideo.get(position).get("Content").toString());
		if (tvContent.getVisibility()==View.INVISIBLE ||tvContent.getVisibility() == View.GONE) {	
			tvContent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Rate-limits toasts: `but` is cleared when one is shown and set again 3000 ms later on this
	 * thread's Handler, so calls in between are dropped.
	 */
	final void getTost(String text){
		System.out.println("slslslslsllscccsdf "+but);
		if (but) {
			but = false;
			Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					but = true;
				}
			}, 3000);//延时3秒到线程
		}
	}
	
	boolean but = true;
	/**
	 * Built at field initialisation on the UI thread, so it exists before onCreate passes it to
	 * findVideo.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {		
				// PlayMovie reads url when the surface is created, or now if it already is.
				url = list.get(theIndex).get("url").toString();
				if (hasSurface) {
					new PlayMovie(0).start();
				}
				bt.setImageResource(R.drawable.stop_btn_style);
			}else if (msg.what == 2) {

			}else {
				
			}
		};
	};
	
	/**
	 * Compares only the integer before the first space; equal prefixes give 0, and a non-numeric
	 * prefix makes parseInt throw out of the sort.
	 */
	class StrComparator implements Comparator<String> {  
		public int compare(String str1, String str2) {  
			int flag=0;  
			
			String[] ss1 = str1.split(" ");
			String[] ss2 = str2.split(" ");
			int i = Integer.parseInt(ss1[0]);
			int j = Integer.parseInt(ss2[0]);
			if (i > j) {
				flag = 1;
			}else if (i < j) {
				flag = -1;
			}
			return flag;  
		}  
	}
	
	// handler update
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// A released player clears flag so that upDateSeekBar stops rescheduling.
			if (mediaPlayer == null) {
				flag = false;
				return;
			} else if (mediaPlayer.isPlaying()) {
				flag = true;
				int positon = mediaPlayer.getCurrentPosition(); //获得当前播放的位置  
				int duration = mediaPlayer.getDuration();
				int ProgressMax = seekbar.getMax();
				// Scales position to the bar: max 100, position 45000 and duration 90000 give 50.
				seekbar.setProgress(ProgressMax * positon / duration); 
			}
		};
	};

	/**
	 * The first run happens on a new Thread and only posts a message; later runs are posted onto
	 * mHandler's thread every 1000 ms while flag is true.
	 */
	class upDateSeekBar implements Runnable {
		public void run() {
			mHandler.sendMessage(Message.obtain());	//发送消息更新进度条
			if (flag) {			
				mHandler.postDelayed(update, 1000);
			}
		}
	}
}
