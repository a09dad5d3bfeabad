/*
 * One storage volume's type and path, plus its total and free sizes, all held as text.
 */
package com.lornelio.player.bean;

public class StorageBean {

    /**
     * 存储类型，本地存储，sd，U盘
     */
    public String type;
    /**
     * 路径
     */
    public String path;
    /**
     * 总容量大小
     */
    public String blockSize;
    /**
     * 可用大小
     */
    public String aliveSize;
}
