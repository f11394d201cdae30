/*
 * Models a family member record used when choosing whom a consultation or prescription is for.
 * Because it extends FaceUserBean, it inherits the patient id and phone number and can be passed
 * where that type is expected. It also carries a list-selection flag, which is serialized along
 * with the real data.
 */
package com.zs.yytMobile.bean;

/**
 * 就诊人(家庭成员). 继承 FaceUserBean(就诊人id和手机号), 所以也可以作为面对面开药的就诊人传下去.
 */
public class PatientBean extends FaceUserBean {
    /**
     * Declared again here because a subclass needs its own serial version id.
     */
    private static final long serialVersionUID = 1L;

    /** 姓名 */
    private String patientname;
    /** 性别 */
    private String sex;
    /** 年龄 */
    private int age;
    /** 体重 */
    private Float weight;
    /** 病史 */
    private String medicalhistory;
    /** 遗传、过敏史 */
    private String heredityallergy;
    /** 长期用药 */
    private String longusedrugnames;
    /** 列表中是否选中 */
    private boolean isclick;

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

    /**
     * Age is a primitive and defaults to 0, so an unset age reads as 0.
     */
    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    /**
     * The boxed Float lets weight be null when unknown, but unboxing a null into a float throws
     * NullPointerException.
     */
    public Float getWeight() {
        return weight;
    }

    public void setWeight(Float weight) {
        this.weight = weight;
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

    /**
     * This is UI selection state only, yet it is not transient, so it is written along with the
     * rest of the bean.
     */
    public boolean getIsclick() {
        return isclick;
    }

    public void setIsclick(boolean isclick) {
        this.isclick = isclick;
    }
}
