/*
 * Holds shared helpers for the Robolectric tests: clearing the database singletons, running the
 * splash to its end, choosing a main-screen tab, and reading the rows and titles of the shown
 * list. The helpers that touch views idle the main looper so posted work has run first.
 */
package com.gardetro.singkaraokelovetagalog;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.gardetro.singkaraokelovetagalog.activity.MainActivity;
import com.gardetro.singkaraokelovetagalog.activity.SplashActivity;
import com.gardetro.singkaraokelovetagalog.database.SongDao;
import com.gardetro.singkaraokelovetagalog.database.SongDatabaseHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class TestSupport {

    /** The dao and its helper are kept in statics, but each test has a new application. */
    public static void resetDatabase() throws Exception {
        for (Class<?> type : new Class<?>[]{SongDao.class, SongDatabaseHelper.class}) {
            // Reflection sets the private static field named instance to null; if either class
            // renames that field, getDeclaredField throws NoSuchFieldException.
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Runs the main looper until the splash starts the next screen (returned) or shows retry. */
    public static Intent runSplash(SplashActivity splash) throws InterruptedException {
        // At most 500 rounds with a 20 ms sleep each, about 10 s plus idle time, before it gives
        // up with null.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity removes the intent it returns, so a later call gives null for
            // the same start.
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null || splash.findViewById(R.id.myLayoutRetry).getVisibility() == View.VISIBLE) {
                return next;
            }
            // The sleep lets work on other threads move on before the looper is idled again.
            Thread.sleep(20);
        }
        return null;
    }

    public static void selectTab(MainActivity main, int position) {
        ActionBar bar = main.getSupportActionBar();
        bar.selectTab(bar.getTabAt(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rows of the shown list, each made and bound by its adapter. */
    public static List<View> rows(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Holders are made for every position, not taken from laid-out children, so all items
            // are returned however many would fit on screen.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    public static List<String> titles(Activity activity) {
        List<String> titles = new ArrayList<String>();
        for (View row : rows(activity)) {
            View title = row.findViewById(R.id.myTextViewTitle);
            // A row with no myTextViewTitle child must itself be a TextView, or the cast throws.
            titles.add(((TextView) (title != null ? title : row)).getText().toString());
        }
        return titles;
    }
}
