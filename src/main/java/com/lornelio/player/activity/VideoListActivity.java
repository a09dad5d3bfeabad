/*
 * Shows a screen with a left RecyclerView of eleven fixed video categories beside a
 * VideoListFragment that holds the video list. onCreate reads the launch extras in initData, then
 * initView binds the views, builds the category adapter and adds the fragment. The fragment
 * receives the same extras bundle, the path label, the count label and the progress bar. Clicking
 * a category passes its type number to the fragment's refreshAsType. Focus changes reported by the
 * adapter are logged and relayed to mListener when it is set. onDestroy clears the SmbImageLoader
 * cache.
 */
package com.lornelio.player.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lornelio.player.R;
import com.lornelio.player.SmbImage.SmbImageLoader;
import com.lornelio.player.adapter.DividerItemDecoration;
import com.lornelio.player.adapter.VideoTypeAdapter;
import com.lornelio.player.base.BaseActivity;
import com.lornelio.player.bean.MainStartBean;
import com.lornelio.player.bean.StorageInfo;
import com.lornelio.player.bean.VideoType;
import com.lornelio.player.fragment.VideoListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Title: 视频列表
 */
public class VideoListActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private VideoTypeAdapter mAdapter;

    /**
     * Read and changed only by dealLeftKeyDown and dealRightKeyDown; starts true because initView
     * gives the left list the first focus.
     */
    private boolean leftRecyclerViewFocus = true;// 左边RecyclerView是否获焦
    private boolean rightRecyclerViewFocus = false;// 右边RecyclerView是否获焦

    private int focusPostion = 0;
    private long mLastKeyDownTime = 0L;
    /**
     * Only declared and read in this class, so it stays false and initAdapter passes row 0 to the
     * adapter.
     */
    private boolean isClearFocus;
    private ProgressBar mProgressBar;

    /**
     * Scratch field reused by getTypeData for each entry; after that call it holds the last entry
     * built, type 10.
     */
    VideoType videoType;

    private VideoListFragment videoListFragment;
    private FragmentManager mFragmentMan;
    private Bundle bundle;
    private TextView videoPath;
    private TextView focusSize;
    private ImageView main_bg;

    /**
     * Target for the adapter's focus callbacks; while it is null those callbacks only log.
     */
    private VideoTypeAdapter.onFocusChangeListener mListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);

        // initData must run first because initView hands the bundle it stores to the fragment.
        initData();
        initView();
    }

    private void initData() {
        // The activity must be started with extras, since the next line calls getInt on the result
        // without a null check.
        bundle = getIntent().getExtras();
        // getInt returns 0 when "type" is absent, so that case also expects both serialized lists,
        // and their size calls need both present.
        if (bundle.getInt("type") == 0) {
            List<StorageInfo> mStorageInfolist = (List<StorageInfo>) bundle.getSerializable("StorageInfo");
            List<MainStartBean> mListLite = (List<MainStartBean>) bundle.getSerializable("MainStartBean");
            Log.e("StorageInfo", "" + mStorageInfolist.size());
            Log.e("mListLite", "" + mListLite.size());
        } else {
            String path = bundle.getString("path");
            Log.e("path", "" + path);
        }

    }

    private void initView() {
        main_bg = (ImageView) findViewById(R.id.main_bg_img);
        main_bg.setBackgroundColor(getResources().getColor(R.color.main_new_bg));
        mRecyclerView = (RecyclerView) findViewById(R.id.left_navigation_layout_recyclerview);

        videoPath = (TextView) findViewById(R.id.videoPath);
        focusSize = (TextView) findViewById(R.id.focusSize);
        mProgressBar = (ProgressBar) findViewById(R.id.mProgressBar);

        // The adapter must exist before the fragment is built. Its click listener reads
        // videoListFragment only when a row is clicked, and by then the field is assigned.
        initAdapter();
        mFragmentMan = getSupportFragmentManager();
        // The fragment shares this activity's views and the bundle object, not copies made here.
        videoListFragment = VideoListFragment.getNewInstance(bundle, videoPath, focusSize, mProgressBar);
        mFragmentMan.beginTransaction().add(R.id.right_top_main_layout, videoListFragment).commit();

        //设置默认焦点
        mRecyclerView.requestFocus();
    }

    // 左边recyclerview的适配器及监听器
    private void initAdapter() {
        // 设置布局管理器
        RecyclerView.LayoutManager laymanger = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(laymanger);
        // Row order follows getTypeData, so row i carries type i.
        mAdapter = new VideoTypeAdapter(this, getTypeData());
        mAdapter.setOnItemClickListener(new VideoTypeAdapter.OnItemClickListViewListener() {
            @Override
            public void onItemClick(VideoType obj) {
                    // obj.type is one of 0 to 10 as set in getTypeData.
                    videoListFragment.refreshAsType(obj.type);
            }
        });
        mAdapter.setOnItemFocusChangeListener(new VideoTypeAdapter.onFocusChangeListener() {
            @Override
            public void onItemLeftFocusChange(boolean hasFocus) {
                if (mListener != null) {
                    mListener.onItemLeftFocusChange(hasFocus);
                }
                Log.e("onItemLeftFocusChange", "" + hasFocus);
            }

            @Override
            public void onItemRightFocusChange(boolean hasFocus) {
                if (mListener != null) {
                    mListener.onItemRightFocusChange(hasFocus);
                }
                Log.e("onItemRightFocusChange", "" + hasFocus);
            }
        });

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setSelected(true);

        // 设置刷新动画
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        // With a zero change duration, a row rebound through notifyItemChanged redraws at once
        // instead of crossfading.
        animator.setChangeDuration(0);// 设置更新动画效果移除
        mRecyclerView.setItemAnimator(animator);

        // 每个item之间的间距
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        // 默认选中第一行
        if (!isClearFocus) {
            // Set before setAdapter, so the value is in place when the adapter first binds its
            // rows.
            mAdapter.setmPos(0);
        }
        // 将adapter设置给recyclerview
        mRecyclerView.setAdapter(mAdapter);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key handling is left wholly to BaseActivity.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * When the left flag is set, focus is pulled back to the category list; false is returned in
     * both branches, so the key is not consumed.
     */
    private boolean dealLeftKeyDown() {
        if (leftRecyclerViewFocus) {
            leftRecyclerViewFocus = true;
            mRecyclerView.requestFocus();
            Log.e("left_recyclerview_focus", "左边有焦点");
        } else {
            Log.e("left_recyclerview_focus", "右边有焦点");
        }
        return false;
    }

    /**
     * The first call while the left list has the flag clears both the flag and the list's focus;
     * later calls only log.
     */
    private boolean dealRightKeyDown() {
        if (leftRecyclerViewFocus) {
            leftRecyclerViewFocus = false;
            mRecyclerView.clearFocus();
            Log.e("left_recyclerview_focus", "左边有焦点");
        } else {
            Log.e("left_recyclerview_focus", "右边有焦点");
        }
        return false;
    }

    /**
     * Up and down keys are never consumed here.
     */
    private boolean dealDownKeyDown() {
        return false;
    }

    private boolean dealUpKeyDown() {
        return false;
    }

    /**
     * 视频类型列表
     * @return
     */
    private List<VideoType> getTypeData() {
        // Eleven entries, types 0 to 10 in order, each label a fixed Chinese category name.
        List<VideoType> list = new ArrayList<>();

        // Each entry needs its own new instance; reusing one object would put the same element in
        // the list eleven times.
        videoType = new VideoType();
        videoType.type = 0;
        videoType.name = "全部";
        list.add(videoType);

        videoType = new VideoType();
        videoType.type = 1;
        videoType.name = "4K电影";
        list.add(videoType);

        videoType = new VideoType();
        videoType.type = 2;
        videoType.name = "3D电影";
        list.add(videoType);

        videoType = new VideoType();
        videoType.type = 3;
        videoType.name = "动作";
        list.add(videoType);

        videoType = new VideoType();
        videoType.type = 4;
        videoType.name = "喜剧";
        list.add(videoType);

        videoType = new VideoType();
        videoType.type = 5;
        videoType.name = "爱情";
        list.add(videoType);

        videoType = new VideoType();
        videoType.type = 6;
        videoType.name = "科幻";
        list.add(videoType);

        videoType = new VideoType();
        videoType.type = 7;
        videoType.name = "战争";
        list.add(videoType);

        videoType = new VideoType();
        videoType.type = 8;
        videoType.name = "惊悚";
        list.add(videoType);

        videoType = new VideoType();
        videoType.type = 9;
        videoType.name = "武侠";
        list.add(videoType);

        videoType = new VideoType();
        videoType.type = 10;
        videoType.name = "其他";
        list.add(videoType);

        return list;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 退出时候清除缓存
        SmbImageLoader.clearCache(this);
    }
}
