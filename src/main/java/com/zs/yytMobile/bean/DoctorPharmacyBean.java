/*
 * Pharmacy entry with a float distance, an address, a name and an int id, which Android components
 * can pass to each other as a Parcelable. writeToParcel and the Parcel constructor must handle the
 * four fields in the same order, and CREATOR rebuilds instances through that constructor.
 */
package com.zs.yytMobile.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DoctorPharmacyBean implements Parcelable {
	private float distance;
	private String address;
	private String pharmacyname;

	public int getPharmacyid() {
		return pharmacyid;
	}

	public void setPharmacyid(int pharmacyid) {
		this.pharmacyid = pharmacyid;
	}

	private int pharmacyid;

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPharmacyname() {
		return pharmacyname;
	}

	public void setPharmacyname(String pharmacyname) {
		this.pharmacyname = pharmacyname;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		// The write order distance, address, pharmacyname, pharmacyid must match the reads in the
		// Parcel constructor; reordering or adding a field on one side only shifts every later
		// read.
		parcel.writeFloat(distance);
		parcel.writeString(address);
		parcel.writeString(pharmacyname);
		parcel.writeInt(pharmacyid);
	}

	public DoctorPharmacyBean() {
	}

	protected DoctorPharmacyBean(Parcel parcel) {
		distance = parcel.readFloat();
		address = parcel.readString();
		pharmacyname = parcel.readString();
		pharmacyid = parcel.readInt();
	}

	public static final Parcelable.Creator<DoctorPharmacyBean> CREATOR = new Parcelable.Creator<DoctorPharmacyBean>() {
		@Override
		public DoctorPharmacyBean createFromParcel(Parcel parcel) {
			return new DoctorPharmacyBean(parcel);
		}

		@Override
		public DoctorPharmacyBean[] newArray(int i) {
			return new DoctorPharmacyBean[i];
		}
	};
}
