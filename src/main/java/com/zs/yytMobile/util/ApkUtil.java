/*
 * Hands an APK to the system package installer through an ACTION_VIEW intent with the APK MIME
 * type; the String overload wraps the path in a File.
 */
package com.zs.yytMobile.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 安装包工具
 */
public class ApkUtil {

    /** 调用系统安装程序安装 apk */
    public static void installApk(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // NEW_TASK lets a non-Activity context, such as the application context, start the
        // installer activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** 调用系统安装程序安装 path 处的 apk */
    public static void installApk(Context context, String path) {
        installApk(context, new File(path));
    }
}
