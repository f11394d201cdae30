/*
 * Carries one health article's display data: its source, title and subtitle, the URL of its
 * content, two images, a report time, and view and like counts. It is a bare getter/setter holder
 * with no constructor logic, validation or toString. The int counters therefore start at 0 and the
 * object fields at null until they are set.
 */
package com.zs.yytMobile.bean;

import java.util.Date;

public class HealthArticle {
    private int articleid;
    private String articlesource;
    private String articletitle;
    private String articlecontenturl;
    /**
     * A mutable java.util.Date that is held by reference. setReporttime and getReporttime pass the
     * same object through, so changing it outside this class changes the article's time.
     */
    private Date reporttime;
    /**
     * viewcnt and likecnt are plain ints with no bounds check, so any value, including a negative
     * one, is stored as given.
     */
    private int viewcnt;
    private int likecnt;
    private String subtitle;
    private String articleimg;
    private String titleimg;

    public int getArticleid() {
        return articleid;
    }

    public void setArticleid(int articleid) {
        this.articleid = articleid;
    }

    public String getArticlesource() {
        return articlesource;
    }

    public void setArticlesource(String articlesource) {
        this.articlesource = articlesource;
    }

    public String getArticletitle() {
        return articletitle;
    }

    public void setArticletitle(String articletitle) {
        this.articletitle = articletitle;
    }

    public String getArticlecontenturl() {
        return articlecontenturl;
    }

    public void setArticlecontenturl(String articlecontenturl) {
        this.articlecontenturl = articlecontenturl;
    }

    public Date getReporttime() {
        return reporttime;
    }

    public void setReporttime(Date reporttime) {
        this.reporttime = reporttime;
    }


    public int getViewcnt() {
        return viewcnt;
    }

    public void setViewcnt(int viewcnt) {
        this.viewcnt = viewcnt;
    }

    public int getLikecnt() {
        return likecnt;
    }

    public void setLikecnt(int likecnt) {
        this.likecnt = likecnt;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getArticleimg() {
        return articleimg;
    }

    public void setArticleimg(String articleimg) {
        this.articleimg = articleimg;
    }

    public String getTitleimg() {
        return titleimg;
    }

    public void setTitleimg(String titleimg) {
        this.titleimg = titleimg;
    }
}
