/*
 * Holds the parameters of one app update record: version id, name, code and description, the
 * package name and download address, its size, when it was added, and a force-update value.
 * Everything passes through plain getters and setters with no parsing or checks.
 */
package com.zs.yytMobile.bean;

/**
 *
 * description：<app更新对应的参数>
 */
public class UpdateBean {
    private String addtime;
    private String apkname;
    /**
     * An int rather than a boolean; it reads 0 until set and no values are checked here.
     */
    private int isforceupdate;
    /**
     * Kept as a String, so any numeric comparison must parse it first; compared as strings, "10"
     * sorts before "9".
     */
    private String versioncode;
    private String versiondesc;
    private int versionid;
    private String versionname;
    /**
     * Size and add time are raw strings with no unit or format parsing.
     */
    private String versionsize;
    private String versionurl;

    public String getApkname() {
        return apkname;
    }

    public void setApkname(String apkname) {
        this.apkname = apkname;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public int getIsforceupdate() {
        return isforceupdate;
    }

    public void setIsforceupdate(int isforceupdate) {
        this.isforceupdate = isforceupdate;
    }

    public String getVersioncode() {
        return versioncode;
    }

    public void setVersioncode(String versioncode) {
        this.versioncode = versioncode;
    }

    public String getVersiondesc() {
        return versiondesc;
    }

    public void setVersiondesc(String versiondesc) {
        this.versiondesc = versiondesc;
    }

    public int getVersionid() {
        return versionid;
    }

    public void setVersionid(int versionid) {
        this.versionid = versionid;
    }

    public String getVersionname() {
        return versionname;
    }

    public void setVersionname(String versionname) {
        this.versionname = versionname;
    }

    public String getVersionsize() {
        return versionsize;
    }

    public void setVersionsize(String versionsize) {
        this.versionsize = versionsize;
    }

    public String getVersionurl() {
        return versionurl;
    }

    public void setVersionurl(String versionurl) {
        this.versionurl = versionurl;
    }


}
