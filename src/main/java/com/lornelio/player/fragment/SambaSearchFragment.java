/*
 * Lists SMB hosts found on the local network and opens a chosen one in SambaDirectoryActivity. If
 * SmbData already holds a non-empty saved list, it is shown at once. Otherwise a progress bar
 * appears and an AreaDevicePresent is built with this fragment as its IAreaDeviceView. upListData
 * resolves the NetBIOS names of each reported IP on a worker thread and adds or updates rows in
 * SambaDao. It then posts message 10000, and the handler reloads every stored row into the
 * adapter. A RESULT_OK from the directory screen finishes the host activity with RESULT_OK as
 * well.
 */
package com.lornelio.player.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornelio.player.R;
import com.lornelio.player.activity.SambaDirectoryActivity;
import com.lornelio.player.adapter.DividerItemDecoration;
import com.lornelio.player.adapter.SambaAdapter;
import com.lornelio.player.adapter.SambaSearchAdapter;
import com.lornelio.player.base.BaseFragment;
import com.lornelio.player.bean.Samba;
import com.lornelio.player.db.SambaDao;
import com.lornelio.player.smb.AreaDeviceBean;
import com.lornelio.player.smb.AreaDevicePresent;
import com.lornelio.player.smb.IAreaDeviceView;
import com.lornelio.player.util.SmbData;

import java.sql.SQLException;
import java.util.List;

import jcifs.netbios.NbtAddress;

/**
 * 自动搜索（网上邻居）
 */
public class SambaSearchFragment extends BaseFragment implements IAreaDeviceView {
    private static final String TAG = SambaSearchFragment.class.getSimpleName();

    public static SambaSearchFragment newInstance() {
        return new SambaSearchFragment();
    }

    private RelativeLayout mSmbNavLayout;
    private TextView mSmbNavTextView;
    private TextView mNothingSmbTextView;
    private ProgressBar mProgress;
    private RecyclerView mRecyclerView;
    private SambaSearchAdapter sambaShareAdapter;
    private AreaDevicePresent mPresent;
    /**
     * Snapshot of the stored rows. The worker thread reads it to choose between add and update,
     * and the handler replaces it with a fresh query.
     */
    List<Samba> mList = null;
    /**
     * Set by upLocalData. A found host with this IP is skipped, so the filter only works if that
     * callback has run before the worker compares addresses.
     */
    String localIP;
    /**
     * Target for the adapter's left and right focus-edge events. They are dropped while it is
     * null.
     */
    private SambaAdapter.onFocusChangeListener mListener;
    /**
     * Scratch flag for the duplicate scan in upListData. It is reset to false after each host, so
     * one host's result never carries over to the next.
     */
    boolean isSame;

    /**
     * Handles only message 10000. It hides the progress bar and reloads all rows from SambaDao. An
     * empty table hides the nav bar and shows the nothing-found text; otherwise the adapter gets
     * the new list. On SQLException the views keep their current contents.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10000:
                    mProgress.setVisibility(View.GONE);
                    try {
                        mList = SambaDao.getInstance().queryForAll();
                        if (mList.size()==0){
                            mSmbNavLayout.setVisibility(View.INVISIBLE);
                            mNothingSmbTextView.setVisibility(View.VISIBLE);
                        }else {
                            mSmbNavLayout.setVisibility(View.VISIBLE);
                            mNothingSmbTextView.setVisibility(View.GONE);
                            sambaShareAdapter.setData(mList);
                            sambaShareAdapter.notifyDataSetChanged();
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_samba, container, false);
        mSmbNavLayout = (RelativeLayout) view.findViewById(R.id.layout_smb_nav);
        mSmbNavTextView = (TextView) view.findViewById(R.id.tv_smb_nav);
        mNothingSmbTextView = (TextView) view.findViewById(R.id.nothing_smb);
        mProgress = (ProgressBar) view.findViewById(R.id.progress);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.samba_listView);
        // initAdapter toggles the views found above, so it must run after they are bound.
        initAdapter();
        return view;
    }


    private void initAdapter() {
        RecyclerView.LayoutManager laymanger = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(laymanger);

        // A non-null, non-empty saved list skips the search entirely. Otherwise the adapter starts
        // with that null or empty list, and rows arrive later through the handler's setData.
        if (SmbData.getSavedSambaList() != null && SmbData.getSavedSambaList().size()!=0) {
            mSmbNavLayout.setVisibility(View.VISIBLE);
            mNothingSmbTextView.setVisibility(View.GONE);
            mSmbNavTextView.setText("当前位置：添加samba共享（网上邻居）> 自动搜索");
            sambaShareAdapter = new SambaSearchAdapter(getActivity(), SmbData.getSavedSambaList());
        } else {
            sambaShareAdapter = new SambaSearchAdapter(getActivity(), SmbData.getSavedSambaList());
            mSmbNavLayout.setVisibility(View.INVISIBLE);
            // The nothing-found text stays hidden while searching; the handler decides it once the
            // stored rows are known.
            mNothingSmbTextView.setVisibility(View.GONE);
            mProgress.setVisibility(View.VISIBLE);
            sambaSearch();
        }
        // The clicked host's IP and NetBIOS name travel as the "ip" and "name" extras.
        // onActivityResult below switches only on resultCode, not on request code 1000.
        sambaShareAdapter.setOnItemClickListener(new SambaSearchAdapter.OnItemClickListViewListener() {
            @Override
            public void onItemClick(Samba obj) {
                Log.e("smb_down_ip", obj.serverIp);
                Log.e("smb_down_name", obj.nextCalledName);
                Intent intent = new Intent(getActivity(), SambaDirectoryActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("ip", obj.serverIp);
                bundle.putString("name", obj.nextCalledName);
                intent.putExtras(bundle);
                SambaSearchFragment.this.startActivityForResult(intent, 1000);
            }
        });

        sambaShareAdapter.setOnItemFocusChangeListener(new SambaSearchAdapter.onFocusChangeListener() {


            @Override
            public void onItemLeftFocusChange(boolean b) {
                if (mListener != null) {
                    mListener.onItemLeftFocusChange(b);
                }
            }

            @Override
            public void onItemRightFocusChange(boolean b) {
                if (mListener != null) {
                    mListener.onItemRightFocusChange(b);
                }
            }
        });

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setSelected(true);

        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        animator.setChangeDuration(0);
        mRecyclerView.setItemAnimator(animator);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        sambaShareAdapter.setmPos(0);
        mRecyclerView.setAdapter(sambaShareAdapter);
    }


    private void sambaSearch() {
        // Only the presenter is built here. This fragment passes itself in, and it implements the
        // upLocalData and upListData callbacks.
        mPresent = new AreaDevicePresent(this, getActivity());
    }

    /**
     * 获取本地IP
     */
    @Override
    public void upLocalData(final AreaDeviceBean localBean) {
        localIP = localBean.getIp();
    }

    /**
     * 获取已搜索到的samba列表
     */
    @Override
    public void upListData(boolean isChange, final int numDevice, final List<AreaDeviceBean> list) {
        try {
            // Fresh snapshot so the worker compares against what is stored now, not against an
            // older list.
            mList = SambaDao.getInstance().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // When isChange is false (as on a first pass that finds no host), nothing is stored and
        // message 10000 at once shows what is stored.
        if (isChange) {
            // NetBIOS lookups go over the network, so they run on a new thread for each call
            // rather than on the caller's thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < list.size(); i++) {
                        Samba serverBean = new Samba();
                        AreaDeviceBean area = list.get(i);
                        try {
                            // Any exception for one host, lookup or database, skips only that
                            // host; the loop continues with the next.
                            NbtAddress nbtAddress = NbtAddress.getByName(area.getIp());
                            serverBean.serverIp = area.getIp();
                            serverBean.firstCalledName = nbtAddress.firstCalledName();
                            serverBean.nextCalledName = nbtAddress.nextCalledName();
                            serverBean.path = "";
                            // A host is kept only if it has a name, is not this device's IP, and
                            // its name is neither LOCALHOST nor WORKGROUP.
                            if (serverBean.nextCalledName != null && !serverBean.serverIp.equals(localIP)
                                    && !serverBean.nextCalledName.equals("LOCALHOST") && !serverBean.nextCalledName.equals("WORKGROUP")) {
                                if (mList.size() > 0) {
                                    for (int j = 0; j < mList.size(); j++) {
                                        if (mList.get(j).nextCalledName.equals(serverBean.nextCalledName)) {
                                            isSame = true;
                                            break;
                                        } else if (mList.get(j).serverIp.equals(serverBean.serverIp)) {
                                            isSame = true;
                                            break;
                                        } else {
                                            isSame = false;
                                        }

                                    }

                                    if (!isSame) {
                                        SambaDao.getInstance().add(serverBean);
                                    } else {
                                        // Only stored rows whose name matches get the new IP. A
                                        // match on IP alone leaves the stored row unchanged.
                                        for (int j = 0; j < mList.size(); j++) {
                                            if (mList.get(j).nextCalledName.equals(serverBean.nextCalledName)) {
                                                mList.get(j).serverIp = serverBean.serverIp;
                                                SambaDao.getInstance().update(mList.get(j));
                                            }
                                        }
                                    }
                                    isSame = false;
                                } else {
                                    // With an empty snapshot, every qualifying host is added
                                    // without comparison.
                                    SambaDao.getInstance().add(serverBean);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Sent once after all hosts are handled, even if every lookup failed, so the
                    // progress bar is always cleared.
                    mHandler.sendEmptyMessage(10000);
                }
            }).start();

        } else {
            mHandler.sendEmptyMessage(10000);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from the directory screen closes this screen's activity, passing RESULT_OK on.
        // Other result codes leave it open.
        switch (resultCode) {
            case Activity.RESULT_OK:
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
                break;
        }
    }
}
