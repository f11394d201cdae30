/*
 * Pairs an Integer id with a name; the boxed id can be null, and assigning it to an int then
 * throws NullPointerException.
 */
package com.zs.yytMobile.bean;

public class DrugUseMethod {
    private Integer usemethodid;
    private String usemethodname;

    public void setUsemethodid(Integer usemethodid) {
        this.usemethodid = usemethodid;
    }

    public Integer getUsemethodid() {
        return usemethodid;
    }

    public void setUsemethodname(String usemethodname) {
        this.usemethodname = usemethodname;
    }

    public String getUsemethodname() {
        return usemethodname;
    }
}
