/*
 * Shows the about screen inside the shared main layout and asks the server for the latest app
 * version. The answer arrives in a Subscriber kept in a field. onNext compares the server version
 * with the installed versionName. When the server's version is newer, it tells the fragment to
 * show that version and its download URL. The subscription is dropped in onDestroy.
 */
package com.lornelio.player.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.ImageView;

import com.lornelio.player.NewHttpMethodsManager;
import com.lornelio.player.R;
import com.lornelio.player.base.BaseActivity;
import com.lornelio.player.bean.AppInfo;
import com.lornelio.player.fragment.AboutUsFragment;
import com.lornelio.player.util.ALog;

import rx.Subscriber;

public class AboutUsActivity extends BaseActivity {

    private ImageView main_bg;
    private FragmentManager mFragmentMan;
    private AboutUsFragment aboutUsFragment;

    private Subscriber appInfosub;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new);
        initView();
    }

    private void initView() {
        main_bg = (ImageView) findViewById(R.id.main_bg_img);
        main_bg.setBackgroundColor(getResources().getColor(R.color.main_new_bg));

        mFragmentMan = getSupportFragmentManager();
        aboutUsFragment = AboutUsFragment.getNewInstance();
        // The fragment is added before updateApp runs, so aboutUsFragment is already set when the
        // answer arrives.
        mFragmentMan.beginTransaction().add(R.id.main_content_layout, aboutUsFragment).commit();

        updateApp();
    }

    private void updateApp() {
        appInfosub = new Subscriber<AppInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Errors are only logged, and the fragment is not told about any new version.
                ALog.d(e.toString());

            }

            @Override
            public void onNext(AppInfo appInfo) {
                ALog.d(appInfo.toString());
                PackageManager pm = AboutUsActivity.this.getPackageManager();
                PackageInfo pi = null;
                try {
                    pi = pm.getPackageInfo(AboutUsActivity.this.getPackageName(), 0);
                    boolean bUpdate = false;
                    // Parts are compared as numbers, major then minor then patch, so server 1.10.0
                    // beats installed 1.9.5 (10 > 9), and 1.3.0 beats 1.2.9 at the minor part.
                    // Both strings need at least three numeric parts or parsing throws, and only
                    // NameNotFoundException is caught here.
                    String s[] = pi.versionName.split("\\.");
                    String ss[] = appInfo.sys_version.split("\\.");
                    if (Integer.parseInt(ss[0]) > Integer.parseInt(s[0])) {
                        bUpdate = true;
                    } else if (Integer.parseInt(ss[0]) == Integer.parseInt(s[0])) {
                        if (Integer.parseInt(ss[1]) > Integer.parseInt(s[1])) {
                            bUpdate = true;
                        } else if (Integer.parseInt(ss[1]) == Integer.parseInt(s[1])) {
                            if (Integer.parseInt(ss[2]) > Integer.parseInt(s[2])) {
                                bUpdate = true;
                            }
                        }
                    }
                    Log.e("bUpdate", bUpdate + "");
                    if (bUpdate) {
                        // Nothing is sent when the versions are equal or the installed one is
                        // newer.
                        aboutUsFragment.setHaveNewVersion(true, appInfo.sys_version, appInfo.url);
                    }

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        };
        NewHttpMethodsManager.getInstance().getAppUpdataInfo(getPackageName(), appInfosub);
    }

    @Override
    protected void onDestroy() {
        // The update answer is not wanted once the screen is gone.
        appInfosub.unsubscribe();
        super.onDestroy();
    }
}
