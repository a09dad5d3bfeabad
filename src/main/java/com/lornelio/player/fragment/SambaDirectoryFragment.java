/*
 * Lists the top-level shared folders of one SMB host and saves the one the user picks as a type-2
 * shortcut. setBundleData must be called before the view is created, because it sets the static
 * host ip and name that initSambaFolder and replaceString read. onCreateView loads existing
 * shortcuts with getSmbShortcuts, then starts SearchTask, which lists the host's root off the main
 * thread. onPostExecute passes the visible directories to initAdapter, which marks a folder as
 * already saved when its display name matches a stored shortcut name. Clicking a saved folder
 * updates its stored path and ip; clicking a new one adds it and finishes the activity with
 * RESULT_OK.
 */
package com.lornelio.player.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.Toast;

import com.lornelio.player.R;
import com.lornelio.player.adapter.DividerItemDecoration;
import com.lornelio.player.adapter.SambaDirectoryAdapter;
import com.lornelio.player.base.BaseFragment;
import com.lornelio.player.bean.MainStartBean;
import com.lornelio.player.bean.SmbFileBean;
import com.lornelio.player.db.MainStartBeanDao;

import java.net.MalformedURLException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

public class SambaDirectoryFragment extends BaseFragment {

    private static final String TAG = SambaDirectoryFragment.class.getSimpleName();
    private RecyclerView mRecyclerView;
    private SambaDirectoryAdapter sambaDirectoryAdapter;

    private boolean isClearFocus = false;
    /**
     * Static, so host name and ip are shared by every instance and stay until the next
     * setBundleData call replaces them.
     */
    private static String samba_name;
    private static String samba_ip;
    private RelativeLayout mSmbNavLayout;
    private TextView mSmbNavTextView;
    private ProgressBar mProgressBar;
    /**
     * Stored shortcut rows, read once in getSmbShortcuts and scanned by initAdapter and the click
     * handler; stays null if the query throws.
     */
    List<MainStartBean> mainStartBeanList;
    /**
     * Names of the same rows; it drives the saved-or-new decision in the click handler.
     */
    private List<String> shortcutNameList;
    /**
     * Set in onDestroy and checked in onPostExecute, so a listing that finishes after destruction
     * does not touch the views.
     */
    private boolean isDestory = false;

    private SearchTask mSearchTask;

    public final static String ADD_SMB_SHORTCUT = "add_smb_shut_down";

    public static SambaDirectoryFragment newInstance() {
        return new SambaDirectoryFragment();
    }

    public void setBundleData(Bundle bundleData) {
        samba_ip = bundleData.getString("ip");
        samba_name = bundleData.getString("name");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_samba_share_dircetory, container, false);
        mSmbNavTextView = (TextView) view.findViewById(R.id.tv_smb_nav);
        mSmbNavLayout = (RelativeLayout) view.findViewById(R.id.layout_nav);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.samba_listView);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress);
        getSmbShortcuts();
        initSambaFolder();
        return view;
    }

    private void initSambaFolder() {
        String samba_ip_ = "smb://" + samba_ip + "/";
        mSearchTask = new SearchTask();
        mSearchTask.execute(samba_ip_);

    }

    private void initAdapter(List<SmbFile> smbItem) {

        List<SmbFileBean> mList = new ArrayList<>();
        SmbFileBean smb = null;
        mSmbNavLayout.setVisibility(View.VISIBLE);
        mSmbNavTextView.setText("当前位置：" + "添加samba共享（网上邻居）" + "> 自动搜索" + " > " + samba_name);
        for (int i = 0; i < smbItem.size(); i++) {
            boolean isExist = false;
            // Display name used both for the row text and for matching stored shortcut names.
            String smb_path = replaceString(smbItem.get(i).getPath());
            // Linear scan that stops at the first stored name equal to this folder's display name.
            for (int j = 0; j < mainStartBeanList.size(); j++) {
                Log.e("smb_path_lite", mainStartBeanList.get(j).name);
                if (mainStartBeanList.get(j).name.equals(smb_path)) {
                    isExist = true;
                    break;
                } else {
                    isExist = false;
                }
            }
            try {
                // The bean's name is then overwritten with the display form, so the saved check
                // and the click handler compare display names, not raw paths.
                smb = new SmbFileBean(smbItem.get(i).getPath());
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            }
            smb.name = smb_path;
            if (isExist) {
                smb.isExist = true;
            } else {
                smb.isExist = false;
            }
            mList.add(smb);
        }

        RecyclerView.LayoutManager laymanger = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(laymanger);
        if (getActivity() != null) {
            sambaDirectoryAdapter = new SambaDirectoryAdapter(getActivity(), mList);
            sambaDirectoryAdapter.setOnItemClickListener(new SambaDirectoryAdapter.OnItemClickListViewListener() {
                @Override
                public void onItemClick(SmbFileBean obj) {

                    // A folder already saved is not added again. Every stored row with that name
                    // gets the folder's current path and this host's ip, and the screen stays
                    // open.
                    if (shortcutNameList.contains(obj.name)) {
                        for (int i = 0; i < mainStartBeanList.size(); i++) {
                            if (mainStartBeanList.get(i).name.equals(obj.name)) {
                                try {
                                    MainStartBean mainBean = mainStartBeanList.get(i);
                                    mainBean.path = obj.getPath();
                                    mainBean.ip = samba_ip;
                                    MainStartBeanDao.getInstance().update(mainBean);
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        Toast.makeText(getActivity(), "已添加", Toast.LENGTH_SHORT).show();
                    } else {
                        MainStartBean mainStartBean = new MainStartBean();
                        // The new shortcut uses the same display name as the list row and type 2,
                        // which MainFragment routes to VideoListActivity with path, name and ip.
                        mainStartBean.name = replaceString(obj.getPath());
                        mainStartBean.path = obj.getPath();
                        mainStartBean.ip = samba_ip;
                        mainStartBean.type = 2;
                        Log.e("mainStartBean", mainStartBean.toString());
                        try {
                            MainStartBeanDao.getInstance().add(mainStartBean);
                            Toast.makeText(getActivity(), "快捷方式添加成功", Toast.LENGTH_SHORT).show();
                            // RESULT_OK is set before finishing so the screen that started this
                            // one knows a shortcut was added.
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }

                    }

                }
            });

            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setSelected(true);
            RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
            animator.setChangeDuration(0);
            mRecyclerView.setItemAnimator(animator);
            mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
            if (!isClearFocus) {
                sambaDirectoryAdapter.setmPos(0);
            }
            mRecyclerView.setAdapter(sambaDirectoryAdapter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestory = true;
    }

    private String replaceString(String path) {
        //去掉末尾的/
        String path_ = path.substring(0, path.length() - 1);
        int index = path_.lastIndexOf("/");
        String path_last_name = path_.substring(index + 1);

        return ("SMB://" + samba_name + "/" + path_last_name).replace("/", "\\");
    }

    /**
     * shortcutNameList holds the saved shortcut names used for the "already added" check on click.
     */
    private void getSmbShortcuts() {
        // Reset on each call so names from an earlier load are not kept.
        shortcutNameList = new ArrayList<>();
        try {
            mainStartBeanList = MainStartBeanDao.getInstance().queryForAll();
            if (mainStartBeanList.size() > 0) {
                for (int i = 0; i < mainStartBeanList.size(); i++) {
                    shortcutNameList.add(mainStartBeanList.get(i).name);
                }

            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists the share root in the background. The returned list is the item field itself, so
     * onPostExecute's result and item are the same object.
     */
    class SearchTask extends AsyncTask<String, Void, List<SmbFile>> {

        List<SmbFile> item = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<SmbFile> doInBackground(String... params) {
            try {
                // A malformed URL or an SMB error is caught, so the task returns whatever was
                // gathered, often an empty list that leads to the retry toast.
                SmbFile smbFile = new SmbFile(params[0]);
                ArrayList<SmbFile> dirList = new ArrayList<SmbFile>();
                ArrayList<SmbFile> fileList = new ArrayList<>();

                SmbFile[] fs = smbFile.listFiles();
                for (SmbFile f : fs) {
                    if (f.isDirectory()) {
                        // Paths containing "$" are skipped, which hides SMB administrative and
                        // hidden shares such as IPC$.
                        if (!f.getPath().contains("$")) {
                            dirList.add(f);
                        }
                    } else {
                        // Files are only counted for the log; only directories are returned.
                        fileList.add(f);
                    }

                }
                Log.e("dir", "" + dirList.size());
                Log.e("file", "" + fileList.size());
                for (SmbFile f : dirList) {
                    String filePath = f.getPath();
                    String fileName = f.getName();

                    boolean isFile = f.isFile();
                    Log.e("filePath", "" + filePath);
                    Log.e("fileName", fileName);
                    Log.e("isFile", "" + isFile);
                    item.add(f);
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (SmbException e) {
                e.printStackTrace();
            }
            return item;
        }

        @Override
        protected void onPostExecute(List<SmbFile> result) {
            super.onPostExecute(result);
            // Skips all view work once the fragment is destroyed, including hiding the progress
            // bar.
            if (!isDestory) {
                if (result.size() > 0) {
                    initAdapter(item);
                } else {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "加载失败了，请重试 ", Toast.LENGTH_SHORT).show();
                    }
                }
                // Hidden whether or not the listing produced folders.
                mProgressBar.setVisibility(View.GONE);
            }

        }
    }
}
