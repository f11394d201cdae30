/*
 * Holds one contact in the ask-a-doctor feature. It combines friendship data (id, status, apply
 * id, avatar, name, last message and time, days left) with consultation and payment data (record
 * id, pay status, pay id, amount, remaining messages, and the doctor's name, workplace and
 * department). It is a plain serializable bean, so every field is set from outside and read back
 * unchanged.
 */
package com.zs.yytMobile.bean;

import java.io.Serializable;

/**
 * 问医的好友(医生或患者), 也用于问诊记录. 本地好友表(DbFriendsData friends_data)存其中一部分.
 */
public class FriendBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 好友id */
    private int id;
    /** 1 好友申请中, 2 已是好友, 3 服务期已结束 */
    private int servicestatus;
    /** 好友申请id */
    private int applyid;
    /** 头像(相对路径) */
    private String imageurl;
    /** 好友名称 */
    private String friendname;
    /** 最后一条消息的时间(毫秒) */
    private long time;
    /** 最后一条消息 */
    private String latestmessage;
    /** 服务剩余天数 */
    private int remainday;
    /** 问诊记录id */
    private int mid;
    /** 问诊记录的支付状态: 0 未支付 */
    private int status;
    /** 支付单号 */
    private int payid;
    /** 支付金额 */
    private float paymoney;
    /** 会话结束后还可留言的条数 */
    private int isfinish;
    /** 医生姓名 */
    private String doctorname;
    /** 医生工作单位 */
    private String workplace;
    /** 医生科室 */
    private String dname;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Only the codes 1, 2 and 3 are documented; a new object holds 0, which matches none of them.
     */
    public int getServicestatus() {
        return servicestatus;
    }

    public void setServicestatus(int servicestatus) {
        this.servicestatus = servicestatus;
    }

    public int getApplyid() {
        return applyid;
    }

    public void setApplyid(int applyid) {
        this.applyid = applyid;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getFriendname() {
        return friendname;
    }

    public void setFriendname(String friendname) {
        this.friendname = friendname;
    }

    /**
     * The time is in epoch milliseconds, so new Date(getTime()) rebuilds the moment; it stays 0
     * until set.
     */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getLatestmessage() {
        return latestmessage;
    }

    public void setLatestmessage(String latestmessage) {
        this.latestmessage = latestmessage;
    }

    public int getRemainday() {
        return remainday;
    }

    public void setRemainday(int remainday) {
        this.remainday = remainday;
    }

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    /**
     * Only 0, unpaid, is documented; compare against 0 rather than assuming any other code.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPayid() {
        return payid;
    }

    public void setPayid(int payid) {
        this.payid = payid;
    }

    /**
     * A float amount is binary, so a value such as 0.1 is not stored exactly; round it when
     * displaying or comparing.
     */
    public float getPaymoney() {
        return paymoney;
    }

    public void setPaymoney(float paymoney) {
        this.paymoney = paymoney;
    }

    /**
     * Treat this as the count it is documented as, not as a boolean; 0 means no messages remain.
     */
    public int getIsfinish() {
        return isfinish;
    }

    public void setIsfinish(int isfinish) {
        this.isfinish = isfinish;
    }

    public String getDoctorname() {
        return doctorname;
    }

    public void setDoctorname(String doctorname) {
        this.doctorname = doctorname;
    }

    public String getWorkplace() {
        return workplace;
    }

    public void setWorkplace(String workplace) {
        this.workplace = workplace;
    }

    public String getDname() {
        return dname;
    }

    public void setDname(String dname) {
        this.dname = dname;
    }
}
