/*
 * Glide options for the app: requests decode in RGB_565 with a 0.6 size multiplier by default. The
 * memory cache is an LRU cache whose size comes from a MemorySizeCalculator built with the values
 * 0.65 and 0.6.
 */
package com.norvotix.activities;

import android.content.Context;

import cache.LruResourceCache;
import cache.MemorySizeCalculator;

import com.bumptech.glide.GlideBuilder;

import load.DecodeFormat;

import modules.AppGlideModule;

import request.RequestOptions;

public class FelGlideModule extends AppGlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {

        RequestOptions requestOptions = new RequestOptions()
                .format(DecodeFormat.PREFER_RGB_565)
                .sizeMultiplier(0.6f);
        builder.setDefaultRequestOptions(requestOptions);

        MemorySizeCalculator calculator = new MemorySizeCalculator.Builder(context)
                .c(.65f)
                .b(0.6f)
                .build();
        builder.setMemoryCache(new LruResourceCache(calculator.d()));
    }
}
