package com.weldanor.chiesi.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class UniversalImageLoadTool {

	/** True once Universal Image Loader has its configuration. */
	public static boolean checkImageLoader() {
		return ImageLoader.getInstance().isInited();
	}

	/** Shows uri in imageAware, with defaultRes while loading, for an empty uri or on failure. */
	public static void disPlay(String uri, ImageAware imageAware, int defaultRes) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultRes).showImageForEmptyUri(defaultRes)
				.showImageOnFail(defaultRes).cacheInMemory(true).build();
		ImageLoader.getInstance().displayImage(uri, imageAware, options);
	}
}
