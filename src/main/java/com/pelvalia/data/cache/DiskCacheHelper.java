/*
 * Defines the schema of the cache's files table and creates it with an index on the key column
 * when the database is first made; onUpgrade does nothing, so a version change leaves the table as
 * it is.
 */
package com.pelvalia.data.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Helper for DiskCache extends SQLiteOpenHelper
 *
 */
class DiskCacheHelper extends SQLiteOpenHelper {
  
  public static final String DISK_TABLE = "files";
  public static final String FILE_HASH = "file_hash";
  public static final String FILE_ETAG = "etag";
  public static final String FILE_DATE_CREATED = "date_create";
  public static final String FILE_DATE_EXPIRE = "date_expire";
  public static final String FILE_ID = "_id";
  
  /**
   * The key column is UNIQUE and NOT NULL, so each key has at most one row; the date columns hold
   * seconds as DiskCache writes them.
   */
  private static final String CREATE_TABLE =
          "CREATE TABLE IF NOT EXISTS " + DISK_TABLE + " (" + FILE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                  + FILE_HASH + "  TEXT UNIQUE NOT NULL," + FILE_ETAG + " TEXT," 
                  + FILE_DATE_CREATED + " NUMERIC," + FILE_DATE_EXPIRE + " NUMERIC"  + ")";
  
  public static final String DATABASE_NAME = "LAYAR_CACHE_DB"; 
  
  public DiskCacheHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
    super(context, name, factory, version);
  }

  /**
   * Does nothing.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL(CREATE_TABLE);
    // IF NOT EXISTS makes both statements harmless when the table or index already exists.
    db.execSQL("CREATE INDEX IF NOT EXISTS " + FILE_HASH +" ON " + DISK_TABLE + "(" + FILE_HASH + ")");

  }

}
