/*
 * Single lazily built DAO for main_start rows, wrapping an ORMLite Dao taken from BaseDao's
 * helper; writes log whether a row changed and let SQLException reach the caller.
 */
package com.lornelio.player.db;

import com.j256.ormlite.dao.Dao;
import com.lornelio.player.App;
import com.lornelio.player.bean.MainStartBean;
import com.lornelio.player.util.ALog;

import java.sql.SQLException;
import java.util.List;

 public class MainStartBeanDao extends BaseDao<MainStartBean> {
    private Dao<MainStartBean, Integer> mMainStartBeanDaoOper;

    private static MainStartBeanDao instance;

    /**
     * The first call builds the instance; if that throws SQLException, the trace is printed, null
     * is returned, and the next call tries again.
     */
    public static MainStartBeanDao getInstance() {
        if (instance == null) {
            try {
                instance = new MainStartBeanDao();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    private MainStartBeanDao() throws SQLException {
        mMainStartBeanDaoOper = helper.getDao(MainStartBean.class);
    }

    public  void add(MainStartBean mainStartBean) throws SQLException {

        // create returns the inserted row count, so 1 logs success and 0 logs failure; ORMLite
        // also writes the generated id back into the bean.
        int result = mMainStartBeanDaoOper.create(mainStartBean);
        if (result > 0) {
            App.getContext().getContentResolver();
            ALog.d("添加成功:" + mainStartBean);
        } else {
            ALog.d("添加失败:" + mainStartBean);
        }
    }

    public  void delete(MainStartBean mainStartBean) throws SQLException {
        // Rows are matched by id, so a bean that was never saved deletes 0 rows and only logs a
        // failure.
        int result = mMainStartBeanDaoOper.delete(mainStartBean);
        if (result > 0) {
            App.getContext().getContentResolver();
            ALog.d("删除成功:" + mainStartBean);
        } else {
            ALog.d("删除失败:" + mainStartBean);
        }
    }

    public  void update(MainStartBean mainStartBean) throws SQLException {

        int result = mMainStartBeanDaoOper.update(mainStartBean);
        if (result > 0) {
            App.getContext().getContentResolver();
            ALog.d("更新成功:" + mainStartBean);
        } else {
            ALog.d("更新失败:" + mainStartBean);
        }
    }

    public MainStartBean queryForId(int id) throws SQLException {
        return mMainStartBeanDaoOper.queryForId(id);
    }

    @Override
    public MainStartBean queryForUniqueEQ(String key, Object value) throws SQLException {
        // key is a column name such as "ip" or "path"; the first matching row comes back, or null
        // when none match.
        return mMainStartBeanDaoOper.queryBuilder().where().eq(key, value).queryForFirst();
    }

    @Override
    public List<MainStartBean> queryForAll() throws SQLException {
        return mMainStartBeanDaoOper.queryForAll();
    }
}
