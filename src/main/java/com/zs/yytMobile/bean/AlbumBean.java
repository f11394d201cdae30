/*
 * Describes one image folder: its name, a cover image path, a count and the list of PhotoBean
 * entries inside it. It is serializable, so the nested PhotoBean list travels with it.
 */
package com.zs.yytMobile.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 相册(一个图片文件夹): 名称、封面图片、图片数和其中的图片. 随 PhotoFolderSerializable 序列化.
 */
public class AlbumBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 相册名称 */
    private String name;
    /** 封面图片的绝对路径 */
    private String path;
    /** 图片数 */
    private int count;
    /** 相册中的图片 */
    private ArrayList<PhotoBean> photoList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * count is set on its own and is not taken from photoList, so the two agree only if the caller
     * sets them together.
     */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ArrayList<PhotoBean> getPhotoList() {
        return photoList;
    }

    public void setPhotoList(ArrayList<PhotoBean> photoList) {
        this.photoList = photoList;
    }
}
