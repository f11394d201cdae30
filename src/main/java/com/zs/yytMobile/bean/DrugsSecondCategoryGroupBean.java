/*
 * Holds a top-level category with the same typeid, parenttypeid, typename and childcnt fields as
 * DrugsSecondCategoryChildBean, plus children, a List of those child beans, which together form a
 * two-level tree. childcnt is stored separately and is never computed from or checked against
 * children.size(). toString prints the list through the List's own toString, which in turn prints
 * each child through its toString.
 */
package com.zs.yytMobile.bean;

import java.util.List;

/***
 * 第一级 分类名称
 */

public class DrugsSecondCategoryGroupBean {

    private int typeid;
    private int childcnt;
    private int parenttypeid;
    private String typename;
    /**
     * Null until set. The setter stores the caller's list and the getter returns that same list,
     * so changes made through either reference show up in this bean.
     */
    private List<DrugsSecondCategoryChildBean> children;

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

    public List<DrugsSecondCategoryChildBean> getChildren() {
        return children;
    }

    public void setChildren(List<DrugsSecondCategoryChildBean> children) {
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
        return "DrugsSecondCategoryGroupBean{" +
                "typeid=" + typeid +
                ", childcnt=" + childcnt +
                ", parenttypeid=" + parenttypeid +
                ", typename='" + typename + '\'' +
                ", children=" + children +
                '}';
    }
}
