/*
 * Opens hwloctable.db and hands table creation and upgrades to LocTable. Raising DATABASE_VERSION
 * above 2 makes the platform call onUpgrade on existing installs, which drops and recreates
 * hw_crew.
 */
package com.caltelor.streetsweeper.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LocDatabaseHelper extends SQLiteOpenHelper {

	  public static final String DEBUG_TAG = "hw location table";

	  public static final String DATABASE_NAME = "hwloctable.db";
	  public static final int DATABASE_VERSION = 2;

	  public LocDatabaseHelper(Context context) {
	    super(context, DATABASE_NAME, null, DATABASE_VERSION);
	  }

	  @Override
	  public void onCreate(SQLiteDatabase database) {
	    LocTable.onCreate(database);
	  }

	  @Override
	  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    LocTable.onUpgrade(db, oldVersion, newVersion);
	  }
	}
