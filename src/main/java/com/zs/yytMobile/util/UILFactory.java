/*
 * Configures the Universal Image Loader singleton once, with a bounded LRU memory cache that keeps
 * one size per image and an MD5-named disk cache in the app's own cache directory.
 */
package com.zs.yytMobile.util;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.zs.yytMobile.Constants;

import java.io.File;
import java.io.IOException;

/**
 * 图片加载器(UIL)的全局配置
 */
public class UILFactory {

    /**
     * 初始化 ImageLoader: 内存缓存和磁盘缓存的上限取 Constants 中的值, 磁盘缓存放在应用自己的缓存目录
     * (即 Constants.imageCacheFile). 已经初始化过时什么都不做.
     */
    public static void configImageLoader(Context context) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Repeated calls leave the first configuration in place instead of rebuilding it.
        if (imageLoader.isInited()) return;
        File cacheDir = StorageUtils.getIndividualCacheDirectory(context);
        // NORM_PRIORITY - 2 is 3, so loader threads run below normal priority; LIFO starts the
        // most recently requested images first.
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(Constants.MAX_MEMORY_CACHE_SIZE))
                .tasksProcessingOrder(QueueProcessingType.LIFO);
        try {
            builder.diskCache(new LruDiskCache(cacheDir, new Md5FileNameGenerator(), Constants.MAX_DISK_CACHE_SIZE));
        } catch (IOException e) {
            // 有上限的磁盘缓存建不起来时, 用同一目录的无上限缓存
            builder.diskCache(new UnlimitedDiskCache(cacheDir));
        }
        ImageLoaderConfiguration config = builder.build();
        imageLoader.init(config);
    }
}
