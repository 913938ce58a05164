/*
 * Base for the Facebook and Twitter handlers: builds a channel's button, tagged with a
 * SocialBundle of activity and dialog, and keeps a saved credential pair per channel in a private
 * SQLite database. Each channel uses a table named by getTableName that holds one row of token
 * plus a second value; updateDB recreates the table, queryDB reads its first row and dropTable
 * removes it.
 */
package com.dorromex.android.sharing;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

public abstract class SocialHandler
{
	/**
	 * done gets SUCCESS on success; any other string is a failure or cancel message.
	 */
	public interface LoginListener
	{
		public static final String SUCCESS = "SUCCESS";
		public void done(String message);
	}

	/**
	 * Carried as a button tag so the shared listeners know which activity and dialog a click
	 * belongs to.
	 */
	protected static class SocialBundle
	{
		protected ShareableActivity activity;
		protected Dialog dialog;
		private SocialBundle(ShareableActivity activity, Dialog dialog)
		{
			this.activity = activity;
			this.dialog = dialog;
		}
	}

	protected Handler handler;
	private static final String DB_NAME = "DorromexSharingDB";
	private static final String TOKEN_COL = "token";
	private static final String OTHER_COL = "other";
	private static final String[] COLUMNS = new String[]{TOKEN_COL, OTHER_COL};

	protected View getButton(ShareableActivity a, Dialog d)
	{
		Button b = new Button(d.getContext());
		b.setText(getButtonText());
		b.setOnClickListener(getListener());
		b.setTag(new SocialBundle(a, d));
		return b;
	}

	protected abstract View.OnClickListener getListener();

	protected abstract String getButtonText();
	protected abstract String getTableName();

	protected abstract void share(ShareableActivity a)
	throws Exception;

	protected abstract void logout(ShareableActivity sa, SocialHandler.LoginListener ll);

	protected void updateDB(Context c, String token, String other)
	{
		updateDB(c, token, other, getTableName());
	}

	protected static void updateDB(Context c, String token, String other, String tableName)
	{
		// Dropping and recreating the table keeps it to one row, so queryDB's first row is the
		// latest pair.
		dropTable(c, tableName);
		SQLiteDatabase sdb = c.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
		// The table name is joined into the SQL text, so it must be a plain identifier such as
		// "twitter" or "facebook".
		sdb.execSQL("CREATE TABLE "+tableName+" ("+TOKEN_COL+" TEXT, "+OTHER_COL+" TEXT)");
		ContentValues values = new ContentValues(2);
		values.put(TOKEN_COL, token);
		values.put(OTHER_COL, other);
		sdb.insert(tableName, null, values);
		sdb.close();
	}

	protected void dropTable(Context c)
	{
		dropTable(c, getTableName());
	}

	protected static void dropTable(Context c, String tableName)
	{
		SQLiteDatabase sdb = c.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE ,null);
		sdb.execSQL("DROP TABLE IF EXISTS "+tableName);
		sdb.close();
	}

	protected String[] queryDB(Context c)
	{
		return queryDB(c, getTableName());
	}

	protected static String[] queryDB(Context c, String tableName)
	{
		SQLiteDatabase sdb = c.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE ,null);
		try
		{
			// A missing table throws here, and an empty table throws at getString; both land in
			// the catch and return null.
			Cursor cursor = sdb.query(tableName, COLUMNS, null, null, null, null, null);
			int acc_idx = cursor.getColumnIndex(TOKEN_COL);
			int sec_idx = cursor.getColumnIndex(OTHER_COL);
			cursor.moveToFirst();
			String token = cursor.getString(acc_idx);
			String other = cursor.getString(sec_idx);
			cursor.close();
			sdb.close();
			// Returns {token, other}; callers check for length 2 before using it.
			return new String[]{token, other};
		} catch (Exception e)
		{
			System.out.println("Could not query db:" + DB_NAME + " for "+tableName);
		}
		sdb.close();
		return null;
	}
}
