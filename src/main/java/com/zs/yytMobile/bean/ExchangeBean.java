/*
 * Holds one gift-exchange record as a plain mutable data holder: the gift's id, image, name and
 * description, when it was exchanged, how much stock is left, how many times it was exchanged and
 * the points it costs. Each field is read and written only through its own getter and setter. No
 * method checks or derives anything, so every value comes back exactly as the caller set it, and
 * the int fields read 0 until they are set.
 */
package com.zs.yytMobile.bean;

import java.sql.Timestamp;

/**
 * 获奖记录
 */
public class ExchangeBean {
    /**
     * 礼品ID
     */
    private int giftid;
    /**
     * 礼品图片
     */
    private String giftimage;
    /**
     * 礼品名称
     */
    private String giftname;
    /**
     * 礼品说明
     */
    private String giftcondition;
    /**
     * 换取时间
     */
    private Timestamp replacetime;
    /**
     * 剩余数量
     */
    private int surpluscnt;
    /**
     * 兑换次数
     */
    private int replacecnt;
    /**
     * 兑换积分
     */
    private int score;

    /**
     * Kept apart from giftid and, unlike the other fields, has no doc comment; it reads 0 until
     * setReplaceid is called.
     */
    private int replaceid;

    public int getReplaceid() {
        return replaceid;
    }

    public void setReplaceid(int replaceid) {
        this.replaceid = replaceid;
    }

    public int getGiftid() {
        return giftid;
    }

    public void setGiftid(int giftid) {
        this.giftid = giftid;
    }

    public String getGiftimage() {
        return giftimage;
    }

    public void setGiftimage(String giftimage) {
        this.giftimage = giftimage;
    }

    public String getGiftname() {
        return giftname;
    }

    public void setGiftname(String giftname) {
        this.giftname = giftname;
    }

    public String getGiftcondition() {
        return giftcondition;
    }

    public void setGiftcondition(String giftcondition) {
        this.giftcondition = giftcondition;
    }

    public Timestamp getReplacetime() {
        return replacetime;
    }

    /**
     * Stores the given Timestamp reference as is, so a caller that later changes that object also
     * changes this record's exchange time.
     */
    public void setReplacetime(Timestamp replacetime) {
        this.replacetime = replacetime;
    }

    public int getSurpluscnt() {
        return surpluscnt;
    }

    public void setSurpluscnt(int surpluscnt) {
        this.surpluscnt = surpluscnt;
    }

    public int getReplacecnt() {
        return replacecnt;
    }

    public void setReplacecnt(int replacecnt) {
        this.replacecnt = replacecnt;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    /**
     * Lists every field, with replaceid last. String fields are wrapped in single quotes, so a
     * null string prints as 'null'.
     */
    @Override
    public String toString() {
        return "ExchangeBean{" +
                "giftid=" + giftid +
                ", giftimage='" + giftimage + '\'' +
                ", giftname='" + giftname + '\'' +
                ", giftcondition='" + giftcondition + '\'' +
                ", replacetime=" + replacetime +
                ", surpluscnt=" + surpluscnt +
                ", replacecnt=" + replacecnt +
                ", score=" + score +
                ", replaceid=" + replaceid +
                '}';
    }
}
