/*
 * Sets up the global Universal Image Loader once, with an MD5-named disc cache in the app cache
 * directory whose files expire after fifteen days.
 */
package com.weldanor.chiesi.utils;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

public class CheckImageLoaderConfiguration {
	/**
	 * Fifteen days in seconds: 15 × 24 × 60 × 60 = 1,296,000, the maximum file age passed to
	 * LimitedAgeDiscCache.
	 */
	private static final long discCacheLimitTime = 15l * 24l * 60l * 60l;

	public static void checkImageLoaderConfiguration(Context context){
		
		if (!UniversalImageLoadTool.checkImageLoader()) {
			// LIFO loads the most recently requested image first, and the memory cache keeps only
			// one size per image.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
			.threadPriority(Thread.NORM_PRIORITY)
			.denyCacheImageMultipleSizesInMemory()
			.discCacheFileNameGenerator(new Md5FileNameGenerator())
			.discCache(new LimitedAgeDiscCache(StorageUtils.getCacheDirectory(context), new Md5FileNameGenerator(),discCacheLimitTime))
			.tasksProcessingOrder(QueueProcessingType.LIFO)
			.build();
	     ImageLoader.getInstance().init(config);
		}
	}

}
