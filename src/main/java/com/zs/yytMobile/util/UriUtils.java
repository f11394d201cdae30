package com.zs.yytMobile.util;

import android.content.Context;
import android.net.Uri;

/**
 * Uri 工具
 */
public class UriUtils {

    /** Uri 对应的文件路径, 见 {@link FileUtil#getRealPathFromURI(Context, Uri)} */
    public static String getRealPathFromURI(Context context, Uri uri) {
        return FileUtil.getRealPathFromURI(context, uri);
    }
}
