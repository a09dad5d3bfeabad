package com.lornelio.player.util;

public class RegularUtil {

    /**
     * 是否为数字: digits with an optional decimal part, e.g. "8" or "7.3". null, "" and any other
     * text give false.
     */
    public static boolean isDouble(String str) {
        return str != null && str.matches("\\d+(\\.\\d+)?");
    }
}
