/*
 * Stand-in for the Baidu map SDK's MapStatus (com.baidu.mapapi.map): the map's centre, zoom level
 * and the screen point (inside the map view) that shows the centre.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {

    public final LatLng target;
    public final float zoom;
    public final Point targetScreen;

    MapStatus(LatLng target, float zoom, Point targetScreen) {
        this.target = target;
        this.zoom = zoom;
        this.targetScreen = targetScreen;
    }
}
