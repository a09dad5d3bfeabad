/*
 * Plain record of one film's metadata, its cast and its saved playback position, with two helpers
 * that join lists into comma-separated text for display.
 */
package com.lornelio.player.bean;

import java.util.List;

public class Movie {
    public int id;
    public String title;
    public String originaltitle;
    public String mpaa;
    public int top250;
    public int year;
    public float runtime;// 片长
    public String outline;
    public String plot; // 剧情
    public String tagline;
    public String premiered;
    public String trailer;
    public int votes;
    public double rating;//影片评分
    public int playcount;
    public double epbookmark;
    public List<String> countrys;// 国家
    public String aired;
    public String set;
    public List<String> genres;// 影片类型
    public String status;
    public String credits;
    public List<String> directors;// 导演
    public List<ActorBean> actors;// 演员
    public String lastplayed;
    public String dateadded;//影片添加日期
    public String code;
    public ResumeBean resume;//当前播放进度

    /**
     * Joins every actor's name with commas and no trailing comma, e.g. names "A" and "B" give
     * "A,B"; an empty list gives "" and a null actors list throws NullPointerException.
     */
    public String getActorNames() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < actors.size(); i++) {
            if(i==actors.size()-1){
                sb.append(actors.get(i).name);
            }else{
                sb.append(actors.get(i).name+",");
            }
        }
        return sb.toString();
    }

    /**
     * Same comma joining for any string list, e.g. ["CN","US"] gives "CN,US"; static, so it works
     * on a list not held by a Movie.
     */
    public static String getCountrys(List<String> country){
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < country.size(); i++) {
            if(i==country.size()-1){
                sb.append(country.get(i));
            }else{
                sb.append(country.get(i)+",");
            }
        }
        return sb.toString();
    }

    /**
     * One cast entry; getActorNames reads only its name.
     */
    public static class ActorBean {
        public String name;
        public int order;
        public String role;
        public String thumb;
    }

    public static class ResumeBean {
        public double position;// 上次进度
        public double total;// 视频总时长
    }
}
