/*
 * Keeps cache metadata (key, last-modified time, expiry and ETag) in one SQLite table set up by
 * DiskCacheHelper. put derives the key from a URL with CacheManager.toCacheKey, and store then
 * updates the row for that key if one exists or inserts a new one. get looks up the same key and
 * rebuilds a CacheInfo from the row. Times are milliseconds in memory but seconds in the table,
 * converted by toContentValues and readEntry.
 */
package com.pelvalia.data.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;

/**
 * DiskCache object
 *
 */
class DiskCache {
  private static final String TAG = DiskCache.class.getSimpleName();

  private DiskCacheHelper dbHelper;
  private SQLiteDatabase database;
  
  public DiskCache(Context context) {
    super();
    // Only the writable database is kept, which stays open until close; the helper is dropped once
    // it has opened it.
    dbHelper = new DiskCacheHelper(context, DiskCacheHelper.DATABASE_NAME, null, 1);
    database = dbHelper.getWritableDatabase();

    dbHelper = null;
  }

  private CacheInfo readEntry(Cursor resultCursor) {
    CacheInfo cache = new CacheInfo(getStringColumn(resultCursor, DiskCacheHelper.FILE_HASH));
    cache.lastModified =
            getLongColumn(resultCursor, DiskCacheHelper.FILE_DATE_CREATED);
    // -1 is kept as is, and a missing column gives 0, which stays 0; a stored 90 becomes 90000 ms.
    if (cache.lastModified != -1) {
      cache.lastModified *= 1000L; // Because storage is in seconds, and system in ms
    }
    cache.expiresAt =
            getLongColumn(resultCursor, DiskCacheHelper.FILE_DATE_EXPIRE);
    if (cache.expiresAt != -1) {
      cache.expiresAt *= 1000L;
    }
    cache.etag = getStringColumn(resultCursor, DiskCacheHelper.FILE_ETAG);
    return cache;
  }

  private String getStringColumn(Cursor resultCursor, String columnName) {
    int columnIndex = resultCursor.getColumnIndex(columnName);
    return (columnIndex != -1) ? resultCursor.getString(columnIndex) : null;
  }

  /**
   * Synchronized so the count and the following insert or update run as one step per DiskCache;
   * otherwise two puts for a new key could both try to insert, and the UNIQUE key column would
   * reject the second.
   */
  private synchronized void store(CacheInfo cache) {
    if (cache == null) {
      return;
    }
    //Need to check if an entry exists
    boolean exists = countEntries(cache.url) > 0;
    if (exists) {
      updateEntry(cache);
    } else {
      insertEntry(cache);
    }
  }

  private long getLongColumn(Cursor resultCursor, String columnName) {
    int columnIndex = resultCursor.getColumnIndex(columnName);
    return (columnIndex != -1) ? resultCursor.getLong(columnIndex) : 0;
  }

  /**
   * Returns the number of rows changed, which is 0 when no row has the key.
   */
  private long updateEntry(CacheInfo cache) {
    if (cache == null) {
      return 0;
    }
    ContentValues values = toContentValues(cache);
    return database.update(DiskCacheHelper.DISK_TABLE, values, DiskCacheHelper.FILE_HASH + "=?",
            new String[] { cache.url });
  }

  /**
   * Counts rows whose key column equals the argument; with the UNIQUE column the result is 0 or 1.
   */
  private long countEntries(String md5Url) {
    long count = 0;
    String sql = "SELECT COUNT(" + DiskCacheHelper.FILE_ID + ")  FROM " + DiskCacheHelper.DISK_TABLE
            + " WHERE " + DiskCacheHelper.FILE_HASH + "=?";
    SQLiteStatement query = database.compileStatement(sql);
    query.bindString(1, md5Url);
    try {
      count = query.simpleQueryForLong();
    } catch (SQLiteDoneException e) {
      // If there's no result, just treat it as record not found, ignore the exception
      count = 0;
    } finally {
      query.close();
    }
    return count;
  }

  private long insertEntry(CacheInfo cache) {
    if (cache == null) {
      return 0;
    }

    ContentValues values = toContentValues(cache);
    long id = database.insert(DiskCacheHelper.DISK_TABLE, null, values);
    return id;
  }

  private ContentValues toContentValues(CacheInfo cache) {
    ContentValues values = new ContentValues();

    if (cache != null) {
      values.put(DiskCacheHelper.FILE_HASH, cache.url);
      // Only positive times are divided, while 0 and -1 are stored unchanged; integer division
      // drops the milliseconds, so 90500 ms is stored as 90 and read back as 90000.
      values.put(DiskCacheHelper.FILE_DATE_CREATED,
              (cache.lastModified > 0 ? cache.lastModified / 1000L : cache.lastModified));
      values.put(DiskCacheHelper.FILE_DATE_EXPIRE,
              (cache.expiresAt > 0 ? cache.expiresAt / 1000L : cache.expiresAt));
      values.put(DiskCacheHelper.FILE_ETAG, cache.etag);
    }

    return values;
  }

  public CacheInfo get(String url) {

    CacheInfo cache = null;

    // Selects all columns of rows holding the url's key; if none match, the result stays null.
    Cursor resultCursor = database.query(DiskCacheHelper.DISK_TABLE, null, DiskCacheHelper.FILE_HASH
            + "=?", new String[] { CacheManager.toCacheKey(url) }, null, null, null);

    while (resultCursor.moveToNext()) {
      // keeps the last matching row
      cache = readEntry(resultCursor);
    }

    resultCursor.close();

    return cache;
  }

  public void close() {
    if ((database != null) && (database.isOpen())) {
      database.close();
    }
  }

  public void put(String url, CacheHeaders headers) {
    CacheInfo cache = new CacheInfo(CacheManager.toCacheKey(url));
    
    // Only positive header times and a non-null ETag overwrite the values CacheInfo starts with.
    if (headers.lastModified > 0) {
      cache.lastModified = headers.lastModified;
    }
    
    if (headers.expiresAt > 0) {
      cache.expiresAt = headers.expiresAt;
    }

    if (headers.etag != null) {
      cache.etag = headers.etag;
    }

    store(cache);
  }

  /**
   * Closes the database as a fallback when the object is collected, and super.finalize runs even
   * if close throws.
   */
  @Override
  protected void finalize() throws Throwable {
    try {
      close();
    } finally {
      super.finalize();
    }
  }

}
