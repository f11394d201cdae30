/*
 * Pairs a list of DoctorInfoBean with a list of plain hospitalinfo strings; both are stored by
 * reference and read as null until their setters are called.
 */
package com.zs.yytMobile.bean;

import java.util.List;

public class NearbyDoctorSearchBean {
	private List<DoctorInfoBean> doctorinfo;
	private List<String> hospitalinfo;

	public List<DoctorInfoBean> getDoctorinfo() {
		return doctorinfo;
	}

	public void setDoctorinfo(List<DoctorInfoBean> doctorinfo) {
		this.doctorinfo = doctorinfo;
	}

	public List<String> getHospitalinfo() {
		return hospitalinfo;
	}

	public void setHospitalinfo(List<String> hospitalinfo) {
		this.hospitalinfo = hospitalinfo;
	}
}
