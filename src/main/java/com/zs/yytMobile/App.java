/*
 * Application object that starts the process-wide services once, when the process is created.
 * These are the Easemob IM helper, logging, the default time zone, JPush, the single Constants
 * instance, the DbHelper, the device id and the Baidu map SDK. It also turns any uncaught
 * exception into a CrashActivity launch, followed by killing the process. An activity list, kept
 * by addActivity and removeActivity, lets it finish all activities, all but one, or find one by
 * class. Other code reaches this object through obtainApp.
 */
package com.zs.yytMobile;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.easemob.EMCallBack;
import com.zs.yytMobile.activity.CrashActivity;
import com.zs.yytMobile.bean.UserBean;
import com.zs.yytMobile.db.DbHelper;
import com.zs.yytMobile.service.UploadAdDataService;
import com.zs.yytMobile.util.Util;
import com.zs.yytMobile.util.log.LogLevel;
import com.zs.yytMobile.util.log.Logger;

import java.util.LinkedList;
import java.util.TimeZone;

/**
 * @see Application
 */
public class App extends Application {


    /**
     * Kept in insertion order. Duplicates are allowed, and remove drops only the first equal
     * entry.
     */
    private LinkedList<Activity> activities = new LinkedList<Activity>();
    public static int device_w, device_h, device_w_dips, device_h_dips;
    public static float density;//像素转换比
    public long lastCountDownTime = -1;

    /**
     * 用户信息(需要时，才获取用户信息)
     */
    public UserBean userBean;
    /**
     * 当前设备的ID
     */
    public String deviceId = "";
    /**
     * 上次获取详细地址
     */
    public String detail_address = "";

    // 头像图片保存路径
    public String avatar_path;

    public static YYTHXSDKHelper hxSDKHelper;

    public DbHelper dbHelper;
    public Constants constants;


    @Override
    public void onCreate() {
        super.onCreate();

        // 初始化环信SDK
        hxSDKHelper = new YYTHXSDKHelper(this);
        hxSDKHelper.onInit(this);

        Logger.init("yytMobile").setMethodCount(6).setLogLevel(LogLevel.NONE).hideThreadInfo();
        // From here on, any date conversion in the process that gives no explicit zone uses
        // Asia/Shanghai, whatever the device setting.
        TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
        TimeZone.setDefault(tz);

        // 极光推送:
        JPushInterface.setDebugMode(BuildConfig.DEBUG);
        JPushInterface.init(this);

        // The constants field is still null at this point, so the constructor's one-instance check
        // passes; a second Constants(this) would throw. The instance stays unfilled until
        // initConstants runs with an Activity.
        constants =  new Constants(this);
        dbHelper = new DbHelper(this);
        deviceId = Util.getDeviceID(this);

        /***初始化百度SDK*/
        SDKInitializer.initialize(this);

        /***未捕获的异常: 显示Crash界面,结束进程*/
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                // The Throwable travels as a Serializable extra. NEW_TASK is required because an
                // Activity is started from the application context, and CLEAR_TASK drops the
                // existing task first. Killing the process right after the start means the
                // previous default handler never runs.
                Intent intent = new Intent(App.this, CrashActivity.class);
                intent.putExtra("exception", ex);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }

    public void logoutIM(EMCallBack callBack) {
        hxSDKHelper.logout(callBack);
    }

    /**
     * activity入栈
     */
    public void addActivity(Activity activity) {
        activities.add(activity);
        Logger.i("当前栈数量:" + activities.size());
        echoAllActivity();
    }

    /**
     * activity出栈
     */
    public void removeActivity(Activity activity) {
        activities.remove(activity);
        Logger.i("当前栈数量:" + activities.size());
        echoAllActivity();
    }

    /**
     * 遍历所有Activity并打印
     */
    @Deprecated
    private void echoAllActivity() {
        for (Activity activity : activities) {
            Logger.i("当前栈：" + activity.getClass());
        }
    }

    /**
     * Finishes every tracked activity but does not clear the list itself.
     */
    public void exit() {
        stopService(new Intent(this, UploadAdDataService.class));
        for (Activity activity : activities) {
            if (activity != null) activity.finish();
        }
    }

    /**
     * 除了参数所传的Activity以外，一次性finish掉其他所有的Activity
     *
     * @param activity
     */
    public void finishActivities(Activity activity) {
        for (Activity act : activities) {
            if (act != null && act != activity) act.finish();
        }
    }

    /**
     * Compares classes with ==, so a subclass of activityClass does not match. Returns the first
     * match, or null when none is found.
     */
    public Activity getActivity(Class activityClass) {
        for (Activity activity : activities) {
            if (activity != null && activity.getClass() == activityClass) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Throws ClassCastException if the application object is not an App.
     */
    public static App obtainApp(Context context) {
        return (App) context.getApplicationContext();
    }
}
