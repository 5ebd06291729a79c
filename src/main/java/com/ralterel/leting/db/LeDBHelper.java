/*
 * Creates the SQLite schema for the media database: one table of albums and one of songs, each row
 * tagged with a type. SQLiteOpenHelper runs onCreate only when the database file does not exist
 * yet. Once the file exists, only a raise of DB_VERSION reaches onUpgrade.
 */
package com.ralterel.leting.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The media database: albums (media_album) and their songs (media_detail), each row tagged with
 * its sort type (SORT_RECENT, SORT_FAVOR, SORT_DOWNLOAD).
 */
public class LeDBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "leting.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file; a higher value sends
     * existing installs to onUpgrade instead of onCreate.
     */
    private static final int DB_VERSION = 1;

    public LeDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Apart from _id, update_time is the only INTEGER column; ids, counts and create_time are
        // all stored as text.
        db.execSQL("CREATE TABLE media_album (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, album_id TEXT,"
                + " name TEXT, display_name TEXT, img_url TEXT, src_img_url TEXT, source_cp_id TEXT,"
                + " description TEXT, create_time TEXT, update_time INTEGER, create_user TEXT, playcount TEXT,"
                + " album_type_id TEXT, download_flag TEXT, auther TEXT)");
        // Songs point to their album by the album_id text, not by the album row's _id;
        // download_time is the only INTEGER field besides _id.
        db.execSQL("CREATE TABLE media_detail (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, album_id TEXT,"
                + " audio_id TEXT, name TEXT, author TEXT, img_url TEXT, source_cp_id TEXT, source_url TEXT,"
                + " le_source_mid TEXT, le_source_vid TEXT, create_time TEXT, create_user TEXT, update_user TEXT,"
                + " download_flag TEXT, download_id TEXT, download_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
