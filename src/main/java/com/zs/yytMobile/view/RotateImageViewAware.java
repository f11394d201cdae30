/*
 * Wraps an ImageView for the image loader and rotates each bitmap, before it is set, by the angle
 * read from the EXIF orientation of the file at path. Both ways the loader sets an image, as a
 * drawable or as a bitmap, pass through rotate. rotate re-reads the EXIF data on each call, and it
 * returns the input unchanged when there is nothing to rotate or memory runs out.
 */
package com.zs.yytMobile.view;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.io.IOException;

/**
 * ImageViewAware that turns a loaded photo upright: the bitmap is rotated by the angle stored in
 * the EXIF data of the local file it came from (a photo taken sideways shows the right way up).
 */
public class RotateImageViewAware extends ImageViewAware {

	/**
	 * Local file whose EXIF orientation is read; null means the image is never rotated.
	 */
	private String path;

	public RotateImageViewAware(ImageView imageView, String path) {
		super(imageView);
		this.path = path;
	}

	@Override
	protected void setImageDrawableInto(Drawable drawable, View view) {
		// Only bitmap drawables can be rotated; any other drawable is set unchanged.
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			Bitmap rotated = rotate(bitmap);
			// rotate returns the same instance when it did not rotate, so a new drawable is made
			// only for a rotated bitmap.
			if (rotated != bitmap) {
				drawable = new BitmapDrawable(view.getResources(), rotated);
			}
		}
		super.setImageDrawableInto(drawable, view);
	}

	@Override
	protected void setImageBitmapInto(Bitmap bitmap, View view) {
		super.setImageBitmapInto(rotate(bitmap), view);
	}

	private Bitmap rotate(Bitmap bitmap) {
		int degree = readPictureDegree(path);
		if (bitmap == null || degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		try {
			// Filtering is on for a smoother result. For 90 or 270 degrees, width and height swap,
			// so 400×300 becomes 300×400.
			return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
			return bitmap;
		}
	}

	/** 读取图片的旋转角度（0、90、180、270） */
	private static int readPictureDegree(String path) {
		if (path == null) {
			return 0;
		}
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			// Mirrored and transposed orientations land here and get no rotation.
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}
}
