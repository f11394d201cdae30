/*
 * Maps a Uri from the image picker to a filesystem path. File Uris are read directly, and content
 * Uris are looked up in the MediaStore DATA column.
 */
package com.zs.yytMobile.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 文件工具
 */
public class FileUtil {

    /**
     * 图库返回的 Uri 对应的文件路径: file:// 直接取路径, content:// 查媒体库的 _data 列; 取不到时返回 null
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        if (uri == null) return null;
        String scheme = uri.getScheme();
        // A Uri with no scheme is treated as a plain path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        // Any other scheme, such as http, returns null without a query.
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) return null;
        String path = null;
        Cursor cursor = null;
        try {
            // The provider may return no cursor, no rows or no DATA column; in each of these cases
            // path stays null.
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (index >= 0) path = cursor.getString(index);
            }
        } catch (RuntimeException e) {
            // Runtime errors from the provider, such as a SecurityException, are printed, and the
            // method returns null instead of throwing.
            e.printStackTrace();
        } finally {
            // Closed in finally so the cursor is released after both success and exception.
            if (cursor != null) cursor.close();
        }
        return path;
    }
}
