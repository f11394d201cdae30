/*
 * Holds one location fix as text coordinates plus a province and city, in a plain serializable
 * get/set bean.
 */
package com.zs.yytMobile.bean;

import java.io.Serializable;

/**
 * 定位结果: 经纬度(文字)和省、市.
 */
public class Location implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 纬度 */
    private String lat;
    /** 经度 */
    private String lng;
    /** 省份 */
    private String provinces;
    /** 城市 */
    private String city;

    /**
     * Coordinates are strings, so parse them before computing anything; a failed parse throws
     * NumberFormatException.
     */
    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getProvinces() {
        return provinces;
    }

    public void setProvinces(String provinces) {
        this.provinces = provinces;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
