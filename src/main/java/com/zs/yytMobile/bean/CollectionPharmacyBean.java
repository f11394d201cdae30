/*
 * Holds one saved pharmacy with an id, a name, an address and a phone number, as a plain
 * serializable get/set bean.
 */
package com.zs.yytMobile.bean;

import java.io.Serializable;

/**
 * 收藏的药店.
 */
public class CollectionPharmacyBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 药店id */
    private int pharmacyid;
    /** 药店名称 */
    private String pharmacyname;
    /** 地址 */
    private String address;
    /** 电话 */
    private String tel;

    public int getPharmacyid() {
        return pharmacyid;
    }

    public void setPharmacyid(int pharmacyid) {
        this.pharmacyid = pharmacyid;
    }

    public String getPharmacyname() {
        return pharmacyname;
    }

    public void setPharmacyname(String pharmacyname) {
        this.pharmacyname = pharmacyname;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * The phone is kept as text, so leading zeros and separators are kept as given.
     */
    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
