/*
 * Loads a picture over SMB on a new thread for each request and posts it to an ImageView on that
 * view's Activity UI thread. A successful load is also saved as a PNG under the app cache folder
 * on external storage. A failed load shows a bundled default picture instead. The singleton holds
 * no state that the static methods use.
 */
package com.lornelio.player.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import com.lornelio.player.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

/**
 * 单例模式获取图片
 */
public class SingleLoadSmbImg {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static SingleLoadSmbImg instance = null;

    public static SingleLoadSmbImg getInstance() {
        if (instance == null) {
            instance = new SingleLoadSmbImg();
        }
        return instance;
    }

    /**
     * The view's context must be an Activity, or the casts below throw. context is used only for
     * the default picture. name must contain a dot, because saveMyBitmap cuts it at the last one.
     */
    public static void loadSmbImg(final Context context, final ImageView imageView, final String
            url, final String name) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = readSmbFileToBitmap(context, imageView, url, name);
                if (bitmap != null) {
                    ((Activity) imageView.getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked when the posted task runs, since the Activity may have been
                            // destroyed while the file was loading.
                            if (!((Activity) imageView.getContext()).isDestroyed()) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    });
                    try {
                        // Runs on the worker thread right after posting the display, so saving and
                        // showing happen at the same time.
                        saveMyBitmap(name, bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    ((Activity) imageView.getContext()).runOnUiThread(new Runnable() {
                        // Reached when the file is missing, reading fails, or the bytes do not
                        // decode as an image.
                        @Override
                        public void run() {
                            if (!((Activity) imageView.getContext()).isDestroyed()) {
                                ImageLoaderUtils.displayImage(context, imageView, R.mipmap
                                        .default_video2x);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Smb形式读取文件
     *
     * @param context
     * @param imageView
     * @param picPath
     * @param name
     */
    private static Bitmap readSmbFileToBitmap(final Context context, final ImageView imageView,
                                              String picPath, String name) {
        try {
            SmbFile smbFile = new SmbFile(picPath);
            if (smbFile.exists()) {
                // The whole file is read into one array sized from the content length.
                int length = smbFile.getContentLength();
                byte[] buffer = new byte[length];
                SmbFileInputStream in = new SmbFileInputStream(smbFile);
                Bitmap bitmap = null;
                try {
                    int off = 0, n;
                    // Reads until the buffer is full or the stream yields nothing more. For
                    // example, a 10-byte file read as 6 and then 4 bytes ends when the third call
                    // asks for 0 bytes. Bytes that are never read stay zero.
                    while ((n = in.read(buffer, off, length - off)) > 0) {
                        off += n;
                    }
                    // BitmapFactory returns null for bytes it cannot decode, and the caller treats
                    // that as a failure.
                    bitmap = BitmapFactory.decodeByteArray(buffer, 0, length);
                } finally {
                    in.close();
                }
                return bitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // A file that does not exist gives null, the same as a failed read.
        return null;
    }

    /**
     * 保存文件
     *
     * @param bitName
     * @param mBitmap
     * @throws IOException
     */
    public static void saveMyBitmap(String bitName, Bitmap mBitmap) throws IOException {
        // The folder is created only when missing; the result of mkdirs is not checked.
        File file_cache_path = new File(Environment.getExternalStorageDirectory() + "/Android/data/zhuiju" +
                "/cache");
        if (!file_cache_path.exists()) {
            file_cache_path.mkdirs();
        }
        int index = bitName.lastIndexOf("."); //先找到."的位置
        // Keeps everything before the last dot, so "a.b.jpg" becomes "a.b". A name without a dot
        // makes substring throw.
        String name_sub = bitName.substring(0, index);
        Log.e("重新命名", name_sub);
        // Any earlier picture with the same base name is overwritten, because FileOutputStream
        // truncates an existing file.
        File f = new File(Environment.getExternalStorageDirectory() + "/Android/data/zhuiju/cache/" + name_sub + ".png");
        f.createNewFile();
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e1) {
            throw e1;
        }
        // The quality value has no effect for PNG, which is lossless.
        mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        try {
            fOut.flush();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }
}
