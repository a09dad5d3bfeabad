/*
 * Shows a five-column grid of video entries that background threads find by scanning local folders
 * and SMB shares, filling it as results arrive. The creator must use getNewInstance, which stores
 * the argument bundle and host-owned views. The bundle's "type" selects the work: -1 scans
 * nothing, 0 scans every storage root and share root at once, 1 scans one local path, and 2 scans
 * one share path. Scan threads post to a per-round handler that forwards to mHandler: a what of 0
 * appends one item, and a what of -1 marks one scan as done so the progress bar can be hidden.
 * Running threads are interrupted on refresh, before single-path rescans, and on destroy.
 */
package com.lornelio.player.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lornelio.player.R;
import com.lornelio.player.activity.VideoLocalDetialActivity;
import com.lornelio.player.adapter.DividerItemDecoration;
import com.lornelio.player.adapter.VideoListAdapter;
import com.lornelio.player.base.BaseFragment;
import com.lornelio.player.bean.LocalVideoInfo;
import com.lornelio.player.bean.MainStartBean;
import com.lornelio.player.bean.Samba;
import com.lornelio.player.bean.StorageInfo;
import com.lornelio.player.smb.AreaDeviceBean;
import com.lornelio.player.smb.AreaDevicePresent;
import com.lornelio.player.smb.IAreaDeviceView;
import com.lornelio.player.util.ALog;
import com.lornelio.player.util.ScanFileThread;
import com.lornelio.player.util.ScanSmbFileThread;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import jcifs.netbios.NbtAddress;
import jcifs.smb.SmbFile;

/**
 * Implements IAreaDeviceView so a LAN device search can report hosts back through upLocalData and
 * upListData.
 */
public class VideoListFragment extends BaseFragment implements IAreaDeviceView{
    public static String LOCAL_SCAN_FINISH="local_scan_finish";
    public static String SMB_SCAN_FINISH="smb_scan_finish";
    public static String LOCAL_SCAN_VIDEO="local_scan_video";
    public static String SMB_SCAN_VIDEO="smb_scan_video";

    /**
     * These are set by getNewInstance on the instance it returns, so each instance reads its own.
     */
    private Bundle mBundle;
    private TextView mVideoPath;
    private TextView mFocusSize;
    /**
     * Scan mode read from the bundle's "type": -1 none, 0 all sources, 1 one local path, 2 one
     * share path.
     */
    private int mType;
    private ProgressBar mProgressBar;
    /**
     * The adapter is built with this same list, so clearing or appending here followed by a notify
     * call changes what the grid shows.
     */
    private List<LocalVideoInfo> mList = new ArrayList<>();
    private String mPath;
    private RecyclerView mRecyclerView;
    private VideoListAdapter adapter;
    /**
     * Filter value handed to every scan thread; starts at 0 and is replaced by refreshAsType
     * before it rescans.
     */
    private int mVideoType=0;

    private List<StorageInfo> mStorageInfolist;
    private List<MainStartBean> mListLite;

    private int finishLocalStorageInfolist=0;
    private int finishSmbmListLite=0;
    private String ip;
    private String name;
    /**
     * Last focused position the adapter reported; it is restored after each added item.
     */
    private int mFocusPosition;
    private VideoListAdapter.onFocusChangeListener mListener;


    /**
     * Every started thread is appended and none is removed, so these lists also hold finished
     * threads from earlier rounds.
     */
    List<Thread> mListFileThread=new ArrayList<>();
    List<Thread> mListSmbFileThread=new ArrayList<>();
    private Handler mRoundHandler;//本轮扫描线程的消息


    /**
     * The bundle must be non-null because getInt is called on it directly; a missing "type" reads
     * as 0.
     */
    public static VideoListFragment getNewInstance(Bundle bundle, TextView path, TextView size, ProgressBar bar) {
        Log.e("getNewInstance","getNewInstance");
        VideoListFragment fragment = new VideoListFragment();
        fragment.mBundle=bundle;
        fragment.mVideoPath=path;
        fragment.mFocusSize=size;
        fragment.mProgressBar=bar;
        fragment.mType=bundle.getInt("type");
        return fragment;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.e("onActivityCreated","onActivityCreated");
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("onCreate","onCreate");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.e("onCreateView","onCreateView");
        // An instance the framework restores when the activity is recreated has none of the above;
        // the activity adds a new one, so this one shows nothing.
        if(mBundle==null){
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_video_list, container, false);
        mRecyclerView=(RecyclerView) view.findViewById(R.id.video_list_recycler_view);

        // Emptied so a view that is created again on the same instance starts with no stale items.
        mList.clear();
        initAdapter();
        if(mType==0){
            // In type 0 both lists must be present, since their sizes are read at once.
            mStorageInfolist = (List<StorageInfo>)mBundle.getSerializable("StorageInfo");//反序列化
            mListLite = (List<MainStartBean>)mBundle.getSerializable("MainStartBean");//反序列化
            ALog.d("mStorageInfolist==="+mStorageInfolist.size());
            ALog.d("mListLite==="+mListLite.size());
        }
        else if(mType==1){
            mPath=mBundle.getString("path");
        }
        else if(mType==2){
            mPath=mBundle.getString("path");
            ip=mBundle.getString("ip");
            // Kept for upListData, which matches discovered host names against it.
            name=mBundle.getString("name");
            Log.e("ip",ip);
            Log.e("name",name);
        }
        getVideoData();

        return view;
    }
    private void initAdapter(){
        // Five items per row.
        GridLayoutManager laymanger =new GridLayoutManager(getActivity(),5);
        mRecyclerView.setLayoutManager(laymanger);
        adapter=new VideoListAdapter(getActivity(),mList,mVideoPath,mFocusSize);
        adapter.setOnItemClickListener(new VideoListAdapter.OnItemClickListViewListener() {
            @Override
            public void onItemClick(LocalVideoInfo obj) {
                // 点击事件
                //视频播放详情页面
                Intent intent=new Intent(getActivity(), VideoLocalDetialActivity.class);
                intent.putExtra("videoname",obj);
                startActivity(intent);

            }
        });

        adapter.setOnItemFocusChangeListener(new VideoListAdapter.onFocusChangeListener() {
            @Override
            public void onItemUpFocusChange(boolean b) {
                if(mListener!=null){
                    mListener.onItemUpFocusChange(b);
                }
            }

            @Override
            public void onItemDownFocusChange(boolean b) {
                if(mListener!=null){
                    mListener.onItemDownFocusChange(b);
                }
            }

            @Override
            public void onItemPositionFocusChange(int postion) {
                // Only recorded here; mHandler passes it to restorePos when the next item arrives.
                mFocusPosition=postion;
                ALog.d("FocusChange-postion=="+postion);
            }
        });

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setSelected(true);
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        // With zero change duration, the full refresh after every found item runs no change
        // animation.
        animator.setChangeDuration(0);
        mRecyclerView.setItemAnimator(animator);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        adapter.setmPos(0);
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Shows the progress bar, makes a new round handler, then starts the scans that the current
     * type calls for.
     */
    private void getVideoData(){
        mProgressBar.setVisibility(View.VISIBLE);
        // This round's threads post through a handler of their own, and what the threads of an
        // earlier round still post is dropped.
        mRoundHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (this == mRoundHandler) {
                    // Calls mHandler directly, so the message is handled at once on this handler's
                    // thread.
                    mHandler.handleMessage(msg);
                }
            }
        };
        Log.e("mType",""+mType);
        if(mType==-1){
            //此类型不扫描
        }
        else if(mType==0){

            // Drops the primary external storage path from the list before the roots are scanned.
            if(mStorageInfolist.size()>0){
                for(int i=0;i<mStorageInfolist.size();i++){
                    if(mStorageInfolist.get(i).path.equals(Environment.getExternalStorageDirectory().getAbsolutePath()))
                    {
                        mStorageInfolist.remove(i);
                    }
                }
                for(int i=0;i<mStorageInfolist.size();i++){
                    scanLocalThread(mStorageInfolist.get(i).path);
                }
            }
            // Each share root gets its own thread, running alongside the local scans started just
            // above.
            if(mListLite.size()>0){
                for(int i=0;i<mListLite.size();i++){
                    scanSmbThread(mListLite.get(i).path);
                }
            }
        }
        else if(mType==1||mType==2){
            Log.e("扫描磁盘路径",mPath);
            if(mType==1){
                scanLocalThread(mPath);
            }
            else if(mType==2){
                scanSmbThread(mPath);
            }
        }

    }
    /**
     * For types 1 and 2, the scan methods stop older threads and clear the list themselves.
     */
    public void refreshAsType(int type){
        if(mType==0){
            // The finish count restarts so the progress bar can hide again after a rescan of all
            // sources. The earlier pass's scans are stopped and its list emptied here: this pass
            // starts all its scans together, and a pass over shares alone clears nothing itself.
            count=0;
            for(int i=0;i<mListFileThread.size();i++){
                mListFileThread.get(i).interrupt();
            }
            for(int i=0;i<mListSmbFileThread.size();i++){
                mListSmbFileThread.get(i).interrupt();
            }
            mList.clear();
            adapter.notifyDataSetChanged();
        }
        mVideoType=type;
        getVideoData();
    }


    /**
     * Every scan restarts the adapter's finish flag, empties the list, and resets the counter text
     * before starting a ScanFileThread on the path.
     */
    private void scanLocalThread(String mpath){
        //扫描本地磁盘文件之前 先停止其他旧的扫描线程（类型0的各扫描同时进行，由refreshAsType停止）
        for(int i=0;mType!=0&&i<mListFileThread.size();i++){
            if(mListFileThread.get(i).isAlive()){
                mListFileThread.get(i).interrupt();
            }
        }

        adapter.setFinish(false);
        mList.clear();
        adapter.setmPos(0);
        adapter.notifyDataSetChanged();
        // The counter reads "0/N", where N is the list size, so it shows "0/0" here.
        mFocusSize.setText("0"+ "/" +mList.size());
        ScanFileThread scanFileThread = new ScanFileThread(mRoundHandler, new File(mpath),mVideoType);
        mListFileThread.add(scanFileThread);
        scanFileThread.start();
    }

    private void scanSmbThread(String mpath){

        //扫描smb局域网文件之前 先停止其他旧的扫描线程（类型0的各扫描同时进行，由refreshAsType停止）

        for(int i=0;mType!=0&&i<mListSmbFileThread.size();i++){
            if(mListSmbFileThread.get(i).isAlive()){
                mListSmbFileThread.get(i).interrupt();
            }
        }

        // Only type 2 clears here; in type 0 the items from the local scans started earlier in the
        // round are kept.
        if(mType==2){
            adapter.setFinish(false);
            mList.clear();
            adapter.setmPos(0);
            adapter.notifyDataSetChanged();
            mFocusSize.setText("0"+ "/" +mList.size());
        }
        ScanSmbFileThread mScanSmbFileThread=null;
        try {
            // When SmbFile rejects the path as a malformed URL, no thread is recorded or started
            // for this path.
            mScanSmbFileThread = new ScanSmbFileThread(mRoundHandler,new SmbFile(mpath),mVideoType);
            mListSmbFileThread.add(mScanSmbFileThread);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if(mScanSmbFileThread!=null){
            mScanSmbFileThread.start();
        }

    }

    /**
     * Finish messages counted in the current type 0 round.
     */
    int count=0;
    /**
     * Receives messages only through the current round handler; it binds to the looper of the
     * thread that builds the fragment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // One found video: appended, counter updated, then the adapter is given the
                    // list and focus position again before redrawing.
                    LocalVideoInfo mLocalVideoInfo=(LocalVideoInfo) msg.obj;
                    mList.add(mLocalVideoInfo);

                    mFocusSize.setText("0"+ "/" +mList.size());
                    adapter.setData(mList);
                    adapter.restorePos(mFocusPosition);
                    adapter.notifyDataSetChanged();
                    break;
                // One scan thread reports that it has finished.
                case -1:
                    if(mType==1||mType==2){
                        //SD  U等具体路径 直接发送隐藏进度条
                        mProgressBar.setVisibility(View.INVISIBLE);
                    }
                    else if(mType==0){
                        //所有目录都扫描完之后再隐藏进度条
                        count++;
                        // Example: two storage roots left after the removal plus one share root
                        // give a target of 3, so the bar hides on the third finish message.
                        if(null!=mStorageInfolist&&null!=mListLite&&count==(mStorageInfolist.size()+mListLite.size())){
                            mProgressBar.setVisibility(View.INVISIBLE);
                        }
                    }
                default:break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mListFileThread.size()>0){
            for(int i=0;i<mListFileThread.size();i++){
                if(mListFileThread.get(i).isAlive()){
                    try{
                        mListFileThread.get(i).interrupt();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            }
        }

        if(mListSmbFileThread.size()>0){
            for(int i=0;i<mListSmbFileThread.size();i++){
                if(mListSmbFileThread.get(i).isAlive()){
                    try{
                        mListSmbFileThread.get(i).interrupt();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    //region局域网搜索

    String localIP;
    private AreaDevicePresent mPresent;
    //网段搜索
    private void sambaSearch(){
        //设置界面接口开始搜索
        mPresent = new AreaDevicePresent(this, getActivity());
        for (int i=0;i<3;i++){
            mPresent.initOtherDevice();
        }
    }


    @Override
    public void upLocalData(AreaDeviceBean localBean) {
        // Remembered so that upListData can skip this device's own address.
        localIP=localBean.getIp();
    }
    @Override
    public void upListData(boolean isChange, int numDevice, final List<AreaDeviceBean> list) {
        if (isChange) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for(int i=0;i<list.size();i++){
                        Samba serverBean= new Samba();
                        NbtAddress nbtAddress;
                        AreaDeviceBean area= list.get(i);
                        try {
                            nbtAddress = NbtAddress.getByName(area.getIp());
                            serverBean.serverIp=area.getIp();
                            serverBean.firstCalledName=nbtAddress.firstCalledName();
                            serverBean.nextCalledName=nbtAddress.nextCalledName();
                            serverBean.path="";
                            // Skips hosts without a second name, this device's own IP, and the
                            // names LOCALHOST and WORKGROUP.
                            if(null!=serverBean.nextCalledName&&!serverBean.serverIp.equals(localIP)
                                    &&!serverBean.nextCalledName.equals("LOCALHOST")
                                    &&!serverBean.nextCalledName.equals("WORKGROUP")
                                    )
                            {
                                Log.e("----",serverBean.nextCalledName);
                                if(name.contains(serverBean.nextCalledName)){

                                    // Example: a nextCalledName of "NAS" gives lengt 4, so pathAct
                                    // is name from index 10 onward.
                                    int lengt=serverBean.nextCalledName.length()+1;
                                    String pathAct=name.substring(6+lengt);

                                    Log.e("pathAct",pathAct);
                                    Log.e("++++","smb://"+serverBean.serverIp+File.separator+pathAct+File.separator);
                                    scanSmbThread("smb://"+serverBean.serverIp+File.separator+pathAct+File.separator);

                                }
                            }
                        } catch (Exception e) {
                            // A failed lookup or scan start for one host is printed, and the loop
                            // moves on to the next host.
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
    }

    //endregion
}
