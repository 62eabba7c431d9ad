/*
 * Runs the app's start once so a person can watch it: a ContentServer with content version 1, the
 * splash's sync, then MainActivity built from the intent the splash started, printing each title
 * in its list.
 */
package com.gardetro.singkaraokelovetagalog;

import com.gardetro.singkaraokelovetagalog.activity.MainActivity;
import com.gardetro.singkaraokelovetagalog.activity.SplashActivity;

import contentserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Starts the app in its host: the content server stub, the splash's sync, then the main screen,
 * whose song titles it prints. Run: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        ContentServer server = new ContentServer(1, new File("stubs/content"));
        try {
            SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
            MainActivity main = Robolectric.buildActivity(MainActivity.class, TestSupport.runSplash(splash)).setup().get();
            for (String title : TestSupport.titles(main)) {
                System.out.println("Song: " + title);
            }
        } finally {
            // The server is stopped in finally so its port is freed even when the start fails.
            server.stop();
        }
    }
}
