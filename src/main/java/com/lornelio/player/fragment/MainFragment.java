/*
 * Builds the home screen's list of start entries and routes each click by entry type. onCreateView
 * runs initData and then initAdapter. initData fills mList in a fixed order: an all-devices entry
 * (type 0), a type-1 entry for each available storage other than the primary external storage, the
 * saved shortcuts read from MainStartBeanDao, then a type-3 and a type-6 entry. Clicks on types 0,
 * 1 and 2 open VideoListActivity with extras that depend on the type, and type 3 opens
 * SambaActivity with request code 1000. The adapter's focus callbacks record mPosition, which
 * delateItem uses to pick the entry to remove.
 */
package com.lornelio.player.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.lornelio.player.R;
import com.lornelio.player.activity.AboutUsActivity;
import com.lornelio.player.activity.SambaActivity;
import com.lornelio.player.activity.VideoListActivity;
import com.lornelio.player.adapter.DividerItemDecoration;
import com.lornelio.player.adapter.MainStartAdapter;
import com.lornelio.player.base.BaseFragment;
import com.lornelio.player.bean.MainStartBean;
import com.lornelio.player.bean.StorageInfo;
import com.lornelio.player.db.MainStartBeanDao;
import com.lornelio.player.dialog.MainDeleteDialog;
import com.lornelio.player.util.ALog;
import com.lornelio.player.util.StorageUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MainFragment extends BaseFragment {
    private RecyclerView mRecyclerView;
    /**
     * Ordered entries shown by the adapter, which is built around this same list; getSmbData
     * clears and refills it rather than replacing it.
     */
    private List<MainStartBean> mList;
    /**
     * Storages reported by StorageUtil; the whole list travels with a type-0 click, including the
     * primary storage that initData leaves out of mList.
     */
    private List<StorageInfo> mStorageInfolist;
    /**
     * Up and down focus changes from the adapter are passed on to this listener, and are skipped
     * while it is null.
     */
    private MainStartAdapter.onFocusChangeListener mListener;

    private MainStartAdapter adapter;
    private ProgressBar progressBar;
    /**
     * Saved shortcuts from the last successful DAO query; they are merged into mList and also sent
     * whole with a type-0 click. If the query throws, the previous value stays.
     */
    private List<MainStartBean> list_lite;

    private boolean isClearFocus;
    /**
     * Adapter index of the most recently focused item; delateItem indexes mList with it, so it is
     * only meaningful while mList matches the adapter's data.
     */
    private int mPosition;

    public static MainFragment getNewInstance() {
        return new MainFragment();
    }

    @Override
    public void onAttach(Context context) {
        // Created here, before onCreateView, so that initData has a list to append to.
        mList = new ArrayList<>();
        super.onAttach(context);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.main_recycler_view);
        progressBar = (ProgressBar) view.findViewById(R.id.main_recycler_progress);
        // initData must run first, because initAdapter hands mList to the adapter and hides the
        // progress bar as if loading were done.
        initData();
        initAdapter();
        return view;
    }

    private void initAdapter() {
        RecyclerView.LayoutManager laymanger = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(laymanger);
        adapter = new MainStartAdapter(getActivity(), mList);
        adapter.setOnItemClickListener(new MainStartAdapter.OnItemClickListViewListener() {
            @Override
            public void onItemClick(MainStartBean obj) {
                // Type codes used here are 0 for all devices, 1 for a local storage, 2 for a saved
                // samba shortcut, 3 for adding a samba share and 6 for about; any other type does
                // nothing.
                if (obj.type == 0) {
                    Intent intent = new Intent(getActivity(), VideoListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", obj.type);
                    // The raw ArrayList casts let both lists go in as Serializable extras, so
                    // VideoListActivity receives every storage and every saved shortcut at once.
                    bundle.putSerializable("StorageInfo", (ArrayList) mStorageInfolist);
                    bundle.putSerializable("MainStartBean", (ArrayList) list_lite);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                } else if (obj.type == 1) {
                    Intent intent = new Intent(getActivity(), VideoListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", obj.type);
                    // A local storage entry passes only its own path and display name.
                    bundle.putString("path", obj.path);
                    bundle.putString("name", obj.name);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                } else if (obj.type == 2) {
                    Intent intent = new Intent(getActivity(), VideoListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", obj.type);
                    bundle.putString("path", obj.path);
                    bundle.putString("name", obj.name);
                    // A saved samba shortcut also needs the host ip for VideoListActivity to reach
                    // the share.
                    bundle.putString("ip", obj.ip);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                } else if (obj.type == 3) {
                    Intent intent = new Intent(getActivity(), SambaActivity.class);
                    // Request code 1000 is the value onActivityResult checks before rebuilding the
                    // list.
                    getActivity().startActivityForResult(intent, 1000);
                } else if (obj.type == 6) {
                    Intent intent = new Intent(getActivity(), AboutUsActivity.class);
                    getActivity().startActivity(intent);
                }

            }
        });
        adapter.setOnItemFocusChangeListener(
                new MainStartAdapter.onFocusChangeListener() {
                    @Override
                    public void onItemUpFocusChange(boolean b) {
                        if (mListener != null) {
                            mListener.onItemUpFocusChange(b);
                        }
                    }

                    @Override
                    public void onItemDownFocusChange(boolean b) {
                        if (mListener != null) {
                            mListener.onItemDownFocusChange(b);
                        }
                    }

                    @Override
                    public void onItemFocusPosition(int position) {
                        // Only recorded here; the value is read later by delateItem.
                        mPosition = position;
                    }
                });

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setSelected(true);
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        // A zero change duration makes notifyDataSetChanged redraw rows at once, without the
        // default change fade.
        animator.setChangeDuration(0);
        mRecyclerView.setItemAnimator(animator);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        adapter.setmPos(0);
        mRecyclerView.setAdapter(adapter);
        progressBar.setVisibility(View.GONE);
    }

    private void initData() {
        MainStartBean mainBean = new MainStartBean();
        mainBean.name = "全部设备";
        mainBean.path = "";
        mainBean.type = 0;
        mList.add(mainBean);

        // The primary external storage is filtered out by comparing absolute paths, so only other
        // mounted storages get type-1 entries. A null or empty list adds none, and the type-0
        // entry is still first.
        mStorageInfolist = StorageUtil.listAvaliableStorage(getActivity());
        if (mStorageInfolist != null) {
            int size = mStorageInfolist.size();

            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    if (!mStorageInfolist.get(i).path
                            .equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                        ALog.d("mStorageInfolist=" + mStorageInfolist.get(i).path +
                                "     ,Environment==" + Environment.getExternalStorageDirectory()
                                .getAbsolutePath());
                        MainStartBean mainBean1 = new MainStartBean();
                        mainBean1.name = this.getLocalDisknName(mStorageInfolist.get(i).path);
                        mainBean1.path = mStorageInfolist.get(i).path;
                        mainBean1.type = 1;
                        mList.add(mainBean1);
                    }
                }
            }
        }

        try {
            // A failed query only leaves the shortcuts out; the fixed entries below are still
            // appended.
            list_lite = MainStartBeanDao.getInstance().queryForAll();
            if (list_lite != null && list_lite.size() > 0) {
                mList.addAll(list_lite);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Appended after the shortcuts so the add-share and about entries always sit at the bottom
        // of the list.
        MainStartBean mainBean1 = new MainStartBean();
        mainBean1.name = "添加samba共享（网上邻居）";
        mainBean1.path = "";
        mainBean1.type = 3;
        mList.add(mainBean1);

        MainStartBean mainBean2 = new MainStartBean();
        mainBean2.name = "关于我们";
        mainBean2.path = "";
        mainBean2.type = 6;
        mList.add(mainBean2);
    }

    /**
     * Builds a storage label from the last path segment plus total and free sizes. For
     * "/mnt/usb/sda1" the label starts with "sda1:" followed by the size label, the total size,
     * the free-space label and the available size. A path ending in "/" yields an empty name part.
     */
    private String getLocalDisknName(String path) {
        StringBuffer sb = new StringBuffer();
        int index = path.lastIndexOf("/");
        String name = path.substring(index + 1, path.length());
        sb.append(name + ":    ");
        sb.append("硬盘大小:  ");

        sb.append(StorageUtil.getTotalSize2Str(path, getActivity()) + "    ");
        sb.append("剩余空间:  ");
        sb.append(StorageUtil.getAvailabSize2Str(path, getActivity()));
        return sb.toString();
    }

    /**
     * Rebuilds the list from scratch. The clear is required because initData only appends, and
     * calling it twice without clearing would duplicate every entry. It uses the adapter, so it
     * must only be called after onCreateView.
     */
    public void getSmbData() {
        mList.clear();
        initData();
        adapter.setData(mList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                ALog.d("添加快捷方式成功，刷新页面");
                try {
                    // initData runs the same query again inside getSmbData and catches its own
                    // SQLException.
                    MainStartBeanDao.getInstance().queryForAll();
                    getSmbData();
                } catch (SQLException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    public void delateItem() {
        // Only type-2 entries, which are saved samba shortcuts, can be deleted; other types are
        // left alone.
        final MainStartBean mainStartBean = mList.get(mPosition);
        if (mainStartBean.type == 2) {
            MainDeleteDialog mainDeleteDialog = new MainDeleteDialog(getActivity());
            mainDeleteDialog.setOnDeleteSMBLisenter(new MainDeleteDialog.OnDeleteSMB() {
                @Override
                public void onDeleteSMB() {
                    // The entry leaves the visible list before the stored row is deleted; if the
                    // delete throws, the row stays stored and comes back on the next rebuild.
                    mList.remove(mPosition);
                    adapter.notifyDataSetChanged();
                    try {
                        MainStartBeanDao.getInstance().delete(mainStartBean);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            });
            mainDeleteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
        }


    }
}
