/*
 * Runs submitted tasks on one shared cached pool, which starts threads as needed and reuses idle
 * ones.
 */
package com.fenvatec.ksbao.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程池
 */
public class TaskUtil {

	private static final ExecutorService pool = Executors.newCachedThreadPool();

	public static void submit(Runnable task) {
		pool.submit(task);
	}
}
