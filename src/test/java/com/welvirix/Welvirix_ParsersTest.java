package com.welvirix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.SharedPreferences;

import com.welvirix.infoManagement.Welvirix_InfoTracker;
import com.welvirix.infoManagement.recoverySystem.Welvirix_RecoverySystem;
import com.welvirix.listeners.Welvirix_ListenerManager;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier.APICalls;
import com.welvirix.parser.Welvirix_NicknameParser;
import com.welvirix.parser.Welvirix_RankParser;
import com.welvirix.parser.Welvirix_ScoreResponseParser;
import com.welvirix.parser.Welvirix_UserInfoParser;
import com.welvirix.service.Welvirix_NicknameResponse;
import com.welvirix.service.Welvirix_ScoreResponse;
import com.welvirix.storedInfo.localPlayer.Welvirix_LocalPlayer;
import com.welvirix.utils.Welvirix_Constants;

import java.util.HashMap;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the SDK reads the server's answers and its own stores by. */
@RunWith(RobolectricTestRunner.class)
public class Welvirix_ParsersTest {

    @Before
    public void setUp() {
        Welvirix_Constants.setContext(RuntimeEnvironment.getApplication());
        Welvirix_Constants.localPlayer = new Welvirix_LocalPlayer();
        Welvirix_ListenerManager.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void answersFallBackToDefaultsOrFail() throws Exception {
        // An answer with no fields gives the same defaults as the no-argument
        // Welvirix_ScoreResponse: not a high score, leaderboard -1.
        Welvirix_ScoreResponse score = Welvirix_ScoreResponseParser.parse("{\"response\":{}}");
        assertFalse(score.isHighScore());
        assertEquals(-1, score.getLeaderboardId());

        // A result saying the player already holds the nickname counts as available. "Nickname not
        // available" gives false plus the suggestion. Any other result without a suggestion makes
        // the parser throw JSONException.
        assertTrue(Welvirix_NicknameParser.parse("{\"response\":{\"result\":\"This is the nickname already\"}}").isNicknameAvailable());
        Welvirix_NicknameResponse taken = Welvirix_NicknameParser.parse(
                "{\"response\":{\"result\":\"Nickname not available\",\"suggestedNickname\":\"bob2\"}}");
        assertFalse(taken.isNicknameAvailable());
        assertEquals("bob2", taken.suggestedNickname);
        try {
            Welvirix_NicknameParser.parse("{\"response\":{\"result\":\"nickname available\"}}");
            fail("an unknown result needs a suggestion");
        } catch (JSONException expected) {
        }

        // An object without "response" gives an empty map. The highscores array is kept as it
        // came, empty entries included, and no PlayerId is set when the answer carries no user id.
        assertTrue(Welvirix_UserInfoParser.parse("{}").isEmpty());
        HashMap<String, Object> user = Welvirix_UserInfoParser.parse("{\"response\":{\"highscores\":[{\"rank\":2},{}]}}");
        assertNull(user.get("PlayerId"));
        assertEquals("[{\"rank\":2},{}]", user.get("PlayerHighscore").toString());
    }

    @Test
    public void rankKeepsFilledLeaderboardsAndFindsOnlyAKnownPlayer() throws Exception {
        String row = "{\"rank\":1,\"score\":{\"nickname\":\"x\",\"date\":5,\"value\":9,\"userId\":-1}}";
        String board = "{\"leaderboardMetadata\":{\"placeMetadata\":{\"latitude\":1,\"longitude\":2,\"name\":\"Spain\"}},"
                + "\"leaderboardContent\":{\"ranking\":[" + row + "]}}";
        String empty = "{\"leaderboardMetadata\":{\"placeMetadata\":{\"latitude\":0,\"longitude\":0,\"name\":\"World\"}},"
                + "\"leaderboardContent\":{\"ranking\":[]}}";
        // The first board's only row has userId -1 and yields no playerInfo. The second board,
        // with an empty ranking, stays in the array but without a ranking key, so the length is 2;
        // placeName comes from placeMetadata's name.
        JSONArray rank = Welvirix_RankParser.parse("{\"response\":{\"leaderboards\":[" + board + "," + empty + "]}}");
        assertEquals(2, rank.length());
        assertEquals("Spain", rank.getJSONObject(0).getString("placeName"));
        assertFalse(rank.getJSONObject(0).has("playerInfo"));
        assertFalse(rank.getJSONObject(1).has("ranking"));
    }

    @Test
    public void aBrokenRecoveryStoreIsDroppedAndBodiesFollowTheirCall() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("WelvirixSharedPreferences", 0);
        // Unparsable JSON is stored before init, and init must replace it with an empty string;
        // the default "x" tells a kept-but-emptied entry apart from a removed key.
        prefs.edit().putString(Welvirix_RecoverySystem.gpcRecoveryFileId, "{not json").commit();
        Welvirix_RecoverySystem.init();
        assertEquals("", prefs.getString(Welvirix_RecoverySystem.gpcRecoveryFileId, "x"));

        // A user event with data "null" gets six top-level parts, an event part with no data key
        // and, for a new local player, an empty user part; a score body carries location and no
        // event instead.
        HashMap<String, Object> event = Welvirix_InfoTracker.getTrackedInfo(APICalls.GPCPOSTUSEREVENT, "level_up", "null");
        assertEquals("[client, device, device_settings, device_status, event, user]", new TreeSet<String>(event.keySet()).toString());
        assertFalse(((HashMap<?, ?>) event.get("event")).containsKey("data"));
        assertTrue(((HashMap<?, ?>) event.get("user")).isEmpty());
        HashMap<String, Object> score = Welvirix_InfoTracker.getTrackedInfo(APICalls.GPCPOSTSCORE, "POST_SCORE", "null");
        assertTrue(score.containsKey("location") && !score.containsKey("event"));
    }
}
