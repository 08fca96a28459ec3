package com.gn.codebase.datamonitor.stats;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database behind DataUsageProvider. app_data holds the bytes booked per package and hour,
 * base_data the raw counters last read per package. Byte columns default to 0, since the
 * collector writes only the columns of the network it books to.
 */
public class UsageDbHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "data_monitor.db";
	private static final int DATABASE_VERSION = 1;

	public UsageDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table app_data(_id integer primary key autoincrement,package_name text,name text,uid integer,"
				+ "timestamp integer,timezone_offset integer,"
				+ "mobile_rx_fg integer default 0,mobile_tx_fg integer default 0,mobile_rx_bg integer default 0,mobile_tx_bg integer default 0,"
				+ "wifi_rx_fg integer default 0,wifi_tx_fg integer default 0,wifi_rx_bg integer default 0,wifi_tx_bg integer default 0,"
				+ "total_mobile integer default 0,total_wifi integer default 0)");
		// The two base_moblie_* columns keep the spelling every caller uses.
		db.execSQL("create table base_data(_id integer primary key autoincrement,package_name text,uid integer,"
				+ "base_moblie_rx_fg integer default 0,base_mobile_tx_fg integer default 0,"
				+ "base_moblie_rx_bg integer default 0,base_mobile_tx_bg integer default 0,"
				+ "base_wifi_rx_fg integer default 0,base_wifi_tx_fg integer default 0,"
				+ "base_wifi_rx_bg integer default 0,base_wifi_tx_bg integer default 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS app_data");
		db.execSQL("DROP TABLE IF EXISTS base_data");
		onCreate(db);
	}
}
