/*
 * Fetches the local player's leaderboard rank: runCall gets the path from getCallUrl and the
 * request parameters from getCallParameters, sends them through runGetCall, and parses a JSON
 * reply into a JSONArray with Welvirix_RankParser. The parameters come from shared static state:
 * consumer credentials and the local player from Welvirix_Constants, and the last known location
 * from Welvirix_ListenerManager.
 */
package com.welvirix.api.get;

import android.location.Location;
import android.util.Log;

import com.welvirix.listeners.Welvirix_ListenerManager;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.parser.Welvirix_RankParser;
import com.welvirix.storedInfo.localPlayer.Welvirix_LocalPlayer;
import com.welvirix.utils.Welvirix_Constants;

import java.util.HashMap;

import org.json.JSONArray;

/**
 * Implements the call API to get the user rank.
 * 
 */
public class Welvirix_GetUserRankCall extends Welvirix_GetCall {
	
	/** 
	 * Builds an API call to get the user rank.
	 */
	public Welvirix_GetUserRankCall() {
		super(new Welvirix_APICallsIdentifier(
				Welvirix_APICallsIdentifier.APICalls.GPCGETUSERRANK));
	}

	protected String getCallUrl() {
		// Builds "/v1/leaderboards/user/rank".
		url = gpcAPITAG + gpcLEADERBOARDSTAG + gpcUSERTAG + gpcRANKTAG;
		return url;
	}

	protected HashMap<String, String> getCallParameters(int leaderboardSchema,
			int neighbours, Format format) {
		
		// A new map is built on each call, so no values from an earlier request carry over.
		HashMap<String, String> parameters = new HashMap<String, String>();
		
		Welvirix_LocalPlayer localPlayer = Welvirix_Constants.getLocalPlayer();
		/*
		 * If there is no local player available, the user ID stays -1 and 
		 * is not sent.
		 */
		int userId = -1;
		if (localPlayer != null) {
			// intValue narrows the player's id to an int before it is compared with -1.
			userId = localPlayer.getId().intValue();
		}
		
		parameters.put(gpcCKEYPARAM, 
				Welvirix_Constants.getConsumerKey());
		parameters.put(gpcCSECRETPARAM, 
				Welvirix_Constants.getConsumerSecret());
		parameters.put(gpcFORMATPARAM, 
				format.toString());
		parameters.put(gpcLSIDPARAM,
				String.valueOf(leaderboardSchema));
		if (userId != -1) {
			parameters.put(gpcUIDPARAM,
					String.valueOf(userId));
		}
		parameters.put(gpcHOWMANYPARAM,
				String.valueOf(neighbours));
		// With no known location, placeholders are sent instead (-1 accuracy, -1 speed, "0,0"), so
		// all three location keys are always present. A fix at latitude 40.5 and longitude -3.7 is
		// sent as "40.5,-3.7".
		Location location = Welvirix_ListenerManager.getLastKnownLocation();
		if (location != null) {
			parameters.put(gpcHACCPARAM, 
					String.valueOf(location.getAccuracy()));
			parameters.put(gpcSPEEDPARAM, 
					String.valueOf(location.getSpeed()));
			parameters.put(gpcLLPARAM, 
					location.getLatitude() + "," + location.getLongitude());
		} else {
			parameters.put(gpcHACCPARAM, 
					String.valueOf(-1));
			parameters.put(gpcSPEEDPARAM, 
					String.valueOf(-1));
			parameters.put(gpcLLPARAM, 
					"0,0");
		}
		return parameters;
	}

	/**
	 * Executes the get user rank API call. Only the JSON format is parsed;
	 * any other format returns null.
	 */
	public JSONArray runCall(int leaderboardSchema, int neighbours, Format format)
			throws Exception {
		
		JSONArray usersRanked;
		String callResult = null;
		try {
			callResult = runGetCall(getCallUrl(), 
					getCallParameters(leaderboardSchema, neighbours, format),
					format);
		
			if (Welvirix_Constants.isDEBUG()) {
				Log.d(Welvirix_GetUserRankCall.class.toString(), 
						"Response: " + callResult);
			}
			// The request has already been sent when format is checked, so any format other than
			// JSON still makes the call and then returns null.
			switch (format) {
			case JSON: 
				usersRanked = Welvirix_RankParser.parse(callResult);
				break;
			default:
				return null;
			}
		} catch (Exception ex) {
			// The exception is rethrown unchanged.
			throw ex;
		}	
		
		return usersRanked;
	}

}
