package com.welvirix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welvirix.api.get.Welvirix_GetInfoCall;
import com.welvirix.api.get.Welvirix_GetStatusCall;
import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.service.Welvirix_ServiceController;
import com.welvirix.utils.Welvirix_Constants;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Location tracking, recovery of calls made without a network, and the app's status and name. */
@RunWith(RobolectricTestRunner.class)
public class Welvirix_TrackingTest extends Welvirix_TestHost {

    private long linesWith(String text) {
        return lines().stream().filter(line -> line.contains(text)).count();
    }

    @Test
    public void locationFixesArePostedOnceAndCarriedByRequests() throws Exception {
        // The permission and an enabled network provider are in place before initService, which
        // then posts LOCATION_ENABLED.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) game.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        unity("initService");
        assertTrue(standInDid("event LOCATION_ENABLED by user 1"));

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(40.4);
        fix.setLongitude(-3.7);
        fix.setTime(1000);
        shadowOf(locations).simulateLocation(fix);
        settle();
        assertTrue(standInDid("position 40.4,-3.7 of user 1"));
        // The second fix is a copy with the same coordinates and time, and the count of 1 checks
        // that it is not posted again.
        shadowOf(locations).simulateLocation(new Location(fix));
        settle();
        assertEquals(1, linesWith("position 40.4,-3.7"));

        unity("postScore", 150, 1);
        unity("getRank", 1, 1);
        assertTrue(standInDid("at 40.4,-3.7"));
    }

    @Test
    public void disabledLocationPostsNoLocationEvent() throws Exception {
        // Without the permission and provider, start posts its session event and no LOCATION_
        // event at all.
        unity("initService");
        assertTrue(standInDid("FIRST_SESSION_START"));
        assertEquals(0, linesWith("LOCATION_"));
    }

    @Test
    public void callsMadeWithoutNetworkAreSentOnTheNextStart() throws Exception {
        unity("initService");
        ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes Welvirix_HttpUtils.isNetworkAvailable false, so postScore
        // throws and the call is stored instead of sent.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        try {
            Welvirix_ServiceController.postScore(1, 150);
            fail("posted without a network");
        } catch (Welvirix_BadRequestException e) {
            assertEquals("Request failure: There is not Internet connection available.", e.getMessage());
        }
        SharedPreferences prefs = game.getSharedPreferences("WelvirixSharedPreferences", 0);
        // The store is one JSON object with a key naming the call. Its value is JSON text with
        // JSON_TRACKED_DATA, which is itself JSON text holding the device part.
        JSONObject saved = new JSONObject(prefs.getString("Welvirix_RecoveryFile", ""));
        String key = saved.keys().next();
        assertTrue(key.contains("POST_SCORE"));
        assertTrue(new JSONObject(new JSONObject(saved.getString(key)).getString("JSON_TRACKED_DATA")).has("device"));
        // A malformed entry ahead of it is skipped, not the end of the replay.
        JSONObject store = new JSONObject().put("POST_SCORE::bad", "{}").put(key, saved.getString(key));
        prefs.edit().putString("Welvirix_RecoveryFile", store.toString()).commit();

        // With the network back, the stop and the new start replay the stored score, and the store
        // is left as an empty string.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        unity("stopService");
        unity("initService");
        assertTrue(standInDid("score 150 on schema 1 by user 1: high score"));
        assertEquals("", prefs.getString("Welvirix_RecoveryFile", "x"));
    }

    @Test
    public void statusNeedsTheAppsCredentialsAndInfoGivesItsName() throws Exception {
        unity("initService");
        assertTrue(new Welvirix_GetStatusCall().runCall());
        assertEquals("Welvirix Demo", new Welvirix_GetInfoCall().runCall());

        Welvirix_Constants.setConsumerSecret("wrong");
        try {
            new Welvirix_GetStatusCall().runCall();
            fail("wrong credentials accepted");
        } catch (Welvirix_BadRequestException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Request code 401"));
        }
    }
}
