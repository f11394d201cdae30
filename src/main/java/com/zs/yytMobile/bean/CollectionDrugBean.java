/*
 * Holds one favourite drug as shown in the favourites list, with an id, a name, an image path, the
 * maker, the specification, the price, the sales count and a prescription flag. It is a plain
 * serializable bean, and each getter returns the stored field unchanged.
 */
package com.zs.yytMobile.bean;

import java.io.Serializable;

/**
 * 收藏的药品.
 */
public class CollectionDrugBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 药品id */
    private int drugid;
    /** 药品名称 */
    private String drugname;
    /** 药品图片(相对路径) */
    private String filepath;
    /** 生产厂家 */
    private String factoryname;
    /** 规格 */
    private String specifications;
    /** 价格 */
    private String price;
    /** 销量 */
    private int salesvolume;
    /** -1 处方药, 其他为非处方药 */
    private int isprescribe;

    public int getDrugid() {
        return drugid;
    }

    public void setDrugid(int drugid) {
        this.drugid = drugid;
    }

    public String getDrugname() {
        return drugname;
    }

    public void setDrugname(String drugname) {
        this.drugname = drugname;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public String getFactoryname() {
        return factoryname;
    }

    public void setFactoryname(String factoryname) {
        this.factoryname = factoryname;
    }

    public String getSpecifications() {
        return specifications;
    }

    public void setSpecifications(String specifications) {
        this.specifications = specifications;
    }

    /**
     * The price is text exactly as received, so it is never rounded or formatted here; parse it
     * before doing any arithmetic.
     */
    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getSalesvolume() {
        return salesvolume;
    }

    public void setSalesvolume(int salesvolume) {
        this.salesvolume = salesvolume;
    }

    /**
     * Only -1 means a prescription drug, so a new object, whose value defaults to 0, reads as
     * non-prescription.
     */
    public int getIsprescribe() {
        return isprescribe;
    }

    public void setIsprescribe(int isprescribe) {
        this.isprescribe = isprescribe;
    }
}
