package com.lornelio.player.util;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.lornelio.player.App;

public class Network {

    /**
     * 获取本机局域网IP. The address comes from the Wi-Fi connection info only; the int there is in
     * little-endian order, so its lowest byte is the first part of "a.b.c.d". Returns null when the
     * device has no address (0).
     */
    public static String getLocalIpAddress() {
        WifiManager wifiManager = (WifiManager) App.getContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wifiManager.getConnectionInfo().getIpAddress();
        if (ip == 0) {
            return null;
        }
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }
}
