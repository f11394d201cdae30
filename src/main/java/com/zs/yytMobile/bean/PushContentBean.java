/*
 * Holds one push message record: the message id, the pushing user id, title, subtitle, timestamp
 * and content, plus integer type, state, usefulness and prescription codes. It is a plain holder
 * with getters, setters and a toString that lists every field. It is neither Serializable nor
 * Parcelable, so passing it between Android components needs another route.
 */
package com.zs.yytMobile.bean;

import java.sql.Timestamp;

public class PushContentBean {

	private int msgid;
	private int msgpushuserid;
	private String msgtitle;
	private String msgsubtitle;
	/**
	 * A java.sql.Timestamp, a Date subclass that also keeps nanoseconds, and null until set.
	 */
	private Timestamp mestime;
	private String msgcontent;
	private int msgtype;
	private int msgstate;
	private int msguseful;
	private int isprescribe;

	public int getIsprescribe() {
		return isprescribe;
	}

	public void setIsprescribe(int isprescribe) {
		this.isprescribe = isprescribe;
	}

	/**
	 * Several accessors capitalise what the fields do not (getMsgId for msgid, and likewise Title,
	 * SubTitle, Content and Type). JavaBeans-style tools therefore see properties such as msgId
	 * rather than the field names.
	 */
	public int getMsgId() {
		return msgid;
	}

	public void setMsgId(int msgid) {
		this.msgid = msgid;
	}

	public int getMsgpushuserid() {
		return msgpushuserid;
	}

	public void setMsgpushuserid(int msgpushuserid) {
		this.msgpushuserid = msgpushuserid;
	}

	public String getMsgTitle() {
		return msgtitle;
	}

	public void setMsgTitle(String msgtitle) {
		this.msgtitle = msgtitle;
	}

	public String getMsgSubTitle() {
		return msgsubtitle;
	}

	public void setMsgSubTitle(String msgsubtitle) {
		this.msgsubtitle = msgsubtitle;
	}

	public Timestamp getMestime() {
		return mestime;
	}

	public void setMestime(Timestamp mestime) {
		this.mestime = mestime;
	}

	public String getMsgContent() {
		return msgcontent;
	}

	public void setMsgContent(String msgcontent) {
		this.msgcontent = msgcontent;
	}

	public int getMsgType() {
		return msgtype;
	}

	public void setMsgType(int msgtype) {
		this.msgtype = msgtype;
	}

	public int getMsgstate() {
		return msgstate;
	}

	public void setMsgstate(int msgstate) {
		this.msgstate = msgstate;
	}

	public int getMsguseful() {
		return msguseful;
	}

	public void setMsguseful(int msguseful) {
		this.msguseful = msguseful;
	}

	@Override
	public String toString() {
		return "PushContentBean{" +
				"msgid=" + msgid +
				", msgpushuserid=" + msgpushuserid +
				", msgtitle='" + msgtitle + '\'' +
				", msgsubtitle='" + msgsubtitle + '\'' +
				", mestime=" + mestime +
				", msgcontent='" + msgcontent + '\'' +
				", msgtype=" + msgtype +
				", msgstate=" + msgstate +
				", msguseful=" + msguseful +
				", isprescribe=" + isprescribe +
				'}';
	}
}
