/*
 * Models one aggregated regular-medicine entry on the home page. It can cross process or activity
 * boundaries as a Parcelable but is not Serializable. writeToParcel writes the fields in a fixed
 * order that the Parcel constructor reads back, and it turns the Date into a long so the date can
 * be null.
 */
package com.zs.yytMobile.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * 首页常备药品聚合项, 本地表 regular_medicine_data 缓存一份.
 */
public class RegularMedicineBean implements Parcelable {
    /** 聚合id */
    private int aggregationid;
    /** 名称 */
    private String name;
    /** 图片(相对路径) */
    private String imgpath;
    /** 缓存时间 */
    private Date createtime;

    /**
     * Keeps the no-argument constructor, because declaring the Parcel constructor removes the
     * implicit one.
     */
    public RegularMedicineBean() {
    }

    public int getAggregationid() {
        return aggregationid;
    }

    public void setAggregationid(int aggregationid) {
        this.aggregationid = aggregationid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgpath() {
        return imgpath;
    }

    public void setImgpath(String imgpath) {
        this.imgpath = imgpath;
    }

    /**
     * Returns the same Date reference, so changes through it affect this bean; it is null until
     * set.
     */
    public Date getCreatetime() {
        return createtime;
    }

    public void setCreatetime(Date createtime) {
        this.createtime = createtime;
    }

    @Override
    public int describeContents() {
        // 0 tells Android the parcel holds no file descriptors.
        return 0;
    }

    /** A null date is written as -1 and read back as null. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.aggregationid);
        dest.writeString(this.name);
        dest.writeString(this.imgpath);
        // The Date goes out as epoch milliseconds, so a date of 1000 ms is written as 1000 and
        // rebuilt as an equal Date.
        dest.writeLong(this.createtime != null ? this.createtime.getTime() : -1);
    }

    /** Reads in writeToParcel's order. */
    protected RegularMedicineBean(Parcel in) {
        this.aggregationid = in.readInt();
        this.name = in.readString();
        this.imgpath = in.readString();
        // The long must be read in the same position it was written, after the two strings.
        long tmpCreatetime = in.readLong();
        this.createtime = tmpCreatetime == -1 ? null : new Date(tmpCreatetime);
    }

    /**
     * Android finds this public static field by the name CREATOR to rebuild instances from a
     * Parcel.
     */
    public static final Creator<RegularMedicineBean> CREATOR = new Creator<RegularMedicineBean>() {
        public RegularMedicineBean createFromParcel(Parcel source) {
            return new RegularMedicineBean(source);
        }

        public RegularMedicineBean[] newArray(int size) {
            return new RegularMedicineBean[size];
        }
    };
}
