/*
 * Carries one doctor's details between Android components as a Parcelable. writeToParcel writes
 * the ten fields in a fixed order, and the protected Parcel constructor reads them back in that
 * same order. CREATOR is the entry point Android uses to call that constructor. The public
 * no-argument constructor serves code that builds an instance with the setters instead.
 */
package com.zs.yytMobile.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DoctorInfoBean implements Parcelable {
    private int doctorid;
    private int userid;
    private String distance;
    private String doctorname;
    private String dname;
    private String hname;
    private String imageurl;
    private String doctordesc;
    /**
     * An int that reads 0 until set; it is written into the parcel between doctordesc and
     * workplace, so both the write and the read must keep it at that position.
     */
    private int doctortype;
    private String workplace;

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getDoctordesc() {
        return doctordesc;
    }

    public void setDoctordesc(String doctordesc) {
        this.doctordesc = doctordesc;
    }

    public String getHname() {
        return hname;
    }

    public void setHname(String hname) {
        this.hname = hname;
    }

    public int getDoctorid() {
        return doctorid;
    }

    public void setDoctorid(int doctorid) {
        this.doctorid = doctorid;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDoctorname() {
        return doctorname;
    }

    public void setDoctorname(String doctorname) {
        this.doctorname = doctorname;
    }

    public String getDname() {
        return dname;
    }

    public void setDname(String dname) {
        this.dname = dname;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public int getDoctortype() {
        return doctortype;
    }

    public void setDoctortype(int doctortype) {
        this.doctortype = doctortype;
    }

    public String getWorkplace() {
        return workplace;
    }

    public void setWorkplace(String workplace) {
        this.workplace = workplace;
    }

    /**
     * Lists the first eight fields in declaration order; doctortype and workplace do not appear in
     * this text.
     */
    @Override
    public String toString() {
        return "DoctorInfoBean{" +
                "doctorid=" + doctorid +
                ", userid=" + userid +
                ", distance='" + distance + '\'' +
                ", doctorname='" + doctorname + '\'' +
                ", dname='" + dname + '\'' +
                ", hname='" + hname + '\'' +
                ", imageurl='" + imageurl + '\'' +
                ", doctordesc='" + doctordesc + '\'' +
                '}';
    }

    /**
     * Needed because declaring the Parcel constructor removes Java's default constructor; every
     * field starts at 0 or null.
     */
    public DoctorInfoBean() {
    }

    /**
     * Returning 0 tells Android that the parcel holds no file descriptors or other special
     * objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is the parcel layout: two ints, six strings, then doctortype and workplace (strings may be null).
     * The Parcel constructor must read in exactly this order. A field added in one place but not
     * the other shifts every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.doctorid);
        dest.writeInt(this.userid);
        dest.writeString(this.distance);
        dest.writeString(this.doctorname);
        dest.writeString(this.dname);
        dest.writeString(this.hname);
        dest.writeString(this.imageurl);
        dest.writeString(this.doctordesc);
        dest.writeInt(this.doctortype);
        dest.writeString(this.workplace);
    }

    /**
     * Reads the fields in write order: two ints, six strings, an int, then a string. For example,
     * doctorid 5 and userid 7 come back as 5 and 7, and a null distance comes back as null from
     * readString.
     */
    protected DoctorInfoBean(Parcel in) {
        this.doctorid = in.readInt();
        this.userid = in.readInt();
        this.distance = in.readString();
        this.doctorname = in.readString();
        this.dname = in.readString();
        this.hname = in.readString();
        this.imageurl = in.readString();
        this.doctordesc = in.readString();
        this.doctortype = in.readInt();
        this.workplace = in.readString();
    }

    /**
     * Android looks this field up by the name CREATOR when unmarshalling, so it has to stay
     * public, static and named exactly so.
     */
    public static final Parcelable.Creator<DoctorInfoBean> CREATOR = new Parcelable.Creator<DoctorInfoBean>() {
        @Override
        public DoctorInfoBean createFromParcel(Parcel source) {
            return new DoctorInfoBean(source);
        }

        // Returns an array of the requested size with every slot null; Android fills the slots
        // afterwards.
        @Override
        public DoctorInfoBean[] newArray(int size) {
            return new DoctorInfoBean[size];
        }
    };
}
