/*
 * Holds one pharmacy's slice of a shopping cart: the pharmacy's id, name and mailing status, plus
 * a list of line items of the nested ShoppingCartChildBean type. Each child repeats the pharmacy
 * id, name and mailing status next to its own drug, price, quantity and validity fields, so a flat
 * list of children can be grouped back under pharmacies by pharmacyid. Only the nested child
 * implements Serializable; the outer bean does not. All state is plain fields set through setters,
 * with no checks on any value.
 */
package com.zs.yytMobile.bean;

import java.io.Serializable;
import java.util.List;

/**
 * <p>
 * description：<购物车bean>
 */

public class ShoppingCartBean {

    @Override
    public String toString() {
        // Builds the text from the list's own string form, which calls each child's toString, so
        // one call prints the whole group; a null drugList prints as "null".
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

    /**
     * Stored and returned as the same reference with no copy, so a caller that changes the list
     * changes this bean's contents; it stays null until setDrugList is called.
     */
    private List<ShoppingCartChildBean> drugList;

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

    public List<ShoppingCartChildBean> getDrugList() {
        return drugList;
    }

    public void setDrugList(List<ShoppingCartChildBean> drugList) {
        this.drugList = drugList;
    }

    /**
     * Static so it can be created without an outer instance, and Serializable so it can be written
     * out on its own; the fixed serialVersionUID keeps earlier serialized forms readable as long
     * as the fields stay compatible.
     */
    public static class ShoppingCartChildBean implements Serializable{
        private static final long serialVersionUID = 1L;
        @Override
        public String toString() {
            return "ShoppingCartChildBean{" +
                    "price=" + price +
                    ", drugid=" + drugid +
                    ", cartid=" + cartid +
                    ", drugname='" + drugname + '\'' +
                    ", brandname='" + brandname + '\'' +
                    ", num=" + num +
                    ", specifications='" + specifications + '\'' +
                    ", isprescribe=" + isprescribe +
                    ", filepath='" + filepath + '\'' +
                    ", pharmacyid=" + pharmacyid +
                    ", pharmacyname='" + pharmacyname + '\'' +
                    ", isdelivergoods=" + isdelivergoods +
                    ", isvalid=" + isvalid +
                    '}';
        }

        /**
         * The price is a float, so totals built from many items can show float rounding.
         */
        private float price;
        private int drugid;
        private int cartid;
        private String drugname;
        private String brandname;
        /**
         * No lower bound is enforced, so a zero or negative count passes through setNum unchanged.
         */
        private int num;
        private String specifications;
        private int isprescribe;
        private String filepath;
        /**
         * Repeats the parent bean's pharmacy fields on each item, so an item still carries its
         * pharmacy after it is taken out of its group.
         */
        private int pharmacyid;
        private String pharmacyname;
        private int isdelivergoods;//邮寄状态;//邮寄状态：1、可邮寄；0：不可邮寄

        public int getIsvalid() {
            return isvalid;
        }

        public void setIsvalid(int isvalid) {
            this.isvalid = isvalid;
        }

        /**
         * Declared below its accessors; like the other int flags it reads 0 until set, so an item
         * whose validity was never filled in looks like a removed or deleted one.
         */
        private int isvalid;//商品的有效性： 1.有效；0：下架或删除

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

        public float getPrice() {
            return price;
        }

        public void setPrice(float price) {
            this.price = price;
        }

        public int getDrugid() {
            return drugid;
        }

        public void setDrugid(int drugid) {
            this.drugid = drugid;
        }

        public int getCartid() {
            return cartid;
        }

        public void setCartid(int cartid) {
            this.cartid = cartid;
        }

        public String getDrugname() {
            return drugname;
        }

        public void setDrugname(String drugname) {
            this.drugname = drugname;
        }

        public String getBrandname() {
            return brandname;
        }

        public void setBrandname(String brandname) {
            this.brandname = brandname;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public String getSpecifications() {
            return specifications;
        }

        public void setSpecifications(String specifications) {
            this.specifications = specifications;
        }

        public int getIsprescribe() {
            return isprescribe;
        }

        public void setIsprescribe(int isprescribe) {
            this.isprescribe = isprescribe;
        }

        public String getFilepath() {
            return filepath;
        }

        public void setFilepath(String filepath) {
            this.filepath = filepath;
        }

        public int getPharmacyid() {
            return pharmacyid;
        }

        public void setPharmacyid(int pharmacyid) {
            this.pharmacyid = pharmacyid;
        }
    }
}
