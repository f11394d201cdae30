/*
 * Describes one image for a drug: boxed imageid and drugid that can be null, a file path, and an
 * int flag, each with its own getter and setter.
 */
package com.zs.yytMobile.bean;

public class    Drugimage {
    private Integer imageid;
    private Integer drugid;
    private String filepath;
    /**
     * A primitive int, unlike the two boxed ids, so it reads 0 rather than null when unset.
     */
    private int ismain;

    public Integer getImageid() {
        return imageid;
    }

    public void setImageid(Integer imageid) {
        this.imageid = imageid;
    }

    public Integer getDrugid() {
        return drugid;
    }

    public void setDrugid(Integer drugid) {
        this.drugid = drugid;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public int getIsmain() {
        return ismain;
    }

    public void setIsmain(int ismain) {
        this.ismain = ismain;
    }
}
