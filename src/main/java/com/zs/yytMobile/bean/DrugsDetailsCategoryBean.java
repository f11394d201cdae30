/*
 * Holds one drug entry that mixes the drug's own values with resolved display names for its
 * factory, brand, property, dosage type and three category levels, plus two path strings. There is
 * no logic beyond field access: instances are filled through setters, read through getters and
 * rendered as one line by toString. Unlike DrugsBean, it is not Parcelable, and most of its id
 * fields are Strings instead of Integers, so callers that need numbers must parse them.
 */
package com.zs.yytMobile.bean;

/***
 * 药品分类搜索第一项内容
 */

public class DrugsDetailsCategoryBean {

    /**
     * Primitive int; an entry whose drugid was never set reads as 0, so 0 cannot be told apart
     * from a missing id.
     */
    private int drugid;
    private int heatcnt;
    /**
     * Kept as text, as in DrugsBean, and never parsed here; referprice, at the end of the field
     * list, is a separate primitive float.
     */
    private String price;
    private int salesvolume;
    /**
     * factoryname and drugfactoryname are independent fields with no link between them; setting
     * one leaves the other unchanged.
     */
    private String factoryname;
    /**
     * filepath and imgfilepath are two separate strings; neither is read, combined or checked
     * inside this class.
     */
    private String filepath;
    private String propertyname;
    private String drugname;
    private String specifications;
    private int isprescribe;
    /**
     * drugheatcnt is stored apart from heatcnt; neither value is derived from the other.
     */
    private int drugheatcnt;
    private String drugpinyinminname;
    /**
     * Primitive int here, unlike the nullable Integer brandid in DrugsBean, so an absent brand
     * reads as 0.
     */
    private int brandid;
    /**
     * From here on, ids such as drugdosagetypeid, middletypeid, bigtypeid, smalltypeid,
     * drugpropertyid and factoryid are Strings. Turning one into a number with Integer.parseInt
     * throws NumberFormatException when the value is null or not numeric.
     */
    private String drugdosagetypeid;
    private String drugaliasname;
    /**
     * Stored as a String, whereas DrugsBean keeps isusing as an Integer; comparing the two
     * requires a conversion.
     */
    private String isusing;
    private String appnumber;
    private String drugbigtypename;
    private String validtime;
    private String drugbarcode;
    private String middletypeid;
    private String drugpinyinname;
    private String drugstandard;
    private String drugmiddlename;
    private String drugpropertyid;
    private String drugdosagetypename;
    private String bigtypeid;
    private String drugcharacter;
    private String imgfilepath;
    private String drugsmallname;
    private String smalltypeid;
    private String drugfactoryname;
    private String drugpropertyname;
    private String drugstorage;
    private String drugbrandname;
    private String factoryid;
    /**
     * Primitive float that defaults to 0.0f; it has accessors but does not appear in toString.
     */
    private float referprice;

    public int getHeatcnt() {
        return heatcnt;
    }

    public void setHeatcnt(int heatcnt) {
        this.heatcnt = heatcnt;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getSalesvolume() {
        return salesvolume;
    }

    public void setSalesvolume(int salesvolume) {
        this.salesvolume = salesvolume;
    }

    public int getDrugid() {
        return drugid;
    }

    public void setDrugid(int drugid) {
        this.drugid = drugid;
    }

    public String getFactoryname() {
        return factoryname;
    }

    public void setFactoryname(String factoryname) {
        this.factoryname = factoryname;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public String getPropertyname() {
        return propertyname;
    }

    public void setPropertyname(String propertyname) {
        this.propertyname = propertyname;
    }

    public String getDrugname() {
        return drugname;
    }

    public void setDrugname(String drugname) {
        this.drugname = drugname;
    }

    public String getSpecifications() {
        return specifications;
    }

    public void setSpecifications(String specifications) {
        this.specifications = specifications;
    }

    public int getIsprescribe() {
        return isprescribe;
    }

    public void setIsprescribe(int isprescribe) {
        this.isprescribe = isprescribe;
    }

    public int getDrugheatcnt() {
        return drugheatcnt;
    }

    public void setDrugheatcnt(int drugheatcnt) {
        this.drugheatcnt = drugheatcnt;
    }

    public String getDrugpinyinminname() {
        return drugpinyinminname;
    }

    public void setDrugpinyinminname(String drugpinyinminname) {
        this.drugpinyinminname = drugpinyinminname;
    }

    /**
     * Never null, because the field is a primitive int.
     */
    public int getBrandid() {
        return brandid;
    }

    public void setBrandid(int brandid) {
        this.brandid = brandid;
    }

    /**
     * Returns the raw text; no numeric validation is done here.
     */
    public String getDrugdosagetypeid() {
        return drugdosagetypeid;
    }

    public void setDrugdosagetypeid(String drugdosagetypeid) {
        this.drugdosagetypeid = drugdosagetypeid;
    }

    public String getDrugaliasname() {
        return drugaliasname;
    }

    public void setDrugaliasname(String drugaliasname) {
        this.drugaliasname = drugaliasname;
    }

    public String getIsusing() {
        return isusing;
    }

    public void setIsusing(String isusing) {
        this.isusing = isusing;
    }

    public String getAppnumber() {
        return appnumber;
    }

    public void setAppnumber(String appnumber) {
        this.appnumber = appnumber;
    }

    public String getDrugbigtypename() {
        return drugbigtypename;
    }

    public void setDrugbigtypename(String drugbigtypename) {
        this.drugbigtypename = drugbigtypename;
    }

    public String getValidtime() {
        return validtime;
    }

    public void setValidtime(String validtime) {
        this.validtime = validtime;
    }

    public String getDrugbarcode() {
        return drugbarcode;
    }

    public void setDrugbarcode(String drugbarcode) {
        this.drugbarcode = drugbarcode;
    }

    public String getMiddletypeid() {
        return middletypeid;
    }

    public void setMiddletypeid(String middletypeid) {
        this.middletypeid = middletypeid;
    }

    public String getDrugpinyinname() {
        return drugpinyinname;
    }

    public void setDrugpinyinname(String drugpinyinname) {
        this.drugpinyinname = drugpinyinname;
    }

    public String getDrugstandard() {
        return drugstandard;
    }

    public void setDrugstandard(String drugstandard) {
        this.drugstandard = drugstandard;
    }

    public String getDrugmiddlename() {
        return drugmiddlename;
    }

    public void setDrugmiddlename(String drugmiddlename) {
        this.drugmiddlename = drugmiddlename;
    }

    public String getDrugpropertyid() {
        return drugpropertyid;
    }

    public void setDrugpropertyid(String drugpropertyid) {
        this.drugpropertyid = drugpropertyid;
    }

    public String getDrugdosagetypename() {
        return drugdosagetypename;
    }

    public void setDrugdosagetypename(String drugdosagetypename) {
        this.drugdosagetypename = drugdosagetypename;
    }

    public String getBigtypeid() {
        return bigtypeid;
    }

    public void setBigtypeid(String bigtypeid) {
        this.bigtypeid = bigtypeid;
    }

    public String getDrugcharacter() {
        return drugcharacter;
    }

    public void setDrugcharacter(String drugcharacter) {
        this.drugcharacter = drugcharacter;
    }

    public String getImgfilepath() {
        return imgfilepath;
    }

    public void setImgfilepath(String imgfilepath) {
        this.imgfilepath = imgfilepath;
    }

    public String getDrugsmallname() {
        return drugsmallname;
    }

    public void setDrugsmallname(String drugsmallname) {
        this.drugsmallname = drugsmallname;
    }

    public String getSmalltypeid() {
        return smalltypeid;
    }

    public void setSmalltypeid(String smalltypeid) {
        this.smalltypeid = smalltypeid;
    }

    public String getDrugfactoryname() {
        return drugfactoryname;
    }

    public void setDrugfactoryname(String drugfactoryname) {
        this.drugfactoryname = drugfactoryname;
    }

    public String getDrugpropertyname() {
        return drugpropertyname;
    }

    public void setDrugpropertyname(String drugpropertyname) {
        this.drugpropertyname = drugpropertyname;
    }

    public String getDrugstorage() {
        return drugstorage;
    }

    public void setDrugstorage(String drugstorage) {
        this.drugstorage = drugstorage;
    }

    public String getDrugbrandname() {
        return drugbrandname;
    }

    public void setDrugbrandname(String drugbrandname) {
        this.drugbrandname = drugbrandname;
    }

    public String getFactoryid() {
        return factoryid;
    }

    public void setFactoryid(String factoryid) {
        this.factoryid = factoryid;
    }

    @Override
    public String toString() {
        // String-typed ids are quoted, while int fields are printed bare, so a fresh instance
        // begins "DrugsDetailsCategoryBean{drugid=0, heatcnt=0, price='null'". Null strings print
        // as 'null' rather than throwing.
        return "DrugsDetailsCategoryBean{" +
                "drugid=" + drugid +
                ", heatcnt=" + heatcnt +
                ", price='" + price + '\'' +
                ", salesvolume=" + salesvolume +
                ", factoryname='" + factoryname + '\'' +
                ", filepath='" + filepath + '\'' +
                ", propertyname='" + propertyname + '\'' +
                ", drugname='" + drugname + '\'' +
                ", specifications='" + specifications + '\'' +
                ", isprescribe=" + isprescribe +
                ", drugheatcnt=" + drugheatcnt +
                ", drugpinyinminname='" + drugpinyinminname + '\'' +
                ", brandid=" + brandid +
                ", drugdosagetypeid='" + drugdosagetypeid + '\'' +
                ", drugaliasname='" + drugaliasname + '\'' +
                ", isusing='" + isusing + '\'' +
                ", appnumber='" + appnumber + '\'' +
                ", drugbigtypename='" + drugbigtypename + '\'' +
                ", validtime='" + validtime + '\'' +
                ", drugbarcode='" + drugbarcode + '\'' +
                ", middletypeid='" + middletypeid + '\'' +
                ", drugpinyinname='" + drugpinyinname + '\'' +
                ", drugstandard='" + drugstandard + '\'' +
                ", drugmiddlename='" + drugmiddlename + '\'' +
                ", drugpropertyid='" + drugpropertyid + '\'' +
                ", drugdosagetypename='" + drugdosagetypename + '\'' +
                ", bigtypeid='" + bigtypeid + '\'' +
                ", drugcharacter='" + drugcharacter + '\'' +
                ", imgfilepath='" + imgfilepath + '\'' +
                ", drugsmallname='" + drugsmallname + '\'' +
                ", smalltypeid='" + smalltypeid + '\'' +
                ", drugfactoryname='" + drugfactoryname + '\'' +
                ", drugpropertyname='" + drugpropertyname + '\'' +
                ", drugstorage='" + drugstorage + '\'' +
                ", drugbrandname='" + drugbrandname + '\'' +
                ", factoryid='" + factoryid + '\'' +
                '}';
    }

    /**
     * Returns 0.0f when no reference price was set.
     */
    public float getReferprice() {
        return referprice;
    }

    public void setReferprice(float referprice) {
        this.referprice = referprice;
    }
}
