/*
 * Flat record of one video entry's catalogue details, file facts and playlist position, with no
 * behaviour; unlike PlayInfo, videoid and playlistid are numbers here, so values moved between the
 * two types need conversion.
 */
package com.lornelio.player.bean;

public class Info {
    public String id;
    public String name;
    public String area;
    public String categoryid;
    public String clarity;// 清晰度
    public String director;
    public String douban_score;
    public int duration;
    public String encryption;
    public String file;
    public long filesize;
    public String filetype;
    public String introduction;
    public String pic;
    public String playactor;
    public long playlistid;
    public String product;
    public String second_cate;
    public String sound;
    public String state;
    public String videoname;
    public long videoid;
    public int videoseq;
    public String video_mode;
    public String year;
}
