/*
 * Holds one region entry, a code and a name, as a plain serializable get/set bean.
 */
package com.zs.yytMobile.bean;

import java.io.Serializable;

/**
 * 省、市、县地址表(DBAddress)中的一项: 地区代码和名称.
 */
public class AddressBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 地区代码 */
    private String pcode;
    /** 地区名称 */
    private String name;

    public String getPcode() {
        return pcode;
    }

    public void setPcode(String pcode) {
        this.pcode = pcode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
