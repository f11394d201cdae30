/*
 * Models one order at one pharmacy together with its drug lines held as a nested type. It does not
 * implement Serializable, unlike most sibling beans, so it cannot be put into an Intent as a
 * Serializable extra. The total and the lines are set independently, and nothing here ties them
 * together.
 */
package com.zs.yytMobile.bean;

import java.util.List;

/**
 * 我的订单: 一个药店的一张订单和其中的药品.
 */
public class MyOrderBean {

    /** 订单id */
    private int orderid;
    /** 药店id */
    private int pharmacyinfoid;
    /** 药店名称 */
    private String pharmacyname;
    /** 邮寄状态：1、可邮寄；0：不可邮寄 */
    private int isdelivergoods;
    /** 订单状态, 0 为未确认 */
    private int orderstate;
    /** 最新的订单消息 */
    private String confirmremark;
    /** 总金额 */
    private int cntmoney;
    /** 订单中的药品, 没有时为 null */
    private List<MyOrderChildBean> drugList;

    public int getOrderid() {
        return orderid;
    }

    public void setOrderid(int orderid) {
        this.orderid = orderid;
    }

    public int getPharmacyinfoid() {
        return pharmacyinfoid;
    }

    public void setPharmacyinfoid(int pharmacyinfoid) {
        this.pharmacyinfoid = pharmacyinfoid;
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

    /**
     * A new object holds 0, which is the documented unconfirmed state.
     */
    public int getOrderstate() {
        return orderstate;
    }

    public void setOrderstate(int orderstate) {
        this.orderstate = orderstate;
    }

    public String getConfirmremark() {
        return confirmremark;
    }

    public void setConfirmremark(String confirmremark) {
        this.confirmremark = confirmremark;
    }

    /**
     * The total is stored as sent and is not computed from drugList. For example, lines of 15×2
     * and 10×1 add up to 40, but this field shows 40 only if it was set to 40.
     */
    public int getCntmoney() {
        return cntmoney;
    }

    public void setCntmoney(int cntmoney) {
        this.cntmoney = cntmoney;
    }

    /**
     * This may be null rather than an empty list, so check for null before iterating or taking its
     * size.
     */
    public List<MyOrderChildBean> getDrugList() {
        return drugList;
    }

    public void setDrugList(List<MyOrderChildBean> drugList) {
        this.drugList = drugList;
    }

    /**
     * 订单中的一种药品.
     */
    public static class MyOrderChildBean {
        /** 药品id */
        private int drugid;
        /** 药品图片(相对路径) */
        private String filepath;
        /** 品牌 */
        private String brandname;
        /** 药品名称 */
        private String drugname;
        /** 规格 */
        private String specifications;
        /** 单价 */
        private int price;
        /** 数量 */
        private int num;

        /**
         * Being a static nested class, an instance needs no enclosing MyOrderBean.
         */
        public int getDrugid() {
            return drugid;
        }

        public void setDrugid(int drugid) {
            this.drugid = drugid;
        }

        public String getFilepath() {
            return filepath;
        }

        public void setFilepath(String filepath) {
            this.filepath = filepath;
        }

        public String getBrandname() {
            return brandname;
        }

        public void setBrandname(String brandname) {
            this.brandname = brandname;
        }

        public String getDrugname() {
            return drugname;
        }

        public void setDrugname(String drugname) {
            this.drugname = drugname;
        }

        public String getSpecifications() {
            return specifications;
        }

        public void setSpecifications(String specifications) {
            this.specifications = specifications;
        }

        /**
         * A line total is price times num, for example 15 × 2 = 30. Both are ints, so any
         * fractional part is lost.
         */
        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }
    }
}
