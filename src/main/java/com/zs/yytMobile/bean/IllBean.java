/*
 * Represents one illness entry, with its name, two pinyin forms, a heat count, two ids, a version
 * number and an HTML page URL. It is Parcelable, so it can be passed between Android components.
 * writeToParcel and the protected Parcel constructor form a pair that must stay in step. CREATOR
 * is the static entry point Android uses to rebuild instances from a parcel.
 */
package com.zs.yytMobile.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class IllBean implements Parcelable {
    private String illfirstpyname;
    private int illheatcnt;
    private String illname;
    private String illpyname;
    private String illid;
    private String solrid;
    private int _version_;
    private String illhtmlfileurl;

    public IllBean() {
    }

    /**
     * Prints illhtmlfileurl before _version_, which is the same order the parcel uses but not the
     * declaration order. A null string field shows as 'null' inside quotes.
     */
    @Override
    public String toString() {
        return "IllBean{" +
                "illfirstpyname='" + illfirstpyname + '\'' +
                ", illheatcnt=" + illheatcnt +
                ", illname='" + illname + '\'' +
                ", illpyname='" + illpyname + '\'' +
                ", illid='" + illid + '\'' +
                ", solrid='" + solrid + '\'' +
                ", illhtmlfileurl='" + illhtmlfileurl + '\'' +
                ", _version_=" + _version_ +
                '}';
    }

    public String getIllfirstpyname() {
        return illfirstpyname;
    }

    public void setIllfirstpyname(String illfirstpyname) {
        this.illfirstpyname = illfirstpyname;
    }

    public int getIllheatcnt() {
        return illheatcnt;
    }

    public void setIllheatcnt(int illheatcnt) {
        this.illheatcnt = illheatcnt;
    }

    public String getIllname() {
        return illname;
    }

    public void setIllname(String illname) {
        this.illname = illname;
    }

    public String getIllpyname() {
        return illpyname;
    }

    public void setIllpyname(String illpyname) {
        this.illpyname = illpyname;
    }

    public String getIllid() {
        return illid;
    }

    public void setIllid(String illid) {
        this.illid = illid;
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
     * Returns 0 because none of the fields is a file descriptor, which is what the
     * describeContents flag bits report.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getIllhtmlfileurl() {
        return illhtmlfileurl;
    }

    public void setIllhtmlfileurl(String illhtmlfileurl) {
        this.illhtmlfileurl = illhtmlfileurl;
    }

    /**
     * Writes six strings and two ints in a fixed sequence. A parcel carries no field names, so the
     * Parcel constructor must read the same types in the same order; swapping two writes here
     * would shift every value read after them. The flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.illfirstpyname);
        dest.writeInt(this.illheatcnt);
        dest.writeString(this.illname);
        dest.writeString(this.illpyname);
        dest.writeString(this.illid);
        dest.writeString(this.solrid);
        dest.writeString(this.illhtmlfileurl);
        dest.writeInt(this._version_);
    }

    /**
     * Reads the values back in exactly the order writeToParcel wrote them, so readInt is used at
     * the second and eighth positions. A null string written by writeString comes back as null.
     */
    protected IllBean(Parcel in) {
        this.illfirstpyname = in.readString();
        this.illheatcnt = in.readInt();
        this.illname = in.readString();
        this.illpyname = in.readString();
        this.illid = in.readString();
        this.solrid = in.readString();
        this.illhtmlfileurl = in.readString();
        this._version_ = in.readInt();
    }

    /**
     * Android looks up this static field by its name CREATOR to rebuild IllBean objects. newArray
     * only allocates an array of the given size filled with nulls.
     */
    public static final Parcelable.Creator<IllBean> CREATOR = new Parcelable.Creator<IllBean>() {
        @Override
        public IllBean createFromParcel(Parcel source) {
            return new IllBean(source);
        }

        @Override
        public IllBean[] newArray(int size) {
            return new IllBean[size];
        }
    };
}
