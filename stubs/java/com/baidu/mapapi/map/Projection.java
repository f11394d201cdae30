/*
 * Stand-in for the Baidu map SDK's Projection (com.baidu.mapapi.map): turns points of the map view
 * into coordinates around the map's centre, at 256 * 2^zoom pixels for the whole circle of
 * longitude.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {

    private final BaiduMap map;

    Projection(BaiduMap map) {
        this.map = map;
    }

    public LatLng fromScreenLocation(Point point) {
        if (point == null) {
            return null;
        }
        Point centre = map.getMapStatus().targetScreen;
        LatLng target = map.target;
        double degreesPerPixel = degreesPerPixel(map.zoom);
        double longitude = target.longitude + (point.x - centre.x) * degreesPerPixel;
        double latitude = target.latitude - (point.y - centre.y) * degreesPerPixel * Math.cos(Math.toRadians(target.latitude));
        return new LatLng(latitude, longitude);
    }

    Point toScreenLocation(LatLng latLng) {
        Point centre = map.getMapStatus().targetScreen;
        LatLng target = map.target;
        double degreesPerPixel = degreesPerPixel(map.zoom);
        int x = centre.x + (int) Math.round((latLng.longitude - target.longitude) / degreesPerPixel);
        int y = centre.y - (int) Math.round((latLng.latitude - target.latitude)
                / (degreesPerPixel * Math.cos(Math.toRadians(target.latitude))));
        return new Point(x, y);
    }

    private static double degreesPerPixel(float zoom) {
        return 360.0 / (256.0 * Math.pow(2, zoom));
    }
}
