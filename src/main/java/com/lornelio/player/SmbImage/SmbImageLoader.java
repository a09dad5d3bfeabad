/*
 * Thin static front for the SMB picture loader: both calls pass their arguments straight to
 * SmbImageLoaderUtil, which owns the shared cache.
 */
package com.lornelio.player.SmbImage;

import android.content.Context;
import android.widget.ImageView;

import com.lornelio.player.bean.LocalVideoInfo;

public class SmbImageLoader {

    public static void loadImage(Context context, LocalVideoInfo info, ImageView imageView) {
        SmbImageLoaderUtil.loadImage(context, info, imageView);
    }

    public static void clearCache(Context context) {
        SmbImageLoaderUtil.clearCache(context);
    }

}
