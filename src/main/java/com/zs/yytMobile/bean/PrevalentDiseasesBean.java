/*
 * Holds one common-illness entry (an id, a name, the URL of its HTML page and a creation time) and
 * lets Android copy it through a Parcel. writeToParcel and the protected Parcel constructor use
 * the same order: id, name, URL, then the time as a long. CREATOR routes rebuilding to that
 * constructor.
 */
package com.zs.yytMobile.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class PrevalentDiseasesBean implements Parcelable {

    /**
     * 常见病id
     */
    private int illid;
    /**
     * 常见病名称
     */
    private String illname;
    /**
     illhtmlfileurl:HTML文件url
     createtime:创建时间
     */



    public Date getCreatetime() {
        // Returns the stored Date object itself, so a caller that mutates it changes this bean's
        // value too.
        return createtime;
    }

    /**
     * 创建时间
     */
    private Date createtime;

    public void setCreatetime(Date createtime) {
        this.createtime = createtime;
    }


    public int getIllid() {
        return illid;
    }

    /**
     * HTML文件url
     */
    private String illhtmlfileurl;

    public String getIllhtmlfileurl() {
        return illhtmlfileurl;
    }

    public void setIllhtmlfileurl(String illhtmlfileurl) {
        this.illhtmlfileurl = illhtmlfileurl;
    }

    public void setIllid(int illid) {
        this.illid = illid;
    }

    public String getIllname() {
        return illname;
    }

    public void setIllname(String illname) {
        this.illname = illname;
    }

    public PrevalentDiseasesBean(){}



    @Override
    public String toString() {
        return "PrevalentDiseasesBean{" +
                "illid=" + illid +
                ", illname='" + illname + '\'' +
                ", illhtmlfileurl='" + illhtmlfileurl + '\'' +
                ", createtime=" + createtime +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.illid);
        dest.writeString(this.illname);
        dest.writeString(this.illhtmlfileurl);
        // A null time is written as -1. A non-null time writes getTime(), so a Date 1000 ms after
        // the epoch is written as 1000.
        dest.writeLong(createtime != null ? createtime.getTime() : -1);
    }

    protected PrevalentDiseasesBean(Parcel in) {
        this.illid = in.readInt();
        this.illname = in.readString();
        this.illhtmlfileurl = in.readString();
        long tmpCreatetime = in.readLong();
        // -1 is read back as null, so a real Date exactly 1 ms before the epoch also comes back as
        // null.
        this.createtime = tmpCreatetime == -1 ? null : new Date(tmpCreatetime);
    }

    public static final Creator<PrevalentDiseasesBean> CREATOR = new Creator<PrevalentDiseasesBean>() {
        public PrevalentDiseasesBean createFromParcel(Parcel source) {
            return new PrevalentDiseasesBean(source);
        }

        public PrevalentDiseasesBean[] newArray(int size) {
            return new PrevalentDiseasesBean[size];
        }
    };
}
