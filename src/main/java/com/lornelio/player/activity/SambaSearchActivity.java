/*
 * Hosts a SambaSearchFragment over a plain colored background and closes itself when request 1000
 * returns RESULT_OK.
 */
package com.lornelio.player.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import com.lornelio.player.R;
import com.lornelio.player.base.BaseActivity;
import com.lornelio.player.fragment.SambaSearchFragment;

public class SambaSearchActivity extends BaseActivity {
    private FragmentManager mFragmentMan;
    private SambaSearchFragment sambaShareSearchFragment;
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
        sambaShareSearchFragment = SambaSearchFragment.newInstance();
        mFragmentMan.beginTransaction().add(R.id.content, sambaShareSearchFragment).commit();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Calling super first lets a result for a request started by the hosted fragment still
        // reach that fragment.
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1000 with RESULT_OK closes this screen; other results and
        // cancellations leave it open.
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
