/*
 * Seeds a private SQLite database when the application starts. The table is created and one row is
 * inserted per asset line, all inside one transaction, and only while the version is still 0. The
 * handle is then closed, so any later reader opens its own.
 */
package com.wp.kamasutra;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Creates DB_KAMASUTRA at the first start and fills TBL_KAMASUTRA from assets/positions.txt
 * (one position a line: Name, Category, Image, Detail, split by tabs; the ID is the line
 * number). The database version marks it as filled, so the marks stay across starts.
 */
public class KamasutraApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		SQLiteDatabase db = openOrCreateDatabase("DB_KAMASUTRA", MODE_PRIVATE, null);
		if (db.getVersion() == 0) {
			db.beginTransaction();
			try {
				db.execSQL("CREATE TABLE TBL_KAMASUTRA (ID INTEGER PRIMARY KEY, Name TEXT, Detail TEXT,"
						+ " Image TEXT, Category TEXT, Todo TEXT DEFAULT '0', Favorite TEXT DEFAULT '0',"
						+ " Tried TEXT DEFAULT '0');");
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						getAssets().open("positions.txt"), "UTF-8"));
				String line;
				// The counter starts at 1, so the third line of the file becomes ID 3.
				for (int id = 1; (line = reader.readLine()) != null; id++) {
					String[] f = line.split("\t");
					db.execSQL("INSERT INTO TBL_KAMASUTRA (ID, Name, Category, Image, Detail) VALUES (?, ?, ?, ?, ?);",
							new Object[] { id, f[0], f[1], f[2], f[3] });
				}
				reader.close();
				// The version change belongs to the same transaction as the table and rows. If an
				// IOException skips setTransactionSuccessful, endTransaction rolls everything back
				// and the version stays 0, so the next start tries again.
				db.setVersion(1);
				db.setTransactionSuccessful();
			} catch (IOException e) {
				// onCreate cannot throw a checked exception, so it is wrapped; the finally block
				// still ends the transaction first.
				throw new RuntimeException(e);
			} finally {
				db.endTransaction();
			}
		}
		db.close();
	}
}
