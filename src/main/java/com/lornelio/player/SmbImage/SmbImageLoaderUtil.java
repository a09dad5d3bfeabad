/*
 * Loads a video's picture from an SMB share into an ImageView and keeps decoded bitmaps in one
 * static in-memory cache keyed by the picture URL. loadImage checks its arguments and shows a
 * cached bitmap at once when there is one. Otherwise it starts MySmbAsyncTask, which reads and
 * decodes the file off the main thread, then sets the view and fills the cache. clearCache empties
 * that same cache, and saveMyBitmap separately writes a bitmap as a PNG under external storage.
 */
package com.lornelio.player.SmbImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ImageView;

import com.lornelio.player.bean.LocalVideoInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

public class SmbImageLoaderUtil {

    static LruCacheUtils lruCacheUtils;

    /**
     * The cache is created lazily on the first call, and that call skips the lookup and always
     * starts a download; later calls try the cache first. The cache is assigned before the checks,
     * so a first call that throws NullPointerException still leaves it created.
     */
    public static void loadImage(final Context context, final LocalVideoInfo info, final ImageView imageView) {
        if (lruCacheUtils == null) {
            lruCacheUtils = new LruCacheUtils();
            if (isUrlNull(info.pic)) {
                throw new NullPointerException("url is null or url is empty");
            }
            if (isImageNull(imageView)) {
                throw new NullPointerException("imageView is null");
            }
            MySmbAsyncTask asyncTaskUtils = new MySmbAsyncTask(info.pic, imageView, info.name);
            asyncTaskUtils.execute(info.pic);
        } else {
            if (isUrlNull(info.pic)) {
                throw new NullPointerException("url is null or url is empty");
            }
            if (isImageNull(imageView)) {
                throw new NullPointerException("imageView is null");
            }
            // A hit needs exactly the same URL string as an earlier finished load, because
            // onPostExecute stores the bitmap under mUrl.
            Bitmap bitmap = lruCacheUtils.getBitmapFromMemCache(info.pic);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                MySmbAsyncTask asyncTaskUtils = new MySmbAsyncTask(info.pic, imageView, info.name);
                asyncTaskUtils.execute(info.pic);
            }
        }
    }

    public static void clearCache(Context context) {
        if (lruCacheUtils != null) {
            lruCacheUtils.clearCache();
        }
    }


    /**
     * One task serves one request and holds the target view plus the URL used as its cache key.
     */
    static class MySmbAsyncTask extends AsyncTask<String, Void, Bitmap> {
        String mUrl;
        ImageView mImageView;
        String mName;

        public MySmbAsyncTask(String url, ImageView imageView, String name) {
            mUrl = url;
            mImageView = imageView;
            mName = name;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            SmbFileInputStream in = null;
            try {
                SmbFile smbFile = new SmbFile(params[0]);
                if (smbFile.exists()) {   // 查看共享下的文件是否存在
                    in = new SmbFileInputStream(smbFile);
                    // decode directly from the stream
                    bitmap = BitmapFactory.decodeStream(in);
                } else {// 文件不存在
                    bitmap = null;
                }
            } catch (Exception e) {
                // Any failure, such as a bad URL, a network error or an unreadable stream, is only
                // printed, and the task then returns null.
                e.printStackTrace();
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The result is null when the file is missing, could not be read, or BitmapFactory
            // could not decode it.
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // This runs on the main thread; a null result leaves the view as it was and caches
            // nothing.
            if (bitmap != null) {
                mImageView.setImageBitmap(bitmap);
                lruCacheUtils.addBitmapToMemoryCache(mUrl, bitmap);
            }
        }
    }


    /**
     * Creates the cache folder if needed and writes bitName plus .png into it, overwriting any
     * file of that name; PNG is lossless, so the quality value 100 has no effect.
     */
    public static void saveMyBitmap(String bitName, Bitmap bitmap) throws IOException {
        File file_cache_path = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + "zhuiju" + "/cache");
        if (!file_cache_path.exists()) {
            file_cache_path.mkdirs();
        }

        File f = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + "zhuiju" + "/cache/" + bitName + ".png");
        f.createNewFile();
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            throw e;
        }
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        // Flush and close errors are only printed, so the only failure that reaches the caller is
        // being unable to open the file.
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static boolean isUrlNull(String url) {
        return url == null || url.isEmpty();
    }

    private static boolean isImageNull(ImageView imageView) {
        return imageView == null;
    }
}
