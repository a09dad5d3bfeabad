package com.lornelio.player.bean;

import java.io.Serializable;

/**
 * One mounted storage volume. Serializable, since lists of them travel in a Bundle.
 */
public class StorageInfo implements Serializable {
    /**
     * 挂载路径
     */
    public String path;
}
