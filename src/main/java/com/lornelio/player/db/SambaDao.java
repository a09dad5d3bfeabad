/*
 * Same lazily built DAO pattern for samba rows: each write logs whether a row changed, and each
 * query hands ORMLite's result straight back.
 */
package com.lornelio.player.db;

import com.j256.ormlite.dao.Dao;
import com.lornelio.player.App;
import com.lornelio.player.bean.Samba;
import com.lornelio.player.util.ALog;

import java.sql.SQLException;
import java.util.List;

 public class SambaDao extends BaseDao<Samba> {
    private Dao<Samba, Integer> mSambaDaoOper;

    private static SambaDao instance;

    /**
     * Can return null when building the DAO fails; later calls retry.
     */
    public static SambaDao getInstance() {
        if (instance == null) {
            try {
                instance = new SambaDao();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    private SambaDao() throws SQLException {
        // helper was set by BaseDao's initializer before this body runs, so getDao can use it
        // here.
        mSambaDaoOper = helper.getDao(Samba.class);
    }

    public  void add(Samba samba) throws SQLException {

        int result = mSambaDaoOper.create(samba);
        if (result > 0) {
            App.getContext().getContentResolver();
            ALog.d("添加成功:" + samba);
        } else {
            ALog.d("添加失败:" + samba);
        }
    }

    public  void delete(Samba samba) throws SQLException {
        int result = mSambaDaoOper.delete(samba);
        if (result > 0) {
            App.getContext().getContentResolver();
            ALog.d("删除成功:" + samba);
        } else {
            ALog.d("删除失败:" + samba);
        }
    }

    public  void update(Samba samba) throws SQLException {

        // update rewrites the row whose id matches the bean; an unmatched id changes 0 rows and
        // logs a failure.
        int result = mSambaDaoOper.update(samba);
        if (result > 0) {
            App.getContext().getContentResolver();
            ALog.d("更新成功:" + samba);
        } else {
            ALog.d("更新失败:" + samba);
        }
    }

    public Samba queryForId(int id) throws SQLException {
        // Null when no row has that id.
        return mSambaDaoOper.queryForId(id);
    }

    @Override
    public Samba queryForUniqueEQ(String key, Object value) throws SQLException {
        // e.g. eq("serverIp", ip) returns the first share saved with that IP, or null.
        return mSambaDaoOper.queryBuilder().where().eq(key, value).queryForFirst();
    }

    @Override
    public List<Samba> queryForAll() throws SQLException {
        return mSambaDaoOper.queryForAll();
    }
}
