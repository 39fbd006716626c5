/*
 * Serializable holder for one chat message: sender and receiver IDs, time, text, flags for new,
 * deleted and voice messages, and the voice file path and length. It only stores values through
 * getter and setter pairs and has no logic.
 */
package com.zennetra.yy.bean;

import java.io.Serializable;

public class Msg implements Serializable
{
	/**
	 * Fixed serialization version, so changing it makes previously serialized Msg objects fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 6639121018611937529L;
	private int m_id;//聊天ID
	private String m_msgfromid;//发送方ID
	private String m_msgtoid;//接收方ID
	private int m_new;//是否是新聊天
	private String m_dateline;//聊天时间
	private String m_message;//聊天内容
	private int m_delstatus;//是否被删除
	/**
	 * As with m_new and m_delstatus, the flag is an int instead of a boolean, so callers compare
	 * it with numbers.
	 */
	private int m_isaudio;//是否是语音信息 1为语音
	private String m_filepath;//语音地址
	private int m_time;//语音时间
	
	
	public int getMId() {
		return m_id;
	}
	public void setMId(int m_id) {
		this.m_id = m_id;
	}
	
	public String getmsgfromid() {
		return m_msgfromid;
	}
	public void setmsgfromid(String m_msgfromid) {
		this.m_msgfromid = m_msgfromid;
	}
	
	public String getmsgtoid() {
		return m_msgtoid;
	}
	public void setmsgtoid(String m_msgtoid) {
		this.m_msgtoid = m_msgtoid;
	}

	public int getnew() {
		return m_new;
	}
	public void setnew(int m_new) {
		this.m_new = m_new;
	}

	public String getdateline() {
		return m_dateline;
	}
	public void setdateline(String m_dateline) {
		this.m_dateline = m_dateline;
	}

	public String getmessage() {
		return m_message;
	}
	public void setmessage(String m_message) {
		this.m_message = m_message;
	}

	public int getdelstatus() {
		return m_delstatus;
	}
	public void setdelstatus(int m_delstatus) {
		this.m_delstatus = m_delstatus;
	}

	public int getisaudio() {
		return m_isaudio;
	}
	public void setisaudio(int m_isaudio) {
		this.m_isaudio = m_isaudio;
	}
	
	public String getfilepath() {
		return m_filepath;
	}
	public void setfilepath(String m_filepath) {
		this.m_filepath = m_filepath;
	}
	
	public int gettime() {
		return m_time;
	}
	public void settime(int m_time) {
		this.m_time = m_time;
	}


}
