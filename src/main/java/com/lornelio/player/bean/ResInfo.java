/*
 * Base record with a numeric _id and a name, extended by PlayInfo and VideoInfo; _ID spells the id
 * field's name.
 */
package com.lornelio.player.bean;

public class ResInfo {
    public static final String _ID = "_id";
    public int _id;
    public String name;

    @Override
    public String toString() {
        return "ResInfo{" +
                "_id=" + _id +
                ", name='" + name + '\'' +
                '}';
    }
}
