/*
 * Passes the avatar lookup straight through to AccountUtil and returns its result unchanged.
 */
package com.zs.yytMobile.util;

import android.content.Context;

/**
 * 头像工具
 */
public class AvatarUtils {

    /**
     * 当前用户的头像: 保存的网络地址(http 开头)或本地文件路径; 没有时为 ""
     */
    public static String getAvatarPath(Context context) {
        return AccountUtil.getAvatarPath(context);
    }
}
