package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * Stand-in for the ORM's select query: {@code new Select().from(Type.class)...execute()}.
 */
public class Select {
	public From from(Class<? extends Model> type) {
		return new From(type, false);
	}
}
