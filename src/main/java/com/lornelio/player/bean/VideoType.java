/*
 * Pairs a display name with an integer type code.
 */
package com.lornelio.player.bean;

public class VideoType {
    public String name;
    public int type;
}
