/*
 * Looks up names and paths in a versioned SQLite database whose values are stored encrypted or
 * hashed, so each lookup transforms its key with CryptoUtils before querying and decrypts the
 * matching column afterwards. Each lookup method opens a readable database, runs a query on a
 * single table and reads only the first row. It closes the cursor and returns null when no row
 * matches or decryption throws.
 */
package com.gn.codebase.trashcleaner.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.gn.codebase.util.CryptoUtils;

public class CleanerDatabase extends DatabaseHelper {

	public CleanerDatabase(Context context) {
		super(context, "cleaner_master.db", null, 4);
		prepareDatabase(4);
	}

	public String findNameByPath(String path) {
		String name = null; 
		final SQLiteDatabase db = getReadableDatabase();
		final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		final String columns[] = new String[] { "_id", "n" };
		final String where = "p=?";
		qb.setTables("t");
		Cursor c = null;
		try {
			// Column p holds encrypted paths, so the path is encrypted with the same CryptoUtils
			// call before an equality match, which can only hit if encryption gives the same
			// output for the same input. If the query or the encryption throws, null is returned.
			c = qb.query( db,  columns, where, new String[] { CryptoUtils.encrypt(path) }, null, null, null);
		} catch (Exception e) {
			return name;
		}
		String encryptedName = null;
		c.moveToFirst();
		// Index 1 is column n, the second entry of columns.
		if (c.getCount() > 0 && !c.isAfterLast()) {
			encryptedName = c.getString(1);
		}
		c.close();
		if (encryptedName != null) {
			try {
				name = CryptoUtils.decrypt(encryptedName);
			} catch (Exception e) {
			}
		}
		return name;
	}

	public PathEntry findEntryByFile(String file) {

		PathEntry entry = null;
		final SQLiteDatabase db = getReadableDatabase();
		final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		final String columns[] = new String[] { "_id", "n", "p", "f" };
		final String where = "f LIKE ?";
		qb.setTables("t");
		// Column f is matched by substring. The file name plus the fixed suffix "gun" is SHA-1
		// hashed and wrapped in % wildcards, so any row whose f contains that hash matches, and
		// only the first matching row is used.
		Cursor cursor = qb.query( db,  columns, where, new String[] { "%" + CryptoUtils.sha1(file + "gun") + "%" }, null, null, null);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				try {
					// Indexes 1 and 2 are columns n and p, and if either decrypt throws, entry
					// stays null.
					final String name = CryptoUtils.decrypt(cursor.getString(1));
					final String path =  CryptoUtils.decrypt(cursor.getString(2));
					entry = new PathEntry(name, path);
				} catch (Exception e) {
				}
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return entry;
	}

	public String findAliasByFile(String file) {
		String alias = null;
		final SQLiteDatabase db = getReadableDatabase();
		final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		final String columns[] = new String[] { "_id", "n", "a" };
		final String where = "a LIKE ?";
		qb.setTables("a");
		// Uses the same hashing as findEntryByFile but matches column a of table a and returns
		// only the decrypted n of the first match.
		Cursor cursor = qb.query( db,  columns, where, new String[] { "%" + CryptoUtils.sha1(file + "gun") + "%" }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				try {
					alias = CryptoUtils.decrypt(cursor.getString(1));
				} catch (Exception e) {
				}
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return alias;

	}

}
