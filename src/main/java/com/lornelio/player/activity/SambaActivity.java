/*
 * Hosts the SambaFragment over a plain colored background, in the layout that all the Samba
 * screens share.
 */
package com.lornelio.player.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import com.lornelio.player.R;
import com.lornelio.player.base.BaseActivity;
import com.lornelio.player.fragment.SambaFragment;
import com.lornelio.player.util.ALog;

public class SambaActivity extends BaseActivity {
    private FragmentManager mFragmentMan;
    private SambaFragment sambaShareSettingFragment;
    private ImageView imageView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_samba);
        initView();
    }

    private void initView() {
        imageView = (ImageView) findViewById(R.id.main_bg_img);
        imageView.setBackgroundColor(getResources().getColor(R.color.main_new_bg));

        mFragmentMan = getSupportFragmentManager();
        sambaShareSettingFragment = SambaFragment.newInstance();
        mFragmentMan.beginTransaction().add(R.id.content, sambaShareSettingFragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Calling super first lets the support library pass results of requests started by the
        // hosted fragment on to it.
        super.onActivityResult(requestCode, resultCode, data);
        // Closes this screen when the child screen returns RESULT_OK.
        if (resultCode == RESULT_OK) {
            // Any request code is accepted here, unlike SambaSearchActivity, which closes only for
            // request 1000.
            ALog.d("SambaActivity_onActivityResult");
            finish();
        }
    }
}
