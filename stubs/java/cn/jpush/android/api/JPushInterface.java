// Stand-in for the JPush push service client (its Android SDK is not served; the jiguang-sdk jar on Maven
// Central is the server-side REST client). No push server is reached: it accepts the calls and reports
// every alias and tags as set.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

/**
 * 推送服务接口
 */
public class JPushInterface {

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    /**
     * 设置别名和/或标签 (null 的一项不设), 之后在主线程回调 code 0 及所设的值
     */
    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, alias, tags);
            }
        });
    }
}
