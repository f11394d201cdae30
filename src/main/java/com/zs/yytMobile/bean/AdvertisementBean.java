/*
 * Carries one home carousel ad as a plain serializable bean: an id, a name, and two relative paths
 * for the image and the page opened on click. Both paths are stored as given, and no base address
 * is added here.
 */
package com.zs.yytMobile.bean;

import java.io.Serializable;

/**
 * 首页轮播广告.
 */
public class AdvertisementBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 广告id */
    private int adid;
    /** 广告名称 */
    private String adname;
    /** 广告图片地址(相对路径) */
    private String adimage;
    /** 点击打开的网页地址(相对路径) */
    private String adurl;

    public int getAdid() {
        return adid;
    }

    public void setAdid(int adid) {
        this.adid = adid;
    }

    public String getAdname() {
        return adname;
    }

    public void setAdname(String adname) {
        this.adname = adname;
    }

    public String getAdimage() {
        return adimage;
    }

    public void setAdimage(String adimage) {
        this.adimage = adimage;
    }

    public String getAdurl() {
        return adurl;
    }

    public void setAdurl(String adurl) {
        this.adurl = adurl;
    }
}
