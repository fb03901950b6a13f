/*
 * Builds universal-image-loader settings: one configuration whose default display options come
 * from getOption, plus a second option set for head images that adds a fallback picture.
 */
package com.alvatix.susannursing.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.alvatix.susannursing.R;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * 图片加载配置（universal-image-loader）
 */
public class MyImageLoader {

	public static ImageLoaderConfiguration getConfig(Context context) {
		// Weak references let cached bitmaps be reclaimed by the garbage collector when memory
		// runs low.
		return new ImageLoaderConfiguration.Builder(context)
				.defaultDisplayImageOptions(getOption())
				.memoryCache(new WeakMemoryCache())
				.build();
	}

	/** 普通图片 */
	public static DisplayImageOptions getOption() {
		// RGB_565 uses two bytes per pixel instead of four and has no alpha. EXACTLY_STRETCHED
		// scales images to fill the target size.
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/** 头像：无地址或加载失败时显示默认图 */
	public static DisplayImageOptions getOptionHead() {
		return new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
}
