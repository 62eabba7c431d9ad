/*
 * Robolectric tests for the recordings tab of MainActivity. They put files in the recordings
 * folder, open the fourth tab, and check the list, the empty text and the permission request.
 * Every test starts from a reset database and an emptied folder.
 */
package com.gardetro.singkaraokelovetagalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import com.gardetro.singkaraokelovetagalog.activity.MainActivity;
import com.gardetro.singkaraokelovetagalog.util.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LocalFilesTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        // The folder's path is fixed when AppConstants loads, so earlier tests' files may be there.
        File[] old = new File(AppConstants.recordingsPath).listFiles();
        // listFiles returns null when the folder doesn't exist yet, as on a first run.
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
    }

    private MainActivity openRecordingsTab() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Position 3 is the recordings tab, the last element of MainActivity's fragments array.
        TestSupport.selectTab(main, 3);
        return main;
    }

    @Test
    public void listsVisibleRecordingsNewestFirst() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File folder = new File(AppConstants.recordingsPath);
        folder.mkdirs();
        // The dot-prefixed name checks that hidden files are left out.
        String[] names = {"old.3gp", "new.3gp", ".hidden.3gp"};
        for (int i = 0; i < names.length; i++) {
            File file = new File(folder, names[i]);
            file.createNewFile();
            // Modified times of 1,000,000, 2,000,000 and 3,000,000 ms make each later name newer,
            // so new.3gp must come before old.3gp. .hidden.3gp is the newest, yet it must not
            // appear.
            file.setLastModified(1000000L * (i + 1));
        }
        assertEquals(Arrays.asList("new.3gp", "old.3gp"), TestSupport.titles(openRecordingsTab()));
    }

    @Test
    public void withoutRecordingsShowsTheEmptyText() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // With the permission granted and setUp having emptied the folder, the empty-state text
        // must be visible.
        assertEquals(View.VISIBLE, openRecordingsTab().findViewById(R.id.no_recordings_tv).getVisibility());
    }

    @Test
    public void withoutPermissionAsksForIt() {
        // No permission is granted here, so opening the tab must lead to a request that includes
        // read access.
        MainActivity main = openRecordingsTab();
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.READ_EXTERNAL_STORAGE));
    }
}
