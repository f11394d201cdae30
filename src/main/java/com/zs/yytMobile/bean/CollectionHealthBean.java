/*
 * Holds one saved health article: its id, titles, title image, page address, like and view counts,
 * and publish time. It is a plain serializable bean with no logic beyond get and set.
 */
package com.zs.yytMobile.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 收藏的健康资讯.
 */
public class CollectionHealthBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 文章id */
    private int articleid;
    /** 标题 */
    private String articletitle;
    /** 副标题 */
    private String subtitle;
    /** 标题图片地址 */
    private String titleimg;
    /** 文章网页地址 */
    private String articlecontenturl;
    /** 点赞数 */
    private int likecnt;
    /** 浏览数 */
    private int viewcnt;
    /** 发布时间 */
    private Date reporttime;

    public int getArticleid() {
        return articleid;
    }

    public void setArticleid(int articleid) {
        this.articleid = articleid;
    }

    public String getArticletitle() {
        return articletitle;
    }

    public void setArticletitle(String articletitle) {
        this.articletitle = articletitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getTitleimg() {
        return titleimg;
    }

    public void setTitleimg(String titleimg) {
        this.titleimg = titleimg;
    }

    public String getArticlecontenturl() {
        return articlecontenturl;
    }

    public void setArticlecontenturl(String articlecontenturl) {
        this.articlecontenturl = articlecontenturl;
    }

    /**
     * The counts are ints that default to 0 until set, so 0 cannot be told apart from a value that
     * was never filled in.
     */
    public int getLikecnt() {
        return likecnt;
    }

    public void setLikecnt(int likecnt) {
        this.likecnt = likecnt;
    }

    public int getViewcnt() {
        return viewcnt;
    }

    public void setViewcnt(int viewcnt) {
        this.viewcnt = viewcnt;
    }

    /**
     * Returns the stored Date reference itself, so changing it through the result also changes
     * this bean; it is null until set.
     */
    public Date getReporttime() {
        return reporttime;
    }

    public void setReporttime(Date reporttime) {
        this.reporttime = reporttime;
    }
}
