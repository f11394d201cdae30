/*
 * Draws an activity's whole decor view into a bitmap, then crops off the top strip whose height is
 * the top of the window's visible frame.
 */
package com.zs.yytMobile.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

/**
 * 截屏
 */
public class ScreenShotUtils {

    /** 截取 activity 当前窗口的内容(不含状态栏) */
    public static Bitmap takeScreenShot(Activity activity) {
        View view = activity.getWindow().getDecorView();
        // A view that is not yet laid out has size 0; clamping to 1 keeps createBitmap from
        // rejecting it.
        int width = Math.max(view.getWidth(), 1);
        int height = Math.max(view.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        Rect frame = new Rect();
        view.getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        // The crop runs only when that height lies inside the bitmap. For example, 1920 px high
        // with a 75 px bar gives a 1845 px result.
        if (statusBarHeight > 0 && statusBarHeight < height) {
            bitmap = Bitmap.createBitmap(bitmap, 0, statusBarHeight, width, height - statusBarHeight);
        }
        return bitmap;
    }
}
