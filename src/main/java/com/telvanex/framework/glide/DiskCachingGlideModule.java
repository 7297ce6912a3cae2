/*
 * Glide module that places Glide's disk cache in the directory DirManager gives for "glide",
 * capped at 100 * 1024 * 1024 = 104,857,600 bytes; it registers no components.
 */
package com.telvanex.framework.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.GlideModule;
import com.telvanex.core.manager.DirManager;

public class DiskCachingGlideModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        String diskCacheFolder = DirManager.getInstance(context).getPath("glide");
        builder.setDiskCache(new DiskLruCacheFactory(diskCacheFolder, 100 * 1024 * 1024));
    }

    @Override
    public void registerComponents(Context context, Glide glide) {

    }
}
