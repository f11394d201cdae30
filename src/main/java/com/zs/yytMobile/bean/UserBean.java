/*
 * Carries one user's profile as a serializable bean whose field names match the server's JSON keys
 * and the local user table's columns, so a record can be filled from either source by name. It
 * mixes account data, device details, location, chat login and doctor status. Every value is read
 * and written through plain getters and setters, with no checks or conversions. Numeric-looking
 * values such as score, coordinates and age are kept as strings, while ids and state flags are
 * ints that read as 0 until set.
 */
package com.zs.yytMobile.bean;

import java.io.Serializable;

/**
 * 用户信息. 字段名与服务器 JSON 的键和本地用户表(DbHelper user_data)的列名一致.
 */
public class UserBean implements Serializable {
    /**
     * An explicit serialization version, so deserializing does not depend on a computed class hash
     * that any field change would alter.
     */
    private static final long serialVersionUID = 1L;

    /** 用户ID */
    private int userid;
    /** 用户名 */
    private String username;
    /** 密码 */
    private String passwd;
    /** 性别 */
    private String sex;
    /** 年龄(出生日期) */
    private String age;
    /** 手机关联ID */
    private String imei;
    /** 手机号码 */
    private String phonenumber;
    /** 当前软件版本号 */
    private String appversion;
    /** 手机系统版本号 */
    private String phonesystemversion;
    /** 手机型号 */
    private String phonetype;
    /** 积分，账户总积分 */
    private String scorecnt;
    /** 用户登录标识 */
    private String token;
    /** 电子邮箱 */
    private String email;
    /** 推送标识 */
    private String pushclientid;
    /**
     * Stored and returned as given; nothing in this bean ties it to userid.
     */
    private String uid;
    /** 真实姓名 */
    private String realname;
    /** 纬度 */
    private String latitude;
    /** 经度 */
    private String longitude;
    /** 省份 */
    private String provinces;
    /** 城市 */
    private String city;
    /** 默认配送地址id */
    private int defaultaddressid;
    /** 头像地址 */
    private String imageurl;
    /** 聊天账号密码 */
    private String jpasswd;
    /** 聊天账号 */
    private String jid;
    /** 是否医生: 0 否 */
    private int isdoctor;
    /**
     * Stored and returned as given, and 0 until set.
     */
    private int managerid;
    /** 医生认证的审核状态 */
    private int checkstate;

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPasswd() {
        return passwd;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public String getAppversion() {
        return appversion;
    }

    public void setAppversion(String appversion) {
        this.appversion = appversion;
    }

    public String getPhonesystemversion() {
        return phonesystemversion;
    }

    public void setPhonesystemversion(String phonesystemversion) {
        this.phonesystemversion = phonesystemversion;
    }

    public String getPhonetype() {
        return phonetype;
    }

    public void setPhonetype(String phonetype) {
        this.phonetype = phonetype;
    }

    public String getScorecnt() {
        return scorecnt;
    }

    public void setScorecnt(String scorecnt) {
        this.scorecnt = scorecnt;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPushclientid() {
        return pushclientid;
    }

    public void setPushclientid(String pushclientid) {
        this.pushclientid = pushclientid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getProvinces() {
        return provinces;
    }

    public void setProvinces(String provinces) {
        this.provinces = provinces;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getDefaultaddressid() {
        return defaultaddressid;
    }

    public void setDefaultaddressid(int defaultaddressid) {
        this.defaultaddressid = defaultaddressid;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getJpasswd() {
        return jpasswd;
    }

    public void setJpasswd(String jpasswd) {
        this.jpasswd = jpasswd;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    /**
     * Returns the raw flag; compare it with 0 to tell doctors apart.
     */
    public int getIsdoctor() {
        return isdoctor;
    }

    public void setIsdoctor(int isdoctor) {
        this.isdoctor = isdoctor;
    }

    public int getManagerid() {
        return managerid;
    }

    public void setManagerid(int managerid) {
        this.managerid = managerid;
    }

    public int getCheckstate() {
        return checkstate;
    }

    public void setCheckstate(int checkstate) {
        this.checkstate = checkstate;
    }
}
