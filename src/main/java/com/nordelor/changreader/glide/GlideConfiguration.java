/*
 * Sets Glide's cache sizes when Glide applies this module: an in-memory LRU cache of one eighth of
 * the maximum heap, and a disk LRU cache of 100 MiB in the app image directory. No components are
 * registered.
 */
package com.nordelor.changreader.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.GlideModule;
import com.nordelor.changreader.config.AppPaths;

import java.io.File;

public class GlideConfiguration implements GlideModule {
    /**
     * Computed once, when the class loads. A 512 MB heap limit gives 67,108,864 bytes.
     */
    private static final int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes.
     */
    int diskCacheSize = 100 * 1024 * 1024;

    @Override
    public void registerComponents(Context context, Glide glide) {
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setMemoryCache(new LruResourceCache(memoryCacheSize));
        builder.setDiskCache(new DiskLruCacheFactory(diskCachePath(), diskCacheSize));
    }

    /**
     * Creates the directory if it is missing, so the disk cache factory is given the absolute path
     * of a directory that exists.
     */
    private String diskCachePath() {
        File dir = new File(AppPaths.imageDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
