/*
 * Bridges calls from Unity scripts to the native Welvirix service and sends results back to Unity.
 * invokeJava maps the incoming method name to an integer id through getMethodIdentifier, then runs
 * the matching branch. Network-bound calls run in an AsyncTask and reply from its background
 * thread, service start is posted to the Android main thread, and a few queries run on the
 * caller's thread. Each reply is a JSON array string sent with UnityPlayer.UnitySendMessage to the
 * HandleMessage method of the GPCNativeUnityManager object; its first element is the method or
 * event name followed by a colon. Most branches first check
 * Welvirix_ServiceController.isServiceActive(), and the initService and pauseService branches are
 * the ones that store the Unity activity and context in Welvirix_Constants before starting the
 * service.
 */
package com.welvirix.service;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.utils.Welvirix_Constants;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Welvirix_UnityJavaFacade {

    /*
     * Unity Method to Java
     */
    private static final String gpcMethod_GetDashboardWindowName = "showDashboard";
    /**
     * Each name must equal, exactly and case-sensitively, the string Unity passes as methodname,
     * since getMethodIdentifier compares against these; several are also reused as the leading tag
     * of the reply array.
     */
    private static final String gpcMethod_PostScoreName = "postScore";
    private static final String gpcMethod_GetLeaderboardByIdName = "getLeaderboardById";
    private static final String gpcMethod_GetStructureLeaderboardsByIdName = "getStructureLeaderboardsById";
    private static final String gpcMethod_PostUserEventName = "postUserEvent";
    private static final String gpcMethod_InitServiceName = "initService";
    private static final String gpcMethod_StopServiceName = "stopService";
    private static final String gpcMethod_PauseServiceName = "pauseService";
    private static final String gpcMethod_UpdateNicknameName = "updateNickname";
    private static final String gpcMethod_GetNicknameName = "getNickname";
    private static final String gpcMethod_GetHighscoreName = "getHighscore";
    private static final String gpcMethod_GetRankName = "getRank";
    private static final String gpcMethod_SetUnityPluginVersionName = "setUnityPluginVersion";

    /*
     * Java Events to Unity
     */
    private static final String gpcEvent_OnDashboardPresentedName = "onDashboardPresented";
    /**
     * These tags are pushed to Unity, not received from it: onDashboardPresented is sent by the
     * showDashboard branch and onDashboardClosed by sendCloseDashboardEvent.
     */
    private static final String gpcEvent_OnDashboardClosedName = "onDashboardClosed";

    /*
     * Private identifiers for switches
     */
    private static final int gpcMethod_GetDashboardWindowId  = 0;
    /**
     * These ids are the case labels in invokeJava, so they must stay distinct compile-time
     * constants; getMethodIdentifier uses -1 for an unknown name, so no id may be -1.
     */
    private static final int gpcMethod_PostScoreId = 1;
    private static final int gpcMethod_GetLeaderboardByIdId = 2;
    private static final int gpcMethod_GetStructureLeaderboardByIdId = 3;
    private static final int gpcMethod_PostUserEventId = 4;
    private static final int gpcMethod_InitServiceId = 5;
    private static final int gpcMethod_StopServiceId = 6;
    private static final int gpcMethod_PauseServiceId = 7;
    private static final int gpcMethod_UpdateNicknameId = 8;
    private static final int gpcMethod_GetNicknameId = 9;
    private static final int gpcMethod_GetHighscoreId = 10;
    private static final int gpcMethod_GetRankId = 11;
    private static final int gpcMethod_SetUnityPluginVersionId = 12;

    /*
     * Facade implementation
     */
    public static void invokeJava(String methodname, ArrayList<Object> parameters){
        // Final copies so the anonymous AsyncTask and Runnable classes below can capture the name
        // and arguments.
        final String methodName = methodname;
        final ArrayList<Object> args = parameters;


        // With debug logging on, getMethodIdentifier runs twice, once for the log and once for the
        // switch; it has no side effects, so both give the same id.
        if(Welvirix_Constants.isDEBUG())
            Log.d(Welvirix_UnityJavaFacade.class.toString(), "invokeJava receive " + methodName + " with id " + getMethodIdentifier(methodName));

        // An unknown name maps to -1, which matches no case, so the call does nothing and Unity
        // gets no reply.
        switch (getMethodIdentifier(methodName)) {
            case gpcMethod_GetDashboardWindowId: {

                // When the service is inactive this branch sends nothing back, unlike postScore or
                // getNickname, which reply with an error.
                if(Welvirix_ServiceController.isServiceActive()) {

                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            // args must hold Integer values at positions 0 and 1; the (int) cast
                            // unboxes them, so a null or non-Integer element throws inside the
                            // background thread.
                            int leaderboardId = (int) args.get(0);
                            int leaderboardSchema = (int) args.get(1);

                            try {
                                // The stack counter is raised before the dashboard opens; the
                                // stopService and pauseService branches reset it with
                                // eraseStackCall.
                                Welvirix_Constants.addStackCall();
                                Welvirix_ServiceController.showLeaderboardView(leaderboardId, leaderboardSchema);
                                // Success reply is ["onDashboardPresented:",true,"done"].
                                UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcEvent_OnDashboardPresentedName + ":\"," + "true" + "," + "\"" + "done" + "\"" + "]");
                            } catch (Welvirix_BadRequestException e) {
                                e.printStackTrace();
                                // JSONObject.quote escapes quotes and backslashes in the message,
                                // and String.valueOf turns a null message into the text null, so
                                // an exception without a message gives
                                // ["onDashboardPresented:",false,"null"].
                                final String dashboardUnityParameters = "[\"" + gpcEvent_OnDashboardPresentedName + ":\"," + "false" + "," + JSONObject.quote(String.valueOf(e.getMessage())) + "]";
                                UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage",dashboardUnityParameters);
                            } catch (Welvirix_ResponseFormatingErrorException e) {
                                e.printStackTrace();
                                final String dashboardUnityParameters = "[\"" + gpcEvent_OnDashboardPresentedName + ":\"," + "false" + "," + JSONObject.quote(String.valueOf(e.getMessage())) + "]";
                                UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage",dashboardUnityParameters);
                            }
                            return null;
                        }
                    }.execute();
                }
                break;
            }

            case gpcMethod_PostScoreId: {

                if(Welvirix_ServiceController.isServiceActive()) {
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            Welvirix_ScoreResponse response = null;

                            // Unity sends the score first and the leaderboard id second, while
                            // postScore takes them in the opposite order.
                            final int score = (int) args.get(0);
                            final int leaderboardId = (int) args.get(1);

                            try {
                                response = Welvirix_ServiceController.postScore(leaderboardId, score);
                                // Example: score 500 on leaderboard 3 that beats the old best
                                // gives ["postScore:",<id from response>,true,3,"done"]; the
                                // second slot is the id reported in the response, the fourth is
                                // the one requested.
                                final String postScoreUnityParameters = "[\"" + gpcMethod_PostScoreName + ":\"," + response.getLeaderboardId() + "," + ((response.isHighScore()) ? "true" : "false") + "," + leaderboardId + "," + "\"" + "done" + "\"" + "]";
                                UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", postScoreUnityParameters);
                            } catch (Exception e) {
                                // Any failure, including a null response whose getter throws
                                // inside the try, reports -1 and false while keeping the requested
                                // leaderboard id in the fourth slot.
                                final String postScoreUnityParameters = "[\"" + gpcMethod_PostScoreName + ":\"," + "-1" + "," + "false" + "," + leaderboardId + "," + JSONObject.quote(String.valueOf(e.getMessage())) + "]";
                                UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", postScoreUnityParameters);
                            }


                            return null;
                        }
                    }.execute();
                }else{
                    // No task runs here and args are never read, so both id slots are -1.
                    final String postScoreUnityParameters = "[\"" + gpcMethod_PostScoreName + ":\"," + "-1" + "," + "false" + "," + "-1" +","  + "\"" + "Welvirix service is not active" + "\"" + "]";
                    UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", postScoreUnityParameters);
                }
                break;
            }

            case gpcMethod_GetLeaderboardByIdId: {

                if(Welvirix_ServiceController.isServiceActive()) {

                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            // The empty object is replaced by getLeaderboardById's result; the
                            // reply embeds that object's JSON text directly as the second array
                            // element.
                            JSONObject response = new JSONObject();
                            final int leaderboardId = (int) args.get(0);
                            response = Welvirix_ServiceController.getLeaderboardById(leaderboardId);
                            UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcMethod_GetLeaderboardByIdName + ":\"," + response.toString() + "]");
                            return null;
                        }
                    }.execute();
                }
                break;
            }

            case gpcMethod_GetStructureLeaderboardByIdId: {

                if(Welvirix_ServiceController.isServiceActive()) {

                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            JSONObject response = new JSONObject();
                            final int leaderboardId = (int) args.get(0);
                            final int leaderboardSchemaId = (int) args.get(1);
                            try {
                                // A leaderboard id of -1 selects lookup by schema id instead; for
                                // any other id the schema id is still unboxed above but not used.
                                if (leaderboardId != -1) {
                                    response = Welvirix_ServiceController.getLeaderboardStructureRawDataById(leaderboardId);
                                } else {
                                    response = Welvirix_ServiceController.getLeaderboardStructureRawDataBySchemaId(leaderboardSchemaId);
                                }
                                UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcMethod_GetStructureLeaderboardsByIdName + ":\"," + response.toString() + "]");
                            } catch (Welvirix_BadRequestException e) {
                                // On either exception only the stack trace is printed, and no
                                // message is sent to Unity for this call.
                                e.printStackTrace();
                            } catch (Welvirix_ResponseFormatingErrorException e) {
                                e.printStackTrace();
                            }
                            return null;
                        }
                    }.execute();
                }
                break;
            }

            case gpcMethod_PostUserEventId: {
                if(Welvirix_ServiceController.isServiceActive()) {

                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {

                            // args[1] carries the event parameters as a JSON object string.
                            final String event = (String) args.get(0);
                            final String json =  (String) args.get(1);
                            try {
                                // Parsed inside the try, so malformed JSON gets a failure reply.
                                // Gson parses into an untyped map, so JSON numbers arrive as Double.
                                HashMap<String, Object> parameters = new Gson().fromJson(json, HashMap.class);
                                final boolean response = Welvirix_ServiceController.postUserEvent(event, parameters);
                                // Both a true and a false result reply with an empty error string;
                                // only an exception fills that slot.
                                UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcMethod_PostUserEventName + ":\"," + ((response)?"true":"false") +  "," +"\"" + ""+ "\"" + "]");
                            } catch (Exception e) {
                                UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcMethod_PostUserEventName + ":\"," + "false"+"," + JSONObject.quote(String.valueOf(e.getMessage())) + "]");
                            }
                            return null;

                        }
                    }.execute();
                }

                break;
            }

            case gpcMethod_InitServiceId: {

                // A Handler bound to the main looper runs the runnable on the Android main thread;
                // post returns at once, so invokeJava returns before initService has run and a
                // call made right after can still find the service inactive.
                Handler mHandler = new Handler(Looper.getMainLooper());
                Runnable myRunnable = new Runnable() {
                    public void run() {
                        //initialize Welvirix_Constants with currentActivity and Context
                        Welvirix_Constants.setContext(UnityPlayer.currentActivity.getBaseContext());
                        Welvirix_Constants.setCurrentActivity(UnityPlayer.currentActivity);
                        // The activity and its base context are stored in Welvirix_Constants
                        // before initService is called, within the same main-thread run.
                        Welvirix_ServiceController.initService(Welvirix_Constants.RunningSource.UNITY);
                    }
                };
                mHandler.post(myRunnable);


                break;
            }

            case gpcMethod_StopServiceId: {


                // Unlike most branches, stop runs on the caller's thread whether or not the
                // service is active.
                if(Welvirix_Constants.isDEBUG())
                    Log.d(Welvirix_UnityJavaFacade.class.toString(), "Enter in stop service with stack " +  Welvirix_Constants.getCALLSTACKCOUNTER());

                // The stack counter is cleared before stopping, the same order the pauseService
                // branch uses.
                Welvirix_Constants.eraseStackCall();
                Welvirix_ServiceController.stopService();
                break;
            }

            case gpcMethod_PauseServiceId: {
                // pauseService toggles: an active service is stopped exactly as stopService does,
                // and an inactive one is started exactly as initService does, through the main
                // thread.
                if(Welvirix_ServiceController.isServiceActive()) {
                    Welvirix_Constants.eraseStackCall();
                    Welvirix_ServiceController.stopService();
                }else{
                    Handler mHandler = new Handler(Looper.getMainLooper());
                    Runnable myRunnable = new Runnable() {
                        public void run() {
                            //initialize Welvirix_Constants with currentActivity and Context
                            Welvirix_Constants.setContext(UnityPlayer.currentActivity.getBaseContext());
                            Welvirix_Constants.setCurrentActivity(UnityPlayer.currentActivity);

                            Welvirix_ServiceController.initService(Welvirix_Constants.RunningSource.UNITY);

                        }
                    };
                    mHandler.post(myRunnable);
                }
                break;
            }

            case gpcMethod_UpdateNicknameId: {

                if(Welvirix_ServiceController.isServiceActive()) {

                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            final String nickname = (String) args.get(0);
                            // Starts as a default instance so the catch block can still read its
                            // fields when updateUserNickname throws before assigning.
                            Welvirix_NicknameResponse response = new Welvirix_NicknameResponse();
                            try {
                                response = Welvirix_ServiceController.updateUserNickname(nickname);
                                // Reply layout is ["updateNickname:",true,<suggestion or
                                // "none">,<available>,<requested nickname>,<error>]; an available
                                // name puts "none" in the suggestion slot, otherwise
                                // suggestedNickname goes there.
                                UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcMethod_UpdateNicknameName + ":\"," + "true" + "," + JSONObject.quote((response.isNicknameAvailable()) ? "none" : String.valueOf(response.suggestedNickname)) + "," + ((response.isNicknameAvailable()) ? "true" : "false") + "," + JSONObject.quote(nickname) + "," + "\"" + "" + "\"" + "]");
                            } catch (Exception e) {
                                UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcMethod_UpdateNicknameName + ":\"," + "true" + "," + JSONObject.quote((response.isNicknameAvailable()) ? "none" : String.valueOf(response.suggestedNickname)) + "," + ((response.isNicknameAvailable()) ? "true" : "false") + "," + JSONObject.quote(nickname) + "," + JSONObject.quote(String.valueOf(e.getMessage())) + "]");
                            }
                            return null;
                        }
                    }.execute();
                }else{
                    Welvirix_NicknameResponse response = new Welvirix_NicknameResponse();
                    // The suggestion and availability slots come from a default response, not from
                    // any server answer, and args[0] is still read for the nickname slot.
                    UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcMethod_UpdateNicknameName + ":\"," + "true" + "," + JSONObject.quote((response.isNicknameAvailable()) ? "none" : String.valueOf(response.suggestedNickname)) + "," + ((response.isNicknameAvailable()) ? "true" : "false") + "," + JSONObject.quote((String) args.get(0)) +"," + "\"" + "Welvirix service is not active" + "\"" + "]");
                }
                break;
            }

            case gpcMethod_GetNicknameId: {

                if(Welvirix_ServiceController.isServiceActive()) {

                    // Runs on the caller's thread with no AsyncTask, so the reply is sent before
                    // invokeJava returns.
                    final String nickname = Welvirix_ServiceController.getPlayerNickname();

                    UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcMethod_GetNicknameName + ":\"," + "true" + "," + JSONObject.quote(nickname) + "," + "\"" + "" + "\"" + "]");
                }else{
                    UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcMethod_GetNicknameName + ":\"," + "false" + "," + "\"" + "\"" + "," + "\"" + "Welvirix service is not active" + "\"" + "]");
                }

                break;
            }

            case gpcMethod_GetHighscoreId: {

                // Starts empty, so the inactive reply still carries an array:
                // ["getHighscore:",false,[],"Welvirix service is not active"].
                JSONArray highscore = new JSONArray();
                if(Welvirix_ServiceController.isServiceActive()) {
                    // Read on the caller's thread; the array's JSON text is concatenated straight
                    // into the reply.
                    highscore = Welvirix_ServiceController.getPlayerGlobalHighscore();

                    UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcMethod_GetHighscoreName + ":\"," + "true" + "," + highscore + "," + "\"" + "" + "\"" + "]");
                }else{

                    UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcMethod_GetHighscoreName + ":\"," + "false" + "," + highscore + "," + "\"" + "Welvirix service is not active" + "\"" + "]");
                }
                break;
            }

            case gpcMethod_GetRankId: {


                if(Welvirix_ServiceController.isServiceActive()) {
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            JSONArray rank = new JSONArray();
                            // Both args must be Integers; the schema id is echoed in the third
                            // slot of both the success and failure replies.
                            final int leaderboardSchemaId = (int) args.get(0);
                            final int neighbours = (int) args.get(1);
                            try {
                                rank = Welvirix_ServiceController.getPlayerRank(leaderboardSchemaId, neighbours);
                                // Reply layout is ["getRank:",<ok>,<schema id>,<rank array>,"<error>"].
                                // On failure rank stays the empty array.
                                UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcMethod_GetRankName + ":\"," + "true" + "," + leaderboardSchemaId +  "," +rank + "," + "\"" + "" + "\"" + "]");
                            } catch (Exception e) {
                                UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcMethod_GetRankName + ":\"," + "false" + "," + leaderboardSchemaId +  "," +rank + "," +JSONObject.quote(String.valueOf(e.getMessage())) + "]");
                            }
                            return null;
                        }
                    }.execute();
                }else{
                    // In this reply the fourth slot holds the neighbour count rather than a rank
                    // array.
                    UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcMethod_GetRankName + ":\"," + "false" + "," + (int)args.get(0) +  "," + (int)args.get(1) + "," +"\"" + "Welvirix service is not active" + "\"" + "]");
                }
                break;
            }

            case gpcMethod_SetUnityPluginVersionId: {
                // Stores the version string without checking the service state and without sending
                // any reply.
                final String version  = (String)args.get(0);

                Welvirix_Constants.setNonNativeClientVersion(version);
                break;
            }
        }
    }

    /**
     * A chain of exact string comparisons (compareTo returns 0 only for equal strings) tried in
     * declaration order, returning the first matching id or -1; a null name throws
     * NullPointerException. For example, "getRank" fails the first eleven comparisons, matches the
     * twelfth and yields 11.
     */
    private static int getMethodIdentifier(String methodName){
        return (methodName.compareTo(gpcMethod_GetDashboardWindowName) == 0)?gpcMethod_GetDashboardWindowId:
                ((methodName.compareTo(gpcMethod_PostScoreName) == 0)?gpcMethod_PostScoreId:
                        ((methodName.compareTo(gpcMethod_GetLeaderboardByIdName) == 0)?gpcMethod_GetLeaderboardByIdId:
                                ((methodName.compareTo(gpcMethod_GetStructureLeaderboardsByIdName) == 0)?gpcMethod_GetStructureLeaderboardByIdId:
                                        (methodName.compareTo(gpcMethod_PostUserEventName) == 0)?gpcMethod_PostUserEventId:
                                                (methodName.compareTo(gpcMethod_InitServiceName) == 0)?gpcMethod_InitServiceId:
                                                        (methodName.compareTo(gpcMethod_StopServiceName) == 0)?gpcMethod_StopServiceId:
                                                                (methodName.compareTo(gpcMethod_PauseServiceName) == 0)?gpcMethod_PauseServiceId:
                                                                        (methodName.compareTo(gpcMethod_UpdateNicknameName) == 0)?gpcMethod_UpdateNicknameId:
                                                                                (methodName.compareTo(gpcMethod_GetNicknameName) == 0)?gpcMethod_GetNicknameId:
                                                                                        (methodName.compareTo(gpcMethod_GetHighscoreName) == 0)?gpcMethod_GetHighscoreId:
                                                                                                (methodName.compareTo(gpcMethod_GetRankName) == 0)?gpcMethod_GetRankId:
                                                                                                        (methodName.compareTo(gpcMethod_SetUnityPluginVersionName) == 0)? gpcMethod_SetUnityPluginVersionId:-1)
                        )
                );
    }

    /**
     * Sends ["resume:", 0] with no event constant and no service check.
     */
    public static void resumeUnity(){
        UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + "resume" + ":\", 0]");
    }

    public static void sendCloseDashboardEvent(){
        // Sends ["onDashboardClosed:",true,"done"], the same shape as the successful
        // onDashboardPresented message.
        UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage","[\"" + gpcEvent_OnDashboardClosedName + ":\"," + "true" + "," +"\"" + "done" + "\"" + "]");

    }
}
