package com.welvirix.parser;

import android.util.Log;

import com.welvirix.utils.Welvirix_Constants;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every key is optional here. Missing sections are left out of the map, and if "response" is
 * absent an empty map is returned.
 */
public final class Welvirix_UserInfoParser {

	/** Key containing the response for user info */
	private static String gpcRESPONSEFIELD = "response";
	
	/** Key containing the user info */
	private static String gpcUSERFIELD = "user";
	
	/** Key containing the nickname */
	private static String gpcNICKNAMEFIELD = "nickname";
	
	/** Key containing the id */
	private static String gpcIDFIELD = "id";	
	
	/** Key containing the highscores */
	private static String gpcHIGHSCOREFIELD = "highscores";
	
	/** Key containing the id of the schema to obtain a rank */
	private static String gpcSCHEMAFIELD = "leaderboardSchemaId";
	
	/** Key containing the rank number */
	private static String gpcRANKFIELD = "rank";
	
	/** Key containing the score value */
	private static String gpcVALUEFIELD = "value";
	
	private static String gpcPLAYERIDTAG = "PlayerId";
	private static String gpcPLAYERNICKNAMETAG = "PlayerNickname";
	private static String gpcPLAYERHIGHSCORETAG = "PlayerHighscore";
	private static String gpcSCORESCHEMATAG = "leaderboardSchemaId";
	private static String gpcSCORERANKTAG = "rank";
	private static String gpcSCOREVALUETAG = "value";
	
	/**
	 * Parses the string obtained for a GetUserinfo call and returns a map containing all the user information found in the JSON.
	 * @param jsonString - JSON String of the User Info.
	 * @return The HashMap containing the information for the user
	 */
	public static HashMap<String, Object> parse(String jsonString)
		throws JSONException
	{
		HashMap<String, Object> localPlayerData = new HashMap<String, Object>();
		try
		{
			JSONObject jsonObject = new JSONObject(jsonString);
			
			if(jsonObject.has(gpcRESPONSEFIELD))
			{
				JSONObject response = (JSONObject) jsonObject.get(gpcRESPONSEFIELD);
				if(response.has(gpcUSERFIELD))
				{
					JSONObject user = (JSONObject) response.get(gpcUSERFIELD);
					// The id is stored as a Double under "PlayerId", matching how ids are compared
					// elsewhere.
					if(user.has(gpcIDFIELD))
						localPlayerData.put(gpcPLAYERIDTAG, user.getDouble(gpcIDFIELD));
					
					if(user.has(gpcNICKNAMEFIELD))
						localPlayerData.put(gpcPLAYERNICKNAMETAG, user.getString(gpcNICKNAMEFIELD));
				}
				if(response.has(gpcHIGHSCOREFIELD))
				{
					// Each highscore keeps only the keys that were present. An entry with none
					// still adds an empty object, so positions match the input array.
					JSONArray playerHighscores = new JSONArray();
					JSONArray highscores = response.getJSONArray(gpcHIGHSCOREFIELD);
					for(int i = 0; i < highscores.length(); i++)
					{
						JSONObject playerScore = new JSONObject();
						// Each entry must be a JSON object, or a ClassCastException escapes the
						// catch.
						JSONObject score = (JSONObject) highscores.get(i);
						
						if(score.has(gpcSCHEMAFIELD))
							playerScore.put(gpcSCORESCHEMATAG, score.getInt(gpcSCHEMAFIELD));
						
						if(score.has(gpcRANKFIELD))
							playerScore.put(gpcSCORERANKTAG, score.getInt(gpcRANKFIELD));
						
						if(score.has(gpcVALUEFIELD))
							playerScore.put(gpcSCOREVALUETAG, score.getDouble(gpcVALUEFIELD));
						
						playerHighscores.put(playerScore);
					}
					
					// Stored under "PlayerHighscore" even when the array is empty.
					localPlayerData.put(gpcPLAYERHIGHSCORETAG, playerHighscores);
				}
			}
			
			// In debug mode the whole map is logged, including id and nickname.
			if(Welvirix_Constants.isDEBUG())
				Log.d(Welvirix_UserInfoParser.class.toString(), "Parsing result: " + localPlayerData.toString());
		}
		catch (JSONException e)
		{
			if(Welvirix_Constants.isDEBUG())
				Log.d(Welvirix_UserInfoParser.class.toString(), "Parsing failure: " + e.getMessage());
			
			throw e;
		}
		return localPlayerData;
	}
}
