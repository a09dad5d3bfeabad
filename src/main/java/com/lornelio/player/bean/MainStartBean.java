/*
 * ORMLite entity stored in table main_start, one row per entry with a name, type, path and ip;
 * MainStartBeanDao reads and writes these rows.
 */
package com.lornelio.player.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "main_start")
public class MainStartBean implements Serializable {
    // 自增长主键 ID
    @DatabaseField(generatedId = true)
    public long id;
    // 文件名
    @DatabaseField(columnName = "name")
    public String name;
    @DatabaseField(columnName = "type")
    public int type;
    @DatabaseField(columnName = "path")
    public String path;// 本地路径 局域网路径
    @DatabaseField(columnName = "ip")
    public String ip;

    @Override
    public String toString() {
        return "MainStartBean{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", type=" + type +
                ", path='" + path + '\'' +
                ", ip='" + ip + '\'' +
                '}';
    }
}
