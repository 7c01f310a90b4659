/*
 * SQLite helper for the webapp.db database, which holds one ip_record table of IP strings and is
 * created on first open at schema version 1. queryAll reads every row's ip column into IpRecord
 * objects. MainApplication keeps a shared instance in its static ipDao field.
 */
package com.telvolio.webapp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telvolio.webapp.db.entity.IpRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * IP 记录表
 */
public class IpDao extends SQLiteOpenHelper {

    public static final String TABLE = "ip_record";

    public IpDao(Context context) {
        super(context, "webapp.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, ip TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<IpRecord> queryAll() {
        List<IpRecord> records = new ArrayList<>();
        // Ordering by the autoincrement _id returns rows oldest first; an empty table yields an
        // empty list.
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"ip"}, null, null, null, null, "_id");
        while (cursor.moveToNext()) {
            IpRecord record = new IpRecord();
            record.ip = cursor.getString(0);
            records.add(record);
        }
        cursor.close();
        return records;
    }
}
