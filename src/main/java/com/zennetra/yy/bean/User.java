/*
 * Serializable holder for an account's id, user name, password and login time, with plain getters
 * and setters and no logic.
 */
package com.zennetra.yy.bean;

import java.io.Serializable;

public class User implements Serializable
{
	/**
	 * A fixed serialVersionUID keeps serialized instances readable across builds as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 6639121018611937529L;
	private int id;
	private String user;//用户名
	private String pass;//密码
	private String time;//登录时间

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}

	public String getuser() {
		return user;
	}
	public void setuser(String user) {
		this.user = user;
	}

	public String getpass() {
		return pass;
	}
	public void setpass(String pass) {
		this.pass = pass;
	}

	public String gettime() {
		return time;
	}
	public void settime(String time) {
		this.time = time;
	}
}
