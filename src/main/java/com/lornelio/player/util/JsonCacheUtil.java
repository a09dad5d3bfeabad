package com.lornelio.player.util;

import android.os.Handler;
import android.os.Message;

import com.lornelio.player.bean.PlayInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

/**
 * Reads the info.txt (JSON, UTF-8) beside a video, locally or over SMB.
 */
public class JsonCacheUtil {

    /**
     * 读取本地文件内容. Returns null when the file cannot be read.
     */
    public static String readJson(String path) {
        try {
            return readText(new FileInputStream(path));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 读取共享文件内容 (smb://...). Does network I/O, so call it off the main thread. Returns null when
     * the file cannot be read.
     */
    public static String readSmbJson(String smbPath) {
        try {
            return readText(new SmbFileInputStream(new SmbFile(smbPath)));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the SMB file on a worker thread and sends its text to the handler as what=1000. Nothing
     * is sent when the file cannot be read.
     */
    public static void readSmbJson(final String smbPath, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = readSmbJson(smbPath);
                if (json != null) {
                    Message msg = handler.obtainMessage(1000, json);
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    public static PlayInfo json2playInfo(JSONObject jsonObject) {
        return ParseJson.parseSinglePlayInfo(jsonObject);
    }

    private static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
