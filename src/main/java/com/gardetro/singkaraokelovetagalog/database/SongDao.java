/*
 * Reads and writes song rows in the table defined by SongDatabaseHelper, through one SongDao kept
 * in a static field. Most public queries call open() for the shared handle, run their SQL, turn
 * cursor rows into ContentItem objects with fromCursor, and then call close(), which closes both
 * the helper and the handle. save first looks up a row by file path and uses the result to choose
 * between update and insert. SQL text is built by joining strings, with ids, flags and names
 * placed straight into each statement.
 */
package com.gardetro.singkaraokelovetagalog.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gardetro.singkaraokelovetagalog.model.ContentItem;
import com.gardetro.singkaraokelovetagalog.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SongDao {

    /**
     * Shared instance. release clears it, so the next getInstance call builds a new one.
     */
    private static SongDao instance;
    private SongDatabaseHelper dbHelper;
    /**
     * Reassigned by every open() call and holds the handle used by the current query.
     */
    private SQLiteDatabase database;

    private SongDao(Context context) {
        dbHelper = SongDatabaseHelper.getInstance(context);
    }

    /**
     * Singleton implementation
     *
     * @param c context
     * @return dao
     */
    public static synchronized SongDao getInstance(Context c) {
        // Only the first caller's context reaches SongDatabaseHelper; contexts from later calls
        // are ignored.
        if (instance == null) {
            instance = new SongDao(c);
        }
        return instance;
    }

    /**
     * A handle is requested on each call because close() shuts it after most queries. Writes in
     * save and setFavourite also go through this handle.
     */
    private void open() {
        database = dbHelper.getReadableDatabase();
    }

    /**
     * After this runs, another query needs open() before it can touch the database.
     */
    private void close() {
        dbHelper.close();
        database.close();
    }

    /**
     * Method to save record
     *
     * @param item
     */
    public long save(ContentItem item) {
        // For an existing row this ends up as the count of rows that update changed. For a new row
        // it is the row id from insert, which SQLite reports as -1 on failure.
        long id = 0;
        // The lookup runs before open() because findByFile opens and closes the database itself.
        // Calling open() afterwards gives save a live handle again.
        ContentItem existing = findByFile(item.getFile());
        ContentValues values = new ContentValues();
        open();
        // A row with the same file path is changed in place, so saving one file twice updates one
        // row instead of adding a second.
        if (existing != null) {
            values.put(SongDatabaseHelper.columnTitle, item.getTitle());
            // Favourite is stored as 1 or 0, and fromCursor treats only 1 as true.
            values.put(SongDatabaseHelper.columnFavourite, item.isFavourite() ? 1 : 0);
            values.put(SongDatabaseHelper.columnContent, item.getContent());
            values.put(SongDatabaseHelper.columnFile, item.getFile());
            // The update matches the stored row by its id, not by its file path.
            String where = SongDatabaseHelper.columnId + "=" + existing.getId();
            id = database.update(SongDatabaseHelper.tableName, values, where, null);
        } else {
            values.put(SongDatabaseHelper.columnTitle, item.getTitle());
            values.put(SongDatabaseHelper.columnFavourite, item.isFavourite() ? 1 : 0);
            values.put(SongDatabaseHelper.columnContent, item.getContent());
            values.put(SongDatabaseHelper.columnFile, item.getFile());
            id = database.insert(SongDatabaseHelper.tableName, null, values);
        }
        return id;
    }

    /**
     * Find item from file
     *
     * @param file
     * @return
     */
    public ContentItem findByFile(String file) {
        ContentItem item = null;
        open();
        StringBuilder query = new StringBuilder();
        query.append("SELECT * FROM ")
                .append(SongDatabaseHelper.tableName)
                .append(" WHERE ")
                .append(SongDatabaseHelper.columnFile)
                .append(" = ")
                .append(StringUtils.quote(file));
        // No bind arguments are passed because the value is already part of the SQL text.
        Cursor c = database.rawQuery(query.toString(), null);
        // Only the first matching row is read. If several rows share the file, the others are
        // ignored.
        if (c != null && !c.isClosed() && c.moveToFirst()) {
            item = fromCursor(c);
        }
        if (c != null) {
            c.close();
        }
        close();
        return item;
    }

    /**
     * Parse the song item from the Cursor
     *
     * @param c
     * @return
     */
    private ContentItem fromCursor(Cursor c) {
        // Columns are looked up by name, so a row missing any of the five columns makes
        // getColumnIndexOrThrow throw IllegalArgumentException.
        ContentItem item = new ContentItem();
        item.setId(c.getInt(c.getColumnIndexOrThrow(SongDatabaseHelper.columnId)));
        item.setTitle(c.getString(c.getColumnIndexOrThrow(SongDatabaseHelper.columnTitle)));
        item.setContent(c.getString(c.getColumnIndexOrThrow(SongDatabaseHelper.columnContent)));
        item.setFile(c.getString(c.getColumnIndexOrThrow(SongDatabaseHelper.columnFile)));
        item.setFavourite(c.getInt(c.getColumnIndexOrThrow(SongDatabaseHelper.columnFavourite)) == 1);
        return item;
    }

    /**
     * Get the song from the database from the ID
     *
     * @param id
     * @return
     */
    public ContentItem findById(int id) {
        ContentItem item = null;
        // The int id joins as plain digits. For example, id 7 gives "select * from midis where _id
        // = 7".
        String query = "select * from " + SongDatabaseHelper.tableName + " where " + SongDatabaseHelper.columnId + " = " + id;
        open();
        Cursor cursor = database.rawQuery(query, null);
        // The finally block closes the cursor and the database even if fromCursor throws.
        try {
            // When no row matches, item stays null and null is returned.
            if (cursor.moveToFirst()) {
                item = fromCursor(cursor);
            }
        } finally {
            cursor.close();
            close();
        }
        return item;
    }

    /**
     * Update the favourite status of a song
     *
     * @param id
     * @param favourite
     */
    public void setFavourite(int id, boolean favourite) {
        String query = "UPDATE " + SongDatabaseHelper.tableName +
                " SET " + SongDatabaseHelper.columnFavourite + "=" + (favourite ? 1 : 0) + " WHERE _id=" + id;
        open();
        database.execSQL(query);
        close();
    }

    /**
     * Get all the songs from the database
     *
     * @return
     */
    public List<ContentItem> getAll() {
        List<ContentItem> items = new ArrayList<ContentItem>();
        // Titles sort in SQLite's default binary order, which is case-sensitive, so uppercase
        // titles come before lowercase ones.
        String query = "select * from " + SongDatabaseHelper.tableName + " order by title asc";
        open();
        Cursor cursor = database.rawQuery(query, null);
        try {
            // On an empty table moveToFirst returns false, so the method returns an empty list
            // rather than null.
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    ContentItem s = fromCursor(cursor);
                    items.add(s);
                    cursor.moveToNext();
                }
            }
        } finally {
            cursor.close();
            close();
        }
        return items;
    }

    /**
     * Get all the favourites only from the database
     *
     * @return
     */
    public List<ContentItem> getFavourites() {
        List<ContentItem> items = new ArrayList<ContentItem>();
        String query = "select * from " + SongDatabaseHelper.tableName +
                " WHERE " + SongDatabaseHelper.columnFavourite + "=1 " +
                "order by title asc";
        open();
        Cursor cursor = database.rawQuery(query, null);
        try {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    ContentItem s = fromCursor(cursor);
                    items.add(s);
                    cursor.moveToNext();
                }
            }
        } finally {
            cursor.close();
            close();
        }
        return items;
    }

    /**
     * Closes the helper and drops the singleton so that a later getInstance call builds a fresh
     * SongDao.
     */
    public void release() {
        dbHelper.close();
        instance = null;
    }


}
