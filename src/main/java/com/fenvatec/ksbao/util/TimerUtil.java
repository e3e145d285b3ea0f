/*
 * Each call starts a new daemon Timer thread that repeats the task with a fixed delay between
 * runs. No handle is returned to the caller.
 */
package com.fenvatec.ksbao.util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时器
 */
public class TimerUtil {

	/**
	 * 每隔interval毫秒在后台线程执行一次task（首次在interval之后）
	 */
	public static void setInterval(final Runnable task, long interval) {
		new Timer(true).schedule(new TimerTask() {
			public void run() {
				task.run();
			}
		}, interval, interval);
	}
}
