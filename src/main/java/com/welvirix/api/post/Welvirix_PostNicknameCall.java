package com.welvirix.api.post;

import android.util.Log;

import com.welvirix.api.get.Welvirix_GetCall;
import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.parser.Welvirix_NicknameParser;
import com.welvirix.service.Welvirix_NicknameResponse;
import com.welvirix.storedInfo.localPlayer.Welvirix_LocalPlayer;
import com.welvirix.utils.Welvirix_Constants;

import java.util.HashMap;

import org.json.JSONException;

/**
 * Implements the call API to change the user nickname.
 * 
 */
public class Welvirix_PostNicknameCall extends Welvirix_PostCall {
	
	/** 
	 * Builds an API call to change the user nickname.
	 */
	public Welvirix_PostNicknameCall() {
		// With no event name, the call is saved with an empty APICALLNAME if it has to be
		// recovered.
		super(new Welvirix_APICallsIdentifier(
				Welvirix_APICallsIdentifier.APICalls.GPCPOSTNICKNAME), null);
	}

	protected String getCallUrl() {
		// Builds "/v1/user/nickname".
		url = gpcAPITAG + gpcUSERTAG + gpcNICKNAMETAG;
		return url;
	}

	/**
	 * Writes into the inherited parameters map instead of a new one. Keys from an earlier run on
	 * the same object, uid among them, stay in the map unless overwritten.
	 */
	protected HashMap<String, String> getCallParameters(String nick) {
		
		Welvirix_LocalPlayer localPlayer = Welvirix_Constants.getLocalPlayer();
		/*
		 * If there is no local player available, the user ID stays -1 and 
		 * is not sent.
		 */
		Double uid = -1.0;
		if (localPlayer != null) {
			// The id is sent as a double, so an id of 42 goes out as "42.0".
			uid = localPlayer.getId().doubleValue();
		}
		
		parameters.put(gpcCKEYPARAM, 
				Welvirix_Constants.getConsumerKey());
		parameters.put(gpcCSECRETPARAM, 
				Welvirix_Constants.getConsumerSecret());
		
		// Comparing with a primitive literal unboxes uid, so values are compared, not references.
		if (uid != -1.0) {
			parameters.put(gpcUIDPARAM, 
				String.valueOf(uid));
		}
		
		parameters.put(gpcNICKPARAM, nick);
		
		return parameters;
	}

	/**
	 * Run the update of the nickname of the local player.
	 * 
	 * @param nick The new nickname of the local player.
	 * 
	 * @return The NicknameResponse represented in a class of this service.
	 * 
	 * @throws Welvirix_BadRequestException Thrown if there is an error with
	 * the service request definition (Bad request definition).
	 * @throws Welvirix_ResponseFormatingErrorException Thrown if there is 
	 * an error with the format of the response server.
	 */
	public Welvirix_NicknameResponse runCall(String nick) throws 
			Welvirix_BadRequestException, 
			Welvirix_ResponseFormatingErrorException {
		String callResult = null;
		Welvirix_NicknameResponse response;
		try {
			// The event description names the tracked info. Both "null" strings make runPostCall
			// collect that info now.
			callResult = runPostCall(getCallUrl(), getCallParameters(nick),
					getCallId().getId().getIdDescription(),
					Welvirix_Constants.NULLSTRING,
					Welvirix_Constants.NULLSTRING,
					Welvirix_GetCall.Format.JSON);
			
			response = Welvirix_NicknameParser.parse(callResult);
			
			if (Welvirix_Constants.isDEBUG()) {
				Log.d(Welvirix_PostNicknameCall.class.toString(), 
						"Returns: " + callResult);
			}
		} catch (Welvirix_BadRequestException ex) {
			throw ex;
		} catch (JSONException ex) {
			// A parse failure is rethrown as a formatting exception that keeps the parser's
			// message and stack trace.
			throw new Welvirix_ResponseFormatingErrorException(
							"Error with update nickname response: "
							+ ex.getMessage(), 
							ex.getStackTrace());
		}
		
		return response;
	}
	
	/**
	 * Executes the recovered post call. 
	 * 
	 * @throws Welvirix_BadRequestException Thrown if there is an error with
	 * the service request definition (Bad request definition).
	 * @throws Welvirix_ResponseFormatingErrorException Thrown if there is 
	 * an error with the format of the response server.
	 */
	public void recoverCall() throws 
		Welvirix_BadRequestException, Welvirix_ResponseFormatingErrorException {
		try {
			// Replays the call with the url, parameters and trackedInfo stored on this object.
			// trackedInfo must be a JSON string, or "null" to collect it again, never null itself.
			runPostCall(url, parameters, getCallId().getId().getIdDescription(),
					Welvirix_Constants.NULLSTRING, trackedInfo, 
					Welvirix_GetCall.Format.JSON);
		} catch (Welvirix_BadRequestException ex) {
			throw ex;
		} catch (Welvirix_ResponseFormatingErrorException ex) {
			throw ex;
		}
	}
}
