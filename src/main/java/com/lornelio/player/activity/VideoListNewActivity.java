/*
 * Scans local folders and SMB shares for videos on background threads and shows the results in a
 * five-column right grid, beside a left menu whose click restarts the scan with the clicked
 * position as the category filter. The launch extras pick the mode: type 0 scans every StorageInfo
 * path and every MainStartBean path, type 1 one local path, type 2 one SMB path. Each round
 * interrupts live threads of earlier rounds and creates a fresh mRoundHandler, whose messages are
 * forwarded to mHandler. There a message with what 0 appends its LocalVideoInfo to
 * mLocalVideoList, and -1 marks one scan finished. mLocalVideoList is shared by the presenter and
 * the selection and click callbacks, while a RecyclerViewBridge moves the focus frame drawn on
 * MainUpView.
 */
package com.lornelio.player.activity;

import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lornelio.player.R;
import com.lornelio.player.adapter.GridViewAdapter;
import com.lornelio.player.adapter.LeftMenuPresenter;
import com.lornelio.player.adapter.RightVideoPresenter;
import com.lornelio.player.base.BaseActivity;
import com.lornelio.player.bean.LocalVideoInfo;
import com.lornelio.player.bean.MainStartBean;
import com.lornelio.player.bean.StorageInfo;
import com.lornelio.player.util.ALog;
import com.lornelio.player.util.ScanFileThread;
import com.lornelio.player.util.ScanSmbFileThread;
import com.lornelio.player.view.GridViewTV;
import com.open.androidtvwidget.bridge.RecyclerViewBridge;
import com.open.androidtvwidget.leanback.adapter.GeneralAdapter;
import com.open.androidtvwidget.leanback.mode.ListRowPresenter;
import com.open.androidtvwidget.leanback.mode.OpenPresenter;
import com.open.androidtvwidget.leanback.recycle.GridLayoutManagerTV;
import com.open.androidtvwidget.leanback.recycle.RecyclerViewTV;
import com.open.androidtvwidget.view.MainUpView;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import jcifs.smb.SmbFile;

/**
 * Title: 视频列表
 */
public class VideoListNewActivity extends BaseActivity implements RecyclerViewTV.OnItemListener {

    private LinearLayout mRootLayout;
    private RecyclerViewTV mLeftRecyclerViewTV;
    private RecyclerViewTV mRightRecyclerViewTV;
    private GridViewTV mGridView;
    private GridViewAdapter gridViewAdapter;

    private RightVideoPresenter mRecyclerViewPresenter;//适配器
    private TextView mVideoPathTextView;
    private TextView mFocusPisotionTextView;
    private ProgressBar mProgressBar;//加载动画
    private MainUpView mMainUpView;
    private RecyclerViewBridge mRecyclerViewBridge;
    /**
     * Displayed selection index; onItemSelected stores it 1-based, while case 0 of mHandler
     * overwrites it with the grid's raw selected position.
     */
    private int mSavePos = 0;
    private GeneralAdapter mGeneralAdapter;//刷新
    /**
     * Item that currently carries the focus frame, shared by the left and right callbacks so the
     * frame can be taken off whichever list held it.
     */
    private View oldView;
    /**
     * Grows by one thread per local scan started and is never trimmed, so finished threads of old
     * rounds stay listed.
     */
    private List<Thread> mListFileThread;//文件夹
    private List<Thread> mListSmbFileThread;
    /**
     * Replaced at the start of each round; only the current instance forwards messages.
     */
    private Handler mRoundHandler;//本轮扫描线程的消息
    /**
     * Counts finished scans in mode 0 and is compared with the total number of roots to hide the
     * progress bar.
     */
    private int count = 0;//已完成扫描的线程数

    private List<StorageInfo> mStorageInfolist;//本地
    private List<MainStartBean> mListLite;//smb
    /**
     * Any value other than 0, 1 or 2 leaves mPath null, and getVideoData then shows the progress
     * bar without starting a scan.
     */
    private int mType;//类型：所有视频、本地文件夹视频、smb文件夹视频
    private String mPath;//视频路径
    private String ip;//smb ip地址
    private String name;//smb 名字
    private List<LocalVideoInfo> mLocalVideoList;//视频列表

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list_new);
        // Created before initView because initRightVideo hands this same list object to the
        // presenter, and later rounds mutate it in place.
        mLocalVideoList = new ArrayList<LocalVideoInfo>();
        mListFileThread = new ArrayList<Thread>();// 本地文件夹
        mListSmbFileThread = new ArrayList<Thread>();// Smb文件夹

        initData();
        initView();
        // Runs after initView, since it uses mRecyclerViewPresenter and the text views.
        getVideoData(0);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Bundle mBundle = getIntent().getExtras();//接收意图所传值
        // getInt returns 0 when "type" is missing, which selects the scan-everything mode.
        mType = mBundle.getInt("type");
        if (mType == 0) {//全部
            mStorageInfolist = (List<StorageInfo>) mBundle.getSerializable("StorageInfo");
            mListLite = (List<MainStartBean>) mBundle.getSerializable("MainStartBean");
        } else if (mType == 1) {//本地
            mPath = mBundle.getString("path");
        } else if (mType == 2) {//smb
            mPath = mBundle.getString("path");
            ip = mBundle.getString("ip");
            name = mBundle.getString("name");
        }
    }

    private void initView() {
        mRootLayout = (LinearLayout) findViewById(R.id.activity_video_list_root_layout);
        mRootLayout.setBackgroundColor(getResources().getColor(R.color.main_new_bg));

        mLeftRecyclerViewTV = (RecyclerViewTV) findViewById(R.id.left_navigation_layout_recyclerview);
        mRightRecyclerViewTV = (RecyclerViewTV) findViewById(R.id.right_navigation_layout_recyclerview);
        mGridView = (GridViewTV) findViewById(R.id.right_navigation_layout_grid_view);
        mVideoPathTextView = (TextView) findViewById(R.id.activity_video_list_tv_video_path);
        mFocusPisotionTextView = (TextView) findViewById(R.id.activity_video_list_tv_focus_position);
        mProgressBar = (ProgressBar) findViewById(R.id.activity_video_list_progressBar);
        mMainUpView = (MainUpView) findViewById(R.id.activity_video_list_mainUpView);

        // 移动边框我们让bridge 来管理. 也可以不要bridge 直接用mainUpView.setFocusView(v, 1.0f);
        // 来实现移动
        mMainUpView.setEffectBridge(new RecyclerViewBridge());
        mRecyclerViewBridge = (RecyclerViewBridge) mMainUpView.getEffectBridge();
        mRecyclerViewBridge.setUpRectResource(R.drawable.default_focus); // 设置移动边框的图片.
        // getDimension already returns pixels, and the result is scaled again by density: if px5
        // resolves to 5 px at density 2.0, each side gets 10.
        float density = getResources().getDisplayMetrics().density;
        // 设置移动边框的内边距
        RectF receF = new RectF(getDimension(R.dimen.px5) * density, getDimension(R.dimen.px5) * density,
                getDimension(R.dimen.px5) * density, getDimension(R.dimen.px5) * density);
        mRecyclerViewBridge.setDrawUpRectPadding(receF); // 4个参数是左,上,右,下（单位是像素）

        /**
         * Title: 加载左边
         */
        initLeftMenu();
        /**
         * Title: 加载右边
         */
        initRightVideo();

        //设置监听
        mRightRecyclerViewTV.setOnItemListener(this);
        mRightRecyclerViewTV.setOnItemClickListener(new RecyclerViewTV.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerViewTV parent, View itemView, int position) {
                // putExtra accepts the LocalVideoInfo here, so that type is Serializable or
                // Parcelable.
                Intent intent = new Intent(VideoListNewActivity.this, VideoLocalDetialActivity.class);
                // The position indexes mLocalVideoList directly.
                intent.putExtra("videoname", mLocalVideoList.get(position));
                startActivity(intent);
            }
        });
    }

    /**
     * 获取尺寸资源的像素值
     */
    public float getDimension(int id) {
        return getResources().getDimension(id);
    }


    /**
     * Title: 加载左边
     */
    private void initLeftMenu() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mLeftRecyclerViewTV.setLayoutManager(layoutManager);
        mLeftRecyclerViewTV.setFocusable(false);
        // Rows come from LeftMenuPresenter; the adapter is kept local because nothing here
        // refreshes it.
        GeneralAdapter generalAdapter = new GeneralAdapter(new LeftMenuPresenter());
        mLeftRecyclerViewTV.setAdapter(generalAdapter);
        // -------------------------------------------------------------------------------------
        mLeftRecyclerViewTV.setOnItemListener(new RecyclerViewTV.OnItemListener() {
            @Override
            public void onItemPreSelected(RecyclerViewTV parent, View itemView, int position) {
                // Takes the frame off the item that is about to lose selection.
                mRecyclerViewBridge.setUnFocusView(itemView);
                ALog.d("left_onItemPreSelected=" + itemView + "    ,position=" + position);
            }

            @Override
            public void onItemSelected(RecyclerViewTV parent, View itemView, int position) {
                mRecyclerViewBridge.setFocusView(itemView, 1.0f);
                oldView = itemView;
                ALog.d("left_onItemSelected=" + itemView + "    ,position=" + position);
            }

            @Override
            public void onReviseFocusFollow(RecyclerViewTV parent, View itemView, int position) {
                mRecyclerViewBridge.setFocusView(itemView, 1.0f);
                oldView = itemView;
                ALog.d("left_onReviseFocusFollow=" + itemView + "    ,position=" + position);
            }
        });
        // -------------------------------------------------------------------------------------
        mLeftRecyclerViewTV.setOnItemClickListener(new RecyclerViewTV.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerViewTV parent, View itemView, int position) {
                // 单击了.
                if (mType == 0) {
                    // Resets the finish tally so the round the click starts counts its -1 messages
                    // from zero; only mode 0 uses the tally.
                    count = 0;//全部视频统计次数从0开始
                }
                // Animates the frame from the previously framed item, which may be in the right
                // grid, to the clicked menu item.
                mRecyclerViewBridge.setFocusView(itemView, oldView, 1.0f);
                oldView = itemView;
                // The clicked menu position becomes the leftType filter handed to every scan
                // thread.
                onViewItemClick(itemView, position);
            }
        });
        mLeftRecyclerViewTV.setDefaultSelect(0);// 设置默认.
    }

    /**
     * Title: 加载右边
     */
    private void initRightVideo() {
        // 设置 LayoutManager.
        final GridLayoutManagerTV gridlayoutManager = new GridLayoutManagerTV(this, 5);// 每行几列.
        gridlayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRightRecyclerViewTV.setLayoutManager(gridlayoutManager);
        mRightRecyclerViewTV.setFocusable(false);
        mRightRecyclerViewTV.setSelectedItemAtCentered(false);// 当点击按钮时候item是否居中.
        // 设置Presenter
        mRecyclerViewPresenter = new RightVideoPresenter(this, mLocalVideoList);
        mGeneralAdapter = new GeneralAdapter(mRecyclerViewPresenter);
        // 设置适配器
        mRightRecyclerViewTV.setAdapter(mGeneralAdapter);
        // 判断松开滚动的状态监听
        mRightRecyclerViewTV.setOnScrollStateChangedListener(new RecyclerViewTV.ScrollStateChangedListener() {
            @Override
            public void onScrollStateChangedListener(int state) {
                // The scroll state is forwarded so the presenter can react to scrolling starting
                // and stopping.
                mRecyclerViewPresenter.setState(state);
            }
        });
    }


    /**
     * Title: 右边GridView填充数据
     */
    private void initAdapter() {
        // Binds the same mLocalVideoList to the GridViewTV through a GridViewAdapter.
        gridViewAdapter = new GridViewAdapter(this, mLocalVideoList);
        mGridView.setAdapter(gridViewAdapter);
    }

    /**
     * 获取视频路径
     * @param leftType：左侧菜单选中的类型，用于点击类型刷新数据
     */
    private void getVideoData(int leftType) {
        // Clearing the shared list and pushing it to the presenter empties the grid and sets the
        // count label to "0/0" before the new round starts.
        mLocalVideoList.clear();
        mRecyclerViewPresenter.setData(mLocalVideoList);
        mFocusPisotionTextView.setText("0/" + mLocalVideoList.size());
        if (mType == 2) {
            mLocalVideoList.clear();
            mRecyclerViewPresenter.setData(mLocalVideoList);
            mFocusPisotionTextView.setText("0/" + mLocalVideoList.size());
        }

        // Every scan thread of an earlier round still alive is interrupted before the new round
        // starts; finished threads stay in the lists.
        for (int i = 0; i < mListFileThread.size(); i++) {
            if (mListFileThread.get(i).isAlive()) {
                mListFileThread.get(i).interrupt();
            }
        }
        for (int i = 0; i < mListSmbFileThread.size(); i++) {
            if (mListSmbFileThread.get(i).isAlive()) {
                mListSmbFileThread.get(i).interrupt();
            }
        }
        // This round's threads post through a handler of their own, and what the threads of an
        // earlier round still post is dropped.
        mRoundHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Reference comparison: a handler from an earlier round is no longer
                // mRoundHandler, so whatever its threads still post is dropped.
                if (this == mRoundHandler) {
                    // Calls mHandler directly rather than posting, so the message is handled in
                    // this same main-thread dispatch.
                    mHandler.handleMessage(msg);
                }
            }
        };

        // Stays visible until mHandler has seen enough -1 messages for this round.
        mProgressBar.setVisibility(View.VISIBLE);
        if (mType != -1) {
            if (mType == 0) {//全部
                // Example: two storage roots and one SMB root start three threads, and the bar is
                // hidden after the third -1 message.
                if (mStorageInfolist.size() > 0) {//本地文件夹
                    for (int i = 0; i < mStorageInfolist.size(); i++) {
                        scanLocalThread(mStorageInfolist.get(i).path, leftType);
                    }
                }
                if (mListLite.size() > 0) {//smb文件夹
                    for (int i = 0; i < mListLite.size(); i++) {
                        scanSmbThread(mListLite.get(i).path, leftType);
                    }
                }
            } else if (mType == 1 || mType == 2) {
                Log.e("扫描磁盘路径", mPath);
                if (mType == 1) {//本地
                    scanLocalThread(mPath, leftType);
                } else if (mType == 2) {//smb
                    scanSmbThread(mPath, leftType);
                }
            }
        }
    }

    /**
     * Title: 本地文件夹进行扫描的主线程：
     * @param rootPath：根路径
     * @param leftType:左侧菜单选中的类型，用于点击类型刷新数据
     */
    private void scanLocalThread(String rootPath, int leftType) {
        // 从文件搜索视频
        ScanFileThread scanFileThread = new ScanFileThread(mRoundHandler, new File(rootPath), leftType);
        mListFileThread.add(scanFileThread);
        scanFileThread.start();
    }

    /**
     * Title: smb文件夹进行扫描的主线程：
     * @param rootPath：根路径
     * @param leftType:左侧菜单选中的类型，用于点击类型刷新数据
     */
    private void scanSmbThread(String rootPath, int leftType) {
        // 从文件搜索视频
        ScanSmbFileThread scanSmbFileThread = null;
        try {
            // A malformed SMB URL starts no thread; it is logged and counts as a finished scan.
            scanSmbFileThread = new ScanSmbFileThread(mRoundHandler, new SmbFile(rootPath), leftType);
            mListSmbFileThread.add(scanSmbFileThread);
            scanSmbFileThread.start();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            mRoundHandler.sendEmptyMessage(-1);
        }
    }

    /**
     * Created at field initialization on the main thread; in this class it receives messages only
     * through mRoundHandler.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    // Modes 1 and 2 scan a single root, so the first -1 ends the round.
                    if (mType == 1 || mType == 2) {
                        mProgressBar.setVisibility(View.INVISIBLE);
                    } else if (mType == 0) {
                        count = count + 1;
                        // Example: one storage root and two SMB roots give a total of 3, so the
                        // bar hides only when count reaches 3.
                        if (count == (mStorageInfolist.size() + mListLite.size())) {
                            mProgressBar.setVisibility(View.INVISIBLE);
                        }
                    }
                    break;
                case 0:
                    // A negative position means nothing in the grid is selected yet.
                    mSavePos = mRightRecyclerViewTV.getSelectPostion();
                    LocalVideoInfo localVideoInfo = (LocalVideoInfo) msg.obj;
                    mLocalVideoList.add(localVideoInfo);
                    if (mSavePos < 0) {
                        mFocusPisotionTextView.setText("0/" + mLocalVideoList.size());
                    } else {
                        // Example: selected position 2 with seven videos shows "3/7".
                        mFocusPisotionTextView.setText((mSavePos + 1) + "/" +mLocalVideoList.size());
                    }
                    // Pushes the same list again so the grid picks up the new item.
                    mRecyclerViewPresenter.setData(mLocalVideoList);
                    break;
            }
        }
    };

    /**
     * 当前右边是否是列表.
     * @return false 不是, ture 是.
     */
    private boolean isListRowPresenter() {
        // Assumes the right adapter is a GeneralAdapter, as set in initRightVideo.
        GeneralAdapter generalAdapter = (GeneralAdapter) mRightRecyclerViewTV.getAdapter();
        OpenPresenter openPresenter = generalAdapter.getPresenter();
        return openPresenter instanceof ListRowPresenter;// 如果是列表就不能移动焦点边框.
    }

    /**
     * 单击了.
     * @param position
     */
    private void onViewItemClick(View itemView, int position) {
        getVideoData(position);
    }

    /********************* 处理item获取焦点的事件，列表不能获焦，下面的不需要处理 ******************************/
    @Override
    public void onItemPreSelected(RecyclerViewTV parent, View itemView, int position) {
        if (isListRowPresenter()) {
            return;
        }// 如果是列表就不能移动焦点边框.
        // Removes the frame from oldView, which may be a left menu item, not from itemView.
        mRecyclerViewBridge.setUnFocusView(oldView);
    }

    @Override
    public void onItemSelected(RecyclerViewTV parent, View itemView, int position) {
        if (isListRowPresenter()) {
            return;
        }// 如果是列表就不能移动焦点边框.
        mRecyclerViewBridge.setFocusView(itemView, 1.0f);
        oldView = itemView;
        // Stored 1-based for display; position 0 shows "1/N".
        mSavePos = position + 1;
        mFocusPisotionTextView.setText(mSavePos + "/" + mLocalVideoList.size());
        // The position indexes mLocalVideoList, so the label shows the path of the selected video.
        mVideoPathTextView.setText(mLocalVideoList.get(position).path);
    }


    @Override
    public void onReviseFocusFollow(RecyclerViewTV parent, View itemView, int position) {
        if (isListRowPresenter()) {
            return;
        }// 如果是列表就不能移动焦点边框.
        // Moves the frame back onto the item the grid reports as focused and records it as
        // oldView.
        mRecyclerViewBridge.setFocusView(itemView, 1.0f);
        oldView = itemView;
    }

}
