/*
 * Serializable login record. UserController.login sends the username and password URL-encoded and,
 * on success, sets the id from the server's UserID on this same object; Session holds it until
 * logout sets it to null.
 */
package com.fenvatec.ksbao.bean;

import java.io.Serializable;

/**
 * 登录用户
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays 0 until a successful login sets it.
	 */
	private int id;
	private String username;
	private String password;
	private boolean rembPwd;// 记住密码
	private boolean autoLogin;// 自动登录

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isRembPwd() {
		return rembPwd;
	}

	public void setRembPwd(boolean rembPwd) {
		this.rembPwd = rembPwd;
	}

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}
}
