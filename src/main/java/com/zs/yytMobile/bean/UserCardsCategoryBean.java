/*
 * Carries two counts, weekcardcnt and monthcardcnt, as ints with plain accessors and a toString
 * for logging; both read 0 until set, and negative values are not rejected.
 */
package com.zs.yytMobile.bean;

/**
 *
 * <br>优惠券或省钱卡数量bean
 */
public class UserCardsCategoryBean {
    private int weekcardcnt;
    private int monthcardcnt;

    public int getWeekcardcnt() {
        return weekcardcnt;
    }

    public void setWeekcardcnt(int weekcardcnt) {
        this.weekcardcnt = weekcardcnt;
    }

    public int getMonthcardcnt() {
        return monthcardcnt;
    }

    public void setMonthcardcnt(int monthcardcnt) {
        this.monthcardcnt = monthcardcnt;
    }

    @Override
    public String toString() {
        return "UserCardsCategoryBean{" +
                "weekcardcnt=" + weekcardcnt +
                ", monthcardcnt=" + monthcardcnt +
                '}';
    }
}
