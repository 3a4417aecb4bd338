package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Stand-in for the ORM's entry point: opens the app's model database. Tables are created by
 * {@link Model#tableOf} on first use, so the helper itself creates nothing.
 */
public final class ActiveAndroid {

	private static SQLiteOpenHelper helper;

	private ActiveAndroid() {
	}

	public static synchronized void initialize(Context context) {
		if (helper != null) {
			helper.close();
		}
		helper = new SQLiteOpenHelper(context.getApplicationContext(), "Application.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/** The model database; used by Model and the query classes. */
	public static synchronized SQLiteDatabase getDatabase() {
		if (helper == null) {
			throw new IllegalStateException("ActiveAndroid.initialize(Context) was not called");
		}
		return helper.getWritableDatabase();
	}
}
