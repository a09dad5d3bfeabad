package com.lornelio.player.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.lornelio.player.R;
import com.lornelio.player.base.BaseActivity;
import com.lornelio.player.fragment.MainFragment;
import com.lornelio.player.service.AppServer;
import com.lornelio.player.util.Network;

import java.io.IOException;

/**
 * Main screen: hosts MainFragment and runs an AppServer for as long as this activity lives, so the
 * detail screen can play SMB videos through it.
 */
public class MainNewActivity extends BaseActivity {

    private ImageView main_bg;
    private FragmentManager mFragmentMan;
    private MainFragment mainFragment;
    private AppServer mAppServer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new);
        initView();

        // As in MainActivity: a start failure is only logged, and the screen still opens.
        String hostname = Network.getLocalIpAddress();
        mAppServer = new AppServer(hostname);
        try {
            mAppServer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        mAppServer.stop();
        super.onDestroy();
    }

    private void initView() {
        main_bg = (ImageView) findViewById(R.id.main_bg_img);
        main_bg.setBackgroundColor(getResources().getColor(R.color.main_new_bg));

        mFragmentMan = getSupportFragmentManager();
        mainFragment = MainFragment.getNewInstance();
        mFragmentMan.beginTransaction().add(R.id.main_content_layout, mainFragment).commit();
    }

    /**
     * MainFragment starts SambaActivity through this activity (request 1000), so the result
     * arrives here and is handed on to the fragment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mainFragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The remote's menu key asks to delete the focused SMB shortcut.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            mainFragment.delateItem();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
