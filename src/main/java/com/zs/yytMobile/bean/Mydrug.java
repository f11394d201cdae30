/*
 * Records one medication plan for a user: the drug, the dose amount and unit, the method of use,
 * the cycle and times, the reminder hours, the start and valid times, and a flag that marks
 * prescription entries. It implements Serializable so the whole object can be serialized. Every
 * numeric field is a boxed Integer, so any of them can be null, and callers must check before
 * unboxing.
 */
package com.zs.yytMobile.bean;

import java.io.Serializable;
import java.sql.Timestamp;

public class Mydrug implements Serializable {
/**
 * A fixed serialVersionUID lets serialized forms stay readable for as long as this value is
 * unchanged. Changing it makes objects serialized earlier fail to deserialize with
 * InvalidClassException.
 */
private static final long serialVersionUID = 1199248018979934996L;
	private Integer times;
	private String cycle;
	private Integer dosagenumber;
	private String dosageunit;
	private Integer usemethodid;
	private String druguser;
	private Integer mydrugid;
	private Integer userid;
	private String drugname;
	private Integer drugid;
	/**
	 * Both Timestamps are stored by reference through their setters, so outside changes to the
	 * passed objects show up here.
	 */
	private Timestamp startdate;
	private Timestamp validtime;
	private String remindhour;
	private String username;
	private String usemethodname;
	/**
	 * Stored as a String, so a prescription entry has to be matched against the text "1", not the
	 * number.
	 */
	private String isprescribe;//1为处方列表

	public String getIsprescribe() {
		return isprescribe;
	}

	public void setIsprescribe(String isprescribe) {
		this.isprescribe = isprescribe;
	}

	public void setMydrugid(Integer mydrugid){
		this.mydrugid=mydrugid;
	}
	
	public Integer getMydrugid(){
		return mydrugid;
	}
	public void setDruguser(String druguser){
		this.druguser=druguser;
	}
	
	public String getDruguser(){
		return druguser;
	}
	public void setUsemethodid(Integer usemethodid){
		this.usemethodid=usemethodid;
	}
	
	public Integer getUsemethodid(){
		return usemethodid;
	}
	public void setDosagenumber(Integer dosagenumber){
		this.dosagenumber=dosagenumber;
	}
	
	public Integer getDosagenumber(){
		return dosagenumber;
	}
	public void setDosageunit(String dosageunit){
		this.dosageunit=dosageunit;
	}
	
	public String getDosageunit(){
		return dosageunit;
	}
	public void setCycle(String cycle){
		this.cycle=cycle;
	}
	
	public String getCycle(){
		return cycle;
	}
	public void setTimes(Integer times){
		this.times=times;
	}
	
	public Integer getTimes(){
		return times;
	}
	public Integer getUserid() {
		return userid;
	}
	public void setUserid(Integer userid) {
		this.userid = userid;
	}

	public String getDrugname() {
		return drugname;
	}
	public void setDrugname(String drugname) {
		this.drugname = drugname;
	}
	public Integer getDrugid() {
		return drugid;
	}
	public void setDrugid(Integer drugid) {
		this.drugid = drugid;
	}
	public Timestamp getStartdate() {
		return startdate;
	}
	
	public void setStartdate(Timestamp startdate) {
		this.startdate = startdate;
	}
	public String getRemindhour() {
		return remindhour;
	}
	public void setRemindhour(String remindhour) {
		this.remindhour = remindhour;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUsemethodname() {
		return usemethodname;
	}

	public void setUsemethodname(String usemethodname) {
		this.usemethodname = usemethodname;
	}

	public Timestamp getValidtime() {
		return validtime;
	}

	public void setValidtime(Timestamp validtime) {
		this.validtime = validtime;
	}
}
