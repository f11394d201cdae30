/*
 * Holds the detailed record for one symptom: text fields such as symptomdesc, symptomcharact,
 * symptomreason, symptomtreat, prevention and avoideating, plus bodyid and bodyname, a sex code
 * and a common value. The numeric values use Integer wrappers, so each one reads null until set
 * rather than 0. There is no logic beyond plain getters and setters.
 */
package com.zs.yytMobile.bean;

public class Symptominfo {
	
	private String avoideating;
	/**
	 * Assigning any Integer getter result to an int unboxes it and throws NullPointerException
	 * when the field was never set.
	 */
	private Integer bodyid;
	private String bodyname;
	private Integer common;
	private  String prevention;
	/**
	 * The sex code is an Integer with no allowed range checked anywhere in this class.
	 */
	private Integer sex;
	private String symptomcharact;
	private String symptomdesc;
	private String symptomhtmlfileurl;
	/**
	 * Kept as an Integer here, while SymptomBean keeps its symptom id as a String.
	 */
	private Integer symptomid;
	private String symptomname;
	private String symptomreason;
	private String symptomtreat;
	/**
	 * The only constructor; it leaves every field null, so values arrive only through the setters.
	 */
	public Symptominfo(){
		
	}
	
	public void setSymptomid(Integer symptomid){
		this.symptomid = symptomid;
	}
	
	public Integer getSymptomid(){
		return this.symptomid;
	}
	public void setSymptomreason(String symptomreason){
		this.symptomreason = symptomreason;
	}
	
	public String getSymptomreason(){
		return this.symptomreason;
	}
	public void setSymptomcharact(String symptomcharact){
		this.symptomcharact = symptomcharact;
	}
	
	public String getSymptomcharact(){
		return this.symptomcharact;
	}
	
	public void setSymptomtreat(String symptomtreat){
		this.symptomtreat = symptomtreat;
	}
	
	public String getSymptomtreat(){
		return this.symptomtreat;
	}

	public void setPrevention(String prevention){
		this.prevention = prevention;
	}
	
	public String getPrevention(){
		return this.prevention;
	}
	
	public void setAvoideating(String avoideating){
		this.avoideating = avoideating;
	}
	
	public String getAvoideating(){
		return this.avoideating;
	}
	
	public void setBodyid(Integer bodyid){
		this.bodyid = bodyid;
	}
	
	public Integer getBodyid(){
		return this.bodyid;
	}
	
	public void setSex(Integer sex){
		this.sex = sex;
	}
	
	public Integer getSex(){
		return this.sex;
	}
	

	public String getSymptomname() {
		return symptomname;
	}

	public void setSymptomname(String symptomname) {
		this.symptomname = symptomname;
	}

	public Integer getCommon() {
		return common;
	}

	public void setCommon(Integer common) {
		this.common = common;
	}

	public String getBodyname() {
		return bodyname;
	}

	public void setBodyname(String bodyname) {
		this.bodyname = bodyname;
	}

	public String getSymptomdesc() {
		return symptomdesc;
	}

	public void setSymptomdesc(String symptomdesc) {
		this.symptomdesc = symptomdesc;
	}

	public String getSymptomhtmlfileurl() {
		return symptomhtmlfileurl;
	}

	public void setSymptomhtmlfileurl(String symptomhtmlfileurl) {
		this.symptomhtmlfileurl = symptomhtmlfileurl;
	}

}
