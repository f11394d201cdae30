/*
 * Holds one category node: its typeid, the parenttypeid it sits under, its typename and a
 * childcnt, with getters, setters and a one-line toString. In this class children is a plain
 * String, not a list, so no nested nodes are held. DrugsSecondCategoryGroupBean, by contrast,
 * keeps a List of these objects.
 */
package com.zs.yytMobile.bean;

/***
 * 二级分类页面
 */

public class DrugsSecondCategoryChildBean {

    private int typeid;
    private int childcnt;
    private int parenttypeid;
    private String typename;
    private String children;

    public int getChildcnt() {
        return childcnt;
    }

    public void setChildcnt(int childcnt) {
        this.childcnt = childcnt;
    }

    public int getParenttypeid() {
        return parenttypeid;
    }

    public void setParenttypeid(int parenttypeid) {
        this.parenttypeid = parenttypeid;
    }

    public String getChildren() {
        return children;
    }

    public void setChildren(String children) {
        this.children = children;
    }


    public int getTypeid() {
        return typeid;
    }

    public void setTypeid(int typeid) {
        this.typeid = typeid;
    }

    public String getTypename() {
        return typename;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }

    @Override
    public String toString() {
        return "DrugsSecondCategoryChildBean{" +
                "typeid=" + typeid +
                ", childcnt=" + childcnt +
                ", parenttypeid=" + parenttypeid +
                ", typename='" + typename + '\'' +
                ", children='" + children + '\'' +
                '}';
    }
}
