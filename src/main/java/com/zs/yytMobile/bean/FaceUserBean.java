/*
 * Holds the patient id and phone number used in face-to-face prescribing. PatientBean extends it,
 * so a full patient record can be passed wherever this type is expected.
 */
package com.zs.yytMobile.bean;

import java.io.Serializable;

/**
 * 面对面开药的就诊人: 就诊人id和手机号.
 */
public class FaceUserBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 就诊人id */
    private int patientid;
    /** 手机号 */
    private String phonenumber;

    public int getPatientid() {
        return patientid;
    }

    public void setPatientid(int patientid) {
        this.patientid = patientid;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }
}
