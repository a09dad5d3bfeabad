/*
 * Lists the mounted storage volumes as StorageInfo paths and reports the total and usable space of
 * a path, either as whole megabytes or as a size string formatted for the context.
 */
package com.lornelio.player.util;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.format.Formatter;

import com.lornelio.player.bean.StorageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageUtil {

    /**
     * 获取已挂载的存储设备. One entry per mounted volume of the StorageManager, in its order.
     */
    public static List<StorageInfo> listAvaliableStorage(Context context) {
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        List<StorageInfo> storages = new ArrayList<>();
        for (StorageVolume volume : storageManager.getStorageVolumes()) {
            // getDirectory can be null for a volume that is not mounted; the state check comes
            // first and keeps such volumes out.
            if (Environment.MEDIA_MOUNTED.equals(volume.getState())) {
                StorageInfo info = new StorageInfo();
                info.path = volume.getDirectory().getAbsolutePath();
                storages.add(info);
            }
        }
        return storages;
    }

    /**
     * 总容量, in MB.
     */
    public static long getTotalSize(String path) {
        // Integer division truncates: 1,610,612,736 bytes give 1536, and anything under 1,048,576
        // bytes gives 0. A path that names no partition also gives 0.
        return new File(path).getTotalSpace() / 1024 / 1024;
    }

    /**
     * 可用容量, in MB.
     */
    public static long getAvailableSize(String path) {
        // Usable space counts only what this app may write, so it can be less than the free space.
        return new File(path).getUsableSpace() / 1024 / 1024;
    }

    /**
     * 总容量, readable (e.g. "29.50 GB").
     */
    public static String getTotalSize2Str(String path, Context context) {
        return Formatter.formatFileSize(context, new File(path).getTotalSpace());
    }

    /**
     * 可用容量, readable.
     */
    public static String getAvailabSize2Str(String path, Context context) {
        return Formatter.formatFileSize(context, new File(path).getUsableSpace());
    }
}
