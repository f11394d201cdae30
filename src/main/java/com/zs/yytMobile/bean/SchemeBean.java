/*
 * Holds one scheme record (description, name, id, a solrid string and an integer _version_) and
 * lets Android copy it through a Parcel. writeToParcel writes the four strings and then the int,
 * and the private Parcel constructor reads them in that same order. CREATOR is the only outside
 * path to that constructor.
 */
package com.zs.yytMobile.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 方案
 */

public class SchemeBean implements Parcelable {

    private String schemedesc;
    private String schemename;
    /**
     * The id is a string, so compare it with equals rather than ==.
     */
    private String schemeid;
    private String solrid;
    private int _version_;


    /**
     * Leaves every string null and _version_ 0, to be filled through setters.
     */
    public SchemeBean(){}

    /**
     * All four leading values are strings, so reading them out of order would hand one field's
     * text to another with no error. Only the trailing int has a distinct type.
     */
    private SchemeBean(Parcel in) {
        schemedesc = in.readString();
        schemename = in.readString();
        schemeid = in.readString();
        solrid = in.readString();
        _version_ = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(schemedesc);
        dest.writeString(schemename);
        dest.writeString(schemeid);
        dest.writeString(solrid);
        dest.writeInt(_version_);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The framework finds this public static field by name. newArray returns an array of nulls of
     * the requested size.
     */
    public static final Parcelable.Creator<SchemeBean> CREATOR =new Creator<SchemeBean>() {
        @Override
        public SchemeBean createFromParcel(Parcel source) {
            return new SchemeBean(source);
        }

        @Override
        public SchemeBean[] newArray(int size) {
            return new SchemeBean[size];
        }
    };



    public String getSchemedesc() {
        return schemedesc;
    }

    public void setSchemedesc(String schemedesc) {
        this.schemedesc = schemedesc;
    }

    public String getSchemename() {
        return schemename;
    }

    public void setSchemename(String schemename) {
        this.schemename = schemename;
    }

    public String getSchemeid() {
        return schemeid;
    }

    public void setSchemeid(String schemeid) {
        this.schemeid = schemeid;
    }

    public String getSolrid() {
        return solrid;
    }

    public void setSolrid(String solrid) {
        this.solrid = solrid;
    }

    public int get_version_() {
        return _version_;
    }

    public void set_version_(int _version_) {
        this._version_ = _version_;
    }

    /**
     * Strings are single-quoted, so a null field prints as 'null', the same as the text "null".
     */
    @Override
    public String toString() {
        return "SchemeBean{" +
                "schemedesc='" + schemedesc + '\'' +
                ", schemename='" + schemename + '\'' +
                ", schemeid='" + schemeid + '\'' +
                ", solrid='" + solrid + '\'' +
                ", _version_=" + _version_ +
                '}';
    }
}
