/*
 * Keeps favorites, web history and scans as rows in three tables of one SQLite database and
 * returns them as LinkedLists of Store. Each read goes through a static per-table cache that is
 * filled on first request and set back to null by every store or remove on that table, so the next
 * read queries again. Every operation opens the database, runs CREATE TABLE IF NOT EXISTS from the
 * column map, does its work and closes it, so no connection is held between calls. A save first
 * tries to update a row with the same data string and inserts only if no row was updated.
 */
package com.garrelor.android.momplus.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Handles database manipulation.
 *
 */
public class DatabaseAccess {
  /**
   * Maps each column name to its SQL type. The key set builds the CREATE TABLE statement and also
   * picks the columns that update reads; scans add a type column on top of the web set.
   */
  private static final Map<String, String> WEB_COLUMNS;
  private static final Map<String, String> SCAN_COLUMNS;

  /**
   * Row caps used as the query LIMIT when a list is loaded; rows beyond them stay in the table but
   * are not returned.
   */
  private static final int SCAN_LIMIT = 100;
  private static final int HISTORY_LIMIT = 1000;
  private static final int FAVORITES_LIMIT = 1000;
  /**
   * Fourteen days in milliseconds: 14 × 24 × 60 × 60 × 1000 = 1,209,600,000. History rows last
   * visited before now minus this are left out when history is loaded.
   */
  private static final long HISTORY_AGE_LIMIT = 14L * 24 * 60 * 60 * 1000;

  private static final String ID_COL = "id";
  private static final String DATE_CR_COL = "date_created";
  private static final String DATE_AC_COL = "last_visited";
  private static final String DATA_COL = "data";
  private static final String TYPE_COL = "type";
  private static final String TITLE_COL = "title";
  private static final String IMAGE_COL = "image";
  /**
   * Each clause has one ? placeholder, filled by the single whereArg the helpers below pass in.
   */
  private static final String HISTORY_DATE_CLAUSE = DATE_AC_COL + " >= ?";
  private static final String MATCH_DATA_CLAUSE = DATA_COL + " = ?";
  private static final String MATCH_ID_CLAUSE = ID_COL + " = ?";

  private static final String FAVORITES_SORT_ORDER = DATE_CR_COL + " DESC";
  private static final String HISTORY_SORT_ORDER = DATE_AC_COL + " DESC";
  private static final String SCAN_SORT_ORDER = DATE_AC_COL + " DESC";

  private static final String FAVORITES_TABLE_NAME = "favorites";
  private static final String HISTORY_TABLE_NAME = "history";
  private static final String SCAN_TABLE_NAME = "scans";

  private static final String DB_NAME = "DorromexCompanionDB";
  private static final String[] EMPTY_STRING_ARRAY = new String[0];

  /**
   * Cached results shared by all callers, who get back this same list object. null means the next
   * get call reloads from the database.
   */
  private static LinkedList<Store> cachedFavorites = null;
  private static LinkedList<Store> cachedHistory = null;
  private static LinkedList<Store> cachedScans = null;

  static {
    // The web columns are copied first, then the type column is added for scans.
    Map<String, String> columns = new HashMap<String, String>();
    columns.put(ID_COL, "INTEGER PRIMARY KEY");
    columns.put(DATE_CR_COL, "REAL");
    columns.put(DATE_AC_COL, "REAL");
    columns.put(DATA_COL, "TEXT");
    columns.put(TITLE_COL, "TEXT");
    columns.put(IMAGE_COL, "TEXT");
    // A copy is wrapped here because columns gets another entry below. SCAN_COLUMNS then wraps the
    // original map, so the two maps differ only by the type key.
    WEB_COLUMNS = Collections.unmodifiableMap(new HashMap<String, String>(columns));

    columns.put(TYPE_COL, "TEXT");
    SCAN_COLUMNS = Collections.unmodifiableMap(columns);
  }

  public static LinkedList<Store> getFavorites(Context ctx) {
    if (cachedFavorites == null) {
      cachedFavorites = getItems(ctx, FAVORITES_TABLE_NAME, WEB_COLUMNS,
          FAVORITES_SORT_ORDER, FAVORITES_LIMIT, null, null);
    }
    return cachedFavorites;
  }

  public static LinkedList<Store> getHistory(Context ctx) {
    if (cachedHistory == null ) {
      // The cutoff is computed when the cache is filled, not on each read, so an entry that passes
      // 14 days stays in the cached list until the cache is cleared. For example, at time
      // 2,000,000,000 the argument is 790,400,000, and only rows with last_visited at or above it
      // are read.
      cachedHistory = getItems(ctx, HISTORY_TABLE_NAME, WEB_COLUMNS,
          HISTORY_SORT_ORDER, HISTORY_LIMIT, HISTORY_DATE_CLAUSE,
          Long.toString(System.currentTimeMillis() - HISTORY_AGE_LIMIT));
      }
    return cachedHistory;
  }

  public static LinkedList<Store> getScans(Context ctx) {
    if (cachedScans == null) {
      cachedScans = getItems(ctx, SCAN_TABLE_NAME, SCAN_COLUMNS,
          SCAN_SORT_ORDER, SCAN_LIMIT, null, null);
    }
    return cachedScans;
  }

  public static void storeFavorite(Context ctx, Store fav) {
    // Rows are matched on the data string, so saving the same data twice rewrites the existing row
    // instead of adding a second one. A new row is inserted only when update reports that no row
    // changed.
    if (!update(ctx, fav, FAVORITES_TABLE_NAME, WEB_COLUMNS,
                MATCH_DATA_CLAUSE, fav.getData().getData())) {
      storeItem(ctx, fav, FAVORITES_TABLE_NAME, WEB_COLUMNS);
    }
    cachedFavorites = null;
  }

  public static void removeFavorite(Context ctx, Store fav) {
    // A Store loaded from the database is deleted by its id. Otherwise the overload that deletes
    // by data string is used, which removes every row whose data matches.
    if (fav.isFromDB()) {
      delete(ctx, FAVORITES_TABLE_NAME, WEB_COLUMNS, MATCH_ID_CLAUSE,
          Long.toString(fav.getId()));
    } else {
      removeFavorite(ctx, fav.getData().getData());
    }
    cachedFavorites = null;
  }

  public static void removeFavorite(Context ctx, String data) {
    delete(ctx, FAVORITES_TABLE_NAME, WEB_COLUMNS, MATCH_DATA_CLAUSE, data);
    cachedFavorites = null;
  }

  public static void removeHistory(Context ctx, Store hist) {
    if (hist.isFromDB()) {
      delete(ctx, HISTORY_TABLE_NAME, WEB_COLUMNS, MATCH_ID_CLAUSE,
          Long.toString(hist.getId()));
    } else {
      removeHistory(ctx, hist.getData().getData());
    }
    cachedHistory = null;
  }

  public static void removeHistory(Context ctx, String data) {
    delete(ctx, HISTORY_TABLE_NAME, WEB_COLUMNS, MATCH_DATA_CLAUSE, data);
    cachedHistory = null;
  }

  public static void removeScan(Context ctx, Store scan) {
    if (scan.isFromDB()) {
      delete(ctx, SCAN_TABLE_NAME, SCAN_COLUMNS,
          MATCH_ID_CLAUSE, Long.toString(scan.getId()));
    } else {
      removeScan(ctx, scan.getData().getData());
    }
    cachedScans = null;
  }

  public static void removeScan(Context ctx, String data) {
    delete(ctx, SCAN_TABLE_NAME, SCAN_COLUMNS, MATCH_DATA_CLAUSE, data);
    cachedScans = null;
  }

  public static void storeHistory(Context ctx, Store hist) {
    if (!update(ctx, hist, HISTORY_TABLE_NAME, WEB_COLUMNS,
        MATCH_DATA_CLAUSE, hist.getData().getData())) {
      storeItem(ctx, hist, HISTORY_TABLE_NAME, WEB_COLUMNS);
    }
    cachedHistory = null;
  }

  public static void storeScan(Context ctx, Store scan) {
    if (!update(ctx, scan, SCAN_TABLE_NAME, SCAN_COLUMNS,
        MATCH_DATA_CLAUSE, scan.getData().getData())) {
      storeItem(ctx, scan, SCAN_TABLE_NAME, SCAN_COLUMNS);
    }
    cachedScans = null;
  }

  private static LinkedList<Store> getItems(Context ctx, String tableName,
      Map<String, String> cols, String sortOrder, int limit, String where,
      String whereArg) {
    // Returns an empty list, not null, when the query gives no cursor, so callers such as
    // ListAdapter.getCount can use the result directly.
    LinkedList<Store> stores = new LinkedList<Store>();

    SQLiteDatabase sdb = createTable(ctx, tableName, cols);
    Cursor c = getAll(tableName, sdb, sortOrder, limit, where, whereArg);

    if (c != null) {
      // Moves before the first row so that the moveToNext loop visits every row, starting with the
      // first.
      c.moveToPosition(-1);

      int iID = c.getColumnIndex(ID_COL);
      int iDC = c.getColumnIndex(DATE_CR_COL);
      int iDA = c.getColumnIndex(DATE_AC_COL);
      int iTI = c.getColumnIndex(TITLE_COL);
      int iIM = c.getColumnIndex(IMAGE_COL);
      int iDa = c.getColumnIndex(DATA_COL);
      // The web tables have no type column, so this index is -1 for them, and createStore turns
      // that into a null type.
      int iTY = c.getColumnIndex(TYPE_COL);

      while(c.moveToNext()) {
        stores.add(createStore(c, iID, iDC, iDA, iTI, iIM, iDa, iTY));
      }
      c.close();
    }
    sdb.close();
    return stores;
  }

  private static void delete(Context ctx, String tableName,
      Map<String, String> cols, String whereClause, String whereArg) {
    SQLiteDatabase sdb = createTable(ctx, tableName, cols);
    sdb.delete(tableName, whereClause, new String[] { whereArg });
    sdb.close();
  }

  /**
   * Builds a Store from the cursor's current row using indexes the caller looked up once; only the
   * type index may be -1.
   */
  private static Store createStore(Cursor c, int iID, int iDC, int iDA,
      int iTI, int iIM, int iDa, int iTY) {
    return new Store(c.getInt(iID), c.getLong(iDC), c.getLong(iDA),
        c.getString(iTI), c.getString(iIM), c.getString(iDa),
        iTY == -1? null : c.getString(iTY));
  }

  private static boolean update(Context ctx, Store newStore, String tableName,
      Map<String, String> cols, String whereClause, String whereArg) {
    SQLiteDatabase sdb = createTable(ctx, tableName, cols);
    Store oldStore = null;
    int count = 0;

    // Reads at most one matching row (limit "1") to learn its id. The update below targets that
    // id, so only that one row changes even if several rows share the data.
    Cursor c = sdb.query(tableName, cols.keySet().toArray(EMPTY_STRING_ARRAY),
        whereClause, new String[] { whereArg }, null, null, null, "1");
    if (ctx != null) {
      if (c.moveToFirst()) {
        oldStore = createStore(c, c.getColumnIndex(ID_COL),
            c.getColumnIndex(DATE_CR_COL), c.getColumnIndex(DATE_AC_COL),
            c.getColumnIndex(TITLE_COL), c.getColumnIndex(IMAGE_COL),
            c.getColumnIndex(DATA_COL), c.getColumnIndex(TYPE_COL));
      }
      c.close();
    }

    // With no matching row, count stays 0 and the caller inserts instead.
    if (oldStore != null) {
      // The insert flag is false, so date_created is left out: the row keeps its creation date
      // while its last visit, data, title and image are rewritten.
      count = sdb.update(tableName, getValsForStore(newStore,
          cols.size(), false), MATCH_ID_CLAUSE, new String[] { oldStore.getId() + "" });
    }
    sdb.close();
    return count != 0;
  }

  private static void storeItem(Context ctx, Store s, String tableName,
      Map<String, String> cols) {
    SQLiteDatabase sdb = createTable(ctx, tableName, cols);
    sdb.insert(tableName, null, getValsForStore(s, cols.size(), true));
    sdb.close();
  }

  /**
   * date_created is set only on insert, the type column only for scan data, and the id only for a
   * Store loaded from the database. colCount only sets the starting capacity of the ContentValues.
   */
  private static ContentValues getValsForStore(Store s, int colCount, boolean insert) {
    Store.Data data = s.getData();
    ContentValues cv;
    cv = new ContentValues(colCount);
    if (insert) {
      cv.put(DATE_CR_COL, Long.valueOf(s.getCreatedDate()));
    }
    cv.put(DATE_AC_COL, Long.valueOf(s.getLastAccessDate()));
    cv.put(DATA_COL, data.getData());
    cv.put(TITLE_COL, s.getTitle());
    cv.put(IMAGE_COL, s.getImagePath());
    if (data.isScan()) {
      cv.put(TYPE_COL, data.getScanType());
    }
    if (s.isFromDB()) {
      cv.put(ID_COL, Long.valueOf(s.getId()));
    }
    return cv;
  }

  /**
   * Called before every operation: it opens the database and runs CREATE TABLE IF NOT EXISTS, so
   * each table is created on first use. The caller owns the returned database and must close it.
   * Column order in the statement follows the map's iteration order.
   */
  private static SQLiteDatabase createTable(Context ctx, String tableName,
      Map<String, String> cols) {
    SQLiteDatabase sdb = ctx.openOrCreateDatabase(DB_NAME,
        SQLiteDatabase.OPEN_READWRITE, null);
    StringBuffer sb = new StringBuffer(cols.size() * 12);
    sb.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append('(');

    for (String k : cols.keySet()) {
      sb.append(k).append(' ').append(cols.get(k)).append(',');
    }
    // Removes the comma left after the last column. Both column maps are non-empty, so there is
    // always one to remove.
    sb.deleteCharAt(sb.length() - 1);
    sb.append(')');
    sdb.execSQL(sb.toString());
    return sdb;
  }

  private static Cursor getAll(String tableName, SQLiteDatabase sdb,
      String sortOrder, int limit, String where, String whereArg) {
    // A null whereArg means no filter. Null columns select every column, and the limit is passed
    // as the SQL LIMIT text.
    return sdb.query(tableName, null, where, whereArg == null ? null : new String[] { whereArg },
        null, null, sortOrder, Integer.toString(limit));
  }
}
