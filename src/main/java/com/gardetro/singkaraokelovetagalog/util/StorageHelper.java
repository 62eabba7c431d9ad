/*
 * Wraps a context to give the app's private content folder. getDir creates the folder when it is
 * missing, so callers can write into it at once.
 */
package com.gardetro.singkaraokelovetagalog.util;

import android.content.Context;

import java.io.File;

/**
 * The app-private folder that holds the downloaded package and the installed content.
 */
public class StorageHelper {

    private Context context;

    private StorageHelper(Context context) {
        // Uses the application context, so no activity is held.
        this.context = context.getApplicationContext();
    }

    public static StorageHelper getInstance(Context c) {
        // A light wrapper: the context keeps the state, so each caller may take a new one.
        return new StorageHelper(c);
    }

    public File getRootDir() {
        return context.getDir("content", Context.MODE_PRIVATE);
    }
}
