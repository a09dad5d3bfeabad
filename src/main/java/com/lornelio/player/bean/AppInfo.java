/*
 * Serializable record of an app entry with version, flag, download url and package name; toString
 * prints only sys_version, url and flag for logging.
 */
package com.lornelio.player.bean;

import java.io.Serializable;

public class AppInfo implements Serializable {
    public String id;
    public String name;
    public int type;
    public String sys_version;
    public int flag;
    public String upgrade_desc;
    public String url;
    public String package_name;

    @Override
    public String toString() {
        return "sys_version:" + sys_version + "+url:" + url + "+flag:" + flag + "+sys_version:" + sys_version;
    }
}
