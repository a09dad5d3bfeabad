/*
 * Creates one DRM playlist proxy on the first getInstance call, binds it to the DRM server, and
 * then turns a content URL into a playable URL through makeUrl. getInstance must be called before
 * makeUrl. release tears the proxy down and clears the instance, so the next getInstance binds
 * again.
 */
package com.lornelio.player;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import com.lornelio.player.util.ALog;
import com.lornelio.player.util.Util;
import com.quarolix.udrm.util.UDRMPlaylistProxy;
import com.quarolix.udrm.util.UdrmPlayerListener;

/**
 * function:播放服务
 */

public class UDRMPlayService {

    /*********************服务器地址+自定义UDRM路径**************************************/
    private static String DRM_URL = "udrm://203.0.113.11:443/udrmservice/services/UdrmSysWS.UdrmSysWSHttpSoap12Endpoint/";
    private static UDRMPlaylistProxy sUDRMplaylistProxy;
    private static UDRMPlayService sInstance;

    private String authenticationInfo = "{\"nns_user_id\":\"YOUR_USER_ID\"," +
            "\"nns_device_id\":\"YOUR_DEVICE_ID\"," +
            "\"nns_video_id\":\"YOUR_VIDEO_ID\"," +
            "\"nns_video_type\":\"1\"," +
            "\"nns_version\":\"1.3.7.STB.WSYPT.STD.HMD01.Release\"," +
            "\"nns_data\":\"\"}";


    private UDRMPlayService() {
    }

    /**
     * Synchronized, so concurrent first calls create and bind only once; the lock is held for the
     * whole bind loop in init.
     */
    public static synchronized UDRMPlayService getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UDRMPlayService();
            init(context);
        }
        return sInstance;
    }

    private static void init(Context context) {
        sUDRMplaylistProxy = new UDRMPlaylistProxy(context.getFilesDir().getPath());
        sUDRMplaylistProxy.initUdrmAgent();// 初始化内核绑定
        sUDRMplaylistProxy.setUdrmAgentEnv("aaaaa", "bbbbbb", Util.getUniqueId(), Build.MODEL, DRM_URL);//设置UDRM终端
        int bindStatus = sUDRMplaylistProxy.checkUdrmAgentBindStatus();//检测是否绑定成功
        // Retries binding every 500 ms until a call returns 0, with no limit on tries, blocking
        // the calling thread meanwhile.
        while (bindStatus != 0) {//如果返回值为0就绑定成功
            bindStatus = sUDRMplaylistProxy.bindUdrmAgent("aaaaa", "bbbbbb", Util.getUniqueId(), Build.MODEL);//进行绑定
            SystemClock.sleep(500);
        }
        sUDRMplaylistProxy.setOnUdrmAgentNotifyListener(new UdrmPlayerListener.OnUdrmNotifyListener() {
            @Override
            public void onUdrmNotify(int event, String message) {
                ALog.i("event : " + event + ",message : " + message);

            }
        });

    }

    public String makeUrl(String url) {
        // Starts the player agent for this URL with the fixed authentication JSON before asking
        // the proxy for the resulting URL.
        sUDRMplaylistProxy.startPlayerAgent(url, authenticationInfo);
        return sUDRMplaylistProxy.makeUrl();
    }

    public void release() {
        if (sInstance != null) {
            // The instance is cleared first; the static proxy is then stopped and destroyed but
            // stays referenced until init replaces it.
            sInstance = null;
            sUDRMplaylistProxy.stopPlayerAgent();
            sUDRMplaylistProxy.destroyUdrmAgent();
        }
    }


}
