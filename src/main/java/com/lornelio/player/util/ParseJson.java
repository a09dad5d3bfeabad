/*
 * Turns org.json arrays and objects into PlayInfo beans. parserOnLinePlays walks an array and
 * hands each element to parseSinglePlayInfo, which copies fields by key with the opt getters, so a
 * missing key gives a default value instead of an error. parserPlayVideoID also walks an array,
 * but it keeps only one id. getContent stands apart and swaps empty text for a fixed placeholder
 * word.
 */
package com.lornelio.player.util;

import android.text.TextUtils;

import com.lornelio.player.bean.PlayInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseJson {
    public static String SUCCESS = "000000";

    /**
     * 解析在线影片列表
     *
     * @param data
     * @return
     */
    public static List<PlayInfo> parserOnLinePlays(JSONArray data) {
        List<PlayInfo> plays = new ArrayList<PlayInfo>();

        // If an element is not a JSON object, getJSONObject throws and the loop stops, but the
        // beans parsed before that element are still returned.
        try {
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);

                PlayInfo play = parseSinglePlayInfo(item);
                plays.add(play);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return plays;
    }

    /**
     * @param playlistInfo
     * @return
     */
    public static PlayInfo parseSinglePlayInfo(JSONObject playlistInfo) {
        PlayInfo playInfo = new PlayInfo();
        long playlistid = playlistInfo.optLong("playlistid");
        String alias = playlistInfo.optString("alias");

        String area = playlistInfo.optString("area");
        String introduction = playlistInfo.optString("introduction");

        // optString returns an empty string for a missing key, so absent text fields end up as ""
        // rather than null.
        String name = playlistInfo.optString("name");
        String pic = playlistInfo.optString("pic");
        String playactor = playlistInfo.optString("playactor");
        int categoryid = playlistInfo.optInt("categoryid", -1);
        String director = playlistInfo.optString("director");

        String clarity = playlistInfo.optString("clarity");
        String encryption = playlistInfo.optString("encryption");
        String sound = playlistInfo.optString("sound");
        String video_mode = playlistInfo.optString("video_mode");
        Long duration = playlistInfo.optLong("duration");

        String second_cate = playlistInfo.optString("second_cate");
        String douban_score = playlistInfo.optString("douban_score");
        String year = playlistInfo.optString("year");

        playInfo.pic = pic;
        playInfo.name = name;
        playInfo.area = area;
        playInfo.director = director;
        playInfo.introduction = introduction;
        playInfo.playactor = playactor;
        // optLong gives 0 when the key is missing or not numeric, so a missing id becomes the
        // string "0".
        playInfo.playlistid = String.valueOf(playlistid);

        playInfo.clarity = clarity;
        playInfo.encryption = encryption;
        playInfo.sound = sound;
        playInfo.video_mode = video_mode;
        playInfo.duration = duration;

        playInfo.second_cate = second_cate;
        playInfo.douban_score = douban_score;
        playInfo.year = year;
        return playInfo;
    }

    /**
     * 解析视频列表, 取视频id
     *
     * @param jsonArray
     */
    public static PlayInfo parserPlayVideoID(JSONArray jsonArray) {
        PlayInfo playInfo = new PlayInfo();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                // optInt reads the id as an int before it is widened, so the id cannot go beyond
                // int range.
                long videoid = item.optInt("videoid"); // 主键
                String name = item.optString("name"); // 视频名字
                String playurl = item.optString("url"); // 播放地址
                int videoseq = item.optInt("videoseq");
                long videofilesize = item.optLong("videofilesize"); // 文件大小
                int duration = item.optInt("duration");
                // Each pass overwrites playlistid, so the result holds the videoid of the last
                // element. For [{videoid:5},{videoid:9}] it is "9"; an empty array leaves the
                // fields as new PlayInfo set them.
                playInfo.playlistid = String.valueOf(videoid);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return playInfo;
    }

    public static String getContent(String content) {
        // TextUtils.isEmpty is true for null and for a zero-length string, so both give the
        // placeholder, while a blank " " is returned unchanged.
        if (TextUtils.isEmpty(content)) {
            return "未知";
        } else {
            return content;
        }
    }
}
