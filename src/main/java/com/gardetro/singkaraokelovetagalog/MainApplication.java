/*
 * Turns the cached config, a JSON text kept in preferences, into the online song entries. Each
 * call reads and parses the cached text again, so the list always follows the latest stored
 * config.
 */
package com.gardetro.singkaraokelovetagalog;

import android.app.Application;

import com.gardetro.singkaraokelovetagalog.util.PrefsManager;

import gudamuic.bananaone.model.MoreItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MainApplication extends Application {

    /**
     * The "more" array ({title, link}) of the cached config; empty when there is none.
     */
    public List<MoreItem> getMoreItems() {
        List<MoreItem> items = new ArrayList<MoreItem>();
        String cached = PrefsManager.getInstance(this).getCachedConfig();
        // No config has been cached yet, so the caller gets an empty list.
        if (cached == null) {
            return items;
        }
        try {
            // optJSONArray gives null when "more" is absent or not an array, and the loop
            // condition handles that. A malformed top-level text yields an empty list. A malformed
            // entry stops the loop but keeps the items parsed before it.
            JSONArray array = new JSONObject(cached).optJSONArray("more");
            for (int index = 0; array != null && index < array.length(); index++) {
                JSONObject obj = array.getJSONObject(index);
                // optString gives "" for a missing title or link, so every entry still becomes an
                // item.
                items.add(new MoreItem(obj.optString("title"), obj.optString("link")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }
}
