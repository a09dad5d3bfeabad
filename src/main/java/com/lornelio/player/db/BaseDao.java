/*
 * Abstract DAO contract over an entity type T: add, delete, update, lookup by id, first match on
 * one column, and all rows, each able to throw SQLException.
 */
package com.lornelio.player.db;

import com.lornelio.player.App;

import java.sql.SQLException;
import java.util.List;

public abstract class BaseDao<T> {
	protected MyDatabaseHelper helper;
	{
		// Instance initializers run before a subclass constructor body, so every subclass
		// constructor finds helper ready.
		helper = MyDatabaseHelper.getHelper(App.getContext());
	}

	public abstract void add(T t) throws SQLException;

	public abstract void delete(T t) throws SQLException;

	public abstract void update(T t) throws SQLException;

	public abstract T queryForId(int id) throws SQLException;

	public abstract T queryForUniqueEQ(String key, Object value) throws SQLException;

	public abstract List<T> queryForAll() throws SQLException;
}
