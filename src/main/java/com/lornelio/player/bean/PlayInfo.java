/*
 * Serializable playlist-level record that inherits _id and name from ResInfo, adds catalogue
 * details and holds its episodes as a list of VideoInfo. toString gives selected fields;
 * toShortString leads with the ResInfo fields.
 */
package com.lornelio.player.bean;

import java.io.Serializable;
import java.util.List;

public class PlayInfo extends ResInfo implements Serializable {

    /**
     * TAKE_YES and TAKE_NO are a 1/0 pair; no field in this class uses them.
     */
    public static final int TAKE_YES = 1;
    public static final int TAKE_NO = 0;
    /**
     * Key string spelled like the playlistid field.
     */
    public static final String PLAYLIST_ID = "playlistid";
    public String id;

    public String playlistid;
    public String pic;
    public String video_mode;
    public String douban_score;
    public String area;
    public String pinyin;
    public String playactor;
    public String year;
    public String director;
    public String introduction;
    public String categoryid;
    public String second_cate;
    public String videoid;
    public String sound;
    public String clarity;
    public String encryption;
    public String subtitles;
    /**
     * A boxed Long, so duration can be null, unlike VideoInfo's int duration, which defaults to 0.
     */
    public Long duration;
    public List<VideoInfo> videoInfos;

    @Override
    public String toString() {
        return "PlayInfo{" +
                "videoInfos=" + videoInfos +
                ", playlistid='" + playlistid + '\'' +
                ", pic='" + pic + '\'' +
                ", playactor='" + playactor + '\'' +
                ", area='" + area + '\'' +
                ", introduction='" + introduction + '\'' +
                ", pinyin='" + pinyin + '\'' +
                ", clarity=" + clarity +
                ", video_mode=" + video_mode +
                '}';
    }

    /**
     * Prefixes ResInfo's toString, so _id and name appear before the playlist id and picture.
     */
    public String toShortString() {
        return super.toString() +
                "PlayInfo{" +
                ", playlistid='" + playlistid + '\'' +
                ", name='" + name + '\'' +
                ", pic='" + pic + '\'' +
                '}';
    }
}
