/*
 * Hosts a SambaDirectoryFragment over a plain colored background and hands it the extras of the
 * intent that opened this screen.
 */
package com.lornelio.player.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import com.lornelio.player.R;
import com.lornelio.player.base.BaseActivity;
import com.lornelio.player.fragment.SambaDirectoryFragment;

public class SambaDirectoryActivity extends BaseActivity {
    private FragmentManager mFragmentMan;
    private SambaDirectoryFragment sambaShareDirectoryFragment;
    private ImageView imageView;
    private Bundle bundle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_samba);
        // Extras are read before initView, which passes them to the fragment; they are null when
        // the intent carried none.
        bundle = getIntent().getExtras();
        initView();
    }

    private void initView() {
        imageView = (ImageView) findViewById(R.id.main_bg_img);
        imageView.setBackgroundColor(getResources().getColor(R.color.main_new_bg));

        mFragmentMan = getSupportFragmentManager();
        sambaShareDirectoryFragment = SambaDirectoryFragment.newInstance();
        // The data is set on the fragment before the transaction is committed, so it is present
        // when the fragment is attached.
        sambaShareDirectoryFragment.setBundleData(bundle);
        mFragmentMan.beginTransaction().add(R.id.content, sambaShareDirectoryFragment).commit();
    }
}
