package com.welvirix.api.post;

import android.util.Log;

import com.welvirix.api.get.Welvirix_GetCall;
import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.utils.Welvirix_Constants;

import java.util.HashMap;

/**
 * Implements the call API to update the player position. 
 *
 */
public class Welvirix_PostPositionCall extends Welvirix_PostCall {
	
	/**
	 * With no event name, the call is saved with an empty APICALLNAME if it has to be recovered.
	 */
	public Welvirix_PostPositionCall() {
		super(new Welvirix_APICallsIdentifier(
				Welvirix_APICallsIdentifier.APICalls.GPCPOSTPOSITION), null);
	}

	protected String getCallUrl() {
		// Builds "/v1/base/position/set".
		url = gpcAPITAG + gpcBASETAG + gpcPOSITIONTAG + gpcSETTAG;
		return url;
	}

	/**
	 * Only the credentials go into the parameters. The request body is the tracked info that
	 * runPostCall builds.
	 */
	protected HashMap<String, String> getCallParameters() {
		parameters.put(gpcCKEYPARAM, 
				Welvirix_Constants.getConsumerKey());
		parameters.put(gpcCSECRETPARAM, 
				Welvirix_Constants.getConsumerSecret());
		
		return parameters;
	}

	/**
	 * Execute the update position API call.
	 * 
	 * @return A boolean indicating if the position had been sended properly.
	 * @throws Welvirix_BadRequestException Thrown if there is an error with
	 * the service request definition (Bad request definition).
	 * @throws Welvirix_ResponseFormatingErrorException Thrown if there is 
	 * an error with the format of the response server.
	 */
	public boolean runCall() throws Welvirix_BadRequestException, 
			Welvirix_ResponseFormatingErrorException {
		
		String callResult = null;
		try {
			callResult = runPostCall(getCallUrl(), 
					getCallParameters(), 
					getCallId().getId().getIdDescription(),
					Welvirix_Constants.NULLSTRING,
					Welvirix_Constants.NULLSTRING,
					Welvirix_GetCall.Format.JSON);
			
			if (Welvirix_Constants.isDEBUG()) {
				Log.d(Welvirix_PostPositionCall.class.toString(), 
						"Response: " + callResult);
			}
		} catch (Welvirix_BadRequestException ex) {
			throw ex;
		} catch (Welvirix_ResponseFormatingErrorException ex) {
			throw ex;
		}	
		
		// True only when the server sent a body. Null means the call was handed to the recovery
		// system instead.
		if (callResult != null) {
			return true;
		} else {
			return false;
		}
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
			// Replays the call with the stored url, parameters and trackedInfo. trackedInfo must
			// not be null, because runPostCall compares it with "null".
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
