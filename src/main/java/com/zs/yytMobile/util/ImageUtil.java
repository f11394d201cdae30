/*
 * Stateless bitmap helpers. They render QR and Code 128 codes through ZXing into black-on-white
 * bitmaps, decode a photo scaled down, and rotate it upright from its EXIF tag. They also grey an
 * icon, rasterise a Drawable and draw a numbered map marker. reviewPicRotate reads the orientation
 * from the file at the path it is given, not from the bitmap. The nested LayerDrawable dims a
 * title-bar button while it is pressed.
 */
package com.zs.yytMobile.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.ExifInterface;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * 图片工具: 二维码和条形码, 缩小、旋转、变灰, 地图标记图标
 */
public class ImageUtil {

    /** 二维码边长(px) */
    private static final int QR_SIZE = 400;
    /** 条形码宽、高(px) */
    private static final int BAR_WIDTH = 600;
    private static final int BAR_HEIGHT = 200;
    /** 缩小后的图片不超过 480x800 */
    private static final int SMALL_WIDTH = 480;
    private static final int SMALL_HEIGHT = 800;

    /** 二维码(QR Code), 黑色前景白色背景 */
    public static Bitmap createQrCode(String content) throws WriterException {
        return encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
    }

    /** 一维条形码(Code 128), 黑色前景白色背景 */
    public static Bitmap createBarCode(String content) throws WriterException {
        return encode(content, BarcodeFormat.CODE_128, BAR_WIDTH, BAR_HEIGHT);
    }

    /**
     * Shared by both code makers: ZXing returns a BitMatrix of set and unset modules, which is
     * copied into an ARGB pixel array.
     */
    private static Bitmap encode(String content, BarcodeFormat format, int width, int height) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        // UTF-8 lets non-ASCII content such as Chinese text be encoded; MARGIN 1 asks for a
        // one-module quiet zone around the code.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new MultiFormatWriter().encode(content, format, width, height, hints);
        // The matrix can differ from the requested size, so the bitmap uses the matrix's own width
        // and height.
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                // Row-major index y * w + x: set modules become opaque black, all others opaque
                // white.
                pixels[offset + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** 删除临时图片文件, 路径为空或文件不存在时什么都不做 */
    public static void deleteTempFile(String path) {
        if (Util.isEmpty(path)) return;
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }

    /**
     * 按 2 的幂缩小读入图片, 使其不超过 480x800; 读不出时返回 null
     */
    public static Bitmap getSmallBitmap(String filePath) {
        if (Util.isEmpty(filePath)) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the image size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateInSampleSize(options, SMALL_WIDTH, SMALL_HEIGHT);
        options.inJustDecodeBounds = false;
        // Second, real decode at the computed sample size; a file that cannot be decoded gives
        // null here.
        return BitmapFactory.decodeFile(filePath, options);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // Doubles until both sides fit. A 3000x4000 photo checks 1500x2000, then 750x1000, then
        // 375x500, and ends with a sample size of 8.
        while (width / inSampleSize > reqWidth || height / inSampleSize > reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * 按照片文件 EXIF 中记录的方向把图片转正; 没有方向信息时原样返回
     */
    public static Bitmap reviewPicRotate(Bitmap bitmap, String path) {
        int degree = readPictureDegree(path);
        // With nothing to rotate, or a null bitmap, the same bitmap object is returned.
        if (degree == 0 || bitmap == null) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // filter = true smooths the rotated pixels; 90 and 270 swap the output's width and height.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Only the three plain rotations are honoured. Flips, transposes, a missing tag and an
     * unreadable file all give 0, so the bitmap stays as it is.
     */
    private static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /** 灰度图(未选中的图标) */
    public static Bitmap convertGreyImg(Bitmap img) {
        if (img == null) return null;
        Bitmap grey = Bitmap.createBitmap(img.getWidth(), img.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(grey);
        Paint paint = new Paint();
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 maps each colour to its grey luminance and keeps alpha.
        matrix.setSaturation(0);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        canvas.drawBitmap(img, 0, 0, paint);
        return grey;
    }

    /** Drawable 画成同样大小的 Bitmap */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable's own bitmap is returned as is, so the result shares that bitmap with
        // the drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size report -1, and a laid-out view can also give 0;
        // clamping to 1 keeps createBitmap from rejecting the size.
        int w = Math.max(drawable.getIntrinsicWidth(), 1);
        int h = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 地图标记图标: 在 background 上部居中写上序号 index; scale 为图标的放大倍数(1 为原大小)
     */
    public static Bitmap createIndexMarkerIcon(Context context, Bitmap background, int index, int scale) {
        // A scale of 0 or less would make an empty or negative bitmap size, so it is raised to 1.
        if (scale < 1) scale = 1;
        int w = background.getWidth() * scale;
        int h = background.getHeight() * scale;
        Bitmap icon = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(icon);
        // A null source rect stretches the whole background over the scaled canvas.
        canvas.drawBitmap(background, null, new Rect(0, 0, w, h), null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xffffffff);
        paint.setFakeBoldText(true);
        paint.setTextAlign(Paint.Align.CENTER);
        // Text size is half the icon width, so the digits grow with scale.
        paint.setTextSize(w / 2f);
        String text = String.valueOf(index);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // 数字的中心放在图标上部 2/5 处(标记的圆头)
        float baseline = h * 2f / 5f - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(text, w / 2f, baseline, paint);
        return icon;
    }

    /**
     * 标题栏按钮的图片: 按下时半透明, 松开时复原
     */
    public static class LayerButtonDrawable extends LayerDrawable {

        /**
         * 0x80 of 0xff gives about half opacity while pressed.
         */
        private static final int PRESSED_ALPHA = 0x80;
        private static final int NORMAL_ALPHA = 0xff;

        public LayerButtonDrawable(Drawable drawable) {
            // A single layer, so alpha set on this drawable applies to the wrapped image.
            super(new Drawable[]{drawable});
        }

        @Override
        public boolean isStateful() {
            // Returning true makes the view pass its state changes to onStateChange; otherwise the
            // press dimming would never run.
            return true;
        }

        @Override
        protected boolean onStateChange(int[] states) {
            boolean pressed = false;
            // Scans the whole state set because state_pressed can appear at any position.
            for (int state : states) {
                if (state == android.R.attr.state_pressed) {
                    pressed = true;
                }
            }
            setAlpha(pressed ? PRESSED_ALPHA : NORMAL_ALPHA);
            invalidateSelf();
            // Passes the state on to the wrapped layer; the returned value reports whether the
            // layer changed.
            return super.onStateChange(states);
        }
    }
}
