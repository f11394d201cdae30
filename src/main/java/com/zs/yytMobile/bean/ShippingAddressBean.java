/*
 * Models a delivery address with a contact, phones, postcode, region parts, detail text, a region
 * code and a default flag. It is passed between screens as a Parcelable: writeToParcel emits the
 * twelve fields in a fixed order, and the Parcel constructor reads them back in that same order.
 * Getters and setters do no validation, so any field may be null or empty as received.
 */
package com.zs.yytMobile.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 收货地址.
 */
public class ShippingAddressBean implements Parcelable {
    /** 地址id */
    private int addressid;
    /** 收货人 */
    private String receiptman;
    /** 手机号码 */
    private String mobilenumber;
    /** 固定电话 */
    private String tel;
    /** 邮编 */
    private String zipcode;
    /** 省 */
    private String province;
    /** 市 */
    private String city;
    /** 县(区) */
    private String county;
    /** 街道 */
    private String street;
    /** 详细地址 */
    private String detail;
    /** 地区代码 */
    private String addresscode;
    /** 是否默认地址: 0 否 */
    private int isdefaultaddress;

    /**
     * Kept explicitly, because declaring the Parcel constructor removes the implicit no-argument
     * constructor, which plain new ShippingAddressBean() needs.
     */
    public ShippingAddressBean() {
    }

    public int getAddressid() {
        return addressid;
    }

    public void setAddressid(int addressid) {
        this.addressid = addressid;
    }

    public String getReceiptman() {
        return receiptman;
    }

    public void setReceiptman(String receiptman) {
        this.receiptman = receiptman;
    }

    public String getMobilenumber() {
        return mobilenumber;
    }

    public void setMobilenumber(String mobilenumber) {
        this.mobilenumber = mobilenumber;
    }

    /**
     * Landline kept apart from mobilenumber; either may be null when not supplied.
     */
    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    /**
     * The region code is stored separately from the province, city and county names, and nothing
     * here keeps them consistent.
     */
    public String getAddresscode() {
        return addresscode;
    }

    public void setAddresscode(String addresscode) {
        this.addresscode = addresscode;
    }

    /**
     * Only 0, not default, is documented, so test against 0 rather than a specific other value.
     */
    public int getIsdefaultaddress() {
        return isdefaultaddress;
    }

    public void setIsdefaultaddress(int isdefaultaddress) {
        this.isdefaultaddress = isdefaultaddress;
    }

    @Override
    public int describeContents() {
        // 0 tells Android the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is an int, ten strings, then an int. The constructor reads in exactly this
        // order, so inserting a field on one side only shifts every later value.
        dest.writeInt(this.addressid);
        dest.writeString(this.receiptman);
        dest.writeString(this.mobilenumber);
        dest.writeString(this.tel);
        // Parcel.writeString accepts null, and readString returns it as null, so missing parts
        // survive the round trip.
        dest.writeString(this.zipcode);
        dest.writeString(this.province);
        dest.writeString(this.city);
        dest.writeString(this.county);
        dest.writeString(this.street);
        dest.writeString(this.detail);
        dest.writeString(this.addresscode);
        dest.writeInt(this.isdefaultaddress);
    }

    /** Reads in writeToParcel's order. */
    protected ShippingAddressBean(Parcel in) {
        // The reads mirror writeToParcel line for line; any reordering swaps values silently
        // instead of failing.
        this.addressid = in.readInt();
        this.receiptman = in.readString();
        this.mobilenumber = in.readString();
        this.tel = in.readString();
        this.zipcode = in.readString();
        this.province = in.readString();
        this.city = in.readString();
        this.county = in.readString();
        this.street = in.readString();
        this.detail = in.readString();
        this.addresscode = in.readString();
        // The last int read is the default flag, matching the final writeInt.
        this.isdefaultaddress = in.readInt();
    }

    /**
     * Android finds this public static field by the name CREATOR to rebuild instances; newArray
     * makes typed arrays of the given size.
     */
    public static final Creator<ShippingAddressBean> CREATOR = new Creator<ShippingAddressBean>() {
        public ShippingAddressBean createFromParcel(Parcel source) {
            return new ShippingAddressBean(source);
        }

        public ShippingAddressBean[] newArray(int size) {
            return new ShippingAddressBean[size];
        }
    };
}
