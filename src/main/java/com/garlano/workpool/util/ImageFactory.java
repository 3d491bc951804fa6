package com.garlano.workpool.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

/**
 * Decodes pictures at a size fit for a phone's screen, and turns them.
 */
public class ImageFactory {

	/** The longest side a decoded picture keeps at most, in pixels. */
	private static final int MAX_SIDE = 640;

	public static Bitmap decodeBitmapSmall(String path) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		int sample = 1;
		while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= MAX_SIDE)
			sample *= 2;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap rotateImage(Bitmap bitmap, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
