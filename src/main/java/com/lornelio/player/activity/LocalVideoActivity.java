/*
 * Hosts a LocalVideoFragment for the path handed in through the PATH extra, shown over a
 * background image loaded from resources.
 */
package com.lornelio.player.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.lornelio.player.R;
import com.lornelio.player.base.BaseActivity;
import com.lornelio.player.fragment.LocalVideoFragment;
import com.lornelio.player.util.ImageLoaderUtils;
import com.lornelio.player.util.ViewUtil;

public class LocalVideoActivity extends BaseActivity implements LocalVideoFragment.OnFragmentInteractionListener {

  /**
   * Intent extra key that callers use to pass the path on to the fragment.
   */
  public static final String PATH = "path";

  private static final String TAG = LocalVideoActivity.class.getSimpleName();

  private LocalVideoFragment localVideoFragment;
  private ImageView imageView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_more_video);
    if (getIntent() != null) {
      // A missing extra gives a null path, which is handed to the fragment as it is.
      String path = getIntent().getStringExtra(PATH);
      initView(path);
    }
  }

  private void initView(String path) {
    imageView = (ImageView) findViewById(R.id.imageView);
    ImageLoaderUtils.displayImage(getApplicationContext(), imageView, R.mipmap.main_bg);

    localVideoFragment = LocalVideoFragment.newInstance(path);
    getSupportFragmentManager().beginTransaction().add(R.id.content, localVideoFragment).commit();
  }

  @Override
  public void onFragmentInteraction(Uri uri) {
  }

  @Override
  protected void onDestroy() {
    // The background image's resources are released before the activity itself is torn down.
    ViewUtil.releaseImageViewResouce(imageView);
    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    return super.onKeyDown(keyCode, event);
  }
}
