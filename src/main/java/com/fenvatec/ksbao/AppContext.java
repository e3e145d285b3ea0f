/*
 * Application subclass that the rest of the code reaches through the static getAppContext(), so
 * onCreate must have run before any controller, helper or service uses it. It holds the session,
 * seeded with a fixed default subject, and a registry that lazily creates one instance per
 * controller or service class. It also keeps a properties file in private storage and offers
 * helpers for version, network type and image paths. Configuration is read from disk on every call
 * and rewritten whole on each set, both under the same monitor.
 */
package com.fenvatec.ksbao;

import android.app.Application;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.fenvatec.ksbao.bean.Subject;
import com.fenvatec.ksbao.util.DiskCacheUtil;
import com.fenvatec.ksbao.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 全局应用程序：会话、配置文件、控制器实例、网络状态及缓存
 */
public class AppContext extends Application {

	private static final String TAG = AppContext.class.getName();
	// 与UIStart读取的配置文件相同：目录config下的文件config
	private static final String APP_CONFIG = "config";

	public static final int NETTYPE_WIFI = 1;
	public static final int NETTYPE_MOBILE = 2;

	/**
	 * Set in onCreate and null until then.
	 */
	private static AppContext appContext;

	private final Session session = new Session();
	/**
	 * Read and written only inside getComponent's lock.
	 */
	private final Map<Class<?>, Object> components = new HashMap<Class<?>, Object>();

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = this;
		// Default subject whose database sits under the app's files directory at
		// ks_data/YWXY/YWXY.db; getDBImagePath and the activation check both read it.
		Subject subject = new Subject();
		subject.setName("鹦鹉驯养");
		subject.setSubname("YWXY");
		subject.setExtra("YWXY");
		subject.setMainDbPath(new File(getFilesDir(), "ks_data/YWXY/YWXY.db").getPath());
		session.setSubject(subject);
	}

	public static AppContext getAppContext() {
		return appContext;
	}

	public Session getSession() {
		return session;
	}

	/**
	 * 每个控制器或服务类只创建一个实例，第一次用到时创建
	 */
	@SuppressWarnings("unchecked")
	public synchronized <T> T getComponent(Class<T> clazz) {
		// Lookup, creation and insertion happen under one lock, so two threads asking for the same
		// class get one instance. The lock is reentrant, so a component whose field initializer
		// calls getComponent can still be built. The class needs a no-argument constructor; a
		// reflection failure becomes IllegalStateException and nothing is stored, so the next call
		// tries again.
		Object component = components.get(clazz);
		if (component == null) {
			try {
				component = clazz.getDeclaredConstructor().newInstance();
			} catch (Exception e) {
				throw new IllegalStateException("无法创建组件 " + clazz.getName(), e);
			}
			components.put(clazz, component);
		}
		return (T) component;
	}

	private File getConfigFile() {
		return new File(getDir(APP_CONFIG, MODE_PRIVATE), APP_CONFIG);
	}

	/**
	 * A missing or unreadable file yields an empty Properties, so getProperty returns null instead
	 * of failing.
	 */
	private synchronized Properties getProperties() {
		Properties props = new Properties();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(getConfigFile());
			props.load(fis);
		} catch (Exception e) {
			// 配置文件尚不存在
		} finally {
			try {
				if (fis != null)
					fis.close();
			} catch (Exception e) {
			}
		}
		return props;
	}

	public boolean containsProperty(String key) {
		return getProperties().containsKey(key);
	}

	public String getProperty(String key) {
		return getProperties().getProperty(key);
	}

	public synchronized void setProperty(String key, String value) {
		// Read-modify-write of the whole file under the lock; if the write fails the change is
		// only logged and is lost.
		Properties props = getProperties();
		props.setProperty(key, value);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(getConfigFile());
			props.store(fos, null);
		} catch (Exception e) {
			Log.e(TAG, "保存配置失败", e);
		} finally {
			try {
				if (fos != null)
					fos.close();
			} catch (Exception e) {
			}
		}
	}

	public String getAppVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * @return 0：没有网络，1：WIFI，2：其它网络
	 */
	public int getNetworkType() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network, or one that is not yet connected, counts as 0; every connected type
		// other than Wi-Fi maps to 2.
		if (info == null || !info.isConnected())
			return 0;
		return info.getType() == ConnectivityManager.TYPE_WIFI ? NETTYPE_WIFI : NETTYPE_MOBILE;
	}

	/**
	 * 科目数据库图片目录：主数据库所在目录下的image
	 */
	public String getDBImagePath() {
		// Relies on the session subject that onCreate sets.
		return FileUtils.getFilePath(session.getSubject().getMainDbPath()) + "image" + File.separator;
	}

	public void clearAllCache(boolean shared) {
		DiskCacheUtil.clearCache(this, shared);
	}
}
