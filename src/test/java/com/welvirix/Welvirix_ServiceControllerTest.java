package com.welvirix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import android.os.AsyncTask;

import com.welvirix.service.Welvirix_ScoreResponse;
import com.welvirix.service.Welvirix_ServiceController;
import com.welvirix.utils.Welvirix_Constants;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The native caller's jobs, through Welvirix_ServiceController. */
@RunWith(RobolectricTestRunner.class)
public class Welvirix_ServiceControllerTest extends Welvirix_TestHost {

    @Before
    public void setUp() {
        Welvirix_Constants.setContext(game.getBaseContext());
        Welvirix_Constants.setCurrentActivity(game);
    }

    @Test
    public void startNeedsTheReadablePropertiesAssetAndStopEndsTheSession() throws Exception {
        // A missing properties asset makes initService return false and leaves the service
        // inactive.
        Welvirix_Constants.propertiesPath = "missing.properties";
        assertFalse(Welvirix_ServiceController.initService(Welvirix_Constants.RunningSource.NATIVE));
        assertFalse(Welvirix_ServiceController.isServiceActive());

        Welvirix_Constants.propertiesPath = PROPERTIES;
        // Holds the background thread, so the start's background part waits.
        CountDownLatch busy = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                // The 30-second cap keeps a failing test from holding the executor forever.
                busy.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        // initService returns true before its background part runs, so the service is not yet
        // active and postScore gives the default response, leaderboard -1.
        assertTrue(Welvirix_ServiceController.initService(Welvirix_Constants.RunningSource.NATIVE));
        assertFalse(Welvirix_ServiceController.isServiceActive());
        assertEquals(-1, Welvirix_ServiceController.postScore(1, 150).getLeaderboardId());
        // Releasing the latch lets the queued start run; settle then waits for it and for the main
        // looper.
        busy.countDown();
        settle();
        assertTrue(Welvirix_ServiceController.isServiceActive());

        Welvirix_ServiceController.stopService();
        settle();
        assertFalse(Welvirix_ServiceController.isServiceActive());
        assertTrue(standInDid("event SESSION_END by user 1"));
    }

    @Test
    public void postScoreReachesTheServerAndFlagsHighScores() throws Exception {
        Welvirix_ServiceController.initService(Welvirix_Constants.RunningSource.NATIVE);
        settle();

        // The first score on leaderboard 1 is a high score; a lower one afterwards is not, and
        // both report leaderboard 1.
        Welvirix_ScoreResponse first = Welvirix_ServiceController.postScore(1, 150);
        assertTrue(first.isHighScore());
        assertEquals(1, first.getLeaderboardId());

        Welvirix_ScoreResponse lower = Welvirix_ServiceController.postScore(1, 100);
        assertFalse(lower.isHighScore());
        assertEquals(1, lower.getLeaderboardId());
    }
}
