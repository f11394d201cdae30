/*
 * Stand-in for the Baidu location SDK's LocationClient (com.baidu.location). There is no location
 * device: every fix is read from Java system properties, at the time of the fix:
 *   yyt.lat, yyt.lng       the point, in degrees (bd09ll); default 30.2741, 120.1640 (Wulin Square, Hangzhou)
 *   yyt.address            the address; default 浙江省杭州市下城区武林广场1号
 *   yyt.province, yyt.city default 浙江省, 杭州市
 * (address, province and city only when the option asks for the address, as with the SDK).
 * start() gives a fix, then one every scan span while started when the span is 1000 ms or more;
 * requestLocation() gives one more while started, unless a fix is already on its way. Fixes are
 * posted to the main looper and go to the listeners registered when they arrive.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class LocationClient {

    private static final float RADIUS = 40f;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private boolean pending;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            pending = false;
            if (!started) {
                return;
            }
            BDLocation location = readLocation();
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (started && option.scanSpan >= 1000 && !pending) {
                pending = true;
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (!started) {
            started = true;
            post();
        }
    }

    public void stop() {
        started = false;
        pending = false;
        handler.removeCallbacks(report);
    }

    public void requestLocation() {
        if (started) {
            post();
        }
    }

    private void post() {
        if (!pending) {
            pending = true;
            handler.removeCallbacks(report);
            handler.post(report);
        }
    }

    private BDLocation readLocation() {
        double latitude = Double.parseDouble(System.getProperty("yyt.lat", "30.2741"));
        double longitude = Double.parseDouble(System.getProperty("yyt.lng", "120.1640"));
        String address = option.isNeedAddress ? System.getProperty("yyt.address", "浙江省杭州市下城区武林广场1号") : null;
        String province = option.isNeedAddress ? System.getProperty("yyt.province", "浙江省") : null;
        String city = option.isNeedAddress ? System.getProperty("yyt.city", "杭州市") : null;
        return new BDLocation(latitude, longitude, RADIUS, address, province, city);
    }
}
