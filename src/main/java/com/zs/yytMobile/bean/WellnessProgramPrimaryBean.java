/*
 * Holds one top-level wellness-program category as a serializable bean: an int type id, its name
 * and a picture path, read and written through plain getters and setters.
 */
package com.zs.yytMobile.bean;

import java.io.Serializable;

/**
 * 养生方案的一级分类.
 */
public class WellnessProgramPrimaryBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 分类id */
    private int typeid;
    /** 分类名称 */
    private String typename;
    /** 图片(相对路径) */
    private String imgpath;

    public int getTypeid() {
        return typeid;
    }

    public void setTypeid(int typeid) {
        this.typeid = typeid;
    }

    public String getTypename() {
        return typename;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }

    public String getImgpath() {
        return imgpath;
    }

    public void setImgpath(String imgpath) {
        this.imgpath = imgpath;
    }
}
