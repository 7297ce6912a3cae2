/*
 * Glide model loader that turns a WeContact into a WeContactFetcher; all loaders share one lazily
 * created OkHttpClient and one model cache.
 */
package com.telvanex.main.glide;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.telvanex.core.model.WeContact;

import java.io.InputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class WeContactModelLoader implements StreamModelLoader<WeContact> {
	/**
	 * Holds up to 500 contacts; with width and height fixed at 0, it maps each contact to the
	 * first equal instance seen, and fetchers receive that instance.
	 */
	private static ModelCache<WeContact, WeContact> mModelCache = new ModelCache<WeContact, WeContact>(500);
	
	private static volatile Call.Factory internalClient;

	private final Context context;

	public WeContactModelLoader(Context context) {
		this.context = context;

		// Double-checked creation under the class lock; volatile makes the published client
		// visible to other threads, so at most one client is built.
		if (internalClient == null) {
			synchronized (WeContactModelLoader.class) {
				if (internalClient == null) {
					internalClient = new OkHttpClient();
				}
			}
		}
	}

	@Override
	public DataFetcher<InputStream> getResourceFetcher(WeContact model, int width, int height) {
		WeContact contact = model;
		if (mModelCache != null) {
			contact = mModelCache.get(model, 0, 0);
			if (contact == null) {
				mModelCache.put(model, 0, 0, model);
				contact = model;
			}
		}
		return new WeContactFetcher(context, contact, internalClient);
	}

	/**
	 * Builds a new loader per call; teardown has nothing to release because the client lives in a
	 * static field.
	 */
	public static class Factory implements ModelLoaderFactory<WeContact, InputStream> {
		@Override
		public ModelLoader<WeContact, InputStream> build(Context context, GenericLoaderFactory factories) {
			return new WeContactModelLoader(context);
		}

		@Override
		public void teardown() {
		}
	}
}
