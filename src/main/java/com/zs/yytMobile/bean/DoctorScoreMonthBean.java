/*
 * Holds three unvalidated strings, scorevalue, scoredate and scoredetail; the value and the date
 * stay as text, so a caller must parse them before doing arithmetic or sorting by date.
 */
package com.zs.yytMobile.bean;

public class DoctorScoreMonthBean {
	private String scorevalue;
	private String scoredate;

	public String getScorevalue() {
		return scorevalue;
	}

	public void setScorevalue(String scorevalue) {
		this.scorevalue = scorevalue;
	}

	public String getScoredate() {
		return scoredate;
	}

	public void setScoredate(String scoredate) {
		this.scoredate = scoredate;
	}

	public String getScoredetail() {
		return scoredetail;
	}

	public void setScoredetail(String scoredetail) {
		this.scoredetail = scoredetail;
	}

	private String scoredetail;
}
