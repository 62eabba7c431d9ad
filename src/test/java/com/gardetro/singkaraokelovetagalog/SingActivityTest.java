/*
 * Drives the singing screen for the one song saved in setUp, opened as a user would: a tap on its
 * row in MainActivity, whose started intent then builds SingActivity. LevelRecorder stands in for
 * MediaRecorder, scripting the microphone levels and keeping the path the recording goes to. The
 * media player is told the song lasts 1100 ms, so the looper can be run past its end. The tests
 * cover quitting from the pause dialog, the score dialog at the song's end, and the screen without
 * record permission.
 */
package com.gardetro.singkaraokelovetagalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.gardetro.singkaraokelovetagalog.activity.MainActivity;
import com.gardetro.singkaraokelovetagalog.activity.SingActivity;
import com.gardetro.singkaraokelovetagalog.database.SongDao;
import com.gardetro.singkaraokelovetagalog.model.ContentItem;
import com.gardetro.singkaraokelovetagalog.util.AppConstants;
import com.gardetro.singkaraokelovetagalog.util.PrefsManager;
import com.gardetro.singkaraokelovetagalog.util.StorageHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SingActivityTest.LevelRecorder.class)
public class SingActivityTest {

    /** Gives the microphone levels in turn, and keeps the output path. */
    @Implements(MediaRecorder.class)
    public static class LevelRecorder extends ShadowMediaRecorder {
        /**
         * These are static so the test can read and reset them although Robolectric creates the
         * shadow instance itself; setUp resets next and outputPath before each test.
         */
        static int[] levels = {3000, 3000, 100, 100, 100};
        static int next;
        static String outputPath;

        @Implementation
        protected int getMaxAmplitude() {
            // Cycles through the five levels: calls give 3000, 3000, 100, 100, 100, then 3000
            // again once next reaches 5.
            return levels[next++ % levels.length];
        }

        @Override
        @Implementation
        protected void setOutputFile(String path) {
            outputPath = path;
            // The path is still passed on so the parent shadow keeps its own state.
            super.setOutputFile(path);
        }
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        LevelRecorder.next = 0;
        LevelRecorder.outputPath = null;
        ContentItem item = new ContentItem();
        item.setTitle("Ikaw Pa Rin");
        item.setFile("ikaw.mid");
        SongDao.getInstance(RuntimeEnvironment.getApplication()).save(item);
        PrefsManager.getInstance(RuntimeEnvironment.getApplication()).setContentDirectory("songs");
        // The media info is registered for the absolute path built from the root dir, the content
        // folder and the song's file; MediaInfo(1100, 0) gives an 1100 ms duration with no
        // preparation delay.
        File song = new File(StorageHelper.getInstance(RuntimeEnvironment.getApplication()).getRootDir(), "songs/ikaw.mid");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1100, 0));
    }

    private SingActivity openSong(boolean mayRecord) {
        if (mayRecord) {
            // Permissions are granted before the activity is built, since the third test shows
            // they are checked while it starts.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        TestSupport.rows(main).get(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(SingActivity.class, intent).setup().get();
    }

    private Dialog dialogAfterBack(SingActivity sing) {
        sing.onBackPressed();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void recordsIntoTheRecordingsFolderAndQuitDeletesTheRecording() throws Exception {
        SingActivity sing = openSong(true);
        File recording = new File(LevelRecorder.outputPath);
        assertEquals(new File(AppConstants.recordingsPath), recording.getParentFile());
        // The shadow recorder writes no file, so one is made for the quit to delete.
        recording.createNewFile();

        Dialog pause = dialogAfterBack(sing);
        assertEquals(View.VISIBLE, pause.findViewById(R.id.myTextViewSaveEarly).getVisibility());
        pause.findViewById(R.id.myTextViewQuit).performClick();
        assertTrue(sing.isFinishing());
        assertFalse(recording.exists());
    }

    @Test
    public void theSongsEndShowsTheScoreOfTheSampledLevelsAndKeepsTheRecording() throws Exception {
        SingActivity sing = openSong(true);
        File recording = new File(LevelRecorder.outputPath);
        recording.createNewFile();
        // 1200 ms of looper time passes the 1100 ms end of the song.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));

        Dialog score = ShadowDialog.getLatestDialog();
        // The expected score of 40 follows from the scripted levels sampled during the song.
        assertEquals("40", ((TextView) score.findViewById(R.id.myTextViewMsg)).getText().toString());
        score.findViewById(R.id.myTextViewQuit).performClick();
        assertTrue(sing.isFinishing());
        assertTrue(recording.exists());
    }

    @Test
    public void withoutRecordPermissionAsksAndThePauseMenuHidesSaveEarly() {
        SingActivity sing = openSong(false);
        assertTrue(shadowOf(sing).getLastRequestedPermission() != null);
        assertEquals(View.GONE, dialogAfterBack(sing).findViewById(R.id.myTextViewSaveEarly).getVisibility());
    }
}
