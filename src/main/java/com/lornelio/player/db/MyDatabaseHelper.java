/*
 * Opens player.db at version 1 through OrmLite. getHelper hands out one lazily built instance;
 * onCreate builds both tables from the annotated beans, and onUpgrade drops them and runs onCreate
 * again. A failure in either hook is logged and rethrown unchecked, so opening the database fails
 * instead of going on without tables.
 */
package com.lornelio.player.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.lornelio.player.bean.MainStartBean;
import com.lornelio.player.bean.Samba;
import com.lornelio.player.util.ALog;

import java.sql.SQLException;

/**
 * The app's database: tables main_start (MainStartBean) and samba (Samba). One instance for the
 * whole process, created by App.onCreate.
 */
public class MyDatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "player.db";
    /**
     * Raising this makes the helper run onUpgrade on devices that hold version 1.
     */
    private static final int DATABASE_VERSION = 1;

    private static MyDatabaseHelper instance;

    private MyDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * synchronized so two threads cannot both see null and build two helpers; the application
     * context keeps the static field from holding an activity.
     */
    public static synchronized MyDatabaseHelper getHelper(Context context) {
        if (instance == null) {
            instance = new MyDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, MainStartBean.class);
            TableUtils.createTable(connectionSource, Samba.class);
        } catch (SQLException e) {
            ALog.e("创建数据库失败:" + e);
            throw new RuntimeException(e);
        }
    }

    /**
     * 升级时删除旧表后重建, so stored rows are lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The true flag ignores drop errors, so a missing table does not stop the rebuild.
            TableUtils.dropTable(connectionSource, MainStartBean.class, true);
            TableUtils.dropTable(connectionSource, Samba.class, true);
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            ALog.e("升级数据库失败:" + e);
            throw new RuntimeException(e);
        }
    }
}
