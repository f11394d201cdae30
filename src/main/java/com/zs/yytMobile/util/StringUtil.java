/*
 * String checks plus a system share helper. isEmpty treats whitespace-only text as empty, unlike
 * Util.isEmpty. shareMsg builds one ACTION_SEND intent and starts it through a chooser.
 */
package com.zs.yytMobile.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtil {

    /** 非负的整数或小数, 如 "60"、"62.5" */
    private static final Pattern FLOAT_NUM = Pattern.compile("^\\d+(\\.\\d+)?$");

    /** null、长度为 0 或只有空白的字符串为空 */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /** 是否为非负的整数或小数 */
    public static boolean isFloatNum(String str) {
        // Signs, exponents and bare dots fail: "-1", "1." and ".5" are rejected, while "62.5" and
        // "60" pass.
        return str != null && FLOAT_NUM.matcher(str).matches();
    }

    /**
     * 调用系统分享: 标题、文字和一张图片(file 为 null 或不存在时只分享文字)
     */
    public static void shareMsg(Context context, String title, String content, File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (file != null && file.exists() && file.isFile()) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        } else {
            intent.setType("text/plain");
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.putExtra(Intent.EXTRA_TITLE, title);
        Intent chooser = Intent.createChooser(intent, title);
        // NEW_TASK lets a non-Activity context, such as an application context, start the chooser.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
