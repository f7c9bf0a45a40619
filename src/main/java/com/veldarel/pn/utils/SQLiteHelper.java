/*
 * Maps EntryElement objects onto one SQLite table. onCreate defines the table, and onUpgrade drops
 * and recreates it. The other methods read every row into new elements, insert or update one
 * element, or delete one row or all rows. Every call gets its database from SQLiteOpenHelper's
 * getReadableDatabase or getWritableDatabase.
 */
package com.veldarel.pn.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.veldarel.pn.common.EntryElement;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries table: one row an EntryElement, its media names joined as GetMetaDataPaths gives
 * them.
 */
public class SQLiteHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "entries.db";
	/**
	 * Raising this runs onUpgrade, which drops the table and every stored entry with it.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_ENTRIES = "entries";

	private static final String KEY_ID = "id";
	private static final String KEY_TIME = "time";
	private static final String KEY_LAT = "location_lat";
	private static final String KEY_LONG = "location_long";
	private static final String KEY_LOCATION_TEXT = "location_text";
	private static final String KEY_CONTENT = "content";
	private static final String KEY_METADATA = "metadata";

	/**
	 * getAllEntries reads cursor columns by position, so this order must match those indexes: 0 is
	 * the id and 6 is the metadata.
	 */
	private static final String[] COLUMNS = { KEY_ID, KEY_TIME, KEY_LAT,
			KEY_LONG, KEY_LOCATION_TEXT, KEY_CONTENT, KEY_METADATA };

	public SQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT keeps ids of deleted rows from being reused. NOT NULL on every other
		// column means a null string field makes the insert or update fail.
		db.execSQL("CREATE TABLE " + TABLE_ENTRIES + " (" + KEY_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_TIME
				+ " INTEGER NOT NULL, " + KEY_LAT + " INTEGER NOT NULL, "
				+ KEY_LONG + " INTEGER NOT NULL, " + KEY_LOCATION_TEXT
				+ " TEXT NOT NULL, " + KEY_CONTENT + " TEXT NOT NULL, "
				+ KEY_METADATA + " TEXT NOT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ENTRIES);
		onCreate(db);
	}

	/**
	 * Returns a new list the caller may sort, newest or oldest first.
	 */
	public List<EntryElement> getAllEntries(boolean newestFirst) {
		List<EntryElement> entries = new ArrayList<EntryElement>();
		// Rows are ordered by time alone, so rows with equal times come back in no fixed order.
		Cursor cursor = getReadableDatabase().query(TABLE_ENTRIES, COLUMNS,
				null, null, null, null, KEY_TIME + (newestFirst ? " DESC" : " ASC"));
		while (cursor.moveToNext()) {
			// getInt narrows SQLite's 64-bit row id to the int id the element holds.
			entries.add(new EntryElement(cursor.getInt(0), cursor.getLong(1),
					cursor.getLong(2), cursor.getLong(3), cursor.getString(4),
					cursor.getString(5), cursor.getString(6)));
		}
		cursor.close();
		return entries;
	}

	/**
	 * An id of -1 inserts a new row and gives the element its id; any other id updates that row.
	 */
	public void UpdateOrAddEntry(EntryElement entry) {
		ContentValues values = new ContentValues();
		values.put(KEY_TIME, entry.time);
		values.put(KEY_LAT, entry.location_lat);
		values.put(KEY_LONG, entry.location_long);
		values.put(KEY_LOCATION_TEXT, entry.location_text);
		values.put(KEY_CONTENT, entry.content);
		values.put(KEY_METADATA, entry.GetMetaDataPaths());
		SQLiteDatabase db = getWritableDatabase();
		if (entry.id == -1) {
			// insert returns the new row id, or -1 on failure; after a failure the element keeps
			// -1, so a later call inserts again.
			entry.id = (int) db.insert(TABLE_ENTRIES, null, values);
		} else {
			// An id with no matching row changes nothing, and the updated-row count is not
			// returned.
			db.update(TABLE_ENTRIES, values, KEY_ID + " = ?",
					new String[] { String.valueOf(entry.id) });
		}
	}

	public boolean DeleteEntry(int id) {
		// delete returns the number of rows removed, so a second delete of the same id returns
		// false.
		return getWritableDatabase().delete(TABLE_ENTRIES, KEY_ID + " = ?",
				new String[] { String.valueOf(id) }) > 0;
	}

	public void deleteAllEntries() {
		// Null where-clause and arguments remove every row; the AUTOINCREMENT counter is not
		// reset, so new ids keep climbing.
		getWritableDatabase().delete(TABLE_ENTRIES, null, null);
	}
}
