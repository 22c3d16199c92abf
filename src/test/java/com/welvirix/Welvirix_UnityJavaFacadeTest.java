package com.welvirix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.welvirix.service.Welvirix_ServiceController;
import com.welvirix.service.Welvirix_UnityJavaFacade;
import com.welvirix.storedInfo.localPlayer.Welvirix_LocalPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The jobs as a Unity game calls them, through Welvirix_UnityJavaFacade. */
@RunWith(RobolectricTestRunner.class)
public class Welvirix_UnityJavaFacadeTest extends Welvirix_TestHost {
    private static final String NOT_ACTIVE = "Welvirix service is not active";

    /** Stops the service and starts it again as a new device, which the stand-in makes a new player. */
    private void newDevice() throws Exception {
        unity("stopService");
        game.getSharedPreferences("WelvirixSharedPreferences", 0).edit().clear().commit();
        unity("initService");
    }

    /** Starts the service, then posts each score on leaderboard schema 1 as a new player on a new device. */
    private void scoresFromNewPlayers(int... scores) throws Exception {
        unity("initService");
        // The first score comes from the player that initService made, and each later one from a
        // new device, so scoresFromNewPlayers(150, 200) has player1 post 150 and player2 post 200.
        for (int i = 0; i < scores.length; i++) {
            if (i > 0) newDevice();
            unity("postScore", scores[i], 1);
        }
    }

    @Test
    public void startLoadsThePlayerAndStopStoresIt() throws Exception {
        // Before initService, replies carry false, an empty nickname or highscore list, and the
        // not-active message.
        assertEquals("[\"getNickname:\",false,\"\",\"" + NOT_ACTIVE + "\"]", unity("getNickname"));
        assertEquals("[\"getHighscore:\",false,[],\"" + NOT_ACTIVE + "\"]", unity("getHighscore"));

        unity("initService");
        assertTrue(Welvirix_ServiceController.isServiceActive());
        // The first start of a device posts FIRST_SESSION_START; the start after a stop posts
        // SESSION_START instead.
        assertTrue(standInDid("event FIRST_SESSION_START by user 1"));
        assertEquals("[\"getNickname:\",true,\"player1\",\"\"]", unity("getNickname"));
        unity("postScore", 150, 1);

        unity("stopService");
        assertFalse(Welvirix_ServiceController.isServiceActive());
        assertTrue(standInDid("event SESSION_END by user 1"));
        // A new Welvirix_LocalPlayer reads back what the stop stored: id 1 and nickname player1.
        Welvirix_LocalPlayer stored = new Welvirix_LocalPlayer();
        assertEquals(1.0, stored.getId(), 0);
        assertEquals("player1", stored.getNickname());

        // A second stop on an inactive service prints nothing, so the line count stays the same.
        int printed = lines().size();
        unity("stopService");
        assertFalse(Welvirix_ServiceController.isServiceActive());
        assertEquals(printed, lines().size());

        unity("initService");
        assertTrue(standInDid("event SESSION_START by user 1"));
        // The 150 posted before the stop is read back after the restart as rank 1 on schema 1.
        assertEquals("[\"getHighscore:\",true,[{\"leaderboardSchemaId\":1,\"rank\":1,\"value\":150}],\"\"]", unity("getHighscore"));
    }

    @Test
    public void pauseStopsAnActiveServiceAndStartsAnInactiveOne() throws Exception {
        // pauseService starts the service when it is inactive and stops it when it is active.
        unity("pauseService");
        assertTrue(Welvirix_ServiceController.isServiceActive());
        assertTrue(standInDid("event FIRST_SESSION_START by user 1"));
        unity("pauseService");
        assertFalse(Welvirix_ServiceController.isServiceActive());
        assertTrue(standInDid("event SESSION_END by user 1"));
    }

    @Test
    public void pluginVersionGoesIntoLaterRequests() throws Exception {
        unity("initService");
        // Setting the plugin version sends no reply, and the later event's client string then
        // holds 2.1.
        assertNull(unity("setUnityPluginVersion", "2.1"));
        unity("postUserEvent", "level_up", "{}");
        assertTrue(standInDid("event level_up {} by user 1 from GPC/2.1/Android_0.06.00 [GPC/2.1/Android_0.06.00]"));
    }

    @Test
    public void resumeUnitySendsResume() {
        // resumeUnity needs no settle, since the resume message is printed before it returns.
        Welvirix_UnityJavaFacade.resumeUnity();
        assertTrue(lines().contains("UnitySendMessage GPCNativeUnityManager HandleMessage [\"resume:\", 0]"));
    }

    @Test
    public void postScoreFlagsHighScoresAndRefreshesThePlayer() throws Exception {
        // The first score, 150, is flagged high and the lower 100 is not; getHighscore still shows
        // 150 at rank 1.
        assertEquals("[\"postScore:\",-1,false,-1,\"" + NOT_ACTIVE + "\"]", unity("postScore", 150, 1));
        unity("initService");
        assertEquals("[\"postScore:\",1,true,1,\"done\"]", unity("postScore", 150, 1));
        assertEquals("[\"postScore:\",1,false,1,\"done\"]", unity("postScore", 100, 1));
        assertEquals("[\"getHighscore:\",true,[{\"leaderboardSchemaId\":1,\"rank\":1,\"value\":150}],\"\"]", unity("getHighscore"));
    }

    @Test
    public void leaderboardAndItsStructureHoldTheRankedRows() throws Exception {
        // player2's 200 outranks player1's 150, so player2 is the row with rank 1.
        scoresFromNewPlayers(150, 200);

        String rows = "\"ranking\":[{\"rank\":1,\"nickname\":\"player2\",\"value\":200,\"userId\":2},"
                + "{\"rank\":2,\"nickname\":\"player1\",\"value\":150,\"userId\":1}]";
        String board = "{\"id\":1,\"leaderboardSchemaId\":1,\"place\":{\"name\":\"World\",\"latitude\":0,\"longitude\":0}," + rows + "}";
        assertEquals("[\"getLeaderboardById:\"," + board + "]", unity("getLeaderboardById", 1));
        // An unknown leaderboard id gives an empty object.
        assertEquals("[\"getLeaderboardById:\",{}]", unity("getLeaderboardById", 7));
        assertEquals("[\"getStructureLeaderboardsById:\",{\"leaderboards\":[" + board + "]}]",
                unity("getStructureLeaderboardsById", 1, 1));
        // With -1 as the first argument, the reply is the board itself rather than an object
        // wrapping it in leaderboards.
        assertEquals("[\"getStructureLeaderboardsById:\"," + board + "]", unity("getStructureLeaderboardsById", -1, 1));
    }

    @Test
    public void rankHoldsThePlayerAndOneNeighbourEachSide() throws Exception {
        // Four players post 300, 200, 100 and 150, and the last, player4, asks. The order 300,
        // 200, 150, 100 puts player4 third, with player2 above and player3 below: three rows in
        // all.
        scoresFromNewPlayers(300, 200, 100, 150);

        JSONArray reply = new JSONArray(unity("getRank", 1, 1));
        assertEquals("getRank:", reply.getString(0));
        assertTrue(reply.getBoolean(1));
        JSONObject board = reply.getJSONArray(3).getJSONObject(0);
        assertEquals("World", board.getString("placeName"));
        JSONArray ranking = board.getJSONArray("ranking");
        assertEquals(3, ranking.length());
        assertEquals("player2", ranking.getJSONObject(0).getString("userNickname"));
        assertEquals(ranking.getJSONObject(1).toString(), board.getJSONObject("playerInfo").toString());
        assertEquals(3, board.getJSONObject("playerInfo").getInt("userRank"));
        assertEquals(150, board.getJSONObject("playerInfo").getInt("scoreValue"));
        assertEquals("player3", ranking.getJSONObject(2).getString("userNickname"));
    }

    @Test
    public void nicknameChangesWhenFreeAndSuggestsAnotherWhenTaken() throws Exception {
        // Before start the reply still echoes the asked nickname, with "null" as the suggestion
        // and the not-active message.
        assertEquals("[\"updateNickname:\",true,\"null\",false,\"alice\",\"" + NOT_ACTIVE + "\"]", unity("updateNickname", "alice"));
        unity("initService");
        assertEquals("[\"updateNickname:\",true,\"none\",true,\"alice\",\"\"]", unity("updateNickname", "alice"));
        assertEquals("[\"getNickname:\",true,\"alice\",\"\"]", unity("getNickname"));
        assertEquals("[\"updateNickname:\",true,\"none\",true,\"alice\",\"\"]", unity("updateNickname", "alice"));
        assertTrue(new JSONArray(unity("updateNickname", "")).getString(5).startsWith("Request code 400"));

        newDevice();
        // On a new device, player2 asks for alice, is refused with the suggestion alice2, and
        // keeps player2.
        assertEquals("[\"updateNickname:\",true,\"alice2\",false,\"alice\",\"\"]", unity("updateNickname", "alice"));
        assertEquals("[\"getNickname:\",true,\"player2\",\"\"]", unity("getNickname"));
    }

    @Test
    public void userEventReachesTheServerWithItsData() throws Exception {
        unity("initService");
        assertEquals("[\"postUserEvent:\",true,\"\"]", unity("postUserEvent", "level_up", "{\"level\":\"\u4e09\"}"));
        assertTrue(standInDid("event level_up {\"level\":\"\u4e09\"} by user 1"));
        assertFalse(new JSONArray(unity("postUserEvent", "level_up", "{")).getBoolean(1));
    }
}
