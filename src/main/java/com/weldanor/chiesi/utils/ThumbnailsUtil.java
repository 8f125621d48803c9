package com.weldanor.chiesi.utils;

import android.database.Cursor;
import android.provider.MediaStore;

import com.weldanor.chiesi.MyApplication;

public class ThumbnailsUtil {

	/**
	 * The image loader URI of the MediaStore thumbnail of image id, or pathFile (the picked image's
	 * own URI) when it has none.
	 */
	public static String MapgetHashValue(int id, String pathFile) {
		Cursor cursor = null;
		try {
			cursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(
					MyApplication.getInstance().getContentResolver(), id,
					MediaStore.Images.Thumbnails.MINI_KIND,
					new String[] { MediaStore.Images.Thumbnails.DATA });
			if (cursor != null && cursor.moveToFirst()) {
				String path = cursor.getString(0);
				if (path != null && new java.io.File(path).exists()) {
					return "file://" + path;
				}
			}
		} catch (RuntimeException e) {
			LogUtils.e("ThumbnailsUtil", "no thumbnail of " + id, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return pathFile;
	}
}
