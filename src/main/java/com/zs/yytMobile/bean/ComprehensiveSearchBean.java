/*
 * Groups five result lists of different element types into one object, one list each for articles,
 * ills, drugs, symptoms and targets. Every list is null until its setter is called, and the
 * setters keep the caller's list reference as is, so later changes to that list show through the
 * getter. Read each getter with a null check, since any of the five lists can be absent.
 */
package com.zs.yytMobile.bean;

import java.util.List;

public class ComprehensiveSearchBean {
    private List<ArticleBean> articleList;
    private List<IllBean> illList;
    private List<SearchDrugsBean> drugList;
    private List<SymptomBean> symptomList;
    private List<TargetBean> targetList;

    public List<TargetBean> getTargetList() {
        return targetList;
    }

    /**
     * Stores the reference itself: the caller and this bean then share one list, and clearing it
     * in either place empties both.
     */
    public void setTargetList(List<TargetBean> targetList) {
        this.targetList = targetList;
    }

    public List<SymptomBean> getSymptomList() {
        return symptomList;
    }

    public void setSymptomList(List<SymptomBean> symptomList) {
        this.symptomList = symptomList;
    }

    public List<ArticleBean> getArticleList() {
        return articleList;
    }

    public void setArticleList(List<ArticleBean> articleList) {
        this.articleList = articleList;
    }

    public List<IllBean> getIllList() {
        return illList;
    }

    public void setIllList(List<IllBean> illList) {
        this.illList = illList;
    }

    public List<SearchDrugsBean> getDrugList() {
        return drugList;
    }

    public void setDrugList(List<SearchDrugsBean> drugList) {
        this.drugList = drugList;
    }

    /**
     * Prints the five lists in field order, using each list's own toString; a list that was never
     * set prints as null.
     */
    @Override
    public String toString() {
        return "ComprehensiveSearchBean{" +
                "articleList=" + articleList +
                ", illList=" + illList +
                ", drugList=" + drugList +
                ", symptomList=" + symptomList +
                ", targetList=" + targetList +
                '}';
    }
}
