/*
 * Configures Glide to use half the memory cache size and half the bitmap pool size that
 * MemorySizeCalculator computes for the device. It registers no extra components.
 */
package com.ralnoro.zalvovex.babycenter.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.GlideModule;

public class CustomCachingGlideModule implements GlideModule {
  @Override public void applyOptions(Context context, GlideBuilder builder) {
    // The calculator's sizes are in bytes. For example, a default cache of 8,000,000 bytes becomes
    // an LRU cache of 4,000,000.
    MemorySizeCalculator calculator = new MemorySizeCalculator(context);
    int defaultMemoryCacheSize = calculator.getMemoryCacheSize();
    int defaultBitmapPoolSize = calculator.getBitmapPoolSize();

    // Use half of the default memory cache and bitmap pool sizes
    builder.setMemoryCache(new LruResourceCache((int)(0.5*defaultMemoryCacheSize)));

    // The int cast truncates, so an odd size such as 1,000,001 gives 500,000.
    builder.setBitmapPool(new LruBitmapPool((int)(0.5*defaultBitmapPoolSize)));
  }

  @Override public void registerComponents(Context context, Glide glide) {
  }

}
