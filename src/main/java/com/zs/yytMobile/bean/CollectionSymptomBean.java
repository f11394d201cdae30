/*
 * Holds one collected symptom entry, with int ids and String fields, each with its own getter and
 * setter.
 */
package com.zs.yytMobile.bean;

public class CollectionSymptomBean {
    private int markid;
    /**
     * symptomid is an int here, while the search bean keeps its symptom id as a String, so
     * matching the two needs Integer.parseInt or String.valueOf.
     */
    private int symptomid;
    private String symptomname;
    private String symptomdesc;
    private String symptomhtmlfileurl;

    public String getSymptomhtmlfileurl() {
        return symptomhtmlfileurl;
    }

    public void setSymptomhtmlfileurl(String symptomhtmlfileurl) {
        this.symptomhtmlfileurl = symptomhtmlfileurl;
    }

    public int getMarkid() {
        return markid;
    }

    public void setMarkid(int markid) {
        this.markid = markid;
    }

    public int getSymptomid() {
        return symptomid;
    }

    public void setSymptomid(int symptomid) {
        this.symptomid = symptomid;
    }

    public String getSymptomname() {
        return symptomname;
    }

    public void setSymptomname(String symptomname) {
        this.symptomname = symptomname;
    }

    public String getSymptomdesc() {
        return symptomdesc;
    }

    public void setSymptomdesc(String symptomdesc) {
        this.symptomdesc = symptomdesc;
    }
}
