/*
 * Describes the other party in a chat, with an id, a display name and a relative avatar path, as a
 * plain serializable get/set bean.
 */
package com.zs.yytMobile.bean;

import java.io.Serializable;

/**
 * 聊天对象的信息(ChatActivityBean.objinfo).
 */
public class ChatToBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 用户id */
    private int userid;
    /** 名称 */
    private String username;
    /** 头像(相对路径) */
    private String imageurl;

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }
}
