/*
 * ORMLite entity stored in table samba, describing a saved network share by server name, IP, path,
 * type and sort order, with two names for which entry to open first and next; SambaDao persists
 * these rows.
 */
package com.lornelio.player.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "samba")
public class Samba {

    /**
     * Filled by ORMLite on create; delete and update in SambaDao find the row by this id.
     */
    @DatabaseField(generatedId = true)
    public long id;
    @DatabaseField(columnName = "firstCalledName")
    public String firstCalledName;// 优先访问的文件名/内容地址
    @DatabaseField(columnName = "nextCalledName")
    public String nextCalledName;// 下一次访问名称
    @DatabaseField(columnName = "serverName")
    public String serverName;// 设备名称/内容地址
    @DatabaseField(columnName = "serverIp")
    public String serverIp;// 设备ip
    @DatabaseField(columnName = "path")
    public String path;
    @DatabaseField(columnName = "type")
    public int type;
    @DatabaseField(columnName = "sort")
    public int sort;//排序

   /**
    * Lists every column except type.
    */
   @Override
    public String
    toString() {
        return "Samba{" +
                "id=" + id +
                ", firstCalledName='" + firstCalledName + '\'' +
                ", nextCalledName='" + nextCalledName + '\'' +
                ", serverName='" + serverName + '\'' +
                ", serverIp='" + serverIp + '\'' +
                ", path='" + path + '\'' +
                ", sort='" + sort + '\'' +
                '}';
    }
}
