/*
 * Runs a select or delete on a model's table. Getting the table name from Model.tableOf also
 * creates the table if it is missing, unlike ActiveAndroid, which creates its tables when the
 * database is first opened.
 */
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteStatement;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the ORM's query builder: collects a where clause (with ? parameters), an order and a
 * limit, then runs the select or delete. All values are bound as parameters.
 */
public class From {

	private final Class<? extends Model> type;
	private final boolean delete;
	private String where;
	private String orderBy;
	private final List<Object> args = new ArrayList<Object>();
	private Integer limit;

	From(Class<? extends Model> type, boolean delete) {
		this.type = type;
		this.delete = delete;
	}

	public From where(String clause, Object... values) {
		where = clause;
		Collections.addAll(args, values);
		return this;
	}

	public From orderBy(String order) {
		orderBy = order;
		return this;
	}

	public From limit(int count) {
		limit = count;
		return this;
	}

	/** The selected models, in the query's order; a delete returns an empty list. */
	@SuppressWarnings("unchecked")
	public <T extends Model> List<T> execute() {
		StringBuilder sql = new StringBuilder(delete ? "DELETE FROM \"" : "SELECT * FROM \"")
				.append(Model.tableOf(type)).append('"');
		final List<Object> bound = new ArrayList<Object>(args);
		if (where != null) {
			sql.append(" WHERE ").append(where);
		}
		SQLiteDatabase db = ActiveAndroid.getDatabase();
		if (delete) {
			SQLiteStatement statement = db.compileStatement(sql.toString());
			try {
				bind(statement, bound);
				statement.executeUpdateDelete();
			} finally {
				statement.close();
			}
			return Collections.emptyList();
		}
		if (orderBy != null) {
			sql.append(" ORDER BY ").append(orderBy);
		}
		if (limit != null) {
			sql.append(" LIMIT ?");
			bound.add(limit);
		}
		Cursor cursor = db.rawQueryWithFactory((d, driver, table, query) -> {
			bind(query, bound);
			return new SQLiteCursor(driver, table, query);
		}, sql.toString(), null, null);
		List<T> result = new ArrayList<T>();
		try {
			while (cursor.moveToNext()) {
				result.add((T) Model.load(type, cursor));
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	private static void bind(SQLiteProgram program, List<Object> values) {
		for (int i = 0; i < values.size(); i++) {
			Object v = values.get(i);
			if (v == null) {
				program.bindNull(i + 1);
			} else if (v instanceof Float || v instanceof Double) {
				program.bindDouble(i + 1, ((Number) v).doubleValue());
			} else if (v instanceof Number) {
				program.bindLong(i + 1, ((Number) v).longValue());
			} else if (v instanceof Boolean) {
				program.bindLong(i + 1, (Boolean) v ? 1 : 0);
			} else {
				program.bindString(i + 1, v.toString());
			}
		}
	}
}
