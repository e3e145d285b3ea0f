/*
 * Shows a full-screen splash layout for two seconds, then opens either the list screen or the
 * login screen. onCreate sets the window features and crash reporting before initLogo inflates the
 * layout and starts an animation whose listener drives the rest. When the animation starts, a
 * saved user is restored into the application session if the "auto_login" property is "true". When
 * it ends, redirectTo makes the same check to pick the next screen and closes the splash. The get,
 * setProps, setContent and getContent methods keep key/value pairs in a properties file named by
 * APP_CONFIG inside a private app directory.
 */
package com.fenvatec.ksbao.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

import com.tencent.bugly.crashreport.CrashReport;
import com.fenvatec.android_ywjx.R;
import com.fenvatec.ksbao.AppContext;
import com.fenvatec.ksbao.bean.User;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class UIStart extends Activity {

	private static final String APP_CONFIG = "config";
	public static final String APP_DATA_PATH = "ks_data";
	public static final String APP_TEMP_PATH = "temp";
	public static final String KEY_FIRST_START = "firsk_start";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature is requested before initLogo calls setContentView, because Android
		// only accepts window feature requests before content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
		this
				.getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		initLogo();
	}

	private void initLogo() {
		View view = View.inflate(this, R.layout.ui_start, null);
		setContentView(view);
		// Alpha goes from 1.0 to 1.0, so the view never fades; the animation only serves as a 2000
		// ms timer whose start and end callbacks run the login steps.
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 1.0f);
		alphaAnimation.setDuration(2000);
		view.startAnimation(alphaAnimation);

		alphaAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				AppContext ac = (AppContext) UIStart.this.getApplicationContext();
				if (ac.containsProperty("auto_login")&& ac.getProperty("auto_login").equals("true")) {
				    User loginUser = new User();
					loginUser.setUsername(ac.getProperty("username"));
					loginUser.setPassword(ac.getProperty("password"));
					String temp = ac.getProperty("remb_pwd");
					// A missing "remb_pwd" value maps to false, and "true" in any letter case,
					// such as "TRUE", maps to true; the same rule is applied to "auto_login"
					// below.
					loginUser.setRembPwd(temp == null ? false : temp
							.equalsIgnoreCase("true"));
					temp = ac.getProperty("auto_login");
					loginUser.setAutoLogin(temp == null ? false : temp
							.equalsIgnoreCase("true"));
					ac.getSession().setUser(loginUser);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Runs once the 2000 ms have passed, after the session user was set at animation
				// start.
				redirectTo();
			}
		});
	}
	/**
	 * 读取配置文件
	 * 
	 * @return
	 */
	public synchronized Properties get() {
		FileInputStream fis = null;
		Properties props = new Properties();
		try {
			File dirConf = getDir(APP_CONFIG, Context.MODE_PRIVATE);
			fis = new FileInputStream(dirConf.getPath() + File.separator
					+ APP_CONFIG);

			// Any failure to open or parse is swallowed, so a caller gets an empty Properties
			// object instead of an exception, for example on first start before the file exists.
			props.load(fis);
		} catch (Exception e) {
		} finally {
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return props;
	}

	private synchronized void setProps(Properties p) {
		FileOutputStream fos = null;
		try {
			File dirConf = getDir(APP_CONFIG, Context.MODE_PRIVATE);
			File conf = new File(dirConf, APP_CONFIG);
			fos = new FileOutputStream(conf);

			// store rewrites the whole file from p, so callers must pass every key they want kept;
			// setContent does this by loading the current set first.
			p.store(fos, null);
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
	}
	private void setContent(String key, String value) {
		// Blank keys and null values return at once without touching the file.
		if (isEmpty(key) || null == value)
			return;

		Properties props = get();
		props.setProperty(key, value);
		setProps(props);
	}

	/**
	 * Returns true for null, "" or text made only of spaces, tabs, CR and LF: "  \t" gives true
	 * and " a" gives false; other whitespace, such as form feed, counts as content.
	 */
	private static boolean isEmpty(String input) {
		if (input == null || "".equals(input))
			return true;

		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
				return false;
			}
		}
		return true;
	}
	private String getContent(String key) {
		Properties props = get();
		return (props != null) ? props.getProperty(key) : null;
	}
	
	final void redirectTo() {
		Intent intent = new Intent();
		AppContext ac = (AppContext) getApplicationContext();
		// Same test as in onAnimationStart; on auto-login UIList is opened with "name" set to
		// "yongyou", otherwise the login screen is shown.
		if (ac.containsProperty("auto_login")&&ac.getProperty("auto_login").equals("true")) {
			intent.setClass(this, UIList.class);
			intent.putExtra("name", "yongyou");
		} else {
			intent.setClass(this, UILogin.class);
		}
		startActivity(intent);
		// finish takes the splash off the back stack, so Back from the next screen does not return
		// to it.
		finish();
	}

}
