/*
 * Static helpers shared across the app: regex validation, a click debouncer, unit and distance
 * conversions, device and package info, system service queries, and intents for the gallery,
 * camera, launcher badge and soft keyboard. getMessageDigest turns chat messages into preview
 * text. lastClickTime is the only mutable static field. isActivityFirstTimeLaunch keeps its flag
 * in SharedPreferences instead.
 */
package com.zs.yytMobile.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 通用工具类
 */
public class Util {

    /** 两次点击的最短间隔(毫秒), 小于它的第二次点击被忽略 */
    private static final long DOUBLE_CLICK_INTERVAL = 500;
    /**
     * Time of the last accepted click in milliseconds; it starts at 0, so the first call is
     * accepted.
     */
    private static long lastClickTime;

    /** 手机号: 1开头的11位数字 */
    private static final Pattern MOBILE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");
    /** 推送的别名和标签: 汉字、字母、数字、_ 和 - */
    private static final Pattern TAG_ALIAS_PATTERN = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_-]+$");
    /** 地球平均半径(米) */
    private static final double EARTH_RADIUS = 6371000.0;

    /** null 或长度为 0 的字符串为空 */
    public static boolean isEmpty(String str) {
        // Unlike StringUtil.isEmpty, a string such as " " counts as non-empty here.
        return str == null || str.length() == 0;
    }

    /**
     * 防止快速重复点击: 距上一次调用不足 500 毫秒时返回 true
     */
    public static synchronized boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long interval = time - lastClickTime;
        // interval >= 0 treats a clock that moved backwards as a new click. E.g. clicks at 1000
        // and 1300 ms: the second returns true and lastClickTime stays 1000, so a third click at
        // 1550 is accepted.
        if (interval >= 0 && interval < DOUBLE_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 两个经纬度之间的直线距离(大圆距离), 单位: 米
     */
    public static double calStraightLineDistance(double lat_a, double lon_a, double lat_b, double lon_b) {
        double radLatA = Math.toRadians(lat_a);
        double radLatB = Math.toRadians(lat_b);
        double dLat = radLatB - radLatA;
        double dLon = Math.toRadians(lon_b) - Math.toRadians(lon_a);
        // Haversine formula: h is the squared half-chord between the points and 2R·asin(√h) is the
        // arc. E.g. (0,0) to (0,1) gives about 111195 m.
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(radLatA) * Math.cos(radLatB) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // Math.min caps √h at 1, because rounding can push it just above 1, where asin returns
        // NaN.
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }

    /** dp 转 px, 四舍五入 */
    public static int dpToPx(int dp, float density) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 3 dp at
        // density 1.5 is 4.5, which becomes 5.
        return (int) (dp * density + 0.5f);
    }

    /** sp 转 px, 四舍五入 */
    public static int sp2px(Context context, float spValue) {
        // scaledDensity includes the user's font-size setting, so the result follows it.
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * 设备标识(ANDROID_ID), 取不到时为 ""
     */
    public static String getDeviceID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID is replaced by "", so key "9" in getDeviceInfoAsMap is never null.
        return id == null ? "" : id;
    }

    /**
     * 手机参数: "6" 手机型号, "8" 系统版本, "9" 设备标识, "10" 软件版本号(versionCode), "11" 版本名称(versionName)
     */
    public static Map<String, String> getDeviceInfoAsMap(Activity activity) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("6", Build.MODEL);
        map.put("8", Build.VERSION.RELEASE);
        map.put("9", getDeviceID(activity));
        // If the package lookup fails, "10" becomes "0" and "11" becomes "".
        int versionCode = 0;
        String versionName = "";
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            versionCode = info.versionCode;
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        map.put("10", String.valueOf(versionCode));
        map.put("11", versionName);
        return map;
    }

    /**
     * 该界面是否第一次启动: 第一次调用返回 true 并记下, 以后都返回 false
     */
    public static boolean isActivityFirstTimeLaunch(Activity activity) {
        SharedPreferences config = activity.getSharedPreferences(AccountUtil.ACTIVITY_CONFIG, Context.MODE_PRIVATE);
        // Keyed by the Activity's fully qualified class name, so each Activity class is tracked
        // separately in the ACTIVITY_CONFIG file. apply updates the in-memory value at once and
        // writes to disk in the background.
        String key = activity.getClass().getName();
        if (config.getBoolean(key, false)) {
            return false;
        }
        config.edit().putBoolean(key, true).apply();
        return true;
    }

    /** 该服务是否正在运行 */
    public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) return false;
        // Integer.MAX_VALUE asks for every running service. Matching compares only the class name,
        // not the package.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) return false;
        for (ActivityManager.RunningServiceInfo info : services) {
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** 是否有可用的网络连接 */
    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) return false;
        NetworkInfo info = manager.getActiveNetworkInfo();
        // isConnected is true only for a connection that is up, not one that is still connecting.
        return info != null && info.isConnected();
    }

    /** 推送的别名和标签只能由汉字、字母、数字、_ 和 - 组成 */
    public static boolean isValidTagAndAlias(String s) {
        // The class allows U+4E00 to U+9FA5, digits, ASCII letters, _ and -; "+" makes "" fail.
        return s != null && TAG_ALIAS_PATTERN.matcher(s).matches();
    }

    /** 是否为手机号码 */
    public static boolean isMobileNum(String mobile) {
        // The second digit must be 3 to 9: "13800000000" passes, while "12800000000" and numbers
        // of 10 or 12 digits fail.
        return mobile != null && MOBILE_PATTERN.matcher(mobile).matches();
    }

    /** 非空且每个字符都是汉字 */
    public static boolean isChinese(String str) {
        if (isEmpty(str)) return false;
        for (int i = 0; i < str.length(); i++) {
            // Checks each char on its own, so a character stored as a surrogate pair fails.
            Character.UnicodeBlock block = Character.UnicodeBlock.of(str.charAt(i));
            if (block != Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                    && block != Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                    && block != Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS) {
                return false;
            }
        }
        return true;
    }

    /** SD卡是否已挂载 */
    public static boolean existSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** 弹出软键盘 */
    public static void openIME(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** 收起软键盘 */
    public static void closeIME(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * 打开图库选择一张图片, 结果(data.getData()为图片的Uri)回到 onActivityResult(requestCode)
     */
    public static void selectPhoto(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 打开相机拍照, 照片写入 file, 结果回到 onActivityResult(requestCode)
     */
    public static void takePhoto(Activity activity, int requestCode, File file) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With a null file, no EXTRA_OUTPUT is set, and where the photo goes is left to the camera
        // app.
        if (file != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 桌面图标上的未读数角标, count 为 0 时清除
     */
    public static void setBadge(Context context, int count) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without a launch Activity there is no class name to put in the broadcast, so nothing is
        // sent.
        if (launch == null || launch.getComponent() == null) return;
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        // Negative counts are sent as 0.
        intent.putExtra("badge_count", Math.max(count, 0));
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
        context.sendBroadcast(intent);
    }

    /**
     * 会话列表中显示的消息摘要: 文字消息为其内容, 其他消息为类型名
     */
    public static String getMessageDigest(EMMessage message, Context context) {
        String digest = "";
        // Any type not listed leaves the digest "", and a text body with null content also yields
        // "".
        switch (message.getType()) {
            case TXT:
                digest = ((TextMessageBody) message.getBody()).getMessage();
                break;
            case IMAGE:
                digest = "[图片]";
                break;
            case VOICE:
                digest = "[语音]";
                break;
            case VIDEO:
                digest = "[视频]";
                break;
            default:
                break;
        }
        return digest == null ? "" : digest;
    }
}
