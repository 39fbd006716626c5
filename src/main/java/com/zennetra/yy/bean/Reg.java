/*
 * Serializable record of a logged-in user: identity, password, photo path, VIP and sex values,
 * saved-password and auto-login flags, and notification, sound, vibration and auto-reply settings.
 * It only stores values through getter and setter pairs. YinsiActivity reads the first Reg that
 * DbDataOperation returns and uses its Ruserid to identify the user in server requests.
 */
package com.zennetra.yy.bean;

import java.io.Serializable;

public class Reg implements Serializable
{
	/**
	 * Same value as in Msg; this does not clash, because serialization matches the class name as
	 * well as the version number.
	 */
	private static final long serialVersionUID = 6639121018611937529L;
	private int Rid;
	private int Risvip;//是否是VIP
	private int Rsavepass;//是否保存密码
	private int Rautologin;//是否自动登陆
	private int Rsex;//性别
	/**
	 * YinsiActivity appends this string exactly as stored as the uid query parameter of its
	 * GetUserSet and setUserSet URLs.
	 */
	private String Ruserid;
	private String Rusername;
	private String Rpassword;//用户密码
	private String Ruserphoto;// 头像路径
	private int Risnotification;//是否开启推送 (1为开启 0为不开推送)
	private int RisSound;//是否开启声音 (1为开启 0为不开声音)
	private int RisVibrate;//是否开启震动 (1为开启 0为不开震动)
	/**
	 * Stored as an int together with Rendtime; nothing here fixes its unit or range.
	 */
	private int Rstartime;//开始时间非娱乐时间
	private int Rendtime;//结束时间非娱乐时间
	/**
	 * When enabled, RLiaotianMsg holds the text sent automatically.
	 */
	private int RisTiaotian;// 是否开启跳聊机制1为开启0为不开启
	private String RLiaotianMsg;// 跳聊机制自动发送的消息
	
	public int getRid() {
		return Rid;
	}

	public void setRid(int Rid) {
		this.Rid = Rid;
	}
	
	public int getRisvip() {
		return Risvip;
	}

	public void setRisvip(int risvip) {
		this.Risvip = risvip;
	}
	
	public int getRsavepass() {
		return Rsavepass;
	}

	public void setRsavepass(int rsavepass) {
		this.Rsavepass = rsavepass;
	}
	
	public int getRautologin() {
		return Rautologin;
	}

	public void setRautologin(int rautologin) {
		this.Rautologin = rautologin;
	}


	public int getRsex() {
		return Rsex;
	}

	public void setRsex(int Rsex) {
		this.Rsex = Rsex;
	}

	public String getRuserid() {
		return Ruserid;
	}

	public void setRuserid(String Ruserid) {
		this.Ruserid = Ruserid;
	}
	
	public String getRusername() {
		return Rusername;
	}

	public void setRusername(String Rusername) {
		this.Rusername = Rusername;
	}
	public String getRpassword() {
		return Rpassword;
	}

	public void setRpassword(String Rpassword) {
		this.Rpassword = Rpassword;
	}

	public String getRuserphoto() {
		return Ruserphoto;
	}

	public void setRuserphoto(String Ruserphoto) {
		this.Ruserphoto = Ruserphoto;
	}
	public int getRisnotification() {
		return Risnotification;
	}

	public void setRisnotification(int Risnotification) {
		this.Risnotification = Risnotification;
	}

	public int getRisSound() {
		return RisSound;
	}

	public void setRisSound(int RisSound) {
		this.RisSound = RisSound;
	}

	public int getRisVibrate() {
		return RisVibrate;
	}

	public void setRisVibrate(int RisVibrate) {
		this.RisVibrate = RisVibrate;
	}
	public int getRstartime() {
		return Rstartime;
	}

	public void setRstartime(int Rstartime) {
		this.Rstartime = Rstartime;
	}
	public int getRendtime() {
		return Rendtime;
	}

	public void setRendtime(int Rendtime) {
		this.Rendtime = Rendtime;
	}
	
	public int getRisTiaotian() {
		return RisTiaotian;
	}

	public void setRisTiaotian(int RisTiaotian) {
		this.RisTiaotian = RisTiaotian;
	}
	
	public String getRLiaotianMsg() {
		return RLiaotianMsg;
	}

	public void setRLiaotianMsg(String RLiaotianMsg) {
		this.RLiaotianMsg = RLiaotianMsg;
	}

}
