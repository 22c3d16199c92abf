package com.welvirix.parser;

import android.util.Log;

import com.welvirix.service.Welvirix_NicknameResponse;
import com.welvirix.utils.Welvirix_Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class Welvirix_NicknameParser {
	
	/** Key containing the nickname response */
	private static String gpcRESPONSEFIELD = "response";
	
	/** Key containing the result of the nickname check */
	private static String gpcRESULTFIELD = "result";
	
	/** Key containing the suggested nickname */
	private static String gpcSUGGESTEDNICKNAME = "suggestedNickname";
	
	private static String NEWNICKNAMEAVAILABLE = "Nickname available";
	private static String NEWNICKNAMESAMEASPREVIOUS = "This is the nickname already";
	private static String NEWNICKNAMENOTAVAILABLE = "Nickname not available";

	/**
	 * Parses the string obtained from a nickname call and returns whether the nickname was accepted.
	 * @param jsonString - JSON String of the nickname response
	 * @return The nickname response, with a suggested nickname if the nickname was not accepted
	 */
	public static Welvirix_NicknameResponse parse(String jsonString)
		throws JSONException
	{
		JSONObject jsonObject;
		try
		{
			jsonObject = new JSONObject(jsonString);
			// A missing "response" throws JSONException. A non-object value throws
			// ClassCastException, which this catch does not handle.
			JSONObject response = (JSONObject) jsonObject.get(gpcRESPONSEFIELD);
			
			String result = (String) response.get(gpcRESULTFIELD);
			Welvirix_NicknameResponse returnedObject;
			
			// "Nickname available" and "This is the nickname already" both count as accepted. Any
			// other text, including "Nickname not available", is rejected.
			if(checkResult(result))
				returnedObject = new Welvirix_NicknameResponse(true);
			else
			{
				// Only rejected results need "suggestedNickname", and if it is missing the parse
				// throws.
				String suggestion = (String) response.get(gpcSUGGESTEDNICKNAME);
				returnedObject = new Welvirix_NicknameResponse(false, suggestion);
			}
			
			return returnedObject;
		}
		catch (JSONException e)
		{
			if(Welvirix_Constants.isDEBUG())
				Log.d(Welvirix_UserInfoParser.class.toString(), "Parsing failure: " + e.getMessage());
			
			throw e;
		}
	}	

	/**
	 * Returns true if the string result from Welvirix sets the new nickname as valid or as already the previous one.
	 * @param result - message to check
	 * @return true if the message from welvirix is valid for setting a new nick name, false otherwise
	 */
	private static boolean checkResult(String result)
	{
		// Comparison is exact and case-sensitive, so a differently cased message counts as
		// rejected.
		if(result.compareTo(NEWNICKNAMEAVAILABLE) == 0
				|| result.compareTo(NEWNICKNAMESAMEASPREVIOUS) == 0)
			return true;
		else
		{
			if(result.compareTo(NEWNICKNAMENOTAVAILABLE) == 0)
				return false;
			else
				return false;
		}
	}
}
