/*
 * Registers the application's Glide module and offers static calls that load a path, URL or File
 * into an ImageView. Every call goes through GlideApp.with(context), which ties the request to
 * that context's lifecycle. Each call turns off the transition animation and caches both source
 * and decoded images on disk.
 */
package com.helper;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.module.AppGlideModule;

import java.io.File;

/**
 * The annotation marks this class as the application's Glide module; it overrides no module
 * options.
 */
@GlideModule
public final class ImageHelper extends AppGlideModule {

    public static void displayImageLocal(Context context, String imagePath, ImageView imageView,
                                         @DrawableRes int defaultResourceId) {
        GlideApp.with(context)
                .load(imagePath)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(defaultResourceId)
                .into(imageView);
    }

    public static void displayImageLocal(Context context, File file, ImageView imageView,
                                         @DrawableRes int defaultResourceId) {
        GlideApp.with(context)
                .load(file)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(defaultResourceId)
                .into(imageView);
    }

    public static void displayImageNet(Context context, String imagePath, ImageView imageView,
                                       @DrawableRes int defaultResourceId) {
        // Uses the same chain as the String form of displayImageLocal; the two differ only in
        // name.
        GlideApp.with(context)
                .load(imagePath)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(defaultResourceId)
                .into(imageView);
    }

    public static void displayImageNet(Context context, String imagePath, ImageView imageView) {
        // Sets no placeholder, so nothing is shown while the image loads.
        GlideApp.with(context)
                .load(imagePath)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

}
