/*
 * Checks the splash screen's sync with a ContentServer on localhost, and what the splash does when
 * that server is down. sync() starts the server with content version 3 over the stubs/content
 * folder and runs the splash until it starts the main screen. It stops the server in a finally
 * block, so the rest of each test finds the server down. The tests cover the saved songs and
 * files, retry on a fresh install, the content-version reset for a new app version, and an archive
 * entry that points outside the root.
 */
package com.gardetro.singkaraokelovetagalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.gardetro.singkaraokelovetagalog.activity.MainActivity;
import com.gardetro.singkaraokelovetagalog.activity.SplashActivity;
import com.gardetro.singkaraokelovetagalog.database.SongDao;
import com.gardetro.singkaraokelovetagalog.model.ContentItem;
import com.gardetro.singkaraokelovetagalog.util.PrefsManager;
import com.gardetro.singkaraokelovetagalog.util.StorageHelper;

import contentserver.ContentServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
    }

    private SplashActivity sync() throws Exception {
        ContentServer server = new ContentServer(3, new File("stubs/content"));
        try {
            SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
            Intent next = TestSupport.runSplash(splash);
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            return splash;
        } finally {
            // The server listens on a fixed port, so stopping it in finally frees that port for
            // the next test even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void syncSavesSongsAndOpensMainScreenAlsoLaterWithServerDown() throws Exception {
        SplashActivity splash = sync();
        List<String> titles = new ArrayList<String>();
        for (ContentItem item : SongDao.getInstance(splash).getAll()) {
            titles.add(item.getTitle());
        }
        assertEquals(Arrays.asList("Ikaw Pa Rin", "Mahal Kita Hanggang Dulo", "Sa Ilalim ng Buwan"), titles);
        assertEquals("songs", PrefsManager.getInstance(splash).getContentDirectory());
        assertTrue(new File(StorageHelper.getInstance(splash).getRootDir(), "songs/ikaw_pa_rin.mid").isFile());

        // The server is already stopped here, so this second splash must reach the main screen
        // from what the first sync saved.
        SplashActivity offline = Robolectric.setupActivity(SplashActivity.class);
        assertEquals(MainActivity.class.getName(), TestSupport.runSplash(offline).getComponent().getClassName());
    }

    @Test
    public void freshInstallWithServerDownShowsRetry() throws Exception {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // With nothing saved and no server, runSplash returns null because the retry layout shows.
        assertNull(TestSupport.runSplash(splash));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.myLayoutRetry).getVisibility());
    }

    @Test
    public void aNewAppVersionResetsTheSavedContentVersion() throws Exception {
        PrefsManager prefs = PrefsManager.getInstance(RuntimeEnvironment.getApplication());
        prefs.setAppVersionCode(0);
        prefs.setSavedVersionCode(3);
        prefs.setInstalled(true);
        prefs.setCachedConfig("{}");
        // No server runs, so the splash ends on retry; what matters is the saved content version,
        // which must drop from 3 to -1.
        assertNull(TestSupport.runSplash(Robolectric.setupActivity(SplashActivity.class)));
        assertEquals(-1, prefs.getSavedVersionCode());
    }

    @Test
    public void unzipRefusesAnEntryThatLeavesTheRoot() throws Exception {
        SplashActivity splash = sync();
        File root = StorageHelper.getInstance(splash).getRootDir();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(root, "data.zip")));
        zip.putNextEntry(new ZipEntry("../escaped.txt"));
        zip.write("out".getBytes());
        zip.close();

        splash.extractArchive();
        // sync() already took the main-screen intent from this splash, so null here means no
        // second screen was started after the failed extraction.
        assertNull(TestSupport.runSplash(splash));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.myLayoutRetry).getVisibility());
        // Because of its "../", the entry would land in the root directory's parent.
        assertFalse(new File(root.getParentFile(), "escaped.txt").exists());
    }
}
