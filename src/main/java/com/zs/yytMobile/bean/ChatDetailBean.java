/*
 * Mutable record for one chat detail entry: ids for the entry and for the sending and receiving
 * users, personal and history details, message payloads as text, image, video and voice strings,
 * local file paths, and several int flags. Each field is private with a plain getter and setter,
 * and nothing validates, converts or links the fields, so a caller fills in only those that apply.
 * Unset int fields read as 0 and unset reference fields read as null.
 */
package com.zs.yytMobile.bean;

import java.sql.Timestamp;
import java.util.List;

public class ChatDetailBean {
	/**
	 * Ids are primitive ints, so an id that was never set reads as 0 and cannot be told apart from
	 * a real id of 0.
	 */
	private int		detailid;
	private int		mid;
	private int		senduserid;
	private int		receiveuserid;
	private String patientname;
	private String  sex;
	/**
	 * age is likewise 0 when unset, and the setter accepts any int, negatives included.
	 */
	private int 	age;
	private String  medicalhistory;

	private String  heredityallergy;

	private String textcontent;
	/**
	 * imgcontent is a single string kept apart from imgList; setting one never updates the other.
	 */
	private String imgcontent;
	private String  vadiocontent;
	private int prescriptionid;
	private String diagnosiscontent;//诊断内容

	public int getIsdiagnosis() {
		return isdiagnosis;
	}

	public void setIsdiagnosis(int isdiagnosis) {
		this.isdiagnosis = isdiagnosis;
	}

	/**
	 * isdiagnosis, isfinish and isend are raw int flags with no constants or range checks, so any
	 * value is stored as given.
	 */
	private int		isdiagnosis;//诊断结果

	public int getIsfinish() {
		return isfinish;
	}

	public void setIsfinish(int isfinish) {
		this.isfinish = isfinish;
	}

	public int getIsend() {
		return isend;
	}

	public void setIsend(int isend) {
		this.isend = isend;
	}

	private int 	isfinish;//(诊断)是否问答完成
	private int 	isend;

	/**
	 * Returns the boxed Float as stored, which is null when weight was never set; assigning that
	 * to a primitive float throws NullPointerException.
	 */
	public Float getWeight() {
		return weight;
	}

	public void setWeight(Float weight) {
		this.weight = weight;
	}

	private Float weight;


	private String consultcontent;//病情描述
	private String usingdrugdetail;//用药情况
	private String longusedrugnames;//长期服用药物
	/**
	 * The list is stored and returned by reference, so changes a caller makes through getImgList
	 * show up in this bean.
	 */
	private List<String> imgList;

	private int         replytype;
	/**
	 * A mutable Timestamp held by reference and null until set; a caller that alters the returned
	 * object also alters this bean's value.
	 */
	private Timestamp  createtime;
	private int         status;
	private int     msgtype;//消息类型
	/**
	 * The initializer gives the same 0 that an int field would get anyway, so removing it changes
	 * nothing.
	 */
	private int isread = 0;//用于客户端显示是否已读
	private String localVideoUrl;//本地视频路径

	public String getLocalVoiceUrl() {
		return localVoiceUrl;
	}

	public void setLocalVoiceUrl(String localVoiceUrl) {
		this.localVoiceUrl = localVoiceUrl;
	}

	private String localVoiceUrl;//本地音频路径

	public String getLocalVideoUrl() {
		return localVideoUrl;
	}

	public void setLocalVideoUrl(String localVideoUrl) {
		this.localVideoUrl = localVideoUrl;
	}

	public String getVadiothumbnail() {
		return vadiothumbnail;
	}

	public void setVadiothumbnail(String vadiothumbnail) {
		this.vadiothumbnail = vadiothumbnail;
	}

	/**
	 * vadiothumbnail is an independent string; nothing here ties it to vadiocontent or
	 * localVideoUrl.
	 */
	private String vadiothumbnail;



	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}



	public int getDetailid() {
		return detailid;
	}

	public void setDetailid(int detailid) {
		this.detailid = detailid;
	}

	public int getMid() {
		return mid;
	}

	public void setMid(int mid) {
		this.mid = mid;
	}

	public int getSenduserid() {
		return senduserid;
	}

	public void setSenduserid(int senduserid) {
		this.senduserid = senduserid;
	}

	public int getReceiveuserid() {
		return receiveuserid;
	}

	public void setReceiveuserid(int receiveuserid) {
		this.receiveuserid = receiveuserid;
	}


	public int getReplytype() {
		return replytype;
	}

	public void setReplytype(int replytype) {
		this.replytype = replytype;
	}

	public String getPatientname() {
		return patientname;
	}

	public void setPatientname(String patientname) {
		this.patientname = patientname;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getMedicalhistory() {
		return medicalhistory;
	}

	public void setMedicalhistory(String medicalhistory) {
		this.medicalhistory = medicalhistory;
	}

	public String getHeredityallergy() {
		return heredityallergy;
	}

	public void setHeredityallergy(String heredityallergy) {
		this.heredityallergy = heredityallergy;
	}

	public String getLongusedrugnames() {
		return longusedrugnames;
	}

	public void setLongusedrugnames(String longusedrugnames) {
		this.longusedrugnames = longusedrugnames;
	}

	public String getTextcontent() {
		return textcontent;
	}

	public void setTextcontent(String textcontent) {
		this.textcontent = textcontent;
	}

	public String getImgcontent() {
		return imgcontent;
	}

	public void setImgcontent(String imgcontent) {
		this.imgcontent = imgcontent;
	}

	public String getVadiocontent() {
		return vadiocontent;
	}

	public void setVadiocontent(String vadiocontent) {
		this.vadiocontent = vadiocontent;
	}

	public String getConsultcontent() {
		return consultcontent;
	}

	public void setConsultcontent(String consultcontent) {
		this.consultcontent = consultcontent;
	}

	public String getUsingdrugdetail() {
		return usingdrugdetail;
	}

	public void setUsingdrugdetail(String usingdrugdetail) {
		this.usingdrugdetail = usingdrugdetail;
	}

	public List<String> getImgList() {
		return imgList;
	}

	public void setImgList(List<String> imgList) {
		this.imgList = imgList;
	}

	public int getPrescriptionid() {
		return prescriptionid;
	}

	public void setPrescriptionid(int prescriptionid) {
		this.prescriptionid = prescriptionid;
	}

	public String getDiagnosiscontent() {
		return diagnosiscontent;
	}

	public void setDiagnosiscontent(String diagnosiscontent) {
		this.diagnosiscontent = diagnosiscontent;
	}

	public Timestamp getCreatetime() {
		return createtime;
	}

	public void setCreatetime(Timestamp createtime) {
		this.createtime = createtime;
	}

	public int getIsread() {
		return isread;
	}

	public void setIsread(int isread) {
		this.isread = isread;
	}

	public int getMsgtype() {
		return msgtype;
	}

	public void setMsgtype(int msgtype) {
		this.msgtype = msgtype;
	}


	public String getVoicecontent() {
		return voicecontent;
	}

	public void setVoicecontent(String voicecontent) {
		this.voicecontent = voicecontent;
	}

	public String getVoicetime() {
		return voicetime;
	}

	public void setVoicetime(String voicetime) {
		this.voicetime = voicetime;
	}

	/**
	 * voicetime is text, not a number, so a caller must parse it before doing any arithmetic with
	 * it.
	 */
	private    String voicecontent;
	private    String voicetime;


}
