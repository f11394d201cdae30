/*
 * Pharmacy entry with ids, a name, a float price, a selection flag, and a distance and coordinates
 * held as strings, which Android components can pass to each other as a Parcelable. writeToParcel
 * writes the eight fields in a fixed order, and the Parcel constructor, reached through CREATOR,
 * reads them back in that same order.
 */
package com.zs.yytMobile.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PharmacyBean  implements Parcelable{
	@Override
	public int describeContents() {
		return 0;
	}

	public int getIsselect() {
		return isselect;
	}

	public void setIsselect(int isselect) {
		this.isselect = isselect;
	}

	/**
	 * Starts at 0 and is written and read last in the parcel, so its value survives a round trip.
	 */
	private int isselect=0;
	// 百度id
	private String baiduid;
	// 药房到用户的距离
	private String distance;
	// 纬度
	private String latitude;
	// 经度
	private String longitude;
	//药房id
	private int pharmacyid;

	/**
	 * The distance and coordinates are kept as text, so any number format comes from whoever sets
	 * them; parse them before arithmetic.
	 */
	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public String getPharmacyname() {
		return pharmacyname;
	}

	public void setPharmacyname(String pharmacyname) {
		this.pharmacyname = pharmacyname;
	}

	private float price;
	//药房名称
	private String pharmacyname;

	public String getBaiduid() {
		return baiduid;
	}

	public void setBaiduid(String baiduid) {
		this.baiduid = baiduid;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public int getPharmacyid() {
		return pharmacyid;
	}

	public void setPharmacyid(int pharmacyid) {
		this.pharmacyid = pharmacyid;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		// The order baiduid, distance, latitude, longitude, pharmacyid, pharmacyname, price,
		// isselect must match the reads in PharmacyBean(Parcel) exactly; any mismatch shifts every
		// later field.
		parcel.writeString(baiduid);
		parcel.writeString(distance);
		parcel.writeString(latitude);
		parcel.writeString(longitude);
		parcel.writeInt(pharmacyid);
		parcel.writeString(pharmacyname);
		parcel.writeFloat(price);
		parcel.writeInt(isselect);
	}

	public PharmacyBean(){}
	public PharmacyBean(Parcel parcel){
		baiduid = parcel.readString();
		distance = parcel.readString();
		latitude = parcel.readString();
		longitude = parcel.readString();
		pharmacyid = parcel.readInt();
		pharmacyname = parcel.readString();
		price = parcel.readFloat();
		isselect = parcel.readInt();
	}
	public static final Parcelable.Creator<PharmacyBean> CREATOR = new Parcelable.Creator<PharmacyBean>(){
		@Override
		public PharmacyBean createFromParcel(Parcel in){
			return new PharmacyBean(in);
		}

		@Override
		public PharmacyBean[] newArray(int size) {
			return new PharmacyBean[size];
		}
	};

}
