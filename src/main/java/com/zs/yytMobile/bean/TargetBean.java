/*
 * Carries one health indicator from a combined search result as a serializable bean: its id,
 * display name and web page address, all kept as strings behind plain getters and setters.
 */
package com.zs.yytMobile.bean;

import java.io.Serializable;

/**
 * 综合搜索结果中的健康指标.
 */
public class TargetBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 指标id */
    private String targetid;
    /** 指标名称 */
    private String targetname;
    /** 指标网页地址 */
    private String targethtmlfileurl;

    public String getTargetid() {
        return targetid;
    }

    public void setTargetid(String targetid) {
        this.targetid = targetid;
    }

    public String getTargetname() {
        return targetname;
    }

    public void setTargetname(String targetname) {
        this.targetname = targetname;
    }

    public String getTargethtmlfileurl() {
        return targethtmlfileurl;
    }

    public void setTargethtmlfileurl(String targethtmlfileurl) {
        this.targethtmlfileurl = targethtmlfileurl;
    }
}
