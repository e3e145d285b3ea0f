/*
 * Holds the signed-in user, the login flag and the current subject. Volatile fields make writes
 * from a background thread visible to the UI thread, but the three are set separately rather than
 * as one atomic change.
 */
package com.fenvatec.ksbao;

import com.fenvatec.ksbao.bean.Subject;
import com.fenvatec.ksbao.bean.User;

/**
 * 当前会话：登录用户、是否已登录、当前科目
 */
public class Session {

	private volatile User user;
	private volatile boolean login;
	private volatile Subject subject;

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public boolean isLogin() {
		return login;
	}

	public void setLogin(boolean login) {
		this.login = login;
	}

	public Subject getSubject() {
		return subject;
	}

	public void setSubject(Subject subject) {
		this.subject = subject;
	}
}
