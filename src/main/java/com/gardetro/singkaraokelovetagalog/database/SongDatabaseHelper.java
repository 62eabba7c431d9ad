/*
 * Defines the single songs table and its column names, and provides one SQLiteOpenHelper for the
 * app at schema version 1. onCreate runs the CREATE TABLE statement when the database file is
 * first made. onUpgrade drops the table and recreates it, so any version bump loses all stored
 * rows.
 */
package com.gardetro.singkaraokelovetagalog.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SongDatabaseHelper extends SQLiteOpenHelper {
    //Table name
    public static String tableName = "midis";

    //Column names
    public static String columnId = "_id";
    public static String columnTitle = "title";
    public static String columnContent = "content";
    public static String columnFile = "file";
    public static String columnFavourite = "favourite";

    //Default database name
    public static String databaseName = "singkaraoke.db";

    //Create sql query
    private final String createSql = "CREATE TABLE " + tableName + " (" +
            columnId + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            "\"" + columnTitle + "\" CHAR(75) NOT NULL ," +
            "\"" + columnContent + "\" CHAR(75)," +
            "\"" + columnFile + "\" TEXT(2000) NOT NULL  ," +
            "\"" + columnFavourite + "\" INTEGER );";
    private static SongDatabaseHelper instance;

    private SongDatabaseHelper(Context context) {
        super(context, databaseName, null, 1);
    }

    public static synchronized SongDatabaseHelper getInstance(Context c) {
        if (instance == null) {
            // The application context is kept so the helper does not hold on to a short-lived
            // activity or other caller context.
            instance = new SongDatabaseHelper(c.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(createSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + tableName);
        onCreate(sqLiteDatabase);
    }


}
