/*
 * Keeps the hw_crew table name, column names and CREATE statements as constants, and runs the
 * schema steps that LocDatabaseHelper delegates here. onCreate executes DB_CREATE_CREW, which
 * makes _id, email and crew. onUpgrade drops the table and calls onCreate, so every upgrade
 * discards all stored rows whatever the old and new versions are.
 */
package com.caltelor.streetsweeper.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * LocTable
 * Creates the hw_crew table in the SQLite database
 * This table stores the email and crew of the user
 *
 */
public class LocTable {


  // Database table
  public static final String TABLE_CREW = "hw_crew";
  /**
   * _id is the column LocContentProvider filters on for numeric URIs.
   */
  public static final String COLUMN_ID = "_id";
  public static final String COLUMN_EMAIL = "email";
  public static final String COLUMN_CREW = "crew";
  public static final String COLUMN_TIME = "time";
  public static final String COLUMN_LONGITUDE = "longitude";
  public static final String COLUMN_LATITUDE = "latitude";




  // Database creation SQL statement
  public static final String DB_CREATE_CREW = "create table "
      + TABLE_CREW + " (" +
      COLUMN_ID + " integer primary key autoincrement, " +
      COLUMN_EMAIL + " text not null, " +
      COLUMN_CREW + " text not null " +
      ");";


private static final String DATABASE_CREATE = "create table " +
    TABLE_CREW + " (" +
    COLUMN_ID + " integer primary key autoincrement, " +
    COLUMN_TIME + " text not null, " +
    COLUMN_LONGITUDE + " text not null, " +
    COLUMN_LATITUDE + " text not null" +
    ");";

  public static void onCreate(SQLiteDatabase database) {
    database.execSQL(DB_CREATE_CREW);
  }

  public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                               int newVersion) {
    Log.w(LocTable.class.getName(), "Upgrading database from version "
        + oldVersion + " to " + newVersion
        + ", which will destroy all old data");
    // IF EXISTS keeps the drop from failing when the table is absent, so onCreate still runs.
    database.execSQL("DROP TABLE IF EXISTS " + TABLE_CREW);
    onCreate(database);
  }
}
