/*
 * Application entry point that, on start, stores itself as a static context, initialises the
 * database helper, turns off default page tracking in the analytics agent and starts a LAN device
 * search. That search does nothing with its result except log how many devices were found.
 * getContext hands the stored instance to code that has no Context of its own.
 */
package com.lornelio.player;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.lornelio.player.db.MyDatabaseHelper;
import com.lornelio.player.util.ALog;
import com.lornelio.player.util.DeviceSearcher;
import com.umeng.analytics.MobclickAgent;

import java.util.Set;

public class App extends Application {


    public static final Boolean User = false;
    public static final String TAG = App.class.getSimpleName();
    public static String md5Sn = null;

    private static Context instance;
    public static final String PREF_TOKEN = "pref_token";
    public static final int PORT = 8118;
    public String hostname;


    public static SharedPreferences SHAR_PREF;

    @Override
    public void onCreate() {
        super.onCreate();
        initAppForMainProcess();
        MobclickAgent.openActivityDurationTrack(false);//禁止默认的页面统计方式

        DeviceSearcher   mSearcher = new DeviceSearcher() {
            @Override
            public void onSearchStart() {

            }

            @Override
            public void onSearchFinish(Set<DeviceBean> deviceSet) {

                Log.e("deviceSet",""+deviceSet.size());
            }
        };
        mSearcher.start();

    }


    private void initAppForMainProcess() {
        instance = this;
        MyDatabaseHelper.getHelper(this);//android sql 的创建初始化
        ALog.d("onCreate:Application");

    }

    /**
     * Returns null until onCreate has run, because the field is only set in initAppForMainProcess.
     */
    public static Context getContext() {
        return instance;
    }


    /**
     * Scans the running processes for the matching pid; returns null when none matches or when the
     * lookup throws.
     */
    private String getProccessName(int pid) {
        try {
            ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                    .getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }


}
