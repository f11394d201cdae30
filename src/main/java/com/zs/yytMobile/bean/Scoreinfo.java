/*
 * Holds one score record: score id, user id, score type, value, note, related order id and date.
 * The numbers are boxed Integer, so each can be null when unset. Unboxing a null into an int
 * throws NullPointerException, so callers doing arithmetic on getScorevalue check for null first.
 */
package com.zs.yytMobile.bean;

import java.sql.Timestamp;

public class Scoreinfo {

    private Integer scoreid;
    private Integer userid;
    private Integer scoretype;
    private Integer scorevalue;
    private String note;
    private Integer orderid;
    /**
     * A java.sql.Timestamp, which is null until setScoredate runs.
     */
    private Timestamp scoredate;

    public void setScoreid(Integer scoreid) {
        this.scoreid = scoreid;
    }

    public Integer getScoreid() {
        return scoreid;
    }

    public void setUserid(Integer userid) {
        this.userid = userid;
    }

    public Integer getUserid() {
        return userid;
    }

    public void setScoretype(Integer scoretype) {
        this.scoretype = scoretype;
    }

    public Integer getScoretype() {
        return scoretype;
    }

    public void setScorevalue(Integer scorevalue) {
        this.scorevalue = scorevalue;
    }

    public Integer getScorevalue() {
        return scorevalue;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return note;
    }

    public void setOrderid(Integer orderid) {
        this.orderid = orderid;
    }

    public Integer getOrderid() {
        return orderid;
    }

    public Timestamp getScoredate() {
        return scoredate;
    }

    public void setScoredate(Timestamp scoredate) {
        this.scoredate = scoredate;
    }


}
