/*
 * Holds one top-level drug category, with an id, a name and a relative image path, as a plain
 * serializable get/set bean.
 */
package com.zs.yytMobile.bean;

import java.io.Serializable;

/**
 * 药品一级分类.
 */
public class DrugsCategoryBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 分类id */
    private int typeid;
    /** 分类名称 */
    private String typename;
    /** 分类图片(相对路径) */
    private String typeimage;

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

    public String getTypeimage() {
        return typeimage;
    }

    public void setTypeimage(String typeimage) {
        this.typeimage = typeimage;
    }
}
