package com.welvirix.parser;

import android.util.Log;

import com.welvirix.utils.Welvirix_Constants;

import org.json.JSONException;
import org.json.JSONObject;

public final class Welvirix_InfoParser {
	
	/** Key containing the name of the app */
	private static String gpcINFOFIELD = "appName";
	
	/**
	 * Parses the string obtained from a GetInfo call and returns its content: the name of the app.
	 * @param jsonString - JSON String of the App Info
	 * @return The name of the app
	 */
	public static String parse(String jsonString)
		throws JSONException
	{
		JSONObject jsonObject;
		try
		{
			jsonObject = new JSONObject(jsonString);
		
			// Throws if "appName" is absent. A non-string value is returned in its string form.
			return jsonObject.getString(gpcINFOFIELD);
		}
		catch (JSONException e)
		{
			// Failures are logged only in debug mode and then rethrown to the caller.
			if(Welvirix_Constants.isDEBUG())
				Log.d(Welvirix_InfoParser.class.toString(), "Parsing failure: " + e.getMessage());
			
			throw e;
		}
	}
}
