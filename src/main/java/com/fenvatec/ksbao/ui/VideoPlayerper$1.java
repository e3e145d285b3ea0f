package com.fenvatec.ksbao.ui;

import android.content.Intent;

import java.io.Serializable;
import java.util.TimerTask;

class VideoPlayerper$1 extends TimerTask
{
  final VideoPlayerper activity;
  
  VideoPlayerper$1(final VideoPlayerper playerper)
  {
    super();
    this.activity = playerper;
  }
  
  public void run()
  {
    Intent localIntent = new Intent();
    localIntent.setClass(this.activity, MVideoPlayer.class);
    // 传递值
    localIntent.putExtra("list", (Serializable)this.activity.list);
    localIntent.putExtra("title", this.activity.title);
    localIntent.putExtra("directory", this.activity.directory);
    localIntent.putExtra("content", this.activity.content);
    localIntent.putExtra("url", this.activity.value);
    localIntent.putExtra("desturl", this.activity.desturl);
    localIntent.putExtra("name", this.activity.name);
    this.activity.startActivity(localIntent);
    this.activity.finish();
  }
}
