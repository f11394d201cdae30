/*
 * Holds one hospital department, an id and a name, for the doctor search page as a plain
 * serializable get/set bean.
 */
package com.zs.yytMobile.bean;

import java.io.Serializable;

/**
 * 找医生页的医院科室.
 */
public class HospitalOfficeBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 科室id */
    private int departid;
    /** 科室名称 */
    private String departname;

    public int getDepartid() {
        return departid;
    }

    public void setDepartid(int departid) {
        this.departid = departid;
    }

    public String getDepartname() {
        return departname;
    }

    public void setDepartname(String departname) {
        this.departname = departname;
    }
}
