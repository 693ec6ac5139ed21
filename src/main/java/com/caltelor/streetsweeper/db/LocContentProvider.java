package com.caltelor.streetsweeper.db;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;

/**
 * LocContentProvider
 */
public class LocContentProvider extends ContentProvider {

  public static final String latKey = "com.gps.tracker.listener.lat";
  public static final String lngKey = "com.gps.tracker.listener.lng";

 // database
  private LocDatabaseHelper database;

  // used for the UriMacher
  private static final int TODOS = 10;
  private static final int TODO_ID = 20;

  private static final String AUTHORITY = "com.database.hw_crew";

  private static final String BASE_PATH = "todos";
  public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
      + "/" + BASE_PATH);

  public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
      + "/todos";
  public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
      + "/todo";

  private static final UriMatcher sURIMatcher = new UriMatcher(
      UriMatcher.NO_MATCH);
  static {
    sURIMatcher.addURI(AUTHORITY, BASE_PATH, TODOS);
    sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/#", TODO_ID);
  }

  /**
   * Only constructs the helper; the database file is opened by getWritableDatabase inside each
   * operation.
   */
  @Override
  public boolean onCreate() {
    database = new LocDatabaseHelper(getContext());
    return false;
  }


  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

    // Using SQLiteQueryBuilder instead of query() method
    SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

    // check if the caller has requested a column which does not exists
    checkColumns(projection);

    // Set the table
    queryBuilder.setTables(LocTable.TABLE_CREW);

    // The projection was already checked above, so an unknown column throws even for a valid URI;
    // a null projection skips the check and selects every column.
    int uriType = sURIMatcher.match(uri);
    switch (uriType) {
    case TODOS:

       break;
    case TODO_ID:
      // Adding the ID to the original query
      queryBuilder.appendWhere(LocTable.COLUMN_ID + "="
          + ContentUris.parseId(uri));
      break;
    default:
      throw new IllegalArgumentException("Unknown URI: " + uri);
    }

    SQLiteDatabase db = database.getWritableDatabase();
    Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs,
        null, null, sortOrder);
    // make sure that potential listeners are getting notified
    cursor.setNotificationUri(getContext().getContentResolver(), uri);

    return cursor;
  }




   @Override
  public Uri insert(Uri uri, ContentValues values) {
    int uriType = sURIMatcher.match(uri);
    SQLiteDatabase sqlDB = database.getWritableDatabase();
    long id = 0;
    switch (uriType) {
    case TODOS:

      id = sqlDB.insert(LocTable.TABLE_CREW, null, values);
      break;
    default:
      throw new IllegalArgumentException("Unknown URI: " + uri);
    }
    getContext().getContentResolver().notifyChange(uri, null);
    return Uri.parse(CONTENT_URI + "/" + id);
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    int uriType = sURIMatcher.match(uri);
    SQLiteDatabase sqlDB = database.getWritableDatabase();
    int rowsDeleted = 0;
    switch (uriType) {
    case TODOS:
      rowsDeleted = sqlDB.delete(LocTable.TABLE_CREW, selection,
          selectionArgs);
      break;
    case TODO_ID:
      String id = uri.getLastPathSegment();
      // With no extra selection, the row is matched by id alone. Otherwise the id placeholder
      // comes first and the caller's selection is wrapped in parentheses, so an OR inside it
      // cannot widen the match beyond that id.
      if (TextUtils.isEmpty(selection)) {
        rowsDeleted = sqlDB.delete(LocTable.TABLE_CREW,
            LocTable.COLUMN_ID + "=?",
            new String[] { id });
      } else {
        rowsDeleted = sqlDB.delete(LocTable.TABLE_CREW,
            LocTable.COLUMN_ID + "=? and (" + selection + ")",
            withIdArg(id, selectionArgs));
      }
      break;
    default:
      throw new IllegalArgumentException("Unknown URI: " + uri);
    }
    // Observers are notified even when no row was deleted.
    getContext().getContentResolver().notifyChange(uri, null);
    return rowsDeleted;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection,
      String[] selectionArgs) {

    int uriType = sURIMatcher.match(uri);
    SQLiteDatabase sqlDB = database.getWritableDatabase();
    int rowsUpdated = 0;
    switch (uriType) {
    case TODOS:
      rowsUpdated = sqlDB.update(LocTable.TABLE_CREW,
          values,
          selection,
          selectionArgs);
      break;
    case TODO_ID:
      // Same id handling as delete: the id argument must stay first because its placeholder
      // precedes the caller's placeholders.
      String id = uri.getLastPathSegment();
      if (TextUtils.isEmpty(selection)) {
        rowsUpdated = sqlDB.update(LocTable.TABLE_CREW,
            values,
            LocTable.COLUMN_ID + "=?",
            new String[] { id });
      } else {
        rowsUpdated = sqlDB.update(LocTable.TABLE_CREW,
            values,
            LocTable.COLUMN_ID + "=? and (" + selection + ")",
            withIdArg(id, selectionArgs));
      }
      break;
    default:
      throw new IllegalArgumentException("Unknown URI: " + uri);
    }
    getContext().getContentResolver().notifyChange(uri, null);
    return rowsUpdated;
  }

  /**
   * Accepts only _id, email and crew, the columns DB_CREATE_CREW creates; naming any other column,
   * such as time, throws. Repeated names collapse in the sets and pass.
   */
  public void checkColumns(String[] projection) {

    String[] available = {LocTable.COLUMN_EMAIL, LocTable.COLUMN_CREW,
          LocTable.COLUMN_ID};
    if (projection != null) {
      HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
      HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(available));
      // check if all columns which are requested are available
      if (!availableColumns.containsAll(requestedColumns)) {
        throw new IllegalArgumentException("Unknown columns in projection");
      }
    }
  }

  @Override
  public String getType(Uri uri) {
    return null;
  }

  /**
   * Builds the arguments for "_id=? and (...)". For id "7" and args {"A"} it returns {"7","A"},
   * and null args give {"7"} for a selection with no placeholders of its own.
   */
  private static String[] withIdArg(String id, String[] selectionArgs) {
    if (selectionArgs == null) {
      return new String[] { id };
    }
    String[] args = new String[selectionArgs.length + 1];
    args[0] = id;
    System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
    return args;
  }


    }
