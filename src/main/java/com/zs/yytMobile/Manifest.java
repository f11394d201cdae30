/*
 * Holds the app's custom push-message permission name as a string constant.
 */
package com.zs.yytMobile;

public final class Manifest {


    public static final class permission {
        public static final String JPUSH_MESSAGE =
                "com.zs.yytMobile.permission.JPUSH_MESSAGE";
    }
}
