package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ORM's model base class. A subclass names its table with @Table and its stored
 * fields with @Column (String, int, long, float, double or boolean); each table also has an
 * autoincrement "Id" column. A table is created, if missing, whenever it is used.
 */
public abstract class Model {

	private Long id;

	/** Inserts this model, or updates its row once it has one. */
	public final void save() {
		SQLiteDatabase db = ActiveAndroid.getDatabase();
		String table = tableOf(getClass());
		ContentValues values = new ContentValues();
		try {
			for (Field f : columns(getClass())) {
				Object v = f.get(this);
				String name = f.getAnnotation(Column.class).name();
				if (v == null) {
					values.putNull(name);
				} else if (v instanceof Boolean) {
					values.put(name, (Boolean) v ? 1 : 0);
				} else if (v instanceof Float || v instanceof Double) {
					values.put(name, ((Number) v).doubleValue());
				} else if (v instanceof Number) {
					values.put(name, ((Number) v).longValue());
				} else {
					values.put(name, v.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		if (id == null) {
			id = db.insertOrThrow(table, null, values);
		} else {
			db.update(table, values, "Id = ?", new String[] { id.toString() });
		}
	}

	/** The table of a model class, created if missing; used by the query classes. */
	public static String tableOf(Class<? extends Model> type) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"")
				.append(type.getAnnotation(Table.class).name()).append("\" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field f : columns(type)) {
			Class<?> t = f.getType();
			sql.append(", \"").append(f.getAnnotation(Column.class).name()).append(t == float.class
					|| t == double.class || t == Float.class || t == Double.class ? "\" REAL" : t == String.class ? "\" TEXT"
					: "\" INTEGER");
		}
		ActiveAndroid.getDatabase().execSQL(sql.append(')').toString());
		return type.getAnnotation(Table.class).name();
	}

	/** A new model of the given class filled from the cursor's current row; used by the query classes. */
	public static <T extends Model> T load(Class<T> type, Cursor cursor) {
		try {
			T model = type.getDeclaredConstructor().newInstance();
			((Model) model).id = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
			for (Field f : columns(type)) {
				int i = cursor.getColumnIndexOrThrow(f.getAnnotation(Column.class).name());
				Class<?> t = f.getType();
				if (cursor.isNull(i) && !t.isPrimitive()) {
					f.set(model, null);
				} else if (t == String.class) {
					f.set(model, cursor.getString(i));
				} else if (t == double.class || t == Double.class) {
					f.set(model, cursor.getDouble(i));
				} else if (t == float.class || t == Float.class) {
					f.set(model, cursor.getFloat(i));
				} else if (t == long.class || t == Long.class) {
					f.set(model, cursor.getLong(i));
				} else if (t == int.class || t == Integer.class) {
					f.set(model, cursor.getInt(i));
				} else if (t == boolean.class || t == Boolean.class) {
					f.set(model, cursor.getInt(i) != 0);
				}
			}
			return model;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.isAnnotationPresent(Column.class)) {
					f.setAccessible(true);
					fields.add(f);
				}
			}
		}
		return fields;
	}
}
