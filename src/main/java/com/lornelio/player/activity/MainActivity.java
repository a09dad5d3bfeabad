/*
 * Main screen that shows the storage fragment over a background image. For as long as the activity
 * lives, it also runs an AppServer created with the device's local IP address, started in onCreate
 * and stopped in onDestroy.
 */
package com.lornelio.player.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import com.lornelio.player.R;
import com.lornelio.player.base.BaseActivity;
import com.lornelio.player.fragment.StorageFragment;
import com.lornelio.player.service.AppServer;
import com.lornelio.player.util.ImageLoaderUtils;
import com.lornelio.player.util.Network;

import java.io.IOException;

public class MainActivity extends BaseActivity implements StorageFragment.OnFragmentInteractionListener {

    private ImageView imageView;
    private StorageFragment storageFragment;
    private AppServer mAppServer;

    private FragmentManager mFragmentMan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();

        String hostname = Network.getLocalIpAddress();
        mAppServer = new AppServer(hostname);
        try {
            // A start failure is only printed, and the screen still opens without the server.
            mAppServer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The server is stopped before super so it ends together with this screen.
        mAppServer.stop();
        super.onDestroy();
    }

    private void initView() {
        imageView = (ImageView) findViewById(R.id.imageView);
        ImageLoaderUtils.displayImage(getApplicationContext(), imageView, R.mipmap.main_bg);


        mFragmentMan = getSupportFragmentManager();
        storageFragment = StorageFragment.newInstance();
        getSupportFragmentManager().beginTransaction().add(R.id.content, storageFragment).commit();

    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * This screen takes no action when the storage fragment reports moving left or right.
     */
    @Override
    public void onStorageFragment2Left(boolean b) {

    }

    @Override
    public void onStorageFragment2Right(boolean b) {

    }
}
