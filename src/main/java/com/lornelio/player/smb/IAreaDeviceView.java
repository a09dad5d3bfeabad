package com.lornelio.player.smb;

import java.util.List;

/**
 * View callbacks for area devices: the device's own address, or the hosts one search pass found
 * with their count and whether they differ from the last pass's.
 */
public interface IAreaDeviceView {
    void upLocalData(AreaDeviceBean localBean);

    void upListData(boolean isChange, int numDevice, List<AreaDeviceBean> areaDeviceBeanList);
}
