/*
 * Holds one drug entry with its quantity, prescription flag, note, specification, brand and price
 * data, and lets Android copy it through a Parcel. writeToParcel writes the fields in a fixed
 * sequence, and the private Parcel constructor reads them back in exactly that sequence. CREATOR
 * hands that constructor to the framework. detailid takes part in neither step, so it exists only
 * on the original object.
 */
package com.zs.yytMobile.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PrescriptionItem implements Parcelable {

    /**
     * Not written to or read from the Parcel, so a copy rebuilt through CREATOR has detailid 0
     * whatever the source held.
     */
    private int detailid;
    private int drugid;
    private String drugname;
    private String filepath;
    private String factoryName;//生产厂家


    private int count;
    private int isprescribe;
    private String note;
    private int near;

    private String specifications;
    private String brandname;//品牌
    /**
     * minprice and maxprice are whole ints while referprice is a float. priceStr is not derived
     * from them here, so callers keep it in step through setPriceStr.
     */
    private int minprice;
    private int maxprice;
    private float referprice;//自定义参考价格
    private int salesvolume;//销售量

    private String priceStr;//最低售价和最高售价的区间显示

    public PrescriptionItem() {
    }

    /**
     * Reads mirror writeToParcel one for one: drugid, drugname, filepath, factoryName, count,
     * isprescribe, note, specifications, brandname, near, minprice, maxprice, referprice,
     * salesvolume, priceStr. Swapping two reads of the same type silently mixes values, and a type
     * mismatch shifts every later field.
     */
    private PrescriptionItem(Parcel in) {
        this.drugid = in.readInt();
        this.drugname = in.readString();
        this.filepath=in.readString();
        this.factoryName = in.readString();

        this.count = in.readInt();
        this.isprescribe = in.readInt();
        this.note = in.readString();
        this.specifications = in.readString();
        this.brandname = in.readString();
        // near comes after brandname here and in writeToParcel rather than in declaration order,
        // so both sides must be kept aligned when a field is added.
        this.near = in.readInt();
        this.minprice = in.readInt();
        this.maxprice = in.readInt();
        this.referprice = in.readFloat();
        this.salesvolume = in.readInt();
        this.priceStr =in.readString();

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.drugid);
        dest.writeString(this.drugname);
        dest.writeString(this.filepath);
        dest.writeString(this.factoryName);

        dest.writeInt(this.count);
        dest.writeInt(this.isprescribe);
        dest.writeString(this.note);
        dest.writeString(this.specifications);
        dest.writeString(this.brandname);
        dest.writeInt(this.near);
        dest.writeInt(this.minprice);
        dest.writeInt(this.maxprice);
        dest.writeFloat(this.referprice);
        dest.writeInt(this.salesvolume);
        dest.writeString(this.priceStr);


    }

    /**
     * The framework looks up this public static field by name to rebuild instances.
     * createFromParcel delegates to the private constructor, and newArray returns an array of
     * nulls of the requested size.
     */
    public static final Parcelable.Creator<PrescriptionItem> CREATOR = new Parcelable.Creator<PrescriptionItem>() {
        @Override
        public PrescriptionItem createFromParcel(Parcel source) {
            return new PrescriptionItem(source);
        }

        @Override
        public PrescriptionItem[] newArray(int size) {
            return new PrescriptionItem[size];
        }
    };




    public int getDrugid() {
        return drugid;
    }

    public void setDrugid(int drugid) {
        this.drugid = drugid;
    }

    public String getFactoryName() {
        return factoryName;
    }

    public void setFactoryName(String factoryName) {
        this.factoryName = factoryName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getSpecifications() {
        return specifications;
    }

    public void setSpecifications(String specifications) {
        this.specifications = specifications;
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

    public int getIsprescribe() {
        return isprescribe;
    }

    public void setIsprescribe(int isprescribe) {
        this.isprescribe = isprescribe;
    }

    public int getNear() {
        return near;
    }

    public void setNear(int near) {
        this.near = near;
    }

    public int getDetailid() {
        return detailid;
    }

    public void setDetailid(int detailid) {
        this.detailid = detailid;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getBrandname() {
        return brandname;
    }

    public void setBrandname(String brandname) {
        this.brandname = brandname;
    }

    public int getMinprice() {
        return minprice;
    }

    public void setMinprice(int minprice) {
        this.minprice = minprice;
    }

    public int getMaxprice() {
        return maxprice;
    }

    public void setMaxprice(int maxprice) {
        this.maxprice = maxprice;
    }

    public float getReferprice() {
        return referprice;
    }

    public void setReferprice(float referprice) {
        this.referprice = referprice;
    }

    public int getSalesvolume() {
        return salesvolume;
    }

    public void setSalesvolume(int salesvolume) {
        this.salesvolume = salesvolume;
    }

    public String getPriceStr() {
        return priceStr;
    }

    public void setPriceStr(String priceStr) {
        this.priceStr = priceStr;
    }
}
