/*
 * Holds one record of a combined search result in 48 private fields, each with its own getter and
 * setter, so a single type can carry values whose names start with drug, scheme, health, ill,
 * symptom and target side by side. No method ties these groups together: each setter stores its
 * argument unchecked, and a field never set stays null (the 44 String fields) or 0 (the four int
 * fields). The class is Serializable, so its fields and serialVersionUID define the serialized
 * form, and toString prints every field on one line.
 */
package com.zs.yytMobile.bean;

import java.io.Serializable;

public class CheckMoreSearchInfoBean implements Serializable {
    /**
     * Fixed version number for Java serialization: data written under a different value fails to
     * read back with InvalidClassException, so keep it unless such old data should be rejected.
     * Adding a field stays compatible under the same value, but removing a field or changing its
     * type can still stop old data from reading.
     */
    private static final long serialVersionUID = -1602307407392461463L;
    /**
     * Every field from here through schemeid is a String, ids such as brandid, drugid and
     * factoryid included, so compare them with equals and parse them before any numeric use.
     */
    private String drugpinyinminname;
    private String brandid;
    private String drugdosagetypeid;
    private String drugaliasname;
    private String isusing;
    private String appnumber;
    private String validtime;
    private String drugbarcode;
    private String drugname;
    private String drugpinyinname;
    private String drugdosagetypename;
    private String drugeffect;
    private String solrid;
    private String specifications;
    private String drugfactoryname;
    private String drugid;
    private String drugstorage;
    private String drugbrandname;
    private String factoryid;
    private String schemedesc;
    private String schemename;
    private String schemeid;
    /**
     * One of only four int fields; unlike the Strings it reads 0 rather than null when never set,
     * so a real 0 cannot be told apart from a missing value.
     */
    private int _version_;

    /**
     * The health fields are all Strings, healthreporttime included, so any ordering or date
     * arithmetic on it needs parsing first.
     */
    private String healtharticlesource;
    private String healtharticleid;
    private String healthreporttime;
    private String healthtypeid;
    /**
     * articleheatcnt and illheatcnt are ints but symptomheatcnt below is a String; sorted as text,
     * "10" comes before "9", so parse symptom counts before comparing them with the other two.
     */
    private int articleheatcnt;
    private String healthsubtitle;
    private String healtharticletitle;
    private String healtharticlecontenturl;

    /**
     * illheatcnt is the only int among the ill fields, and illid is a String here, while
     * CollectionIllBean and DiseaseInfo keep illid as an int, so matching records across them
     * needs a conversion.
     */
    private String illfirstpyname;
    private int illheatcnt;
    private String illname;
    private String illpyname;
    private String illid;

    /**
     * Kept as a String, not a boolean; nothing in this class maps its value to true or false, so
     * callers must agree on the text they test against.
     */
    private String isprescribe;

    private String symptomid;
    private String symptomname;
    private String symptomheatcnt;

    private String targetid;
    private String targetname;

    /**
     * price is a String and salesvolume an int: totals over prices need parsing, while salesvolume
     * defaults to 0 when unset.
     */
    private String imgfilepath;
    private String price;
    private int salesvolume;

    /**
     * One URL field each for the ill, symptom and target groups; each is set on its own and stays
     * null when only another group was filled.
     */
    private String illhtmlfileurl;
    private String symptomhtmlfileurl;
    private String targethtmlfileurl;

    /**
     * Builds one line from all 48 fields, quoting Strings in single quotes and leaving ints bare;
     * an unset String shows as 'null' with the quotes and an unset int as 0. The order follows the
     * declarations except that salesvolume is printed last, after the three URL fields. For
     * example, with only drugname set to "A" the text begins
     * CheckMoreSearchInfoBean{drugpinyinminname='null' and contains drugname='A' and _version_=0.
     * A field added to the class must also be added here, or it will not show up in this text.
     */
    @Override
    public String toString() {
        return "CheckMoreSearchInfoBean{" +
                "drugpinyinminname='" + drugpinyinminname + '\'' +
                ", brandid='" + brandid + '\'' +
                ", drugdosagetypeid='" + drugdosagetypeid + '\'' +
                ", drugaliasname='" + drugaliasname + '\'' +
                ", isusing='" + isusing + '\'' +
                ", appnumber='" + appnumber + '\'' +
                ", validtime='" + validtime + '\'' +
                ", drugbarcode='" + drugbarcode + '\'' +
                ", drugname='" + drugname + '\'' +
                ", drugpinyinname='" + drugpinyinname + '\'' +
                ", drugdosagetypename='" + drugdosagetypename + '\'' +
                ", drugeffect='" + drugeffect + '\'' +
                ", solrid='" + solrid + '\'' +
                ", specifications='" + specifications + '\'' +
                ", drugfactoryname='" + drugfactoryname + '\'' +
                ", drugid='" + drugid + '\'' +
                ", drugstorage='" + drugstorage + '\'' +
                ", drugbrandname='" + drugbrandname + '\'' +
                ", factoryid='" + factoryid + '\'' +
                ", schemedesc='" + schemedesc + '\'' +
                ", schemename='" + schemename + '\'' +
                ", schemeid='" + schemeid + '\'' +
                ", _version_=" + _version_ +
                ", healtharticlesource='" + healtharticlesource + '\'' +
                ", healtharticleid='" + healtharticleid + '\'' +
                ", healthreporttime='" + healthreporttime + '\'' +
                ", healthtypeid='" + healthtypeid + '\'' +
                ", articleheatcnt=" + articleheatcnt +
                ", healthsubtitle='" + healthsubtitle + '\'' +
                ", healtharticletitle='" + healtharticletitle + '\'' +
                ", healtharticlecontenturl='" + healtharticlecontenturl + '\'' +
                ", illfirstpyname='" + illfirstpyname + '\'' +
                ", illheatcnt=" + illheatcnt +
                ", illname='" + illname + '\'' +
                ", illpyname='" + illpyname + '\'' +
                ", illid='" + illid + '\'' +
                ", isprescribe='" + isprescribe + '\'' +
                ", symptomid='" + symptomid + '\'' +
                ", symptomname='" + symptomname + '\'' +
                ", symptomheatcnt='" + symptomheatcnt + '\'' +
                ", targetid='" + targetid + '\'' +
                ", targetname='" + targetname + '\'' +
                ", imgfilepath='" + imgfilepath + '\'' +
                ", price='" + price + '\'' +
                ", illhtmlfileurl='" + illhtmlfileurl + '\'' +
                ", symptomhtmlfileurl='" + symptomhtmlfileurl + '\'' +
                ", targethtmlfileurl='" + targethtmlfileurl + '\'' +
                ", salesvolume=" + salesvolume +
                '}';
    }

    public String getSymptomhtmlfileurl() {
        return symptomhtmlfileurl;
    }

    public void setSymptomhtmlfileurl(String symptomhtmlfileurl) {
        this.symptomhtmlfileurl = symptomhtmlfileurl;
    }

    public String getTargethtmlfileurl() {
        return targethtmlfileurl;
    }

    public void setTargethtmlfileurl(String targethtmlfileurl) {
        this.targethtmlfileurl = targethtmlfileurl;
    }

    public String getIllhtmlfileurl() {
        return illhtmlfileurl;
    }

    public void setIllhtmlfileurl(String illhtmlfileurl) {
        this.illhtmlfileurl = illhtmlfileurl;
    }

    public String getImgfilepath() {
        return imgfilepath;
    }

    public void setImgfilepath(String imgfilepath) {
        this.imgfilepath = imgfilepath;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * Returns 0 for a record that was never given a sales volume, the same as a real zero.
     */
    public int getSalesvolume() {
        return salesvolume;
    }

    public void setSalesvolume(int salesvolume) {
        this.salesvolume = salesvolume;
    }

    public String getSymptomid() {
        return symptomid;
    }

    public void setSymptomid(String symptomid) {
        this.symptomid = symptomid;
    }

    public String getSymptomname() {
        return symptomname;
    }

    public void setSymptomname(String symptomname) {
        this.symptomname = symptomname;
    }

    /**
     * Returns the raw String; Integer.parseInt on it throws NumberFormatException when the value
     * is null or not plain digits.
     */
    public String getSymptomheatcnt() {
        return symptomheatcnt;
    }

    public void setSymptomheatcnt(String symptomheatcnt) {
        this.symptomheatcnt = symptomheatcnt;
    }

    public String getTargetid() {
        return targetid;
    }

    public void setTargetid(String targetid) {
        this.targetid = targetid;
    }

    public String getTargetname() {
        return targetname;
    }

    public void setTargetname(String targetname) {
        this.targetname = targetname;
    }

    /**
     * Returns the text exactly as stored; test it with equals, since == on Strings compares
     * identity.
     */
    public String getIsprescribe() {
        return isprescribe;
    }

    public void setIsprescribe(String isprescribe) {
        this.isprescribe = isprescribe;
    }

    public String getDrugpinyinminname() {
        return drugpinyinminname;
    }

    public void setDrugpinyinminname(String drugpinyinminname) {
        this.drugpinyinminname = drugpinyinminname;
    }

    public String getBrandid() {
        return brandid;
    }

    public void setBrandid(String brandid) {
        this.brandid = brandid;
    }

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

    public String getDrugname() {
        return drugname;
    }

    public void setDrugname(String drugname) {
        this.drugname = drugname;
    }

    public String getDrugpinyinname() {
        return drugpinyinname;
    }

    public void setDrugpinyinname(String drugpinyinname) {
        this.drugpinyinname = drugpinyinname;
    }

    public String getDrugdosagetypename() {
        return drugdosagetypename;
    }

    public void setDrugdosagetypename(String drugdosagetypename) {
        this.drugdosagetypename = drugdosagetypename;
    }

    public String getDrugeffect() {
        return drugeffect;
    }

    public void setDrugeffect(String drugeffect) {
        this.drugeffect = drugeffect;
    }

    public String getSolrid() {
        return solrid;
    }

    public void setSolrid(String solrid) {
        this.solrid = solrid;
    }

    public String getSpecifications() {
        return specifications;
    }

    public void setSpecifications(String specifications) {
        this.specifications = specifications;
    }

    public String getDrugfactoryname() {
        return drugfactoryname;
    }

    public void setDrugfactoryname(String drugfactoryname) {
        this.drugfactoryname = drugfactoryname;
    }

    /**
     * The drug id is a String here, so numeric ids from other beans must be converted before
     * comparing.
     */
    public String getDrugid() {
        return drugid;
    }

    public void setDrugid(String drugid) {
        this.drugid = drugid;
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

    public String getSchemedesc() {
        return schemedesc;
    }

    public void setSchemedesc(String schemedesc) {
        this.schemedesc = schemedesc;
    }

    public String getSchemename() {
        return schemename;
    }

    public void setSchemename(String schemename) {
        this.schemename = schemename;
    }

    public String getSchemeid() {
        return schemeid;
    }

    public void setSchemeid(String schemeid) {
        this.schemeid = schemeid;
    }

    /**
     * The accessor names keep the field's underscores (get_version_ and set_version_, not
     * getVersion), so any code that finds this property by name must use that exact form.
     */
    public int get_version_() {
        return _version_;
    }

    public void set_version_(int _version_) {
        this._version_ = _version_;
    }

    public String getHealtharticlesource() {
        return healtharticlesource;
    }

    public void setHealtharticlesource(String healtharticlesource) {
        this.healtharticlesource = healtharticlesource;
    }

    public String getHealtharticleid() {
        return healtharticleid;
    }

    public void setHealtharticleid(String healtharticleid) {
        this.healtharticleid = healtharticleid;
    }

    public String getHealthreporttime() {
        return healthreporttime;
    }

    public void setHealthreporttime(String healthreporttime) {
        this.healthreporttime = healthreporttime;
    }

    public String getHealthtypeid() {
        return healthtypeid;
    }

    public void setHealthtypeid(String healthtypeid) {
        this.healthtypeid = healthtypeid;
    }

    /**
     * Reads 0 when unset; compare it with illheatcnt directly, since both are ints.
     */
    public int getArticleheatcnt() {
        return articleheatcnt;
    }

    public void setArticleheatcnt(int articleheatcnt) {
        this.articleheatcnt = articleheatcnt;
    }

    public String getHealthsubtitle() {
        return healthsubtitle;
    }

    public void setHealthsubtitle(String healthsubtitle) {
        this.healthsubtitle = healthsubtitle;
    }

    public String getHealtharticletitle() {
        return healtharticletitle;
    }

    public void setHealtharticletitle(String healtharticletitle) {
        this.healtharticletitle = healtharticletitle;
    }

    public String getHealtharticlecontenturl() {
        return healtharticlecontenturl;
    }

    public void setHealtharticlecontenturl(String healtharticlecontenturl) {
        this.healtharticlecontenturl = healtharticlecontenturl;
    }

    public String getIllfirstpyname() {
        return illfirstpyname;
    }

    public void setIllfirstpyname(String illfirstpyname) {
        this.illfirstpyname = illfirstpyname;
    }

    public int getIllheatcnt() {
        return illheatcnt;
    }

    public void setIllheatcnt(int illheatcnt) {
        this.illheatcnt = illheatcnt;
    }

    public String getIllname() {
        return illname;
    }

    public void setIllname(String illname) {
        this.illname = illname;
    }

    public String getIllpyname() {
        return illpyname;
    }

    public void setIllpyname(String illpyname) {
        this.illpyname = illpyname;
    }

    public String getIllid() {
        return illid;
    }

    public void setIllid(String illid) {
        this.illid = illid;
    }
}
