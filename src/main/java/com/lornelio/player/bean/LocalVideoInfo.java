/*
 * Serializable record of a local video, compared by name alone so that collections treat names
 * differing only in case as one entry.
 */
package com.lornelio.player.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class LocalVideoInfo implements Serializable {
    public String name;
    public String path;
    public String pic;
    public String id;
    public String newname;

    @Override
    public String toString() {
        return "name:" + name + "+path:" + path + "+pic:" +pic ;
    }
    /**
     * Returns true only when both names are non-empty and match ignoring case, e.g. "Movie.mp4"
     * and "movie.MP4"; a null or empty name on either side gives false.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result=false;
        if(obj instanceof LocalVideoInfo){
            LocalVideoInfo localInfo =(LocalVideoInfo) obj;
            if(!TextUtils.isEmpty(localInfo.name)&& !TextUtils.isEmpty(this.name)){
                result=this.name.equalsIgnoreCase(localInfo.name);
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Agrees with equals: the name's characters are folded as equalsIgnoreCase compares them.
        int h = 0;
        // A null or empty name hashes to 0.
        if (!TextUtils.isEmpty(name)) {
            for (char c : name.toCharArray()) {
                h = 31 * h + Character.toLowerCase(Character.toUpperCase(c));
            }
        }
        return h;
    }
}
