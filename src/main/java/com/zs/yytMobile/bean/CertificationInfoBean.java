/*
 * Plain mutable bean with one int state and eight string fields, each with a getter and setter,
 * plus a toString that prints them all. No validation or parsing is done, so any field may hold
 * null or any text.
 */
package com.zs.yytMobile.bean;

/**
 * 医生认证信息
 */
public class CertificationInfoBean {
    
    /**
     * checkstate is a bare int that is 0 until set; this class does not interpret its values.
     */
    private int checkstate;
    private String idurl;// 身份证照片
    private String practicenum;// 医师执业编码
    private String idnum;// 身份证号码
    private String practiceurl;// 执业许可证照片
    private String introduce;// 医生介绍
    private String hname;// 所属医院名称
    private String dname;// 所在科室
    private String approvename;// 医师姓名


    @Override
    public String toString() {
        return "CertificationInfoBean{" +
                "checkstate=" + checkstate +
                ", idurl='" + idurl + '\'' +
                ", practicenum='" + practicenum + '\'' +
                ", idnum='" + idnum + '\'' +
                ", practiceurl='" + practiceurl + '\'' +
                ", introduce='" + introduce + '\'' +
                ", hname='" + hname + '\'' +
                ", dname='" + dname + '\'' +
                ", approvename='" + approvename + '\'' +
                '}';
    }

    public String getApprovename() {
        return approvename;
    }

    public void setApprovename(String approvename) {
        this.approvename = approvename;
    }

    public int getCheckstate() {
        return checkstate;
    }

    /**
     * The setter accepts any int, with no range check.
     */
    public void setCheckstate(int checkstate) {
        this.checkstate = checkstate;
    }

    public String getIdurl() {
        return idurl;
    }

    public void setIdurl(String idurl) {
        this.idurl = idurl;
    }

    public String getPracticenum() {
        return practicenum;
    }

    public void setPracticenum(String practicenum) {
        this.practicenum = practicenum;
    }

    public String getIdnum() {
        return idnum;
    }

    public void setIdnum(String idnum) {
        this.idnum = idnum;
    }

    public String getPracticeurl() {
        return practiceurl;
    }

    public void setPracticeurl(String practiceurl) {
        this.practiceurl = practiceurl;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getHname() {
        return hname;
    }

    public void setHname(String hname) {
        this.hname = hname;
    }

    public String getDname() {
        return dname;
    }

    public void setDname(String dname) {
        this.dname = dname;
    }

}
