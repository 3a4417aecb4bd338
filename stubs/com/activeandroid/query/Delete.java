package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * Stand-in for the ORM's delete query: {@code new Delete().from(Type.class).where(...).execute()}.
 */
public class Delete {
	public From from(Class<? extends Model> type) {
		return new From(type, true);
	}
}
