/*
 * Carries card-use statistics: a list of CardInfoBean usage entries plus card counts for the
 * current week and month, the last week and month, all weeks and all months, and a patient count.
 * It is a passive holder with getters, setters and a toString that prints every field. No count is
 * computed from the list or checked against it, so each number is whatever the code filling the
 * object set.
 */
package com.zs.yytMobile.bean;

import java.util.List;

public class MyCardInfoBean {
    /**
     * Stored and returned by reference, so changes made through getUsedesc affect this object. It
     * is null until setUsedesc is called.
     */
    private List<CardInfoBean> usedesc;
    private int allWeekCardCnt;
    private int curWeekCardCnt;
    private int curMonthCardCnt;
    private int patientCnt;
    private int lastMonthCardCnt;
    private int lastWeekCardCnt;
    private int allMonthCardCnt;

    public List<CardInfoBean> getUsedesc() {
        return usedesc;
    }

    public void setUsedesc(List<CardInfoBean> usedesc) {
        this.usedesc = usedesc;
    }

    public int getAllWeekCardCnt() {
        return allWeekCardCnt;
    }

    public void setAllWeekCardCnt(int allWeekCardCnt) {
        this.allWeekCardCnt = allWeekCardCnt;
    }

    public int getCurWeekCardCnt() {
        return curWeekCardCnt;
    }

    public void setCurWeekCardCnt(int curWeekCardCnt) {
        this.curWeekCardCnt = curWeekCardCnt;
    }

    public int getCurMonthCardCnt() {
        return curMonthCardCnt;
    }

    public void setCurMonthCardCnt(int curMonthCardCnt) {
        this.curMonthCardCnt = curMonthCardCnt;
    }

    public int getPatientCnt() {
        return patientCnt;
    }

    public void setPatientCnt(int patientCnt) {
        this.patientCnt = patientCnt;
    }

    public int getLastMonthCardCnt() {
        return lastMonthCardCnt;
    }

    public void setLastMonthCardCnt(int lastMonthCardCnt) {
        this.lastMonthCardCnt = lastMonthCardCnt;
    }

    public int getLastWeekCardCnt() {
        return lastWeekCardCnt;
    }

    public void setLastWeekCardCnt(int lastWeekCardCnt) {
        this.lastWeekCardCnt = lastWeekCardCnt;
    }

    public int getAllMonthCardCnt() {
        return allMonthCardCnt;
    }

    public void setAllMonthCardCnt(int allMonthCardCnt) {
        this.allMonthCardCnt = allMonthCardCnt;
    }

    /**
     * Puts usedesc first, rendered by the list's own toString, and then the seven counts in
     * declaration order.
     */
    @Override
    public String toString() {
        return "MyCardInfoBean{" +
                "usedesc=" + usedesc +
                ", allWeekCardCnt=" + allWeekCardCnt +
                ", curWeekCardCnt=" + curWeekCardCnt +
                ", curMonthCardCnt=" + curMonthCardCnt +
                ", patientCnt=" + patientCnt +
                ", lastMonthCardCnt=" + lastMonthCardCnt +
                ", lastWeekCardCnt=" + lastWeekCardCnt +
                ", allMonthCardCnt=" + allMonthCardCnt +
                '}';
    }
}
