/*
 * Represents one image in a folder and can travel as Serializable or as Parcelable. The two
 * mechanisms are separate: writeToParcel and the Parcel constructor must keep the same field
 * order, and CREATOR exposes that constructor to Android.
 */
package com.zs.yytMobile.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 相册中的一张图片.
 */
public class PhotoBean implements Serializable, Parcelable {
    private static final long serialVersionUID = 1L;

    /** 媒体库中的图片id */
    private int image_id;
    /** 文件的绝对路径 */
    private String path_absolute;
    /** "file://" 加绝对路径 */
    private String path_file;
    /** 是否选中 */
    private boolean choose;

    /**
     * Declaring the Parcel constructor removes the implicit no-argument one, so this line keeps
     * plain new PhotoBean() available.
     */
    public PhotoBean() {
    }

    public int getImage_id() {
        return image_id;
    }

    public void setImage_id(int image_id) {
        this.image_id = image_id;
    }

    public String getPath_absolute() {
        return path_absolute;
    }

    public void setPath_absolute(String path_absolute) {
        this.path_absolute = path_absolute;
    }

    public String getPath_file() {
        return path_file;
    }

    public void setPath_file(String path_file) {
        this.path_file = path_file;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }

    @Override
    public int describeContents() {
        // 0 tells Android the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is a contract with the Parcel constructor: int, string, string, byte.
        // Adding a field means writing it and reading it at the same position.
        dest.writeInt(this.image_id);
        dest.writeString(this.path_absolute);
        dest.writeString(this.path_file);
        // Parcel receives the boolean as a byte, 1 for true and 0 for false.
        dest.writeByte(this.choose ? (byte) 1 : (byte) 0);
    }

    /** Reads in writeToParcel's order. */
    protected PhotoBean(Parcel in) {
        this.image_id = in.readInt();
        this.path_absolute = in.readString();
        this.path_file = in.readString();
        // Any nonzero byte reads back as true.
        this.choose = in.readByte() != 0;
    }

    /**
     * Android finds this public static field by the name CREATOR to rebuild instances; newArray
     * makes typed arrays of the given size.
     */
    public static final Creator<PhotoBean> CREATOR = new Creator<PhotoBean>() {
        public PhotoBean createFromParcel(Parcel source) {
            return new PhotoBean(source);
        }

        public PhotoBean[] newArray(int size) {
            return new PhotoBean[size];
        }
    };
}
