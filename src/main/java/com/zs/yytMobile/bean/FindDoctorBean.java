/*
 * Groups five lists: HospitalOfficeBean entries in departinfo, plus four separate DoctorInfoBean
 * lists named doctor, drugDoctor, health and psychology.
 */
package com.zs.yytMobile.bean;

import java.util.List;

public class FindDoctorBean {
	/**
	 * Each list is stored and returned by reference with no copy and no default, so an absent list
	 * reads as null rather than empty and callers must check before iterating.
	 */
	private List<HospitalOfficeBean> departinfo;
	private List<DoctorInfoBean> doctor;
	private List<DoctorInfoBean> drugDoctor;
	private List<DoctorInfoBean> health;
	private List<DoctorInfoBean> psychology;

	public List<HospitalOfficeBean> getDepartinfo() {
		return departinfo;
	}

	public void setDepartinfo(List<HospitalOfficeBean> departinfo) {
		this.departinfo = departinfo;
	}

	public List<DoctorInfoBean> getDoctor() {
		return doctor;
	}

	public void setDoctor(List<DoctorInfoBean> doctor) {
		this.doctor = doctor;
	}

	public List<DoctorInfoBean> getDrugDoctor() {
		return drugDoctor;
	}

	public void setDrugDoctor(List<DoctorInfoBean> drugDoctor) {
		this.drugDoctor = drugDoctor;
	}

	public List<DoctorInfoBean> getHealth() {
		return health;
	}

	public void setHealth(List<DoctorInfoBean> health) {
		this.health = health;
	}

	public List<DoctorInfoBean> getPsychology() {
		return psychology;
	}

	public void setPsychology(List<DoctorInfoBean> psychology) {
		this.psychology = psychology;
	}
}
