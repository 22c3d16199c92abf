package com.welvirix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.welvirix.service.Welvirix_ScoreResponse;
import com.welvirix.service.Welvirix_ServiceController;
import com.welvirix.utils.Welvirix_Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The native caller's jobs, through Welvirix_ServiceController. */
@RunWith(RobolectricTestRunner.class)
public class Welvirix_ServiceControllerTest {
    private Activity game;

    @Before
    public void setUp() throws Exception {
        game = Welvirix_TestHost.start();
        Welvirix_Constants.setContext(game.getBaseContext());
        Welvirix_Constants.setCurrentActivity(game);
    }

    @After
    public void tearDown() {
        Welvirix_TestHost.stop();
    }

    @Test
    public void initServiceNeedsTheReadablePropertiesAsset() throws Exception {
        Welvirix_Constants.propertiesPath = "missing.properties";
        assertFalse(Welvirix_ServiceController.initService(Welvirix_Constants.RunningSource.NATIVE));
        assertFalse(Welvirix_ServiceController.isServiceActive());

        Welvirix_Constants.propertiesPath = "geosophicsdk.properties";
        assertTrue(Welvirix_ServiceController.initService(Welvirix_Constants.RunningSource.NATIVE));
        assertTrue(Welvirix_ServiceController.isServiceActive());
        Welvirix_TestHost.settle();
    }

    @Test
    public void postScoreReachesTheServerAndFlagsHighScores() throws Exception {
        Welvirix_ServiceController.initService(Welvirix_Constants.RunningSource.NATIVE);
        Welvirix_TestHost.settle();

        Welvirix_ScoreResponse first = Welvirix_ServiceController.postScore(1, 150);
        assertTrue(first.isHighScore());
        assertEquals(1, first.getLeaderboardId());

        Welvirix_ScoreResponse lower = Welvirix_ServiceController.postScore(1, 100);
        assertFalse(lower.isHighScore());
        assertEquals(1, lower.getLeaderboardId());
    }
}
