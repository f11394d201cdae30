/*
 * Carries one symptom's id, name, heat count and linked page address, all as strings, through
 * plain getters and setters with no parsing.
 */
package com.zs.yytMobile.bean;

public class SymptomBean {
    //症状id
    private String symptomid;
    //症状名称
    private String symptomname;
    //热度
    private String symptomheatcnt;
    //相关链接
    private String symptomhtmlfileurl;

    /**
     * The id is returned as a String, while Symptominfo keeps its symptomid as an Integer, so
     * moving a value between the two needs a conversion.
     */
    public String getSymptomid() {
        return symptomid;
    }

    public String getSymptomhtmlfileurl() {
        return symptomhtmlfileurl;
    }

    public void setSymptomhtmlfileurl(String symptomhtmlfileurl) {
        this.symptomhtmlfileurl = symptomhtmlfileurl;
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

    public String getSymptomheatcnt() {
        return symptomheatcnt;
    }

    public void setSymptomheatcnt(String symptomheatcnt) {
        this.symptomheatcnt = symptomheatcnt;
    }

    @Override
    public String toString() {
        // The page address is printed under the key targethtmlfileurl rather than
        // symptomhtmlfileurl, so searches of log output must use that key.
        return "SymptomBean{" +
                "symptomid='" + symptomid + '\'' +
                ", symptomname='" + symptomname + '\'' +
                ", symptomheatcnt='" + symptomheatcnt + '\'' +
                ", targethtmlfileurl='" + symptomhtmlfileurl + '\'' +
                '}';
    }
}
