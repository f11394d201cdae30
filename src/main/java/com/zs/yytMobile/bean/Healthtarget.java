/*
 * Describes one health indicator: its id, name, text content, a heat count and the URL of an HTML
 * file. Every field is a boxed Integer or a String, so each one, the numbers included, is null
 * until set, and code that unboxes targetid or heatcnt has to handle that.
 */
package com.zs.yytMobile.bean;

public class Healthtarget {
    private Integer targetid;
    private String targetname;
    private String targetcontent;
    private Integer heatcnt;
    private String targethtmlfileurl;

    public void setTargetid(Integer targetid) {
        this.targetid = targetid;
    }

    public Integer getTargetid() {
        return targetid;
    }

    public void setTargetname(String targetname) {
        this.targetname = targetname;
    }

    public String getTargetname() {
        return targetname;
    }

    public void setTargetcontent(String targetcontent) {
        this.targetcontent = targetcontent;
    }

    public String getTargetcontent() {
        return targetcontent;
    }

    public void setHeatcnt(Integer heatcnt) {
        this.heatcnt = heatcnt;
    }

    public Integer getHeatcnt() {
        return heatcnt;
    }

    public String getTargethtmlfileurl() {
        return targethtmlfileurl;
    }

    public void setTargethtmlfileurl(String targethtmlfileurl) {
        this.targethtmlfileurl = targethtmlfileurl;
    }
}
