/*
 * Checks the main screen's online tab, whose list comes from the "more" array of the config cached
 * in PrefsManager. When the config is cached before the activity starts, both titles show and a
 * tap opens the row's link in a view intent. When no config is cached, the loading layout stays up
 * until a tap reloads from a config cached since.
 */
package com.gardetro.singkaraokelovetagalog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.gardetro.singkaraokelovetagalog.activity.MainActivity;
import com.gardetro.singkaraokelovetagalog.util.PrefsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class OnlineSongsTest {

    /**
     * Two online songs, each a title and a link; the second link is what the tap test expects.
     */
    private static final String CONFIG = "{\"more\":[{\"title\":\"Huling Sayaw\",\"link\":\"http://localhost/a\"},{\"title\":\"Ulan\",\"link\":\"http://localhost/b\"}]}";

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
    }

    private MainActivity openOnlineTab() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        TestSupport.selectTab(main, 2);
        return main;
    }

    @Test
    public void listsTheConfigItemsAndATapOpensTheLink() {
        PrefsManager.getInstance(RuntimeEnvironment.getApplication()).setCachedConfig(CONFIG);
        MainActivity main = openOnlineTab();
        assertEquals(Arrays.asList("Huling Sayaw", "Ulan"), TestSupport.titles(main));
        TestSupport.rows(main).get(1).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://localhost/b", intent.getDataString());
    }

    @Test
    public void withoutItemsShowsRetryAndATapReloads() {
        MainActivity main = openOnlineTab();
        View loading = main.findViewById(R.id.myLoadingLayout);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(0, TestSupport.titles(main).size());

        // The config is cached after the tab was built, so only the tap on the loading layout can
        // make the rows appear.
        PrefsManager.getInstance(main).setCachedConfig(CONFIG);
        loading.performClick();
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(2, TestSupport.titles(main).size());
    }
}
