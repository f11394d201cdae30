/*
 * Ends a user's session and keeps small per-user settings in two SharedPreferences files. logout
 * wipes the local databases, the IM conversations, the image caches, the App's user fields and the
 * user_config preferences. It then logs out of the IM service, and both the success and the error
 * callback kill the process. The JPush flags and the avatar path live in user_config, so logout
 * clears them. The last account name lives in a separate file and survives logout.
 */
package com.zs.yytMobile.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.zs.yytMobile.App;
import com.zs.yytMobile.bean.FriendBean;
import com.zs.yytMobile.db.DbAdStatisticData;
import com.zs.yytMobile.db.DbFriendsData;
import com.zs.yytMobile.db.DbSearchHistoryData;
import com.zs.yytMobile.db.DbShoppingCartData;
import com.zs.yytMobile.db.DbUserData;
import com.zs.yytMobile.service.UploadAdDataService;
import com.zs.yytMobile.update.DownloadService;
import com.zs.yytMobile.util.log.Logger;

import java.util.ArrayList;

import com.nostra13.universalimageloader.core.ImageLoader;

public class AccountUtil {
    public static final String ACTIVITY_CONFIG = "activity_config";
    private static final String USER_CONFIG = "user_config";
    private static final String KEY_AVATAR_PATH = "avatar_path";
    private static final String KEY_JPUSH_TAGS = "jpush_tags";
    private static final String KEY_JPUSH_ALIAS = "jpush_alias";
    private static final String LAST_ACCOUNT_CONFIG = "last_account_config";
    private static final String KEY_LAST_ACCOUNT = "last_account";

    public static void logout(Context context) {

        DbUserData.removeUserData(context);
        DbShoppingCartData.removeShoppingCartData(context);
        DbSearchHistoryData.removeSearchHistoryData(context);
        // The friend list is read before the friend rows are deleted below, so that each friend's
        // IM conversation can still be cleared by id. Reversing the order would leave those
        // conversations behind.
        final ArrayList<FriendBean> friendBeans = DbFriendsData.getFriendData(context);
        for (FriendBean tempFriend: friendBeans) {
            // The id is turned into a string by concatenation, e.g. id 42 becomes "42", and passed
            // to the chat manager as the conversation's user name.
            EMChatManager.getInstance().clearConversation(tempFriend.getId() + "");
        }
        DbFriendsData.removeFriendData(context);
        DbAdStatisticData.removeAdStatisticData(context);
        context.stopService(new Intent(context, UploadAdDataService.class));
        context.stopService(new Intent(context, DownloadService.class));
        final ImageLoader imageLoader = ImageLoader.getInstance();
        // Both the disk cache and the memory cache are cleared, so images loaded during this
        // session are not served from cache afterwards.
        imageLoader.clearDiskCache();
        imageLoader.clearMemoryCache();

        //修改应用Application的值
        final App app = App.obtainApp(context);
        app.userBean = null;
        app.avatar_path = null;
        // Wipes every key in user_config, including the avatar path and both JPush flags.
        // last_account_config is untouched, so getLastAccount still returns the previous login.
        clearConfig(context);
        Util.setBadge(context, 0);

        // The IM logout is asynchronous, so logout returns at once. The process ends only when one
        // of these callbacks fires.
        app.logoutIM(new EMCallBack() {//回调
            @Override
            public void onSuccess() {

                Logger.e("logoutIM Success");
                // Success and error both exit the App and kill the process, so a failed IM logout
                // still ends the session. Local data is already gone by this point.
                app.exit();
                Process.killProcess(Process.myPid());
            }

            @Override
            public void onError(int code, String message) {
                Logger.e("logoutIM Error: " + code + " " + message);
                app.exit();
                Process.killProcess(Process.myPid());
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background.
     */
    public static void saveJpushTagsConfig(Context context, boolean isJpush) {
        SharedPreferences userConfig = context.getSharedPreferences(USER_CONFIG, Activity.MODE_PRIVATE);
        userConfig.edit().putBoolean(KEY_JPUSH_TAGS, isJpush).apply();
    }

    public static void saveJpushAliasConfig(Context context, boolean isJpush) {
        SharedPreferences userConfig = context.getSharedPreferences(USER_CONFIG, Activity.MODE_PRIVATE);
        userConfig.edit().putBoolean(KEY_JPUSH_ALIAS, isJpush).apply();
    }

    /**
     * Returns false when the flag was never saved or after clearConfig has run.
     */
    public static boolean getJpushTagsConfig(Context context) {
        SharedPreferences userConfig = context.getSharedPreferences(USER_CONFIG, Activity.MODE_PRIVATE);
        return userConfig.getBoolean(KEY_JPUSH_TAGS, false);
    }

    public static boolean getJpushAliasConfig(Context context) {
        SharedPreferences userConfig = context.getSharedPreferences(USER_CONFIG, Activity.MODE_PRIVATE);
        return userConfig.getBoolean(KEY_JPUSH_ALIAS, false);
    }

    public static void clearConfig(Context context) {
        SharedPreferences userConfig = context.getSharedPreferences(USER_CONFIG, Activity.MODE_PRIVATE);
        userConfig.edit().clear().apply();
    }

    public static void saveAvatarPath(Context context, String avatar_path) {
        SharedPreferences userConfig = context.getSharedPreferences(USER_CONFIG, Activity.MODE_PRIVATE);
        userConfig.edit().putString(KEY_AVATAR_PATH, avatar_path).apply();
    }

    /**
     * Returns an empty string when no path was saved or after logout has cleared user_config.
     */
    public static String getAvatarPath(Context context) {
        SharedPreferences userConfig = context.getSharedPreferences(USER_CONFIG, Activity.MODE_PRIVATE);
        return userConfig.getString(KEY_AVATAR_PATH, "");
    }

    /**
     * Kept in its own preferences file, so the clearConfig call during logout does not erase it.
     */
    public static void saveLastAccount(Context context, String last_account) {
        SharedPreferences userConfig = context.getSharedPreferences(LAST_ACCOUNT_CONFIG, Activity.MODE_PRIVATE);
        userConfig.edit().putString(KEY_LAST_ACCOUNT, last_account).apply();
    }

    public static String getLastAccount(Context context) {
        SharedPreferences userConfig = context.getSharedPreferences(LAST_ACCOUNT_CONFIG, Activity.MODE_PRIVATE);
        return userConfig.getString(KEY_LAST_ACCOUNT, "");
    }

}
