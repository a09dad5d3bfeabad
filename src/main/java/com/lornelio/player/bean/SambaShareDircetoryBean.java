/*
 * Display entry for a shared directory: path, title, an integer icon and type.
 */
package com.lornelio.player.bean;

public class SambaShareDircetoryBean {
    /**
     *  路径
     */
    public String path;
    /**
     * 标题
     */
    public String title;
    /**
     * 图标
     */
    public int icon;

    public int type;

}
