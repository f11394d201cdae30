/*
 * Pairs an Integer id with a name; because the id is boxed, it can be null, and unboxing it to int
 * then throws NullPointerException.
 */
package com.zs.yytMobile.bean;

public class DrugProperty {
    private Integer propertyid;
    private String propertyname;

    public void setPropertyid(Integer propertyid) {
        this.propertyid = propertyid;
    }

    public Integer getPropertyid() {
        return propertyid;
    }

    public void setPropertyname(String propertyname) {
        this.propertyname = propertyname;
    }

    public String getPropertyname() {
        return propertyname;
    }
}
