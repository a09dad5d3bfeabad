package com.lornelio.player.smb;

import java.util.List;

/**
 * View callbacks for area devices: either a single local entry, or one page of results with a
 * refresh flag.
 */
public interface IAreaDeviceView {
    void upLocalData(AreaDeviceBean areaDeviceBeanList);

    void upListData(boolean isRefresh, int pageNum, List<AreaDeviceBean> areaDeviceBeanList);
}
