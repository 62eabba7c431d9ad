/*
 * Checks the main screen's song list against three songs saved through SongDao before MainActivity
 * starts, so the activity loads them when it is created. One test types into the search box,
 * including after the fragment reloads its list. The other ticks a favourite, moves to the
 * favourites tab and unticks it there. Rows and titles are read through TestSupport.
 */
package com.gardetro.singkaraokelovetagalog;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import com.gardetro.singkaraokelovetagalog.activity.MainActivity;
import com.gardetro.singkaraokelovetagalog.database.SongDao;
import com.gardetro.singkaraokelovetagalog.fragment.SongListFragment;
import com.gardetro.singkaraokelovetagalog.model.ContentItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // SongDao keeps a static instance bound to the previous test's application, so it is
        // cleared before saving.
        TestSupport.resetDatabase();
        for (String title : new String[]{"Ikaw Pa Rin", "Mahal Kita", "Kita Tayo Bukas"}) {
            ContentItem item = new ContentItem();
            item.setTitle(title);
            item.setFile(title + ".mid");
            SongDao.getInstance(RuntimeEnvironment.getApplication()).save(item);
        }
        main = Robolectric.setupActivity(MainActivity.class);
    }

    @Test
    public void searchNarrowsTheSongsAndAnEmptyBoxShowsAll() {
        EditText search = (EditText) main.findViewById(R.id.myEditTextSearch);
        search.setText("kita");
        // The lower-case query matches both titles holding "Kita", and the expected order is by
        // title, not by the order the songs were saved.
        assertEquals(Arrays.asList("Kita Tayo Bukas", "Mahal Kita"), TestSupport.titles(main));
        search.setText("");
        assertEquals(3, TestSupport.titles(main).size());

        ((SongListFragment) main.getSupportFragmentManager().findFragmentById(R.id.container)).refreshList();
        // After refreshList reloads the songs, the same query must still narrow them to the two
        // matches.
        search.setText("kita");
        assertEquals(Arrays.asList("Kita Tayo Bukas", "Mahal Kita"), TestSupport.titles(main));
    }

    @Test
    public void tickedSongShowsInFavouritesAndUntickingThereEmptiesIt() {
        TestSupport.rows(main).get(0).findViewById(R.id.myCheckBoxFavourite).performClick();
        TestSupport.selectTab(main, 1);
        assertEquals(Collections.singletonList("Ikaw Pa Rin"), TestSupport.titles(main));

        TestSupport.rows(main).get(0).findViewById(R.id.myCheckBoxFavourite).performClick();
        assertEquals(0, TestSupport.titles(main).size());
        // With the last favourite gone, the empty-list text is shown instead of rows.
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_recordings_tv).getVisibility());
    }
}
