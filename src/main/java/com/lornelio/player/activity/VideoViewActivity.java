/*
 * Takes a video path and an integer type from the launching Intent and converts the path according
 * to the type. It then hands the result to an external player through ACTION_VIEW and closes
 * itself. Type 0 is rewritten by DrmService on the UI thread, type 1 by UDRMPlayService on a
 * worker thread, and type 2 is used unchanged. A VideoView with a CustomMediaController is also
 * set up; the controller's left and right remote keys call seek2Forward. mHandler carries both the
 * back-key reset and the seek throttle, and onDestroy clears both.
 */
package com.lornelio.player.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.lornelio.player.R;
import com.lornelio.player.UDRMPlayService;
import com.lornelio.player.base.BaseActivity;
import com.lornelio.player.util.ALog;
import com.lornelio.player.util.ToastUtil;
import com.lornelio.player.view.CustomMediaController;
import com.valtetor.player.service.DrmService;

/**
 * Implements the controller's remote-key callbacks so that left and right presses reach
 * seek2Forward.
 */
public class VideoViewActivity extends BaseActivity implements CustomMediaController.IRemoteKeyListener {
    private VideoView mVideoView;
    private String path;
    private View mLoadingView;
    private TextView mTextViewState;
    /**
     * Stays -1 until seek2Forward reads the real duration from the VideoView.
     */
    private int mDuration = -1;
    /**
     * Created on the UI thread, so the delayed runnables posted here run there and can touch
     * fields without locking.
     */
    private Handler mHandler = new Handler();
    public static final String PATH = "path";
    public static final String TYPE = "type";
    /**
     * Counts back presses inside the five-second window: 0 means no recent press, 1 means the next
     * press exits.
     */
    private int backClickTime = 0;
    private int step;
    public boolean tag;
    private LinearLayout bufferLayout;
    private boolean canSeek = true;

    /**
     * 根据上一页传递过来的 type 决定播放地址的处理方式
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_video);
        // The type defaults to -1 when the extra is absent, and that value sends control to the
        // error toast below.
        path = getIntent().getStringExtra(PATH);
        int type = getIntent().getIntExtra(TYPE, -1);
        Log.e("pre_path", String.valueOf(path));
        Log.e("type", type+"");
        mVideoView = (VideoView) findViewById(R.id.videoView);
        mLoadingView = findViewById(R.id.rl_loading);
        mTextViewState = (TextView) findViewById(R.id.tv_state);
        bufferLayout = (LinearLayout) findViewById(R.id.video_buffer_layout);

        // Declared final because the click listener below captures it.
        final CustomMediaController customMediaController = new CustomMediaController(this);
        customMediaController.setRometaListener(this);
        mVideoView.setMediaController(customMediaController);

        // When playback reaches the end, the activity closes.
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                finish();
            }
        });
        // A tap shows the controller and toggles between pause and play.
        mVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customMediaController.setVisibility(View.VISIBLE);
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                } else {
                    mVideoView.start();
                }
            }
        });

        // An empty or null path, or a missing type, skips every branch and only shows an error
        // toast; the activity stays open.
        if (!TextUtils.isEmpty(path) && type != -1) {
            if (type == 0) {
                // Runs synchronously on the UI thread, and the returned object's toString becomes
                // the new path.
                path = DrmService.getService().getUrlV11Version(path).toString();
                ALog.d("风庭讯解密后地址：" + path);
                playLocalVideo(path);
            } else if (type == 1) {
                // makeUrl runs on a new thread, and the result is posted back with runOnUiThread
                // because startActivity and finish are called from there. The path field is
                // written on the worker thread before that post.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        path = UDRMPlayService.getInstance(VideoViewActivity.this).makeUrl(path);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                playLocalVideo(path);
                            }
                        });
                    }
                }).start();
            } else if (type == 2) {
//              不加密方法
                ALog.d("未加密视频：" + path);
                playLocalVideo(path);
            } else if (type == 3) {
//              试看方法
                ALog.d("试看：" + path);
            }
        } else {
            // Reached when the path is empty or the type extra is missing.
            ToastUtil.showLongToastText("播放错误！");
        }
    }

    private void playLocalVideo(String path) {
        Log.e("播放视频地址", path);
        if (!path.contains("smb")) {//非smb地址
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(path), "video/*");
            startActivity(intent);
            finish();
        } else if (path.contains("smb")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(path), "video/*");
            startActivity(intent);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The second press inside the window finishes the activity. For example, a press
                // at 0s sets the count to 1 and a press at 3s exits, but a press at 6s only shows
                // the toast again because the reset ran at 5s.
                if (backClickTime == 1) {
                    finish();
                } else {
                    ToastUtil.showToastText("再按一次返回键退出");
                    backClickTime++;
                    // Each first press queues its own reset 5000 ms later. onDestroy drops any
                    // reset still pending.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            backClickTime = 0;
                        }
                    }, 5000);
                }
                break;
            default:
                // Only the back key is handled here; all other keys get the default handling.
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    /**
     * Returns true when a seek was made. It returns false when a seek ran less than 1000 ms
     * earlier, and in that case the extra press is ignored.
     */
    private boolean seek2Forward(boolean forward) {
        boolean status = false;

        if (canSeek) {
            // Blocks further seeks until the delayed runnable clears the flag one second later.
            canSeek = false;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    canSeek = true;
                }
            }, 1000);

            int currentPos = mVideoView.getCurrentPosition();
            // The duration is read fresh on each seek, so the clamp below uses the current value.
            mDuration = mVideoView.getDuration();
            ALog.d("影片当前长度:" + currentPos);
            if (forward) {
                int willPos = currentPos + step;
                ALog.d("影片要跳转得长度:" + willPos);
                mVideoView.seekTo(willPos);
                // Clamps to the end. For example, with currentPos 58000, step 10000 and duration
                // 60000, willPos is 68000, so the seek goes to 60000.
                if (willPos > mDuration) {
                    mVideoView.seekTo(mDuration);
                } else {
                    mVideoView.seekTo(willPos);
                }
            } else {
                int willPos = currentPos - step;
                ALog.d("影片要跳转得长度:" + willPos);
                // Clamps to the start. For example, with currentPos 4000 and step 10000, willPos
                // is -6000, so the seek goes to 0.
                if (willPos > 0) {
                    mVideoView.seekTo(willPos);
                } else {
                    mVideoView.seekTo(0);
                }
            }
            status = true;

        }

        return status;
    }

    @Override
    public void OnLeftKeyDown() {
        seek2Forward(false);
    }

    @Override
    public void OnRightKeyDown() {
        seek2Forward(true);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 加载中只分发返回键，其余按键直接消费
        if (mLoadingView.getVisibility() == View.VISIBLE) {
            // While mLoadingView is visible, only the back key is passed on. Every other key is
            // consumed by the return true at the end.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                return super.dispatchKeyEvent(event);
            }
        } else {
            return super.dispatchKeyEvent(event);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending runnable, so neither the back-press reset nor the
        // seek unlock runs after destruction.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
