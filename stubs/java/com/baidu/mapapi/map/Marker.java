/*
 * Stand-in for the Baidu map SDK's Marker (com.baidu.mapapi.map): a point on the map with an icon,
 * a title and the extra information its options carried.
 */
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {

    private final LatLng position;
    final BitmapDescriptor icon;
    private final String title;
    private final Bundle extraInfo;
    private final boolean draggable;

    Marker(LatLng position, BitmapDescriptor icon, String title, Bundle extraInfo, boolean draggable) {
        this.position = position;
        this.icon = icon;
        this.title = title;
        this.extraInfo = extraInfo;
        this.draggable = draggable;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }
}
