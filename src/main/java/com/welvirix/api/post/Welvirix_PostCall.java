package com.welvirix.api.post;

import android.util.Log;

import com.welvirix.api.Welvirix_ApiCall;
import com.welvirix.api.get.Welvirix_GetCall;
import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.http.Welvirix_HttpPost;
import com.welvirix.http.Welvirix_HttpUtils;
import com.welvirix.infoManagement.Welvirix_InfoTracker;
import com.welvirix.infoManagement.recoverySystem.Welvirix_RecoverySystem;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.utils.Welvirix_Constants;
import com.welvirix.utils.Welvirix_JSONUtils;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * POST API call definition.
 * <p> 
 * Is defines a set of methods useful for execute a post API call with the
 * servers.
 * Herits from general Welvirix_ApiCall:
 * <p>
 * {@link Welvirix_ApiCall}
 * 
 * 
 * @see Welvirix_ApiCall
 */
public class Welvirix_PostCall extends Welvirix_ApiCall {
	
	/**
	 * JSON string with the tracked information relative to the API call 
	 * representing by this class.
	 * It is stored to allow the recovery system send the call properly in 
	 * case that the service doesn't find a connection with the servers at that
	 * time.
	 */
	public String trackedInfo = null;
	
	/**
	 * The call event name that its represent this class. It is stored with
	 * the call when it is saved into the recovery system.
	 */
	public String callEventName = null;
	
	/**
	 * Defines the parameters of the POST call. They are stored to allow the 
	 * recovery system send the API call properly in case that no connection 
	 * was found at the moment to send the call.
	 */
	public HashMap<String, String> parameters = new HashMap<String, String>();
	
	/**
	 * Builds a POST API call class with his call ID and its call event name.
	 * 
	 * @param callId The call ID representing the API call.
	 * @param callEventName The name of the call that represent this class.
	 */
	protected Welvirix_PostCall(Welvirix_APICallsIdentifier callId,
			String callEventName) {
		super(callId);
		
		this.callEventName = callEventName;
	}

	/**
	 * Run a POST API call with a JSON body holding the information
	 * tracked of the aplication. 
	 * 
	 * @param url URL that designates the API call. It will be added to the path
	 * of the base url of the web service.
	 * @param parameters The HashMap with the parameters of the call. Each key
	 * of the hash map will represent one parameter.
	 * @param eventTracked The event name used to collect the tracked
	 * information.
	 * @param dataToTrack JSON data added to the tracked information.
	 * @param infoTracked JSON String with the information tracked into the 
	 * users mobile device, or "null" to collect it now.
	 * @param format Define the format of the response.
	 * 
	 * @return The API server response to the call executed
	 * 
	 * @throws Welvirix_BadRequestException Thrown if there is an error with
	 * the service request definition (Bad request definition) or if there is
	 * no Internet connection.
	 * @throws Welvirix_ResponseFormatingErrorException Thrown if there is 
	 * an error with the format of the response server.
	 * 
	 * @see Welvirix_HttpPost#doHttpPost(String, String, HashMap, Welvirix_GetCall.Format)
	 */
	protected String runPostCall(String url, HashMap<String, String> parameters,
			String eventTracked, String dataToTrack, String infoTracked, 
			Welvirix_GetCall.Format format) throws 
			Welvirix_BadRequestException, Welvirix_ResponseFormatingErrorException{
		/*
		 * If infoTracked is equal to "null" it means that this call
		 * hasn't its own information tracked, so it is needed to be
		 * created.
		 */
		if (infoTracked.compareTo(Welvirix_Constants.NULLSTRING) == 0) {
			// The literal string "null" means "collect the tracked info now". A real null here
			// would throw in compareTo, so callers must pass a string.
			HashMap<String, Object> trackedInfo = 
					Welvirix_InfoTracker.getTrackedInfo(getCallId().getId(), 
							eventTracked, dataToTrack);
			Gson gson = new Gson();
			// Gson turns the tracked info map into the JSON text that is posted as the request
			// body. It is kept in the field too, so a saved call replays the same info.
			infoTracked = this.trackedInfo = gson.toJson(trackedInfo);
		}
		
		// The network is checked before any request is sent. When it is down, the call is saved
		// for later and then still reported as a failure.
		if (Welvirix_HttpUtils.isNetworkAvailable(Welvirix_Constants.
				getServiceContext())) {
			try {
				// A null response is not an error for the caller. The call is queued in the
				// recovery system and null is returned, so callers must handle null.
				String response = Welvirix_HttpPost.doHttpPost(url, 
						infoTracked, parameters, format);
				/*
				 * Check if the service received the service response.
				 */
				if (response == null) {
					/*
					 * Save the call into the recovery system to execute it
					 * latter.
					 */
					saveErroneusCall(dataToTrack);
				}
				return response;
			} catch (Welvirix_BadRequestException ex) {
				throw ex;
			} catch (Welvirix_ResponseFormatingErrorException ex) {
				throw ex;
			}
		} else {
			// The call is saved before the exception is thrown. If saving itself throws a
			// formatting exception, that exception reaches the caller instead of the bad request
			// one.
			saveErroneusCall(dataToTrack);
			/*
			 * Throws the bad request exception because there is not internet
			 * connection working on the mobile device.
			 */
			throw new Welvirix_BadRequestException("Request failure: There is not Internet connection available.", null);
		}
	}
	
	/** 
	 * Save the API call into the recovery system to be sent lately.
	 * 
	 * @param dataToTrack The JSON data of tracked information
	 * useful to build the json tracked info truncated for this POST API call.
	 * 
	 * @throws Welvirix_ResponseFormatingErrorException Thrown if it was
	 * imposible to create the necessary JSON object for the call.
	 * 
	 * @see Welvirix_RecoverySystem#saveErroneusCall(String, 
	 * java.util.HashMap)
	 */
	protected void saveErroneusCall(String dataToTrack) throws 
			Welvirix_ResponseFormatingErrorException {
		// Everything needed to replay the call is flattened into string values: data, tracked
		// info, parameters, url, call id and event name.
		HashMap<String, String> callParams = new HashMap<String, String>();
		
		try {
			callParams.put(Welvirix_RecoverySystem.gpcPOSTJSONDATATAG, 
					dataToTrack);
			callParams.put(Welvirix_RecoverySystem.gpcPOSTJSONTRACKEDTAG, 
					trackedInfo);
			// The parameter map is serialised to a single JSON string so it fits as one string
			// value in the saved entry.
			JSONStringer jsonParams = new JSONStringer();
			Welvirix_JSONUtils.toJSON(parameters, jsonParams);
			callParams.put(Welvirix_RecoverySystem.gpcAPICALLPARAMS,
					jsonParams.toString());
			// This is the url field set by getCallUrl or setUrl. The recoverCall methods in the
			// subclasses send it again.
			callParams.put(Welvirix_RecoverySystem.gpcPOSTURL, 
					url);
			String callIdStr = getCallId().toString();
			callParams.put(Welvirix_RecoverySystem.gpcCALLID, 
					callIdStr);
			// A missing event name is stored as an empty string, so the entry always holds a
			// string for this key.
			if (callEventName == null) {
				callParams.put(Welvirix_RecoverySystem.gpcAPICALLNAME,
						"");
			} else {
				callParams.put(Welvirix_RecoverySystem.gpcAPICALLNAME,
						callEventName);
			}
			Welvirix_RecoverySystem.saveErroneusCall(callIdStr, callParams);
		} catch (JSONException ex) {
			// A JSON error is only logged in debug mode. The call is not saved and the caller is
			// not told.
			if (Welvirix_Constants.isDEBUG()) {
				Log.d(Welvirix_PostCall.class.toString(),
						"Imposible to save an erroneus call: " + getCallId().toString()
						+ "//" + trackedInfo.toString() + "Problem: " + ex.getMessage());
			}
		} catch (Welvirix_ResponseFormatingErrorException ex) {
			throw ex;
		}
	}
	
	/**
	 * Updates THE TRACKED INFO of this call.
	 * 
	 * @param infoTracked The JSON String of the tracked information for this
	 * call.
	 */
	public void setTrackedInfo(String infoTracked) {
		this.trackedInfo = infoTracked;
	}
	
	/**
	 * Update the POST call URL.
	 * 
	 * @param url The new URL that designates the API call. It will be added 
	 * to the path of the base url of the web service.
	 */
	public void setUrl(String url) {
		this.url = url;
	}
	
	/**
	 * Update the parameters of the POST call.
	 * 
	 * @param parameters The new parameters of the POST call. Each key
	 * of the hash map will represent one parameter.
	 */
	public void setParameters(HashMap<String, String> parameters ) {
		// The map is kept as given, not copied. The subclasses' getCallParameters later write
		// their keys into this same map.
		this.parameters = parameters;
	}
	
	

}
