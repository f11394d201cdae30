/*
 * Holds one collected ill entry, with int ids and String text fields, each with its own getter and
 * setter.
 */
package com.zs.yytMobile.bean;

public class CollectionIllBean {
    /**
     * markid and illid are ints and read 0 until set, so a freshly built instance cannot be told
     * apart from one holding real zero ids.
     */
    private int markid;
    private String illdesc;
    private int illid;
    private String illname;
    private String illsituation;
    private String illhtmlfileurl;

    public String getIllhtmlfileurl() {
        return illhtmlfileurl;
    }

    public void setIllhtmlfileurl(String illhtmlfileurl) {
        this.illhtmlfileurl = illhtmlfileurl;
    }

    public int getMarkid() {
        return markid;
    }

    public void setMarkid(int markid) {
        this.markid = markid;
    }

    public int getIllid() {
        return illid;
    }

    public void setIllid(int illid) {
        this.illid = illid;
    }

    public String getIllname() {
        return illname;
    }

    public void setIllname(String illname) {
        this.illname = illname;
    }

    public String getIlldesc() {
        return illdesc;
    }

    public void setIlldesc(String illdesc) {
        this.illdesc = illdesc;
    }

    public String getIllsituation() {
        return illsituation;
    }

    public void setIllsituation(String illsituation) {
        this.illsituation = illsituation;
    }
}
