/*
 * Holds one health-news subscription keyword as a serializable bean: a keyword id, the keyword
 * text, a subscription id and a 1/0 subscribed flag, all read and written through plain getters
 * and setters.
 */
package com.zs.yytMobile.bean;

import java.io.Serializable;

/**
 * 健康资讯的订阅关键字.
 */
public class SubscribeInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 关键字id, 自己输入的关键字为 null */
    private Integer keyid;
    /** 关键字 */
    private String keyname;
    /** 订阅id, 未订阅为 null */
    private Integer subscribeid;
    /** 是否已订阅: 1 是, 0 否 */
    private int selected;

    public Integer getKeyid() {
        return keyid;
    }

    public void setKeyid(Integer keyid) {
        this.keyid = keyid;
    }

    public String getKeyname() {
        return keyname;
    }

    public void setKeyname(String keyname) {
        this.keyname = keyname;
    }

    public Integer getSubscribeid() {
        return subscribeid;
    }

    public void setSubscribeid(Integer subscribeid) {
        this.subscribeid = subscribeid;
    }

    /**
     * Returns the flag as a raw int, so callers test it against 1 rather than getting a boolean.
     */
    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }
}
