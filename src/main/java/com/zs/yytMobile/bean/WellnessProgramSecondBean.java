/*
 * Groups two lists for one second-level history entry: drugList of RegularMedicineBean and
 * commonList of PrevalentDiseasesBean, with plain accessors.
 */
package com.zs.yytMobile.bean;

import java.util.ArrayList;

/**
 *
 * description：<大处方--二级历史中的bean>
 */
public class WellnessProgramSecondBean {

    @Override
    public String toString() {
        return "WellnessProgramSecondBean{" +
                "drugList=" + drugList +
                ", commonList=" + commonList +
                '}';
    }

    /**
     * Both lists are stored and returned by reference, typed as the concrete ArrayList, and stay
     * null until set; toString then prints null for them.
     */
    private ArrayList<RegularMedicineBean> drugList;
    private ArrayList<PrevalentDiseasesBean> commonList;

    public ArrayList<RegularMedicineBean> getDrugList() {
        return drugList;
    }

    public void setDrugList(ArrayList<RegularMedicineBean> drugList) {
        this.drugList = drugList;
    }

    public ArrayList<PrevalentDiseasesBean> getCommonList() {
        return commonList;
    }

    public void setCommonList(ArrayList<PrevalentDiseasesBean> commonList) {
        this.commonList = commonList;
    }



}
