/*
 * Keeps a static map from image id to thumbnail path; MapPut fills it and MapgetHashValue reads
 * it. Both are static synchronized, so access to the HashMap is serialized.
 */
package com.zs.yytMobile.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 相册图片的缩略图: 图片id -> 缩略图路径
 */
public class ThumbnailsUtil {

    private static final Map<Integer, String> thumbnails = new HashMap<Integer, String>();

    /** 记下一张图片的缩略图路径 */
    public static synchronized void MapPut(int imageId, String thumbnailPath) {
        thumbnails.put(imageId, thumbnailPath);
    }

    /** 图片的缩略图路径; 没有记下缩略图时返回原图地址 path_file */
    public static synchronized String MapgetHashValue(int imageId, String path_file) {
        String thumbnail = thumbnails.get(imageId);
        // A stored null or "" counts as missing, so the caller's path is used.
        return Util.isEmpty(thumbnail) ? path_file : thumbnail;
    }
}
