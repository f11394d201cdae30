/*
 * Holds one ill's id, name, description, situation and URL, each with its own getter and setter.
 */
package com.zs.yytMobile.bean;

public class DiseaseInfo {
    private String illdesc;
    private String illhtmlfileurl;
    private String illname;
    /**
     * An int id that reads 0 until set; the text fields read null until set, and no setter checks
     * its input.
     */
    private int illid;
    private String illsituation;

    public String getIllhtmlfileurl() {
        return illhtmlfileurl;
    }

    public void setIllhtmlfileurl(String illhtmlfileurl) {
        this.illhtmlfileurl = illhtmlfileurl;
    }

    public String getIllname() {
        return illname;
    }

    public void setIllname(String illname) {
        this.illname = illname;
    }

    public int getIllid() {
        return illid;
    }

    public void setIllid(int illid) {
        this.illid = illid;
    }

    public String getIlldesc() {
        return illdesc;
    }

    public void setIlldesc(String illdesc) {
        this.illdesc = illdesc;
    }

    public String getIllsituation() {
        return this.illsituation;
    }

    public void setIllsituation(String illsituation) {
        this.illsituation = illsituation;
    }
}
