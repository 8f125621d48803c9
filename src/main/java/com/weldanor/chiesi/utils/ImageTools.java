package com.weldanor.chiesi.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.weldanor.chiesi.R;

/**
 * Shows web images through Universal Image Loader, cached in memory and on disc, with the default
 * colour while loading or on failure.
 */
public class ImageTools {

	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.color.default_img).showImageForEmptyUri(R.color.default_img)
			.showImageOnFail(R.color.default_img).cacheInMemory(true).cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	public ImageTools(Context context) {
	}

	public void displayImage(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}
}
