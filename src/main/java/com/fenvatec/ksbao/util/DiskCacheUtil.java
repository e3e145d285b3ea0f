/*
 * Caches Serializable objects as files under the app cache directory, in one subdirectory per user
 * name, or "def" for shared data or when no user is found. Each file's last-modified time stores
 * its expiry time. writeCache deletes any old file, serializes on a background task and sets
 * lastModified to now plus the timeout. readCache deserializes synchronously and deletes files
 * that fail to read. expireCache deletes files whose stamp has passed, throttled through the
 * static LAST_TIME_EXPIRE shared by all callers.
 */
package com.fenvatec.ksbao.util;

import android.util.Log;

import com.fenvatec.ksbao.AppContext;
import com.fenvatec.ksbao.bean.User;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 文件缓存静态工具类，静态方法对文件数据缓存进行操作
 * 
 * 
 */
public class DiskCacheUtil {
	public static final String TAG = DiskCacheUtil.class.getName();
	public static final String CACHE_DIR = "disk_cache_";
	public static final String CACHE_EXT = ".cache";

	/**
	 * 50,000 ms: a sweep is skipped when the last one ran within the previous 50 seconds.
	 */
	public static final long VALIDATE_EXPIRE = 1000 * 50;// 验证失效时间

	public static final long DEFAULT_EXPIRE = 60;// 默认失效时间（分钟）

	// 最后一次验证失效的时间
	public static long LAST_TIME_EXPIRE = -1;

	/**
	 * 按照指定的缓存key，写入缓存至程序私有目录下，文件名称为类型+id（cache.inf）.
	 * 
	 * @param context
	 *            Context
	 * @param key
	 *            cacheTyle
	 * @param value
	 *            缓存对象
	 * @param exp_min
	 *            失效时间（分钟）
	 */
	public static void writeCache(AppContext context, String key,
			Object value, long exp_min) {
		// exp_min is passed as the timeout in minutes, with shared false, so the file goes under
		// the current user's directory.
		writeCache(context, key, value, false, exp_min);
	}

	/**
	 * 缓存数据，默认时间为1小时（60分钟）
	 * 
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void writeCache(AppContext context, String key, Object value) {
		writeCache(context, key, value, false, DEFAULT_EXPIRE);
	}

	/**
	 * 写入缓存至程序私有目录下，文件名称为类型+id（cache.inf）.
	 * 
	 * @param context
	 * @param key
	 * @param value
	 * @param shared
	 *            是否为公工数据，true不使用用户标识
	 * @param timeout
	 *            失效时间（分钟）
	 */
	public static void writeCache(AppContext context, String key,
			Object value, boolean shared, long timeout) {
		expireCache(context);// 对过期的缓存进行清除操作
		// A value that is not Serializable is ignored, and nothing is written.
		if (value instanceof Serializable) {
			String cacheKey = buidCacheKey(context, key, shared);
			// buildFile creates the user's cache directory if it is missing, so the background
			// stream can open the file.
			File cacheFile = FileUtils.buildFile(cacheKey, false);
			if (cacheFile.exists())
				cacheFile.delete();

			final Object obj = value;
			final long time = timeout;
			final File saveFile = cacheFile;
			// The write runs asynchronously. A readCache call straight after this may find no
			// file, because the old one was already deleted on the calling thread.
			TaskUtil.submit(new Runnable() {
				public void run() {
					ObjectOutputStream oos = null;
					try {
						oos = new ObjectOutputStream(new FileOutputStream(
								saveFile));
						oos.writeObject(obj);
						// With timeout 60, lastModified becomes now + 3,600,000 ms. With a
						// negative timeout, the write time stays as the stamp, so the next sweep
						// deletes the file.
						if (time > -1)
							// 存储失效时间进入文件
							saveFile.setLastModified(System.currentTimeMillis()
									+ time * 60 * 1000);
						Log.d(TAG,
								"写入文件缓存"
										+ (oos != null ? ", " + saveFile.getName()
												: ""));
					} catch (Exception e) {
						Log.e(TAG, "写入对象缓存失败" + saveFile.getName(), e);
					} finally {
						if (oos != null) {
							try {
								oos.flush();
								oos.close();
							} catch (Exception e) {
								Log.e(TAG, "关闭缓存文件流失败", e);
							}
						}
					}
				}
			});
		}
	}

	public static Object readCache(AppContext context, String key) {
		return readCache(context, key, false);
	}

	/**
	 * 按照指定的类型和缓存id，读取writeCache()方法写入的对象缓存
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static Object readCache(AppContext context, String key,
			boolean shared) {
		Object cacheData = null;
		String cacheKey = buidCacheKey(context, key, shared);
		File cacheFile = new File(cacheKey);
		if (cacheFile.exists()) {
			ObjectInputStream ois = null;
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(cacheFile);
				ois = new ObjectInputStream(fis);
				cacheData = ois.readObject();
				Log.d(TAG, "从文件中读取缓存, " + key);
			} catch (Exception e) {
				// A corrupt or unreadable file is removed, so later reads return null instead of
				// failing again.
				deleteCache(cacheFile);
				Log.e(TAG, "读取缓存文件失败, " + key, e);
			} finally {
				// Expiry is checked only after reading, so a file past its stamp can still be
				// returned by this call.
				expireCache(context);
				if (fis != null) {
					try {
						(ois != null ? ois : fis).close();
					} catch (IOException e) {
						Log.e(TAG, "关闭缓存文件流失败", e);
					}

				}
			}
		}
		return cacheData;
	}

	public static boolean hasCacheFile(AppContext context, String filename) {
		return hasCacheFile(context, filename, false);
	}

	/**
	 * This only checks that the file exists; it does not check its expiry stamp.
	 */
	public static boolean hasCacheFile(AppContext context, String filename,
			boolean shared) {
		boolean result = false;
		String cacheKey = buidCacheKey(context, filename, shared);
		File cacheFile = new File(cacheKey);
		if (cacheFile.exists()) {
			result = true;
		}
		return result;
	}

	public static void deleteCache(File file) {
		if (file.exists()) {
			file.delete();
		}
	}

	public static void deleteCache(AppContext context, String key) {
		deleteCache(context, key, false);
	}

	public static void deleteCache(AppContext context, String key,
			boolean shared) {
		String cacheKey = buidCacheKey(context, key, shared);
		File cacheFile = new File(cacheKey);
		if (cacheFile.exists()) {
			cacheFile.delete();
			Log.d(TAG, "delete cache: " + key);
		}

	}

	public static void expireCache(AppContext context) {

		// The timestamp is saved before the per-user sweep and restored afterwards. This way the
		// shared sweep takes the same throttle decision instead of being skipped because the first
		// sweep just reset the timestamp.
		long last = LAST_TIME_EXPIRE;
		expireCache(context, false);
		LAST_TIME_EXPIRE = last;
		expireCache(context, true);

	}

	/**
	 * 删除过期的文件
	 * 
	 * @param context
	 * @param shared
	 */
	public static void expireCache(AppContext context, boolean shared) {
		if (LAST_TIME_EXPIRE != -1
				&& System.currentTimeMillis() - LAST_TIME_EXPIRE <= VALIDATE_EXPIRE)
			return;
		LAST_TIME_EXPIRE = System.currentTimeMillis();

		String cacheKey = buidCacheKey(context, "clear", shared);
		File dirFile = new File(cacheKey);
		// The directory scanned is the parent of the "clear" key path, meaning the user's or the
		// "def" directory. If that directory is missing, listFiles returns null and nothing is
		// deleted.
		File[] cacheFiles = dirFile.getParentFile().listFiles();
		if (cacheFiles != null) {
			Log.d(TAG, "效验文件缓存是否存在过期的");
			for (File file : cacheFiles) {
				// A file's lastModified acts as its expiry time, so any file whose stamp is
				// earlier than now is removed.
				if (System.currentTimeMillis() > file.lastModified()) {
					file.delete();
					Log.d(TAG, "删除过期缓存: " + file.getName());
				}
			}
		}
	}

	public static void clearCache(AppContext context) {
		clearCache(context, false);
	}

	public static void clearCache(AppContext context, boolean shared) {
		// Deletes the whole app cache directory, including every user's subdirectory and the
		// shared one.
		FileUtils.deleteDir(context.getCacheDir().getAbsolutePath());
		Log.d(TAG, "消除所有文件缓存");
	}

	public static String buidCacheKey(AppContext context, String key) {
		return buidCacheKey(context, key, false);
	}

	public static String buidCacheKey(AppContext context, String key,
			String userFlag) {
		// A key without a dot gets ".cache". For example, key "list" with userFlag "def" becomes
		// <cacheDir>/disk_cache_def/list.cache, while "a.json" is kept as it is.
		if (!key.contains(".")) {
			key = key + CACHE_EXT;
		}
		return context.getCacheDir() + File.separator + CACHE_DIR + userFlag
				+ File.separator + key;
	}

	public static String buidCacheKey(AppContext context, String key,
			boolean shared) {
		String userFlag = "def";
		// The username is used only when shared is false and the session has a user; otherwise the
		// files go to the "def" directory.
		if (!shared && context.getSession() != null) {
			User user = context.getSession().getUser();
			if (user != null) {
				userFlag = user.getUsername();
			}
		}
		if (!key.contains(".")) {
			key = key + CACHE_EXT;
		}
		return context.getCacheDir() + File.separator + CACHE_DIR + userFlag
				+ File.separator + key;
	}

	/**
	 * 获得缓存文件
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static File getCacheFile(AppContext context, String key) {
		// Returns null when the current user has no file for this key.
		File result = null;
		if (hasCacheFile(context, key)) {
			result = new File(buidCacheKey(context, key, false));
		}

		return result;
	}
}
