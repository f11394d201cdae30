/*
 * Wraps a list of AlbumBean in one Serializable holder; serialization succeeds only if the list
 * and its elements are serializable too.
 */
package com.zs.yytMobile.bean;

import java.io.Serializable;
import java.util.List;

public class PhotoFolderSerializable implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<AlbumBean> list;

    public List<AlbumBean> getList() {
        return list;
    }

    public void setList(List<AlbumBean> list) {
        this.list = list;
    }


}
