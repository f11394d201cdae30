/*
 * Holds one disease category, with an id, a name and a relative image path, as a plain
 * serializable get/set bean.
 */
package com.zs.yytMobile.bean;

import java.io.Serializable;

/**
 * 疾病分类.
 */
public class DiseaseType implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 分类id */
    private int typeid;
    /** 分类名称 */
    private String typename;
    /** 分类图片(相对路径) */
    private String typeImage;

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

    public String getTypeImage() {
        return typeImage;
    }

    public void setTypeImage(String typeImage) {
        this.typeImage = typeImage;
    }
}
