/*
 * Holds one drug record: catalogue data such as names, codes, classification ids, label text and a
 * price range, together with pharmacy data such as the pharmacy's name, address, coordinates,
 * contact strings, price, count and total_money. Callers build it with the no-argument
 * constructor, fill it through the setters and read it back through the getters. It implements
 * Android's Parcelable so it can be passed between components. writeToParcel flattens a fixed
 * subset of sixteen fields, and CREATOR rebuilds an instance by reading that same subset back, in
 * the same order, through the private Parcel constructor. toString renders most fields as one line
 * of text.
 */
package com.zs.yytMobile.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.sql.Timestamp;

public class DrugsBean implements Parcelable {
    /**
     * Primitive int, so an unset value reads as 0 rather than null; it is one of the sixteen
     * fields that travel through the parcel.
     */
    private int pharmacyid;
    private int drugid;
    private String drugaliasname;
    private String drugname;
    private String address;
    private String pharmacyname;
    private String tel;
    private String baiduid;
    private String longitude;
    private String latitude;
    private String qq;
    /**
     * Price is kept as text and is never parsed or checked here; it is parcelled with writeString,
     * so a null price comes back as null.
     */
    private String price;
    /**
     * count and total_money are primitive ints that are both written to the parcel; nothing in
     * this class computes one from the other or from price.
     */
    private int count;
    private int total_money;
    private int isdelivergoods;
    private int isprescribe;
    private int heatcnt;
    /**
     * From here down to referprice, fields are held only in memory, except for referprice itself:
     * writeToParcel does not write them, so a copy rebuilt by CREATOR has null for the references
     * and 0 for the primitives.
     */
    private String drugpinyinname;//药品拼音码
    private String drugpinyinminname;
    /**
     * Boxed Integer, so null can stand for "not set", distinct from 0; assigning a null
     * getFactoryid() result to an int throws NullPointerException, and the same holds for the
     * other Integer and Float fields.
     */
    private Integer factoryid;//厂家id
    private String specifications;//详细规格
    private Integer brandid;//品牌药id
    private String appnumber;//持证批文号
    private String drugeffect;//功效主治
    private String dosagedetail;//说明书文本
    private String notes;//注意事项
    private String untowardeffect;//副作用
    private String drugtaboo;//用药禁忌
    private String drugstorage;//保存方式
    private String validtime;//保质时间
    private String drugstandard;//执行标准
    private String drugreconstituent;//药品成分
    private String drugcharacter;//药品性状文字
    private String drugbarcode;//药品条形码
    /**
     * Nullable Float, unlike referprice, which is a primitive float and therefore never null.
     */
    private Float weight;//重量
    private Integer drugpropertyid;//属性id
    private Integer drugdosagetypeid;//剂型id
    private Integer bigtypeid;//大类id
    private Integer middletypeid;//中类id
    private Integer smalltypeid;//最终小类id
    private Integer isusing;//是否启动
    private String gravidaaction;//孕妇功效
    private String solrid;
    private String childaction;//儿童功效
    private String oldmanaction;//老人功效
    /**
     * java.sql.Timestamp is mutable and is stored by reference; the setter keeps the caller's
     * object and the getter hands back that same object.
     */
    private Timestamp operatetime;//时间
    private int salesvolume;
    /**
     * maxprice and minprice are independent nullable values; nothing here enforces minprice <=
     * maxprice or relates them to price or referprice.
     */
    private Float maxprice;//最高价格
    private Float minprice;//最低价格
    private int addpharmacyid;
    /**
     * Primitive float that defaults to 0.0f; it is the last value written to and read from the
     * parcel.
     */
    private float referprice;// 指导价

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, while numbers, price and the boxed values
        // are printed bare. Null references print as "null" through string concatenation instead
        // of throwing. A fresh instance starts "DrugsBean{isdelivergoods=0, price=null, drugid=0,
        // drugaliasname='null'". The last three entries use "," without a following space.
        return "DrugsBean{" +
                "isdelivergoods=" + isdelivergoods +
                ", price=" + price +
                ", drugid=" + drugid +
                ", drugaliasname='" + drugaliasname + '\'' +
                ", drugname='" + drugname + '\'' +
                ", address='" + address + '\'' +
                ", pharmacyname='" + pharmacyname + '\'' +
                ", tel='" + tel + '\'' +
                ", baiduid='" + baiduid + '\'' +
                ", longitude='" + longitude + '\'' +
                ", latitude='" + latitude + '\'' +
                ", pharmacyid=" + pharmacyid +
                ", isprescribe=" + isprescribe +
                ", qq='" + qq + '\'' +
                ", count=" + count +
                ", total_money=" + total_money +
                ", heatcnt=" + heatcnt +
                ", drugpinyinname='" + drugpinyinname + '\'' +
                ", drugpinyinminname='" + drugpinyinminname + '\'' +
                ", factoryid=" + factoryid +
                ", specifications='" + specifications + '\'' +
                ", brandid=" + brandid +
                ", appnumber='" + appnumber + '\'' +
                ", drugeffect='" + drugeffect + '\'' +
                ", dosagedetail='" + dosagedetail + '\'' +
                ", notes='" + notes + '\'' +
                ", untowardeffect='" + untowardeffect + '\'' +
                ", drugtaboo='" + drugtaboo + '\'' +
                ", drugstorage='" + drugstorage + '\'' +
                ", validtime='" + validtime + '\'' +
                ", drugstandard='" + drugstandard + '\'' +
                ", drugreconstituent='" + drugreconstituent + '\'' +
                ", drugcharacter='" + drugcharacter + '\'' +
                ", drugbarcode='" + drugbarcode + '\'' +
                ", weight=" + weight +
                ", drugpropertyid=" + drugpropertyid +
                ", drugdosagetypeid=" + drugdosagetypeid +
                ", bigtypeid=" + bigtypeid +
                ", middletypeid=" + middletypeid +
                ", smalltypeid=" + smalltypeid +
                ", isusing=" + isusing +
                ", gravidaaction='" + gravidaaction + '\'' +
                ", solrid='" + solrid + '\'' +
                ", childaction='" + childaction + '\'' +
                ", oldmanaction='" + oldmanaction + '\'' +
                ", operatetime=" + operatetime +
                ",salesvolume=" + salesvolume +
                ",maxprice=" + maxprice +
                ",minprice=" + minprice +
                '}';
    }

    public int getIsdelivergoods() {
        return isdelivergoods;
    }

    public void setIsdelivergoods(int isdelivergoods) {
        this.isdelivergoods = isdelivergoods;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getTotal_money() {
        return total_money;
    }

    public void setTotal_money(int total_money) {
        this.total_money = total_money;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getDrugid() {
        return drugid;
    }

    public void setDrugid(int drugid) {
        this.drugid = drugid;
    }

    public String getDrugaliasname() {
        return drugaliasname;
    }

    public void setDrugaliasname(String drugaliasname) {
        this.drugaliasname = drugaliasname;
    }

    public String getDrugname() {
        return drugname;
    }

    public void setDrugname(String drugname) {
        this.drugname = drugname;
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

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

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

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }


    /**
     * Leaves every reference field null and every primitive at 0 or 0.0f until setters are called.
     */
    public DrugsBean() {

    }

    /**
     * Reached only through CREATOR.createFromParcel, which is why the constructor can stay
     * private.
     */
    private DrugsBean(Parcel parcel) {
        //必须按writeToParcel写入的顺序读取数据，不然会报错
        isdelivergoods = parcel.readInt();
        price = parcel.readString();
        // Trace of the read order: isdelivergoods (int) and price (string) come first, so the
        // third value is drugid. If either write moved in writeToParcel and this read did not,
        // drugid would receive bytes that belong to another field.
        drugid = parcel.readInt();
        drugaliasname = parcel.readString();
        drugname = parcel.readString();
        address = parcel.readString();
        pharmacyname = parcel.readString();
        tel = parcel.readString();
        baiduid = parcel.readString();
        longitude = parcel.readString();
        latitude = parcel.readString();
        // pharmacyid is the twelfth value, after the nine strings that follow drugid; it sits
        // between latitude and qq in both methods.
        pharmacyid = parcel.readInt();
        qq = parcel.readString();
        count = parcel.readInt();
        total_money = parcel.readInt();
        // referprice was written with writeFloat, so it must be read with readFloat at this same
        // final position; reading it as an int would reinterpret the float's bits.
        referprice = parcel.readFloat();

    }

    /**
     * Returns 0 because the parcel holds only ints, strings and a float, with no file descriptors
     * among its contents.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags argument is ignored. The sequence below is the contract with the Parcel
        // constructor: adding, removing or reordering a write requires the identical change to the
        // reads. Fields not written here, including isprescribe, heatcnt, salesvolume,
        // operatetime, the price range and all catalogue text, reach the rebuilt copy as null or
        // 0.
        dest.writeInt(isdelivergoods);
        dest.writeString(price);
        dest.writeInt(drugid);
        dest.writeString(drugaliasname);
        dest.writeString(drugname);
        dest.writeString(address);
        dest.writeString(pharmacyname);
        dest.writeString(tel);
        dest.writeString(baiduid);
        dest.writeString(longitude);
        dest.writeString(latitude);
        dest.writeInt(pharmacyid);
        dest.writeString(qq);
        dest.writeInt(count);
        dest.writeInt(total_money);
        // Written last, to match the final readFloat in the Parcel constructor.
        dest.writeFloat(referprice);
    }


    /*载体接口 CREATOR*/

    public static final Parcelable.Creator<DrugsBean> CREATOR = new Parcelable.Creator<DrugsBean>() {
        // Android locates this Creator through the public static field named CREATOR; this method
        // delegates to the private constructor, which reads the values in write order.
        @Override
        public DrugsBean createFromParcel(Parcel source) {
            return new DrugsBean(source);
        }

        // Used when a Parcel reads an array of these beans; it returns an array of the requested
        // size whose slots are all null until filled.
        @Override
        public DrugsBean[] newArray(int size) {
            return new DrugsBean[size];
        }
    };

    public int getIsprescribe() {
        return isprescribe;
    }

    public void setIsprescribe(int isprescribe) {
        this.isprescribe = isprescribe;
    }

    public String getDrugpinyinname() {
        return drugpinyinname;
    }

    public void setDrugpinyinname(String drugpinyinname) {
        this.drugpinyinname = drugpinyinname;
    }

    public String getDrugpinyinminname() {
        return drugpinyinminname;
    }

    public void setDrugpinyinminname(String drugpinyinminname) {
        this.drugpinyinminname = drugpinyinminname;
    }

    /**
     * May return null when no factory id was set; the getters for the other Integer fields behave
     * the same way.
     */
    public Integer getFactoryid() {
        return factoryid;
    }

    public void setFactoryid(Integer factoryid) {
        this.factoryid = factoryid;
    }

    public String getSpecifications() {
        return specifications;
    }

    public void setSpecifications(String specifications) {
        this.specifications = specifications;
    }

    public Integer getBrandid() {
        return brandid;
    }

    public void setBrandid(Integer brandid) {
        this.brandid = brandid;
    }

    public String getAppnumber() {
        return appnumber;
    }

    public void setAppnumber(String appnumber) {
        this.appnumber = appnumber;
    }

    public String getDrugeffect() {
        return drugeffect;
    }

    public void setDrugeffect(String drugeffect) {
        this.drugeffect = drugeffect;
    }

    public String getDosagedetail() {
        return dosagedetail;
    }

    public void setDosagedetail(String dosagedetail) {
        this.dosagedetail = dosagedetail;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getUntowardeffect() {
        return untowardeffect;
    }

    public void setUntowardeffect(String untowardeffect) {
        this.untowardeffect = untowardeffect;
    }

    public String getDrugtaboo() {
        return drugtaboo;
    }

    public void setDrugtaboo(String drugtaboo) {
        this.drugtaboo = drugtaboo;
    }

    public String getDrugstorage() {
        return drugstorage;
    }

    public void setDrugstorage(String drugstorage) {
        this.drugstorage = drugstorage;
    }

    public String getValidtime() {
        return validtime;
    }

    public void setValidtime(String validtime) {
        this.validtime = validtime;
    }

    public String getDrugstandard() {
        return drugstandard;
    }

    public void setDrugstandard(String drugstandard) {
        this.drugstandard = drugstandard;
    }

    public String getDrugreconstituent() {
        return drugreconstituent;
    }

    public void setDrugreconstituent(String drugreconstituent) {
        this.drugreconstituent = drugreconstituent;
    }

    public String getDrugcharacter() {
        return drugcharacter;
    }

    public void setDrugcharacter(String drugcharacter) {
        this.drugcharacter = drugcharacter;
    }

    public String getDrugbarcode() {
        return drugbarcode;
    }

    public void setDrugbarcode(String drugbarcode) {
        this.drugbarcode = drugbarcode;
    }

    /**
     * May return null; callers that unbox the result to a float must check for null first.
     */
    public Float getWeight() {
        return weight;
    }

    public void setWeight(Float weight) {
        this.weight = weight;
    }

    public Integer getDrugpropertyid() {
        return drugpropertyid;
    }

    public void setDrugpropertyid(Integer drugpropertyid) {
        this.drugpropertyid = drugpropertyid;
    }

    public Integer getDrugdosagetypeid() {
        return drugdosagetypeid;
    }

    public void setDrugdosagetypeid(Integer drugdosagetypeid) {
        this.drugdosagetypeid = drugdosagetypeid;
    }

    public Integer getBigtypeid() {
        return bigtypeid;
    }

    public void setBigtypeid(Integer bigtypeid) {
        this.bigtypeid = bigtypeid;
    }

    public Integer getMiddletypeid() {
        return middletypeid;
    }

    public void setMiddletypeid(Integer middletypeid) {
        this.middletypeid = middletypeid;
    }

    public Integer getSmalltypeid() {
        return smalltypeid;
    }

    public void setSmalltypeid(Integer smalltypeid) {
        this.smalltypeid = smalltypeid;
    }

    public Integer getIsusing() {
        return isusing;
    }

    public void setIsusing(Integer isusing) {
        this.isusing = isusing;
    }

    public String getGravidaaction() {
        return gravidaaction;
    }

    public void setGravidaaction(String gravidaaction) {
        this.gravidaaction = gravidaaction;
    }

    public String getChildaction() {
        return childaction;
    }

    public void setChildaction(String childaction) {
        this.childaction = childaction;
    }

    public String getOldmanaction() {
        return oldmanaction;
    }

    public void setOldmanaction(String oldmanaction) {
        this.oldmanaction = oldmanaction;
    }

    public String getSolrid() {
        return solrid;
    }

    public void setSolrid(String solrid) {
        this.solrid = solrid;
    }


    /**
     * Returns the stored Timestamp itself, so calling setTime on the result changes this bean's
     * value as well.
     */
    public Timestamp getOperatetime() {
        return operatetime;
    }

    public void setOperatetime(Timestamp operatetime) {
        this.operatetime = operatetime;
    }


    public int getHeatcnt() {
        return heatcnt;
    }

    public void setHeatcnt(int heatcnt) {
        this.heatcnt = heatcnt;
    }

    public int getSalesvolume() {
        return salesvolume;
    }

    public void setSalesvolume(int salesvolume) {
        this.salesvolume = salesvolume;
    }

    /**
     * Null unless setMaxprice was called with a value; getMinprice behaves the same way.
     */
    public Float getMaxprice() {
        return maxprice;
    }

    public void setMaxprice(Float maxprice) {
        this.maxprice = maxprice;
    }


    public Float getMinprice() {
        return minprice;
    }

    public void setMinprice(Float minprice) {
        this.minprice = minprice;
    }


    public int getAddpharmacyid() {
        return addpharmacyid;
    }

    public void setAddpharmacyid(int addpharmacyid) {
        this.addpharmacyid = addpharmacyid;
    }

    /**
     * Returns 0.0f when never set or when the bean came from a parcel that carried 0.
     */
    public float getReferprice() {
        return referprice;
    }

    public void setReferprice(float referprice) {
        this.referprice = referprice;
    }

}
