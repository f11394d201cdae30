/*
 * Holds one health-news category, an id and a name, as a plain serializable get/set bean.
 */
package com.zs.yytMobile.bean;

import java.io.Serializable;

/**
 * 健康资讯分类.
 */
public class HealthType implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 分类id */
    private int typeid;
    /** 分类名称 */
    private String typename;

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
}
