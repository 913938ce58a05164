/*
 * Tests for DatabaseAccess over its history, favorites and scans tables. They check that storing
 * the same data twice updates the existing row and keeps its creation date, and that a row is
 * deleted by id when it came from a list and by data otherwise. They also check that reads keep
 * only 100 scans and the last two weeks of history, and that only the scans table has a type
 * column. Store is built here as (created, last access, title, fourth argument, data, type), as
 * the getters read back.
 */
package com.garrelor.android.momplus.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseAccessTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final long now = System.currentTimeMillis();

	@Test
	public void storingTheSameDataAgainUpdatesItsRowAndKeepsItsCreationDate() {
		// Same URL 5 s apart: one row remains, with created = now − 5000 and last access and title
		// taken from the second store.
		DatabaseAccess.storeHistory(ctx, new Store(now - 5000, now - 5000, "Old title", null, "http://web.example/a", null));
		DatabaseAccess.storeHistory(ctx, new Store(now, now, "New title", null, "http://web.example/a", null));
		List<Store> history = DatabaseAccess.getHistory(ctx);
		assertEquals(1, history.size());
		assertEquals(now - 5000, history.get(0).getCreatedDate());
		assertEquals(now, history.get(0).getLastAccessDate());
		assertEquals("New title", history.get(0).getTitle());
	}

	@Test
	public void aListedRowIsDeletedByItsIdAndALooseOneByItsData() {
		DatabaseAccess.storeFavorite(ctx, new Store(now, now, "A", null, "http://web.example/a", null));
		DatabaseAccess.storeFavorite(ctx, new Store(now + 1, now + 1, "B", null, "http://web.example/b", null));
		// The newest favorite ("B") is listed first, and a listed Store is removed by its row.
		DatabaseAccess.removeFavorite(ctx, DatabaseAccess.getFavorites(ctx).get(0));
		List<Store> faves = DatabaseAccess.getFavorites(ctx);
		assertEquals(1, faves.size());
		assertEquals("http://web.example/a", faves.get(0).getData().getData());
		// A new Store that was never read has only its data to match, and that is enough to delete
		// "a".
		DatabaseAccess.removeFavorite(ctx, new Store(now, now, null, null, "http://web.example/a", null));
		assertEquals(0, DatabaseAccess.getFavorites(ctx).size());
	}

	@Test
	public void readsKeepTheNewestHundredScansAndTwoWeeksOfHistory() {
		// Stores 101 scans, code0 to code100, with rising dates; the read keeps the newest 100, so
		// code100 comes first and code0 is dropped.
		for (int i = 0; i <= 100; i++) {
			DatabaseAccess.storeScan(ctx, new Store(now + i, now + i, null, null, "code" + i, "QR_CODE"));
		}
		List<Store> scans = DatabaseAccess.getScans(ctx);
		assertEquals(100, scans.size());
		assertEquals("code100", scans.get(0).getData().getData());
		assertFalse(Store.listContains(scans, "code0"));
		assertEquals("QR_CODE", scans.get(0).getData().getScanType());

		// One day is 86,400,000 ms; the 15-day-old row falls outside the read and the 13-day-old
		// row stays.
		long day = 24L * 60 * 60 * 1000;
		DatabaseAccess.storeHistory(ctx, new Store(now - 15 * day, now - 15 * day, null, null, "http://web.example/old", null));
		DatabaseAccess.storeHistory(ctx, new Store(now - 13 * day, now - 13 * day, null, null, "http://web.example/recent", null));
		List<Store> history = DatabaseAccess.getHistory(ctx);
		assertEquals(1, history.size());
		assertTrue(history.get(0).getData().isWeb());
	}

	@Test
	public void onlyTheScanTableHasATypeColumn() {
		DatabaseAccess.storeHistory(ctx, new Store(now, now, null, null, "http://web.example/a", null));
		DatabaseAccess.storeFavorite(ctx, new Store(now, now, null, null, "http://web.example/a", null));
		DatabaseAccess.storeScan(ctx, new Store(now, now, null, null, "code", "QR_CODE"));
		// Opens the same database file by name to read the raw column names.
		SQLiteDatabase db = ctx.openOrCreateDatabase("DorromexCompanionDB", Context.MODE_PRIVATE, null);
		for (String table : new String[] { "history", "favorites", "scans" }) {
			Cursor c = db.rawQuery("SELECT * FROM " + table, null);
			// The table name is the failure message, and the type column must be present exactly
			// when the table is scans.
			assertEquals(table, table.equals("scans"), Arrays.asList(c.getColumnNames()).contains("type"));
			c.close();
		}
		db.close();
	}
}
