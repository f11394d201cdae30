/*
 * Holds app-wide constants plus one instance, owned by App, of values that need an Activity to
 * compute. These include screen size and density copied from App, device info, the apk download
 * directory, the image cache location and several Universal Image Loader display option sets. They
 * also include a dp-to-px lookup table and the action bar height. App.onCreate builds the instance
 * empty, and it stays empty until initConstants runs; getInitState reports whether that has
 * happened. instance(context) reaches the same object through App.
 */
package com.zs.yytMobile;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.TypedValue;

import com.zs.yytMobile.util.Util;

import java.io.File;
import java.util.Map;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

public class Constants {
    /**
     * 1KB
     */
    public static final int KB = 1024;
    /**
     * 1MB
     */
    public static final int MB = 1024 * 1024;
    /**
     * 界面标识 : 用户个人信息界面
     */
    public static final String ACTION_USER_FRAGMENT = "com.zs.yytMobile.fragment.UserManageFragment";

    /**
     * 是否允许用户返回。当在刷新提交以及加载的时候不允许用户返回
     */
    public static final String ACTION_IS_BACKABLE = "com.zs.yytMobile.is.backable";
    /**
     * 下单完成
     */
    public static final String ACTION_PLACE_ORDER_SUCCESS = "com.zs.yytMobile.PlaceOrderSuccessActivity";

    public static final String FILE_LOG_DIR = "/logs/";
    public static final String FILE_CACHE_ROOT = "/yytMobile/";;
    public String apkSavePath;


    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";

    public static final String APK_DEFAULT_NAME = "yytMobile.apk";

    /**
     * Read from R.string.netWorkError inside initConstants, so it is null before that call.
     */
    public String netWorkError;
    /**
     * DisplayImageOptions
     */
    public DisplayImageOptions optionsCommonBiger, optionsCommonCircle,
            optionsCommonCornerRadius, optionsCommonSmall, optionsNoStubSmall, optionsNoStubBiger;
    /**
     * ImageLoader cache file
     */
    public File imageCacheFile;
    /**
     * ImageLoader cache path
     */
    public String imageCachePath;

    /**
     * maxMemory returns a long, and the int cast is exact only for heaps below 2 GB. With a 256 MB
     * heap, MAX_MEMORY_CACHE_SIZE comes to 64 MB.
     */
    private static final int MAX_HEAP_SIZE = (int) Runtime.getRuntime().maxMemory();
    /**
     * Maximum memory cache (1/4 of available RAM)
     */
    public static final int MAX_MEMORY_CACHE_SIZE = MAX_HEAP_SIZE / 4;
    /*
     * Maximum disk cache (40Mb = 40 * 1024 * 1024 bytes)
     */
    public static final int MAX_DISK_CACHE_SIZE = 40 * MB;
    /**
     * dp转px对照表, 下标为dp值
     */
    public int[] dimens;
    /**
     * Copied from App.density in initConstants and used as the factor for every entry of dimens.
     */
    public float density;//像素转换比

    /**
     * 手机参数
     */
    public Map<String, String> phone_info_map;
    /**
     * device_w and device_h are copies of App's static fields taken at init time. They do not
     * follow later changes to those fields.
     */
    public int device_w, device_h, actionbar_height;

    /**
     * Set to true at the very start of initConstants, before any other field is filled in.
     */
    private boolean initState = false;

    /**
     * Throws if the App already holds an instance, which keeps one per App. The app argument
     * itself is not stored.
     */
    public Constants(App app) {
        if (app.constants != null) throw new IllegalStateException("Constants are only allow one instance");
    }

    /**
     * Returns null until App.onCreate has assigned the field.
     */
    public static Constants instance(Context context) {
        return App.obtainApp(context).constants;
    }

    public boolean getInitState() {
        return initState;
    }

    /**
     * 初始化{@link Constants}中的数据
     *
     * @param activity
     */
    public void initConstants(Activity activity) {
        initState = true;
        phone_info_map = Util.getDeviceInfoAsMap(activity);
        device_h = App.device_h;
        device_w = App.device_w;
        density = App.density;
        // The external cache is used only when an SD card is present and getExternalCacheDir is
        // non-null; both fallbacks use the internal cache. Every branch adds the separator, so a
        // file name can be appended to apkSavePath directly.
        if (Util.existSDCard()) {
            if (activity.getExternalCacheDir() == null) {
                apkSavePath = activity.getCacheDir().getAbsolutePath() + File.separator;
            } else {
                apkSavePath = activity.getExternalCacheDir().getAbsolutePath() + File.separator;
            }
        } else {
            apkSavePath = activity.getCacheDir().getAbsolutePath() + File.separator;
        }

        // The ImageLoader cache directory is taken as both a File and its absolute path, so
        // callers can use either form.
        imageCacheFile = StorageUtils.getIndividualCacheDirectory(activity);
        imageCachePath = imageCacheFile.getAbsolutePath();

        /*** ImageLoader设置 */
        netWorkError  = activity.getResources().getString(R.string.netWorkError);
        // Option set for larger images. RGB_565 uses 2 bytes per pixel instead of the 4 of
        // ARGB_8888, and images are cached only on disk, not in memory. The placeholder shows
        // while loading, for an empty URI and on failure. IN_SAMPLE_POWER_OF_2 decodes at halvings
        // of the source size, for example 1000, 500 or 250 px wide.
        optionsCommonBiger = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_loading_occupied)
                .showImageForEmptyUri(R.drawable.img_loading_occupied)
                .showImageOnFail(R.drawable.img_loading_occupied)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .cacheInMemory(false)
                .displayer(new FadeInBitmapDisplayer(100)).build();
        // Same disk-only RGB_565 setup as the bigger set, but without the loading placeholder and
        // without Exif orientation handling.
        optionsNoStubBiger = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.img_loading_occupied)
                .showImageOnFail(R.drawable.img_loading_occupied)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheInMemory(false)
                .displayer(new FadeInBitmapDisplayer(100)).build();
        // A 200 px corner radius turns a square image up to 400 px wide into a circle. This set
        // has no loading placeholder and caches in both memory and disk at full ARGB_8888 quality.
        optionsCommonCircle = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.img_loading_occupied)
                .showImageOnFail(R.drawable.img_loading_occupied)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888).cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(200))
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .build();
        // Same as the circle set, but with only 10 px rounded corners and a loading placeholder.
        optionsCommonCornerRadius = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_loading_occupied)
                .showImageForEmptyUri(R.drawable.img_loading_occupied)
                .showImageOnFail(R.drawable.img_loading_occupied)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888).cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(10))
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .build();
        optionsCommonSmall = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_loading_occupied)
                .showImageForEmptyUri(R.drawable.img_loading_occupied)
                .showImageOnFail(R.drawable.img_loading_occupied)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.ARGB_8888)
                .cacheInMemory(true).cacheOnDisk(true)
                .displayer(new FadeInBitmapDisplayer(100))
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .build();
        // No placeholder at all for loading, an empty URI or failure. Memory and disk caching stay
        // on.
        optionsNoStubSmall = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.ARGB_8888).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .cacheInMemory(true)
                .displayer(new FadeInBitmapDisplayer(100)).build();

        // The table covers 0 to 639 dp, so reading dimens[640] or above throws
        // ArrayIndexOutOfBoundsException.
        int maxDp = 640;
        dimens = new int[maxDp];
        density = App.density;
        for (int i = 0; i < dimens.length; i++) {
            dimens[i] = Util.dpToPx(i, density);
        }
        // dimens[48] is the fallback height. On API levels above 10 it is replaced whenever the
        // theme resolves actionBarSize. At density 2 the fallback is dimens[48], and a theme value
        // of 56dp becomes 112 px through complexToDimensionPixelSize.
        actionbar_height = dimens[48];

        /** 获取actionbar high */
        if (Build.VERSION.SDK_INT > 10) {
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = activity.getTheme();
            if ((null != theme)
                    && theme.resolveAttribute(android.R.attr.actionBarSize,
                    typedValue, true)) {
                actionbar_height = TypedValue.complexToDimensionPixelSize(
                        typedValue.data, activity.getResources()
                                .getDisplayMetrics());
            }
        }
    }

    public static final String DESCRIPTOR = "com.umeng.share";
    /**
     * 52 letters: lower-case a to z, followed by upper-case A to Z.
     */
    public static final String LETTERS_ALL = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

}
