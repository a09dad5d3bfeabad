package com.lornelio.player.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lornelio.player.R;

import java.io.File;

/**
 * Static wrappers around Glide. Each call starts an asynchronous load into the given view and
 * returns at once.
 */
public class ImageLoaderUtils {

    /**
     * 显示网络图片
     *
     * @param context
     * @param imv
     * @param path
     */
    public static void displayImage(Context context, ImageView imv, String path) {

        // A null context skips the load entirely and leaves the view showing whatever it had.
        if (null != context) {
            Glide.with(context).load(path).into(imv);
        }
    }

    /**
     * 显示网络图片
     *
     * @param context
     * @param imv
     * @param path
     * @param defaultRes
     * @param errorRes
     */
    public static void displayImage(Context context, ImageView imv, int defaultRes, int errorRes,
                                    String path) {
        if (null != context) {
            // The placeholder shows while loading, and errorRes replaces it if the path cannot be
            // loaded.
            Glide.with(context).load(path).error(errorRes).placeholder(defaultRes).into(imv);
        }
    }

    /**
     * 显示本地图片
     *
     * @param context
     * @param imv
     * @param path
     */
    public static void displayImage(Context context, ImageView imv, int path) {
        if (null != context) {
            Glide.with(context).load(path).into(imv);
        }
    }

    /**
     * 显示本地图片, 带默认占位图
     *
     * @param context
     * @param imv
     */
    public static void displayImageWithNormal(Context context, ImageView imv, int path) {
        // Unlike displayImage, this passes the context to Glide without a null check.
        Glide.with(context).load(path).placeholder(R.mipmap.default_video).into(imv);
    }

    /**
     * 显示默认图片
     *
     * @param context
     * @param imageView
     * @param resId
     */
    public static void displayDefaultImage(Context context, ImageView imageView, int resId) {
        if (null != context) {
            Glide.with(context).load(resId).into(imageView);
        }
    }

    /**
     * 显示sd卡图片
     *
     * @param context
     * @param imageView
     * @param file
     */
    public static void displayImageFile(Context context, ImageView imageView, File file) {
        // Also passes the context to Glide without a null check.
        Glide.with(context).load(file).placeholder(R.mipmap.default_video).into(imageView);
    }

    /**
     * 显示本地图片
     *
     * @param context
     * @param imv
     * @param file
     */
    public static void displayImage(Context context, ImageView imv, int defaultRes, int errorRes,
                                    File file) {
        if (null != context) {
            Glide.with(context).load(file).error(errorRes).placeholder(defaultRes).into(imv);
        }
    }

    /**
     * 显示图片不缓存图片
     *
     * @param context
     * @param imageView
     * @param resId
     */
    public static void displayImageNoDiskcache(Context context, ImageView imageView, int resId) {
        // The int is loaded as a resource id. Disk and memory caches are both bypassed, so every
        // call decodes the image again.
        Glide.with(context).load(resId).diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true).into(imageView);
    }
}
