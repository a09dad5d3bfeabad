/*
 * Builds the fixed entry lists for the share menus and reads the saved shares from SambaDao. Each
 * call returns a new list.
 */
package com.lornelio.player.util;

import android.util.Log;

import com.lornelio.player.bean.Samba;
import com.lornelio.player.db.SambaDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SmbData {

    /**
     * Two entries: type 1 adds an SMB share and type 2 adds an NFS share.
     */
    public static List<Samba> getShareTypeList() {
        List<Samba> mSambaList = new ArrayList<>();
        Samba sambaShareBean = new Samba();
        sambaShareBean.nextCalledName = "添加samba共享（网上邻居）";
        sambaShareBean.type = 1;
        mSambaList.add(sambaShareBean);
        Samba sambaShareBean1 = new Samba();
        sambaShareBean1.nextCalledName = "添加NFS共享";
        sambaShareBean1.type = 2;
        mSambaList.add(sambaShareBean1);
        return mSambaList;
    }

    /**
     * Here type 0 is auto search and type 1 is add share. The same type value means different
     * things in getShareTypeList and getSambaMenuList.
     */
    public static List<Samba> getSambaMenuList() {
        List<Samba> mSambaList = new ArrayList<>();
        Samba sambaShareSettingBean = new Samba();
        sambaShareSettingBean.nextCalledName = "自动搜索";
        sambaShareSettingBean.type = 0;
        mSambaList.add(sambaShareSettingBean);
        Samba sambaShareSettingBean1 = new Samba();
        sambaShareSettingBean1.nextCalledName = "添加共享";
        sambaShareSettingBean1.type = 1;
        mSambaList.add(sambaShareSettingBean1);
        return mSambaList;
    }

    /**
     * Returns null instead of a list when the query throws SQLException, so callers must handle
     * null. Otherwise it logs each saved serverIp and returns the list.
     */
    public static List<Samba> getSavedSambaList() {
        List<Samba> mList = null;
        try {
            mList = SambaDao.getInstance().queryForAll();
            for (int i = 0; i < mList.size(); i++) {
                Log.e("ip", mList.get(i).serverIp);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return mList;
    }
}
