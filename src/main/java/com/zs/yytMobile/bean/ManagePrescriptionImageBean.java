/*
 * Describes one image attached to a case: the image's id, the caseid that links it to its case,
 * and the image path. It is Parcelable, so a list of these can travel inside
 * ManagePrescriptionBean. writeToParcel sends imageid, caseid and imagepath in that order, and the
 * private Parcel constructor reads them back in the same order. CREATOR rebuilds instances from a
 * parcel.
 */
package com.zs.yytMobile.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ManagePrescriptionImageBean implements Parcelable {
    private int imageid;
    private int caseid;
    private String imagepath;

    public int getImageid() {
        return imageid;
    }

    public void setImageid(int imageid) {
        this.imageid = imageid;
    }

    public int getCaseid() {
        return caseid;
    }

    public void setCaseid(int caseid) {
        this.caseid = caseid;
    }

    public String getImagepath() {
        return imagepath;
    }

    public void setImagepath(String imagepath) {
        this.imagepath = imagepath;
    }

    @Override
    public String toString() {
        return "ManagePrescriptionImageBean{" +
                "imageid=" + imageid +
                ", caseid=" + caseid +
                ", imagepath='" + imagepath + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes two ints and then a string. Reordering these writes without the same change in the
     * constructor would put caseid into imageid and shift the path.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.imageid);
        dest.writeInt(this.caseid);
        dest.writeString(this.imagepath);
    }

    public ManagePrescriptionImageBean() {
    }

    /**
     * Reads in the same int, int, string sequence that writeToParcel uses.
     */
    private ManagePrescriptionImageBean(Parcel in) {
        this.imageid = in.readInt();
        this.caseid = in.readInt();
        this.imagepath = in.readString();
    }

    /**
     * Found by its name through reflection whenever a parcel reads an element of this class,
     * including the list read by ManagePrescriptionBean's readArrayList.
     */
    public static final Parcelable.Creator<ManagePrescriptionImageBean> CREATOR = new Parcelable.Creator<ManagePrescriptionImageBean>() {
        @Override
        public ManagePrescriptionImageBean createFromParcel(Parcel source) {
            return new ManagePrescriptionImageBean(source);
        }

        @Override
        public ManagePrescriptionImageBean[] newArray(int size) {
            return new ManagePrescriptionImageBean[size];
        }
    };
}
