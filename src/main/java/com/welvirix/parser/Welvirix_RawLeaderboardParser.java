package com.welvirix.parser;

import android.util.Log;

import com.welvirix.utils.Welvirix_Constants;

import org.json.JSONException;
import org.json.JSONObject;

public final class Welvirix_RawLeaderboardParser {
	
	/** Key containing the response */
	private static final String gpcRESPONSEFIELD = "response";
	
	/**
	 * Parses the string obtained for the call of getRawLeaderboard and returns the summary of all scores submitted to the app.
	 * @param jsonParse - JSON String of the raw leaderboard.
	 * @return The content of the response field.
	 */
	public static String parse(String jsonParse)
		throws JSONException
	{
		try{
			JSONObject jsonObject = new JSONObject(jsonParse);
		
			// The "response" value is returned as a string. An object or array comes back as its
			// JSON text.
			return jsonObject.getString(gpcRESPONSEFIELD);
		}
		catch (JSONException e)
		{
			// Failures are logged only in debug mode and rethrown.
			if(Welvirix_Constants.isDEBUG())
				Log.d(Welvirix_RawLeaderboardParser.class.toString(), "Parsing failure: " + e.getMessage());
			
			throw e;
		}
	}

}
