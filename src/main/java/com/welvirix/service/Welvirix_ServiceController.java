package com.welvirix.service;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.welvirix.api.get.Welvirix_GetCall;
import com.welvirix.api.get.Welvirix_GetHierarchyLeaderboardByIdCall;
import com.welvirix.api.get.Welvirix_GetLeaderboardByIdCall;
import com.welvirix.api.get.Welvirix_GetNearestLeaderboardByIdCall;
import com.welvirix.api.get.Welvirix_GetUserRankCall;
import com.welvirix.api.post.Welvirix_PostNicknameCall;
import com.welvirix.api.post.Welvirix_PostScoreCall;
import com.welvirix.api.post.event.Welvirix_PostFirstSessionStartCall;
import com.welvirix.api.post.event.Welvirix_PostSessionEndCall;
import com.welvirix.api.post.event.Welvirix_PostSessionStartCall;
import com.welvirix.api.post.event.Welvirix_PostUserEventCall;
import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_ConfigurationErrorException;
import com.welvirix.error.Welvirix_NotInitializationException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.infoManagement.recoverySystem.Welvirix_RecoverySystem;
import com.welvirix.listeners.Welvirix_ListenerManager;
import com.welvirix.storedInfo.Welvirix_SessionManager;
import com.welvirix.storedInfo.localPlayer.Welvirix_LocalPlayer;
import com.welvirix.utils.Welvirix_Constants;
import com.welvirix.utils.Welvirix_OpenUDID_manager;
import com.welvirix.view.Welvirix_View;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Welvirix ServiceController
 * Used as the main Controller, within the MVC model, providing a public API to connect to the Welvirix service
 * and interact with the server
 * 
 */
public final class Welvirix_ServiceController{
	
	/**
	 * This method will initialize the connection to Welvirix server.
	 * 
	 * This method must be called with a RunningSource instance as parameter.
	 * 
	 * <p><i>Example:</i></p>
	 * - <i>Called during the onCreate of the current Activity (changing the value of {@link Welvirix_Constants.RunningSource RunningSource} accordingly to the type of project running):</i><br/>
	 * {@code @Override}<br/>
	 * {@code public void onCreate(Bundle savedInstanceState) {}<br/>
	 * {@code 	super.onCreate(savedInstanceState);}<br/>
	 * {@code 	Welvirix_ServiceController.initService(Welvirix_Constants.RunningSource.NATIVE);}<br/>
	 * {@code 	}<br/>
	 * {@code 	...}<br/>
	 * {@code }}<br/><br/>
	 * - <i>Called at the beginning of a C# code project (changing the value of {@link Welvirix_Constants.RunningSource RunningSource} accordingly to the type of project running):</i><br/>
	 * {@code Welvirix_ServiceController.initService(Welvirix_Constants.RunningSource.UNITY);}<br/>
	 * {@code 	}<br/>
	 * {@code 	...}<br/>
	 * 
	 * @param source
	 * 	The type of the project which initializes interaction with Welvirix service (NATIVE or UNITY)
	 * @return if the connection was successfully initialized
	 */
	public static boolean initService(Welvirix_Constants.RunningSource source){
		try{
			if(!Welvirix_Constants.checkConfigValues()){
				// A failed configuration check returns false without adding a stack call, and the
				// service stays inactive.
				return false;
			}else{
				// Setup runs only while the service is inactive, that is until its background part
				// below has run. Every later successful call skips it but still adds a stack call,
				// so each initService is meant to be paired with a stopService.
				if(!Welvirix_Constants.isServiceActive()){
					// Check OpenUDID for the current user
					Welvirix_OpenUDID_manager.sync(Welvirix_Constants.getServiceContext());
					
					// Initilializes the interaction and event listeners
					Welvirix_ListenerManager.init(Welvirix_Constants.getServiceContext());
					Welvirix_Constants.setRunningSource(source);
					Welvirix_Constants.setServerUrl();
					
					/*
					 * Calls the init of other Welvirix classes
					 * 
					 * First initialize the basic Constants, then the Recovery System,
					 * and finally send the session start event.
					 */
					new AsyncTask<Void,Void,Void>(){
						@Override
						protected Void doInBackground(Void... params) {
							// This runs on the AsyncTask background thread after initService has
							// already returned true. The service counts as active only once both
							// inits have run, so other methods find the local player loaded.
							Welvirix_Constants.init(source);
							Welvirix_RecoverySystem.init();
							Welvirix_Constants.setServiceActive(true);
							
							try{
								// Report a dedicated event if this is the first service session
								if(Welvirix_SessionManager.isFirstServiceSession()){
									new Welvirix_PostFirstSessionStartCall().runCall();
								}else{
									new Welvirix_PostSessionStartCall().runCall();
								}
							}catch (Welvirix_BadRequestException e) {
								// A failed session start event is only logged, and only in debug
								// mode. Initialization still counts as successful and the stack
								// call is still added.
								if(Welvirix_Constants.isDEBUG())
									Log.d(Welvirix_ServiceController.class.toString(),"Failure to send session start event: "+e.getMessage());
							}catch (Welvirix_ResponseFormatingErrorException e) {
								if(Welvirix_Constants.isDEBUG())
									Log.d(Welvirix_ServiceController.class.toString(),"Failure to send session start event: "+e.getMessage());
							}
							return null;
						}
					}.execute();
					
					if(Welvirix_Constants.isDEBUG())
						Log.d(Welvirix_ServiceController.class.toString(), "Welvirix service initialized");
				}
				
				// Add a call to the stack
				Welvirix_Constants.addStackCall();
				return true;
			}
		}catch(Welvirix_ConfigurationErrorException e){
			// A configuration error also returns false without adding a stack call.
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * This method will stop the connection to Welvirix and send the session end event.
	 * 
	 * <p>The service is only stopped when the call stack is empty.</p>
	 * 
	 * <p><i>Example:</i></p>
	 * - <i>Stops the service during the onDestroy of the current Activity:</i><br/>
	 * {@code @Override}<br/>
	 * {@code public void onDestroy() {}<br/>
	 * {@code 	Welvirix_ServiceController.stopService();}<br/>
	 * {@code 	super.onDestroy();}<br/>
	 * {@code 	}<br/>
	 * {@code 	...}<br/>
	 * {@code }}<br/><br/>
	 */
	public static void stopService(){
		// A native app's stop takes back the stack call of its initService; the Unity facade
		// takes back its own before it calls this.
		if(Welvirix_Constants.getRunningSource() == Welvirix_Constants.RunningSource.NATIVE) Welvirix_Constants.eraseStackCall();
		// While the call stack is not empty, this call does nothing more.
		if(Welvirix_Constants.isCallStackEmpty()){
			if(Welvirix_Constants.isServiceActive()){
				// Stops all Intefaces and Listener
				Welvirix_Constants.setServiceActive(false);
				Welvirix_ListenerManager.stop();
				
				// Sends the session end event
				new AsyncTask<Void,Void,Void>(){
					@Override
					protected Void doInBackground(Void... params) {
						try{
							new Welvirix_PostSessionEndCall().runCall();
						}catch (Welvirix_BadRequestException e) {
							// A failed session end event is only logged in debug mode and is
							// otherwise dropped.
							if(Welvirix_Constants.isDEBUG())
								Log.d(Welvirix_ServiceController.class.toString(),"Failure to send session end event: "+e.getMessage());
						}catch (Welvirix_ResponseFormatingErrorException e) {
							if(Welvirix_Constants.isDEBUG())
								Log.d(Welvirix_ServiceController.class.toString(),"Failure to send session end event: "+e.getMessage());
						}
						return null;
					}
				}.execute();
				
				// The shutdown runs right after the session end task is queued, not after that
				// call has finished. The background call may still be in flight when shutDown
				// runs.
				Welvirix_Constants.shutDown();
			}else{
				// Stopping an inactive service only prints a stack trace, and no exception reaches
				// the caller.
				new Welvirix_NotInitializationException("stopService").printStackTrace();
			}
		}
	}
	
	/**
	 * This method will allows to check if Welvirix is currently reachable within a call to {@link Welvirix_ServiceController#initService(
	 * Welvirix_Constants.RunningSource) initService} and {@link Welvirix_ServiceController#stopService() stopService}
	 * 
	 * @return {@code true} if Welvirix is available and can be used or {@code false} if the service is not active
	 */
	public static boolean isServiceActive(){
		return Welvirix_Constants.isServiceActive();
	}
	
	/**
	 * Retrieve the {@link JSONObject} containing the applications leaderboards structure using a leaderboard id to specify a specific leaderboard
	 * 
	 * @param leaderboardId
	 * 	The id of the leaderboard to display on the leaderboard view
	 * @return the leaderboard structure {@link JSONObject} 
	 */
	public static JSONObject getLeaderboardStructureRawDataById(int leaderboardId){
		// The result is never null. An inactive service, a failed request or an unparsable
		// response all produce an empty JSONObject.
		JSONObject result = new JSONObject();
		String rawResponse;
		try {
			if(Welvirix_Constants.isServiceActive()){
				rawResponse = new Welvirix_GetHierarchyLeaderboardByIdCall().runCall(leaderboardId,Welvirix_GetCall.Format.JSON);
				result = new JSONObject(rawResponse);
			}else{
				new Welvirix_NotInitializationException("getLeaderboardStructureRawDataById").printStackTrace();
			}
		} catch (JSONException e) {
			new Welvirix_ResponseFormatingErrorException("Response formating error: "+e.getMessage(), e.getStackTrace()).printStackTrace();
		} catch (Welvirix_BadRequestException e) {
			e.printStackTrace();
		} catch (Welvirix_ResponseFormatingErrorException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Retrieve the {@link JSONObject} containing the applications leaderboards structure using a leaderboard schema id to specify a specific leaderboard
	 * 
	 * @param leaderboardSchemaId
	 * 	The id of the leaderboard schema to display on the leaderboard view
	 * @return the leaderboard structure {@link JSONObject}
	 * @throws Welvirix_BadRequestException
	 * @throws Welvirix_ResponseFormatingErrorException
	 */
	public static JSONObject getLeaderboardStructureRawDataBySchemaId(int leaderboardSchemaId) throws Welvirix_BadRequestException, Welvirix_ResponseFormatingErrorException{
		// Both exceptions in the throws clause are caught below, so callers get an empty
		// JSONObject on failure instead.
		JSONObject result = new JSONObject();
		String rawResponse;
		try {
			if(Welvirix_Constants.isServiceActive()){
				rawResponse = new Welvirix_GetNearestLeaderboardByIdCall().runCall(leaderboardSchemaId,Welvirix_GetCall.Format.JSON);
				result = new JSONObject(rawResponse);
			}else{
				new Welvirix_NotInitializationException("getLeaderboardStructureRawDataBySchemaId").printStackTrace();
			}
		} catch (JSONException e) {
			new Welvirix_ResponseFormatingErrorException("Response formqting error: "+e.getMessage(), e.getStackTrace()).printStackTrace();
		} catch (Welvirix_BadRequestException e) {
			e.printStackTrace();
		} catch (Welvirix_ResponseFormatingErrorException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Retrieve the {@link JSONObject} containing the applications leaderboards details and scores using a leaderboard id
	 * 
	 * @param leaderboardId
	 * 	The id of the leaderboard to wanted to retrieve
	 * @return the leaderboard {@link JSONObject}
	 */
	public static JSONObject getLeaderboardById(int leaderboardId){
		
		// The result falls back to an empty JSONObject on an inactive service, a bad request or a
		// parse failure.
		JSONObject result = new JSONObject();
		String rawResponse;
		try {
			// Check if the service is active
			if(Welvirix_Constants.isServiceActive()){
				rawResponse = new Welvirix_GetLeaderboardByIdCall().runCall(leaderboardId,Welvirix_GetCall.Format.JSON);
				result = new JSONObject(rawResponse);
			}else{
				new Welvirix_NotInitializationException("getLeaderboardById").printStackTrace();
			}
		} catch (JSONException e) {
			new Welvirix_ResponseFormatingErrorException("Error with post score response: "+e.getMessage(),e.getStackTrace()).printStackTrace();
		} catch(Welvirix_BadRequestException e){
			e.printStackTrace();
		} catch (Welvirix_ResponseFormatingErrorException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Post a score to the specified leaderboard by id
	 * 
	 * <p>
	 * If the posted score is a new high score, the local player is updated from the server.
	 * </p>
	 * @param leaderboard_id
	 * 	The leaderboard id
	 * @param score
	 * 	The numeric score number to post on the leaderboard
	 * @return the {@link Welvirix_ScoreResponse} of the call
	 * @throws Welvirix_BadRequestException 
	 * @throws Welvirix_ResponseFormatingErrorException 
	 */
	public static Welvirix_ScoreResponse postScore(int leaderboard_id, int score) throws Welvirix_BadRequestException, Welvirix_ResponseFormatingErrorException{
		// When the service is inactive, the default response object is returned unchanged. Request
		// failures are rethrown to the caller rather than swallowed.
		Welvirix_ScoreResponse response = new Welvirix_ScoreResponse();
		try {
			// Check if the service is active
			if(Welvirix_Constants.isServiceActive()){
				
				// Run the PostScoreCall
				response = new Welvirix_PostScoreCall().runCall(leaderboard_id,score);
				
				// The local player is refreshed from the server only when the server marks the
				// score as a new high score.
				if(response.isHighScore()){
					Welvirix_LocalPlayer player = Welvirix_Constants.getLocalPlayer();
					player.updateFromServer();
				}
				
			}else{
				new Welvirix_NotInitializationException("postScore").printStackTrace();
			}
		}catch(Welvirix_BadRequestException e){
			throw e;
		}catch(Welvirix_ResponseFormatingErrorException e){
			throw e;
		}
		return response;
	}
	
	/**
	 * Post an user event to the current application
	 * 
	 * <p>
	 * This method should be called to post an user event defined inside the Welvirix web management panel.
	 * </p>
	 * 
	 * @param event_id
	 * 	The identifier of the user event to be reported
	 * @param valuesParameter
	 * 	The java {@code HashMap<String,Object>} hash map containing information about the user event
	 * @return the {@code boolean} result of the call
	 * 
	 * @throws Welvirix_BadRequestException
	 * @throws Welvirix_ResponseFormatingErrorException
	 */
	public static boolean postUserEvent(String event_id, HashMap<String,Object> valuesParameter) throws Welvirix_BadRequestException, Welvirix_ResponseFormatingErrorException{
		// The values are serialized before the service check, so this happens even when nothing is
		// sent. Gson turns a null map into the text "null".
		Gson gson = new Gson();
		String values = gson.toJson(valuesParameter);
		// This stays false when the service is inactive.
		boolean result = false;
		try {
			// Check if the service is active
			if(Welvirix_Constants.isServiceActive()){
			
				// Run the PostUserEventCall
				result = new Welvirix_PostUserEventCall(event_id,values).runCall();
				
			}else{
				new Welvirix_NotInitializationException("postUserEvent").printStackTrace();
			}
		}catch(Welvirix_BadRequestException e){
			throw e;
		}catch(Welvirix_ResponseFormatingErrorException e){
			throw e;
		}
		return result;
	}
	
	/**
	 * Show the Leaderboard View for a specific leaderboard schema id.
	 * 
	 * <p>
	 * Show a list of leaderboards for a specified schema in a specific viewer, {@link Welvirix_View Welvirix_View}.<br/>
	 * The current Activity class will be paused during the Welvirix View display.
	 * </p>
	 * 
	 * @param leaderboardSchema
	 * 	The id of the leaderboard schema to display on the leaderboard view
	 * @throws Welvirix_BadRequestException
	 * @throws Welvirix_ResponseFormatingErrorException
	 */
	public static void showLeaderboardView(int leaderboardSchema) throws Welvirix_BadRequestException,Welvirix_ResponseFormatingErrorException{
		// A leaderboard id of -1 is passed when only a schema is given.
		showLeaderboardView(-1,leaderboardSchema);
	}
	
	/**
	 * Show the Leaderboard View for a specific leaderboard id.
	 * 
	 * <p>
	 * Show a list of leaderboards for a specified schema in a specific viewer, {@link Welvirix_View Welvirix_View}.<br/>
	 * The current Activity class will be paused during the Welvirix View display.
	 * </p>
	 * 
	 * @param leaderboardId
	 * 	The id of the leaderboard to display on the leaderboard view
	 * @param leaderboardSchemaId
	 * 	The id of the leaderboard schema to display on the leaderboard view
	 * @throws Welvirix_BadRequestException 
	 * @throws Welvirix_ResponseFormatingErrorException 
	 */
	public static void showLeaderboardView(int leaderboardId, int leaderboardSchemaId) throws Welvirix_BadRequestException,Welvirix_ResponseFormatingErrorException{
		// Open the Welvirix_View passing the Leaderboard data
		Intent i = new Intent(Welvirix_Constants.getCurrentActivity(),Welvirix_View.class);
		// No isServiceActive check is made here. The view is opened from whatever activity
		// Welvirix_Constants currently holds.
		i.putExtra("LBIDPARAM", leaderboardId);
		i.putExtra("LBSCHEMAPARAM", leaderboardSchemaId);
		
		//Show the intent
		Welvirix_Constants.getCurrentActivity().startActivity(i);
	}
	
	/**
	 * The invokeJavaFacade method needed to redirect calls from C# to Java
	 * 
	 * @param methodname
	 * 	The java method name to call
	 * @param parameters
	 * 	The array list of parameters, type {@code ArrayList<Object>}, used to pass the parameters to the java method
	 */
	public static void invokeJavaFacade(String methodname, ArrayList<Object> parameters){
		// All C# calls are routed through Welvirix_UnityJavaFacade by method name.
		Welvirix_UnityJavaFacade.invokeJava(methodname, parameters);
	}

	/**
	 * Update or set the user nickname to be displayed on the leaderboard
	 * 
	 * <p>
	 * This method allows to set or update the user nickname.<br>
	 * If the nickname is available, the local player nickname is updated.
	 * </p>
	 * 
	 * @param newName
	 *            the user nickname
	 * 
	 * @return the {@link Welvirix_NicknameResponse} providing information on nickname proposition
	 * @throws Welvirix_BadRequestException
	 * @throws Welvirix_ResponseFormatingErrorException 
	 */
	public static Welvirix_NicknameResponse updateUserNickname(String newName) throws Welvirix_BadRequestException,Welvirix_ResponseFormatingErrorException{
		// Unlike the other server calls, this one runs without an isServiceActive check.
		Welvirix_NicknameResponse response = new Welvirix_NicknameResponse();
		try{
			// Run the PostNicknameCall
			response = new Welvirix_PostNicknameCall().runCall(newName);
			
			// Check if the nickname was valid
			if(response.isNicknameAvailable()){
				if(Welvirix_Constants.isDEBUG())
					Log.d(Welvirix_ServiceController.class.toString(),"Update nickname done");
				Welvirix_LocalPlayer player = Welvirix_Constants.getLocalPlayer();
				player.setNickname(newName);
			}else{
				if(Welvirix_Constants.isDEBUG())
					Log.d(Welvirix_ServiceController.class.toString(), "Update nickname fail");
			}
			
		}catch(Welvirix_BadRequestException e){
			throw e;
		}catch(Welvirix_ResponseFormatingErrorException e){
			throw e;
		}
		return response;
	}
	
	/**
	 * Unlike the other getters, an inactive service is reported by throwing
	 * Welvirix_NotInitializationException rather than by printing it.
	 */
	public static JSONArray getPlayerRank(int leaderboard_schema_id, int neighbors) throws Exception{
		JSONArray rank = new JSONArray();
		
		try{
			if(Welvirix_Constants.isServiceActive()){
				// Run the PlayerRankingCall
				rank = new Welvirix_GetUserRankCall().runCall(leaderboard_schema_id, neighbors, Welvirix_GetCall.Format.JSON);
				
			}else{
				throw new Welvirix_NotInitializationException("getPlayerRank");
			}
			
			if(Welvirix_Constants.isDEBUG())
				Log.d(Welvirix_ServiceController.class.toString(),"Returns: "+rank);
			
			// The rank array from the server is returned as is. It is empty only when the call
			// itself returns an empty array.
			return rank;
		}catch(Exception e){
			throw e;
		}
	}
	
	/**
	 * This reads the cached local player without contacting the server and without checking that
	 * the service is active.
	 */
	public static String getPlayerNickname(){
		Welvirix_LocalPlayer player = Welvirix_Constants.getLocalPlayer();
		return player.getNickname();
	}
	
	/**
	 * This returns the locally cached high score. That cache is refreshed from the server when
	 * postScore reports a new high score.
	 */
	public static JSONArray getPlayerGlobalHighscore(){
		Welvirix_LocalPlayer player = Welvirix_Constants.getLocalPlayer();
		return player.getHighscore();
	}
	
}
