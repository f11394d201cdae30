/*
 * Holds card record fields as a plain mutable bean: ids and codes as ints, times and descriptions
 * as strings, with a getter and setter for each. toString prints all of them. There is no logic or
 * validation; ints read as 0 and strings as null until they are set.
 */
package com.zs.yytMobile.bean;

public class CardInfoBean {
    private int cardid;
    /**
     * cardstatus and cardtype are bare int codes; this class gives them no meaning and accepts any
     * value.
     */
    private int cardstatus;
    private int cardtype;
    /**
     * createtime, validdate and happentime are kept as raw strings; nothing here parses or checks
     * their format.
     */
    private String createtime;
    private int doctorid;
    private int userid;
    private String validdate;
    private String happentime;
    private String cardusedesc;
    private String username;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getHappentime() {
        return happentime;
    }

    public void setHappentime(String happentime) {
        this.happentime = happentime;
    }

    public String getCardusedesc() {
        return cardusedesc;
    }

    public void setCardusedesc(String cardusedesc) {
        this.cardusedesc = cardusedesc;
    }

    public int getCardid() {
        return cardid;
    }

    public void setCardid(int cardid) {
        this.cardid = cardid;
    }

    public int getCardstatus() {
        return cardstatus;
    }

    public void setCardstatus(int cardstatus) {
        this.cardstatus = cardstatus;
    }

    public int getCardtype() {
        return cardtype;
    }

    public void setCardtype(int cardtype) {
        this.cardtype = cardtype;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public int getDoctorid() {
        return doctorid;
    }

    public void setDoctorid(int doctorid) {
        this.doctorid = doctorid;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getValiddate() {
        return validdate;
    }

    public void setValiddate(String validdate) {
        this.validdate = validdate;
    }

    @Override
    public String toString() {
        return "CardInfoBean{" +
                "cardid=" + cardid +
                ", cardstatus=" + cardstatus +
                ", cardtype=" + cardtype +
                ", createtime='" + createtime + '\'' +
                ", doctorid=" + doctorid +
                ", userid=" + userid +
                ", validdate='" + validdate + '\'' +
                ", happentime='" + happentime + '\'' +
                ", cardusedesc='" + cardusedesc + '\'' +
                ", username='" + username + '\'' +

                '}';
    }
}
