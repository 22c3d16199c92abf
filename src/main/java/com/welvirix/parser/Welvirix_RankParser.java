/*
 * Turns a rank response into a JSON array with one object per leaderboard. Each object holds the
 * place latitude, longitude and name, a ranking array of rank, nickname, date and value entries,
 * and a playerInfo object for the entry whose userId matches the local player's id. The local
 * player comes from Welvirix_Constants and must be set before parsing. Any required key that is
 * missing throws JSONException, which is logged in debug mode and rethrown, so callers never get a
 * partial array.
 */
package com.welvirix.parser;

import android.util.Log;

import com.welvirix.storedInfo.localPlayer.Welvirix_LocalPlayer;
import com.welvirix.utils.Welvirix_Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Welvirix_RankParser {

	/** Key containing the response */
	private static String gpcRESPONSEFIELD = "response";
	
	/**
	 * The FIELD constants are keys read from the server JSON; the TAG constants below are keys
	 * written into the returned objects.
	 */
	private static String gpcLEADERBOARDSFIELD = "leaderboards";
	private static String gpcLEADERBOARDCONTENTFIELD = "leaderboardContent";
	private static String gpcLEADERBOARDMETADATAFIELD = "leaderboardMetadata";
	private static String gpcPLACEMETADATAFIELD = "placeMetadata";
	private static String gpcLATITUDEFIELD = "latitude";
	private static String gpcLONGITUDEFIELD = "longitude";
	private static String gpcNAMEFIELD = "name";
	private static String gpcRANKINGFIELD = "ranking";
	private static String gpcRANKFIELD = "rank";
	private static String gpcSCOREFIELD = "score";
	private static String gpcDATEFIELD = "date";
	private static String gpcNICKNAMEFIELD = "nickname";
	private static String gpcVALUEFIELD = "value";
	private static String gpcIDFIELD = "userId";
	
	private static String gpcLATITUDETAG = "latitude";
	private static String gpcLONGITUDETAG = "longitude";
	private static String gpcPLACENAMETAG = "placeName";
	private static String gpcPLAYERRANKTAG = "userRank";
	private static String gpcSCOREDATETAG = "scoreDate";
	private static String gpcPLAYERNICKNAMETAG = "userNickname";
	private static String gpcSCOREVALUETAG = "scoreValue";
	private static String gpcPLAYERINFOTAG = "playerInfo";
	private static String gpcRANKINGTAG = "ranking";
	
	/**
	 * Parses the string obtained for the call of getUserRank and returns, for each leaderboard, its place data, its rankings and the local player's entry.
	 * @param jsonString - JSON String of the rank response.
	 * @return The JSON Array with the information of each leaderboard.
	 */
	public static JSONArray parse(String jsonString)
		throws JSONException
	{
		JSONArray returnedObject = new JSONArray();
		try
		{
			JSONObject jsonObject = new JSONObject(jsonString);
			
			// Casting means a response value that is not a JSON object throws ClassCastException,
			// which the catch below does not handle.
			JSONObject response = (JSONObject) jsonObject.get(gpcRESPONSEFIELD);
			JSONArray leaderboards = response.getJSONArray(gpcLEADERBOARDSFIELD);
			
			for(int i = 0; i < leaderboards.length(); i++)
			{
				JSONObject leaderboardInfo = new JSONObject();
				
				JSONObject leaderboard = leaderboards.getJSONObject(i);
				JSONObject leaderboardMetaData = leaderboard.getJSONObject(gpcLEADERBOARDMETADATAFIELD);
				
				JSONObject placeMetaData = leaderboardMetaData.getJSONObject(gpcPLACEMETADATAFIELD);
				// Read with getString, so the coordinates are stored as strings, not numbers.
				leaderboardInfo.put(gpcLATITUDETAG, placeMetaData.getString(gpcLATITUDEFIELD));
				leaderboardInfo.put(gpcLONGITUDETAG, placeMetaData.getString(gpcLONGITUDEFIELD));
				leaderboardInfo.put(gpcPLACENAMETAG, placeMetaData.getString(gpcNAMEFIELD));				
				
				JSONObject leaderboardContent = leaderboard.getJSONObject(gpcLEADERBOARDCONTENTFIELD);
				
				JSONObject userInfo = new JSONObject();
				JSONArray rankings = leaderboardContent.getJSONArray(gpcRANKINGFIELD);
				
				// Fetched once per leaderboard; a null local player or null id throws
				// NullPointerException.
				Welvirix_LocalPlayer localPlayer = Welvirix_Constants.getLocalPlayer();
				Double localPlayerId = localPlayer.getId();
				
				JSONArray leaderboardRankings = new JSONArray();
				for(int j = 0; j < rankings.length(); j++)
				{
					JSONObject playerRanking = rankings.getJSONObject(j);
					JSONObject playerInfo = new JSONObject();
					
					// Each ranking entry must have rank plus a score object holding nickname,
					// date, value and userId, or JSONException ends the whole parse.
					Integer playerRank = playerRanking.getInt(gpcRANKFIELD);
					
					JSONObject scoreInfo = playerRanking.getJSONObject(gpcSCOREFIELD);
					String playerNickname = scoreInfo.getString(gpcNICKNAMEFIELD);
					Double scoreDate = scoreInfo.getDouble(gpcDATEFIELD);
					Double scoreValue = scoreInfo.getDouble(gpcVALUEFIELD);
					Double userId = scoreInfo.getDouble(gpcIDFIELD);
					
					playerInfo.put(gpcPLAYERRANKTAG, playerRank);
					playerInfo.put(gpcPLAYERNICKNAMETAG, playerNickname);
					playerInfo.put(gpcSCOREDATETAG, scoreDate);
					playerInfo.put(gpcSCOREVALUETAG, scoreValue);
					leaderboardRankings.put(playerInfo);
					
					// The ids are compared after truncation to int, and -1 on either side never
					// matches. For example, 42.0 and 42.0 match, while -1.0 and -1.0 do not.
					if((userId.intValue() != -1) && (localPlayerId.intValue() != -1) && (userId.intValue() == localPlayerId.intValue()))
					{
						// userInfo is created once per leaderboard, so if several entries match,
						// the later ones overwrite these keys. If none match, playerInfo is
						// absent.
						userInfo.put(gpcPLAYERRANKTAG, playerRank);
						userInfo.put(gpcPLAYERNICKNAMETAG, playerNickname);
						userInfo.put(gpcSCOREDATETAG, scoreDate);
						userInfo.put(gpcSCOREVALUETAG, scoreValue);
						
						leaderboardInfo.put(gpcPLAYERINFOTAG, userInfo);
					}
				}
				
				// An empty ranking array leaves the ranking key out of the leaderboard object.
				if(leaderboardRankings.length() > 0)
					leaderboardInfo.put(gpcRANKINGTAG, leaderboardRankings);
				
				if((leaderboardContent.length() > 0) && (leaderboardMetaData.length() > 0))
					returnedObject.put(leaderboardInfo);
			}
		}
		catch (JSONException e)
		{
			if(Welvirix_Constants.isDEBUG())
				Log.d(Welvirix_UserInfoParser.class.toString(), "Parsing failure: " + e.getMessage());
			
			throw e;
		}
		
		// An empty leaderboards array gives an empty result.
		return returnedObject;
	}	
}
