/*
 * Serializable record of one video in a playlist, covering where it plays from, where it is stored
 * and its download progress. It inherits _id and name from ResInfo; state holds one of the
 * DOWNLOAD_* strings, and getMapKey joins playlistid and id so the same id in two playlists yields
 * different keys.
 */
package com.lornelio.player.bean;

import java.io.Serializable;

public class VideoInfo extends ResInfo implements Serializable {
    /**
     * "active"：正在下载中  "error"：下载出错  "noroute"：dns解析失败  "unknown"：未知错误"waiting"：等待中  "stop"：已停止
     * "paused"：已停止
     */
    public static final String DOWNLOAD_UNKNOWN = "unknown";

    /**
     * Values for state; being Strings they must be compared with equals, not ==.
     */
    public static final String DOWNLOAD_STOP = "stop";
    public static final String DOWNLOAD_WAIT = "waiting";
    public static final String DOWNLOAD_ERROR = "error";
    public static final String DOWNLOAD_PAUSE = "paused";
    public static final String DOWNLOAD_NOROUTE = "noroute";
    public static final String DOWNLOAD_COMPLETE = "complete";
    public static final String DOWNLOAD_ACTIVE = "active";

    /**
     * Key names: FILE_SIZE, STATE, DOWNLOAD_ID and VIDEO_SEQ match field names here, while PLAY_ID
     * and VIDEO_ID match no field name.
     */
    public static final String FILE_SIZE = "filesize";
    public static final String STATE = "state";
    public static final String DOWNLOAD_ID = "download_id";
    public static final String PLAY_ID = "playid";
    public static final String VIDEO_ID = "videoid";
    public static final String VIDEO_SEQ = "videoseq";

    public static final String VIDEO_TYPE_MP4 = "mp4";
    public static final String VIDEO_TYPE_TS = "ts";
    public static final String VIDEO_TYPE_M3U8 = "m3u8";
    public static final String VIDEO_TYPE_ISO = "iso";
    public static final String VIDEO_TYPE_MKV = "mkv";

    /**
     * Separate from ResInfo's _id; getMapKey and toShortString use this id.
     */
    public int id;
    public int playlistid;
    public String filetype;
    public long filesize;
    public int duration;
    public int videoseq;

    public String downurl;// 播放地址
    public String file;// 本地播放路径
    public String url;// 存储路径

    public String state;
    public String errorreason;//错误码 状态不是active，waiting时的错误原因
    public int speed;//下载速度
    public int download_id;// 下载id
    public long total;
    public long complete;//当前下载完成量
    public String progress;
    public String progresstime;
    public int watched;// 0未看  1 看过
    public String proxy;
    public String pic;// 图片
    public String pic_local;// 图片
    public String header;// 请求头
    public String srt;//字幕存储路径


    /**
     * Only the value 1 counts as watched; 0 or any other value reads as not watched.
     */
    public boolean isWatched() {
        return watched == 1;
    }

    @Override
    public String toString() {
        return "VideoInfo{" +
                "id=" + id +
                ", playlistid=" + playlistid +
                "name=" + name +
                ", state='" + state + '\'' +
                ", stateinfo='" + errorreason + '\'' +
                ", speed=" + speed +
                ", pic='" + pic + '\'' +
                ", downurl='" + downurl + '\'' +
                ", filetype='" + filetype + '\'' +
                ", file='" + file + '\'' +
                ", url='" + url + '\'' +
                ", download_id=" + download_id +
                ", total=" + total +
                ", complete=" + complete +
                '}';
    }

    /**
     * Leads with ResInfo's _id and name, then the download fields; the labels videoid and playid
     * stand for the id and playlistid fields.
     */
    public String toShortString() {
        return super.toString() +
                "VideoInfo{" +
                "videoid=" + id +
                ", playid=" + playlistid +
                ", filesize=" + filesize +
                ", state=" + state +
                ", total=" + total +
                ", complete=" + complete +
                ", downurl='" + downurl + '\'' +
                ", file='" + file + '\'' +
                ", speed='" + speed + '\'' +
                ", download_id='" + download_id + '\'' +
                '}';
    }

    /**
     * 得到key
     */
    public String getMapKey() {
        // Joins playlistid and id with a dash, e.g. playlistid 12 and id 3 give "12-3".
        return "" + playlistid + "-" + id;
    }
}
