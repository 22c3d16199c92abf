package com.welvirix.parser;

import android.util.Log;

import com.welvirix.service.Welvirix_ScoreResponse;
import com.welvirix.utils.Welvirix_Constants;

import org.json.JSONException;
import org.json.JSONObject;

public final class Welvirix_ScoreResponseParser {
	
	/** Key containing the response field */
	private static final String gpcRESPONSEFIELD = "response";
	
	/** Key containing the high score field */
	private static final String gpcHIGHSCOREFIELD = "highscore";
	
	/** Key containing the leaderboard id field */
	private static final String gpcLEADERBOARDFIELD = "leaderboardId";
	
	/**
	 * Parses the string obtained from the call PostScore
	 * @param jsonString - JSON String of the PostScore response.
	 * @return The score response with the high score flag and the leaderboard id (-1 if absent).
	 */
	public static Welvirix_ScoreResponse parse(String jsonString)
		throws JSONException
	{
		try
		{
			JSONObject jsonObject = new JSONObject(jsonString);
		
		JSONObject response = (JSONObject) jsonObject.get(gpcRESPONSEFIELD);
		
		boolean highScore = false;
		// A missing flag means the score is not a high score.
		if(response.has(gpcHIGHSCOREFIELD))
			highScore = (Boolean) response.get(gpcHIGHSCOREFIELD);
		
		// -1 marks that the server sent no leaderboard id.
		int leaderboardId = -1;
		if (response.has(gpcLEADERBOARDFIELD))
			leaderboardId = (Integer) response.get(gpcLEADERBOARDFIELD);
		
		return new Welvirix_ScoreResponse(highScore, leaderboardId);
		}
		catch (JSONException e)
		{
			if(Welvirix_Constants.isDEBUG())
				Log.d(Welvirix_ScoreResponseParser.class.toString(), "Parsing failure: " + e.getMessage());
			
			throw e;
		}
	}
}
