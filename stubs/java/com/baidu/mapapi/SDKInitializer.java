/*
 * Stand-in for the Baidu map SDK's SDKInitializer (com.baidu.mapapi). The real SDK loads its native
 * map engine and checks the developer key here; this plain stand-in only keeps the application
 * context, which BitmapDescriptorFactory uses to decode resources.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }

    /** The context given to initialize, or null before it ran. */
    public static Context getContext() {
        return sContext;
    }
}
