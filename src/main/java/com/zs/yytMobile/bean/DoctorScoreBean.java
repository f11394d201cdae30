/*
 * Holds one int score count, 0 when unset, paired with a monthdate string that is kept as plain
 * text with no date parsing.
 */
package com.zs.yytMobile.bean;

public class DoctorScoreBean {
	private String monthdate;
	private int scorecnt;

	public String getMonthdate() {
		return monthdate;
	}

	public void setMonthdate(String monthdate) {
		this.monthdate = monthdate;
	}

	public int getScorecnt() {
		return scorecnt;
	}

	public void setScorecnt(int scorecnt) {
		this.scorecnt = scorecnt;
	}
}
