/*
 * Stand-in for the Baidu map SDK's UiSettings (com.baidu.mapapi.map): switches of the map's
 * gestures and controls. The plain map view only keeps them.
 */
package com.baidu.mapapi.map;

public final class UiSettings {

    private boolean compassEnabled = true;
    private boolean overlookingGesturesEnabled = true;

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
        overlookingGesturesEnabled = enabled;
    }
}
