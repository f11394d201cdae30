/*
 * Holds one diagnosis-advice template as a serializable bean: an int id, which reads 0 until set,
 * and its text content.
 */
package com.zs.yytMobile.bean;

import java.io.Serializable;

/**
 * 诊断建议模板.
 */
public class TempateBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 模板id */
    private int templateid;
    /** 模板内容 */
    private String templatecontent;

    public int getTemplateid() {
        return templateid;
    }

    public void setTemplateid(int templateid) {
        this.templateid = templateid;
    }

    public String getTemplatecontent() {
        return templatecontent;
    }

    public void setTemplatecontent(String templatecontent) {
        this.templatecontent = templatecontent;
    }
}
