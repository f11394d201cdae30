/*
 * Holds one drug search result (names, pinyin forms, dosage type, brand, factory, barcode,
 * storage, image path, price and flags) and lets Android copy it through a Parcel. writeToParcel
 * writes 22 strings and then the int salesvolume, and the private Parcel constructor reads them
 * back in the same sequence. CREATOR is the only path to that constructor. Ids, price and the
 * prescription flag are kept as strings, so numeric use needs parsing by the caller.
 */
package com.zs.yytMobile.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SearchDrugsBean implements Parcelable {

    /**
     * First in the Parcel sequence. Write and read order follow declaration order field by field,
     * so a new field goes in the same position in writeToParcel and in the Parcel constructor.
     */
    private String drugpinyinminname;


    private String brandid;
    private String drugdosagetypeid;
    private String drugaliasname;
    private String isusing;
    private String appnumber;
    private String validtime;
    private String drugbarcode;
    private String drugname;
    private String drugpinyinname;
    private String drugdosagetypename;
    private String drugeffect;
    private String solrid;
    private String specifications;
    private String drugfactoryname;
    /**
     * A String here, while PrescriptionItem keeps drugid as an int. Converting with
     * Integer.parseInt throws NumberFormatException on null or non-digit text.
     */
    private String drugid;
    private String drugstorage;
    private String drugbrandname;
    private String factoryid;
    /**
     * A string flag here, unlike the int isprescribe in PrescriptionItem and PushContentBean, so
     * compare it with equals rather than ==.
     */
    private String isprescribe;
    private String imgfilepath;
    /**
     * Price is text, so sorting or summing needs parsing, and a value such as "12.5" would need
     * Double.parseDouble rather than Integer.parseInt.
     */
    private String price;
    /**
     * The only primitive field: it defaults to 0 and is the last value in the Parcel.
     */
    private int salesvolume;

    /**
     * Leaves all strings null and salesvolume 0, to be filled through setters.
     */
    public SearchDrugsBean(){

    }
    public String getDrugpinyinminname() {
        return drugpinyinminname;
    }

    /**
     * Strings are single-quoted, so a null field prints as 'null', the same as the text "null".
     */
    @Override
    public String toString() {
        return "SearchDrugsBean{" +
                "drugpinyinminname='" + drugpinyinminname + '\'' +
                ", brandid='" + brandid + '\'' +
                ", drugdosagetypeid='" + drugdosagetypeid + '\'' +
                ", drugaliasname='" + drugaliasname + '\'' +
                ", isusing='" + isusing + '\'' +
                ", appnumber='" + appnumber + '\'' +
                ", validtime='" + validtime + '\'' +
                ", drugbarcode='" + drugbarcode + '\'' +
                ", drugname='" + drugname + '\'' +
                ", drugpinyinname='" + drugpinyinname + '\'' +
                ", drugdosagetypename='" + drugdosagetypename + '\'' +
                ", drugeffect='" + drugeffect + '\'' +
                ", solrid='" + solrid + '\'' +
                ", specifications='" + specifications + '\'' +
                ", drugfactoryname='" + drugfactoryname + '\'' +
                ", drugid='" + drugid + '\'' +
                ", drugstorage='" + drugstorage + '\'' +
                ", drugbrandname='" + drugbrandname + '\'' +
                ", factoryid='" + factoryid + '\'' +
                ", isprescribe='" + isprescribe + '\'' +
                ", imgfilepath='" + imgfilepath + '\'' +
                ", price='" + price + '\'' +
                ", salesvolume=" + salesvolume +
                '}';
    }

    public String getImgfilepath() {
        return imgfilepath;
    }

    public void setImgfilepath(String imgfilepath) {
        this.imgfilepath = imgfilepath;
    }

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

    public void setDrugpinyinminname(String drugpinyinminname) {
        this.drugpinyinminname = drugpinyinminname;
    }


    public String getBrandid() {
        return brandid;
    }

    public void setBrandid(String brandid) {
        this.brandid = brandid;
    }

    public String getDrugdosagetypeid() {
        return drugdosagetypeid;
    }

    public void setDrugdosagetypeid(String drugdosagetypeid) {
        this.drugdosagetypeid = drugdosagetypeid;
    }

    public String getDrugaliasname() {
        return drugaliasname;
    }

    public void setDrugaliasname(String drugaliasname) {
        this.drugaliasname = drugaliasname;
    }

    public String getIsusing() {
        return isusing;
    }

    public void setIsusing(String isusing) {
        this.isusing = isusing;
    }

    public String getAppnumber() {
        return appnumber;
    }

    public void setAppnumber(String appnumber) {
        this.appnumber = appnumber;
    }

    public String getValidtime() {
        return validtime;
    }

    public void setValidtime(String validtime) {
        this.validtime = validtime;
    }

    public String getDrugbarcode() {
        return drugbarcode;
    }

    public void setDrugbarcode(String drugbarcode) {
        this.drugbarcode = drugbarcode;
    }

    public String getDrugname() {
        return drugname;
    }

    public void setDrugname(String drugname) {
        this.drugname = drugname;
    }

    public String getDrugpinyinname() {
        return drugpinyinname;
    }

    public void setDrugpinyinname(String drugpinyinname) {
        this.drugpinyinname = drugpinyinname;
    }

    public String getDrugdosagetypename() {
        return drugdosagetypename;
    }

    public void setDrugdosagetypename(String drugdosagetypename) {
        this.drugdosagetypename = drugdosagetypename;
    }

    public String getDrugeffect() {
        return drugeffect;
    }

    public void setDrugeffect(String drugeffect) {
        this.drugeffect = drugeffect;
    }

    public String getSolrid() {
        return solrid;
    }

    public void setSolrid(String solrid) {
        this.solrid = solrid;
    }

    public String getSpecifications() {
        return specifications;
    }

    public void setSpecifications(String specifications) {
        this.specifications = specifications;
    }

    public String getDrugfactoryname() {
        return drugfactoryname;
    }

    public void setDrugfactoryname(String drugfactoryname) {
        this.drugfactoryname = drugfactoryname;
    }

    public String getDrugid() {
        return drugid;
    }

    public void setDrugid(String drugid) {
        this.drugid = drugid;
    }

    public String getDrugstorage() {
        return drugstorage;
    }

    public void setDrugstorage(String drugstorage) {
        this.drugstorage = drugstorage;
    }

    public String getDrugbrandname() {
        return drugbrandname;
    }

    public void setDrugbrandname(String drugbrandname) {
        this.drugbrandname = drugbrandname;
    }

    public String getFactoryid() {
        return factoryid;
    }

    public void setFactoryid(String factoryid) {
        this.factoryid = factoryid;
    }

    public String getIsprescribe() {
        return isprescribe;
    }

    public void setIsprescribe(String isprescribe) {
        this.isprescribe = isprescribe;
    }


    /**
     * The framework finds this public static field by name. createFromParcel delegates to the
     * private constructor, and newArray returns an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<SearchDrugsBean> CREATOR = new Parcelable.Creator<SearchDrugsBean>() {
        @Override
        public SearchDrugsBean createFromParcel(Parcel source) {
            return new SearchDrugsBean(source);
        }

        @Override
        public SearchDrugsBean[] newArray(int size) {
            return new SearchDrugsBean[size];
        }
    };

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel.writeString accepts null and readString returns it as null, so unset fields survive
     * the round trip as null. flags is not consulted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.drugpinyinminname);
        dest.writeString(this.brandid);
        dest.writeString(this.drugdosagetypeid);
        dest.writeString(this.drugaliasname);
        dest.writeString(this.isusing);
        dest.writeString(this.appnumber);
        dest.writeString(this.validtime);
        dest.writeString(this.drugbarcode);
        dest.writeString(this.drugname);
        dest.writeString(this.drugpinyinname);
        dest.writeString(this.drugdosagetypename);
        dest.writeString(this.drugeffect);
        dest.writeString(this.solrid);
        dest.writeString(this.specifications);
        dest.writeString(this.drugfactoryname);
        dest.writeString(this.drugid);
        dest.writeString(this.drugstorage);
        dest.writeString(this.drugbrandname);
        dest.writeString(this.factoryid);
        dest.writeString(this.isprescribe);
        dest.writeString(this.imgfilepath);
        dest.writeString(this.price);
        // Written last, so it must also be read last with readInt. Reading it earlier would shift
        // every string after it.
        dest.writeInt(this.salesvolume);
    }

    /**
     * Private, so CREATOR is its only caller. Each readString consumes the next value, so this
     * order must match writeToParcel exactly.
     */
    private SearchDrugsBean(Parcel in) {
        this.drugpinyinminname = in.readString();
        this.brandid = in.readString();
        this.drugdosagetypeid = in.readString();
        this.drugaliasname = in.readString();
        this.isusing = in.readString();
        this.appnumber = in.readString();
        this.validtime = in.readString();
        this.drugbarcode = in.readString();
        this.drugname = in.readString();
        this.drugpinyinname = in.readString();
        this.drugdosagetypename = in.readString();
        this.drugeffect = in.readString();
        this.solrid = in.readString();
        this.specifications = in.readString();
        this.drugfactoryname = in.readString();
        this.drugid = in.readString();
        this.drugstorage = in.readString();
        this.drugbrandname = in.readString();
        this.factoryid = in.readString();
        this.isprescribe = in.readString();
        this.imgfilepath = in.readString();
        this.price = in.readString();
        // The final read. Missing it leaves salesvolume at 0 and any next object in the same
        // Parcel starts one value early.
        this.salesvolume = in.readInt();
    }
}
