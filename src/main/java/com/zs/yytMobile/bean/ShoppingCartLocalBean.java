/*
 * Holds the same pharmacy-level fields as ShoppingCartBean but keeps the line items in a HashSet
 * of ShoppingCartBean.ShoppingCartChildBean instead of a List. That child class does not override
 * equals or hashCode, so the set tells items apart by object identity, and two separate objects
 * with equal fields both stay in it.
 */
package com.zs.yytMobile.bean;

import java.util.HashSet;

public class ShoppingCartLocalBean {

    @Override
    public String toString() {
        // Prints under the label ShoppingCartBean, so its log lines read the same as the other
        // class's.
        return "ShoppingCartBean{" +
                "pharmacyid=" + pharmacyid +
                ", pharmacyname='" + pharmacyname + '\'' +
                ", isdelivergoods=" + isdelivergoods +
                ", drugList=" + drugList +
                '}';
    }

    private int pharmacyid;
    private String pharmacyname;
    private int isdelivergoods;//邮寄状态;//邮寄状态：1、可邮寄；0：不可邮寄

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

    public int getIsdelivergoods() {
        return isdelivergoods;
    }

    public void setIsdelivergoods(int isdelivergoods) {
        this.isdelivergoods = isdelivergoods;
    }

    public HashSet<ShoppingCartBean.ShoppingCartChildBean> getDrugList() {
        return drugList;
    }

    public void setDrugList(HashSet<ShoppingCartBean.ShoppingCartChildBean> drugList) {
        this.drugList = drugList;
    }

    /**
     * Stored and returned as the same reference with no copy; null until setDrugList is called.
     */
    private HashSet<ShoppingCartBean.ShoppingCartChildBean> drugList;

}
