/*
 * Holds one ad statistics record as a plain get/set bean. Nothing here checks that type is 1 or 2
 * or that time holds digits; all three values are stored exactly as set.
 */
package com.zs.yytMobile.bean;

import java.io.Serializable;

/**
 * 广告统计: 广告id、类型(1 展示, 2 点击)和发生时间(毫秒的文字). 上传时按这三个键转成 JSON.
 */
public class AdStatisticBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 广告id */
    private int id;
    /** 1 展示, 2 点击 */
    private int type;
    /** 时间(毫秒) */
    private String time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
