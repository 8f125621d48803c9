/*
 * The angle is read from the file once, when the wrapper is built, and then applied to every
 * bitmap the image loader passes to setImageBitmap, so each wrapper serves one file path.
 */
package com.weldanor.chiesi.utils;

import java.io.IOException;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * Shows a loaded bitmap (such as a thumbnail) turned by the EXIF orientation of the image file at
 * path.
 */
public class RotateImageViewAware extends ImageViewAware {

	private final int degrees;

	public RotateImageViewAware(ImageView imageView, String path) {
		super(imageView);
		degrees = readDegrees(path);
	}

	/**
	 * Only the three plain rotations give an angle; flips, transposes and a missing tag give 0.
	 */
	private static int readDegrees(String path) {
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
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
			// An unreadable or missing file also gives 0, so the image is shown unturned.
			return 0;
		} catch (RuntimeException e) {
			return 0;
		}
	}

	@Override
	public boolean setImageBitmap(Bitmap bitmap) {
		if (degrees != 0 && bitmap != null) {
			Matrix matrix = new Matrix();
			matrix.postRotate(degrees);
			// At 90 or 270 the copy swaps its sides, e.g. 640x480 becomes 480x640.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
					matrix, true);
		}
		return super.setImageBitmap(bitmap);
	}
}
