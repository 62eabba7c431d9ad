/*
 * Typed getters and setters over one preferences file, each key with its own default. Setters use
 * apply, so the value is saved in the background but later reads see it at once.
 */
package com.gardetro.singkaraokelovetagalog.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Saved state of the content sync, kept in the app's shared preferences.
 */
public class PrefsManager {

    private SharedPreferences prefs;

    private PrefsManager(Context context) {
        // Uses the application context, so no activity is held.
        prefs = context.getApplicationContext().getSharedPreferences("karaoke", Context.MODE_PRIVATE);
    }

    public static PrefsManager getInstance(Context c) {
        // A light wrapper: the context keeps the state, so each caller may take a new one.
        return new PrefsManager(c);
    }

    public int getAppVersionCode() {
        // Defaults to 0 until a value is set.
        return prefs.getInt("app_version_code", 0);
    }

    public void setAppVersionCode(int code) {
        prefs.edit().putInt("app_version_code", code).apply();
    }

    public int getSavedVersionCode() {
        // Defaults to -1, unlike getAppVersionCode's 0, so the two differ before anything is
        // saved.
        return prefs.getInt("saved_version_code", -1);
    }

    public void setSavedVersionCode(int code) {
        prefs.edit().putInt("saved_version_code", code).apply();
    }

    public boolean isInstalled() {
        return prefs.getBoolean("installed", false);
    }

    public void setInstalled(boolean installed) {
        prefs.edit().putBoolean("installed", installed).apply();
    }

    public String getCachedConfig() {
        // Returns null, not "", when nothing is cached; MainApplication checks for null.
        return prefs.getString("cached_config", null);
    }

    public void setCachedConfig(String config) {
        prefs.edit().putString("cached_config", config).apply();
    }

    public String getCountry() {
        // Defaults to "" until set.
        return prefs.getString("country", "");
    }

    public void setCountry(String country) {
        prefs.edit().putString("country", country).apply();
    }

    public void setEmailReport(String email) {
        prefs.edit().putString("email_report", email).apply();
    }

    public String getContentDirectory() {
        // Defaults to "". SingActivity builds song paths with it, so when it is unset the song
        // file sits directly under the root folder.
        return prefs.getString("content_directory", "");
    }

    public void setContentDirectory(String directory) {
        prefs.edit().putString("content_directory", directory).apply();
    }
}
