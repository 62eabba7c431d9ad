/*
 * Saves one ContentItem twice under the same file name and checks that the second save updates the
 * first row instead of adding another.
 */
package com.gardetro.singkaraokelovetagalog;

import static org.junit.Assert.assertEquals;

import com.gardetro.singkaraokelovetagalog.database.SongDao;
import com.gardetro.singkaraokelovetagalog.model.ContentItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SongDaoTest {

    @Test
    public void saveUpdatesTheRowWithTheSameFileEvenWithAQuoteInIt() throws Exception {
        TestSupport.resetDatabase();
        SongDao dao = SongDao.getInstance(RuntimeEnvironment.getApplication());
        ContentItem item = new ContentItem();
        // The apostrophe checks that matching a row by its file works for names with a quote.
        item.setFile("don't stop.mid");
        item.setTitle("First");
        dao.save(item);
        item.setTitle("Second");
        dao.save(item);
        List<ContentItem> all = dao.getAll();
        assertEquals(1, all.size());
        assertEquals("Second", all.get(0).getTitle());
    }
}
