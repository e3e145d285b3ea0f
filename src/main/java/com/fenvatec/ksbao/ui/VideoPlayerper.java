/*
 * Holding screen that stays up for one second and then hands over to MVideoPlayer. It copies the
 * list, title, directory, content, url, desturl and name extras from its own intent, then passes
 * them on unchanged under the same keys.
 */
package com.fenvatec.ksbao.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenvatec.android_ywjx.R;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayerper extends Activity {
	 List<Map<String, Object>> list;// 该列表用于装播放视频列表表信息
	 String title;
	 String directory;
	 String content;
	 String value;
	 String desturl;
	 String name;
	 private Intent intent;
	 private Timer timer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videopre);
		
		timer = new Timer();
		// 接受传递来的值
		intent = getIntent();
		// The list is cast from the serializable extra without a check; a different type would
		// fail when it is used.
		list = (List<Map<String, Object>>) intent.getSerializableExtra("list");
		title = intent.getStringExtra("title");
		directory = intent.getStringExtra("directory");
		content = intent.getStringExtra("content");
		value = intent.getStringExtra("url");
		desturl = intent.getStringExtra("desturl");
		name = intent.getStringExtra("name");
		// The TimerTask runs on the Timer's own thread after 1000 ms; it starts the player and
		// then finishes this screen.
		timer.schedule(new TimerTask() {
			public void run() {
				Intent playerIntent = new Intent();
				playerIntent.setClass(VideoPlayerper.this, MVideoPlayer.class);
				// 传递值
				playerIntent.putExtra("list", (Serializable) list);
				playerIntent.putExtra("title", title);
				playerIntent.putExtra("directory", directory);
				playerIntent.putExtra("content", content);
				// The incoming "url" extra, kept in the field value, is sent on under the same
				// "url" key.
				playerIntent.putExtra("url", value);
				playerIntent.putExtra("desturl", desturl);
				playerIntent.putExtra("name", name);
				startActivity(playerIntent);
				finish();
			}
		}, 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Left before the second ran out: the player is not opened.
		timer.cancel();
	}
	
}
