/*
 * Keeps failed API calls in one SharedPreferences string and replays them later. saveErroneusCall
 * adds an entry to a JSON object stored under gpcRecoveryFileId, keyed by the call id plus a
 * millisecond timestamp. init reads that object, empties the store, then hands each entry to
 * recoverCall. recoverCall parses the entry's six tag fields, rebuilds the post call matching the
 * call id and runs its recoverCall. Both public methods reach preferences through
 * Welvirix_Constants.getServiceContext(), so that context must be available before either is
 * called. Replay and parse failures are only logged, in debug mode.
 */
package com.welvirix.infoManagement.recoverySystem;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.welvirix.api.post.Welvirix_PostNicknameCall;
import com.welvirix.api.post.Welvirix_PostPositionCall;
import com.welvirix.api.post.Welvirix_PostScoreCall;
import com.welvirix.api.post.event.Welvirix_PostFirstSessionStartCall;
import com.welvirix.api.post.event.Welvirix_PostLocationDisabledCall;
import com.welvirix.api.post.event.Welvirix_PostLocationEnabledCall;
import com.welvirix.api.post.event.Welvirix_PostSessionEndCall;
import com.welvirix.api.post.event.Welvirix_PostSessionStartCall;
import com.welvirix.api.post.event.Welvirix_PostUserEventCall;
import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.utils.Welvirix_Constants;
import com.welvirix.utils.Welvirix_JSONUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Holds only static members and is final, so it is used without an instance.
 */
public final class Welvirix_RecoverySystem {
	
	/**
	 * Preference key under Welvirix_Constants.GPCSHAREDPREFS whose value is the whole JSON object
	 * of saved calls, serialized as one string.
	 */
	public static final String gpcRecoveryFileId = "Welvirix_RecoveryFile"; //Identifier of the recovery file in Preferences
	/**
	 * init compares the stored value against this to decide whether there is anything to replay;
	 * saveErroneusCall fails to parse it as JSON and starts a fresh object instead.
	 */
	public static final String gpcRecoveryFileNotExist = ""; //Value stored when there is no recovery file
	
	//Params to store in the file
	public static final String gpcPOSTJSONDATATAG = "JSON_DATA";
	/**
	 * Each tag here is read with getString in recoverCall, so a stored entry without any one of
	 * the six fails as a whole.
	 */
	public static final String gpcPOSTJSONTRACKEDTAG = "JSON_TRACKED_DATA";
	public static final String gpcPOSTURL = "URL";
	public static final String gpcCALLID = "CALL_ID"; //Identifier of the call
	public static final String gpcAPICALLPARAMS = "APICALLPARAMS"; //Parameters of the call
	public static final String gpcAPICALLNAME = "APICALLNAME"; //Name of the call

	
	/**
	 * Method to initiate Recovery System
	 */
	public static void init(){
		// Private mode keeps the preferences file readable only by this app.
		SharedPreferences preferences = Welvirix_Constants.getServiceContext().getSharedPreferences(Welvirix_Constants.GPCSHAREDPREFS, Context.MODE_PRIVATE);
		
		
		String recoveryFile = preferences.getString(gpcRecoveryFileId, Welvirix_RecoverySystem.gpcRecoveryFileNotExist);
		//The stored calls are cleared before they are recovered
		SharedPreferences.Editor preferencesEditor = preferences.edit();
		// The store is emptied before any call is replayed. Anything saved again while replaying
		// therefore starts from an empty store and is kept.
		preferencesEditor.putString(gpcRecoveryFileId, gpcRecoveryFileNotExist);
		// commit writes synchronously, so the store is already empty on disk before replay starts;
		// entries not replayed when the process stops are not restored.
		preferencesEditor.commit();
		
		// A non-zero compareTo means the stored string is not empty, so there are saved calls to
		// parse.
		if(recoveryFile.compareTo(gpcRecoveryFileNotExist) != 0){
			try {
				// If the stored string is not valid JSON, the outer catch only logs it, and
				// because the store was already cleared its content is dropped.
				JSONObject recoveryList = new JSONObject(recoveryFile);
				Iterator<?> keys = recoveryList.keys();
				while( keys.hasNext() ){
					// Keys have the form callID::timestamp written by saveErroneusCall; the key is
					// only used for logging.
					String tmpKey = (String)keys.next();
					// Each value is itself JSON text, stored as a string, which recoverCall parses
					// a second time.
					String tmpValue = recoveryList.getString(tmpKey);
					if(Welvirix_Constants.isDEBUG()){
						Log.d(Welvirix_RecoverySystem.class.toString(), "Recovering call --> " + tmpKey + " :: " + tmpValue);
					}
										
					// A malformed entry throws out of recoverCall and is skipped, so later
					// entries are still replayed.
					try {
						Welvirix_RecoverySystem.recoverCall(tmpKey, tmpValue);
					} catch (Welvirix_ResponseFormatingErrorException e) {
						if(Welvirix_Constants.isDEBUG()){
							Log.d(Welvirix_RecoverySystem.class.toString(), "Failure trying to init the recovery system: " + e.getMessage());
						}
					}
				}
				
			} catch (JSONException e) {
				if(Welvirix_Constants.isDEBUG()){
					Log.d(Welvirix_RecoverySystem.class.toString(), "Failure trying to init the recovery system: " + e.getMessage());
				}
			}
		}else{
			if(Welvirix_Constants.isDEBUG()){
				Log.d(Welvirix_RecoverySystem.class.toString(), "There is not call to recover");
			}
		}
	}

	/**
	 * @param key
	 * @param tmpValue
	 * @throws Welvirix_ResponseFormatingErrorException
	 */
	@SuppressWarnings("javadoc")
	private static void recoverCall(String key, String tmpValue) throws Welvirix_ResponseFormatingErrorException {
		try {
			// The entry value was stored as a string, so it is parsed into an object here before
			// its fields can be read.
			JSONObject callToRecover = new JSONObject(tmpValue);
			
			// All six fields are required. A missing one raises JSONException, which is rethrown
			// below as Welvirix_ResponseFormatingErrorException.
			String callId = callToRecover.getString(gpcCALLID);
			String callURL = callToRecover.getString(gpcPOSTURL);
			String jsonData = callToRecover.getString(gpcPOSTJSONDATATAG);
			String jsonTrackedData = callToRecover.getString(gpcPOSTJSONTRACKEDTAG);
			String callParamsTmp = callToRecover.getString(gpcAPICALLPARAMS);
			String apiCallName = callToRecover.getString(gpcAPICALLNAME);
			
			// Rebuilds the request parameters as a flat string map, since the call classes take
			// them through setParameters as HashMap<String,String>.
			HashMap<String,String> params = new HashMap<String, String>();
			JSONObject tmpParams = new JSONObject(callParamsTmp);
			
			Iterator<?> keys = tmpParams.keys();
			while(keys.hasNext()){
				String tmpKey = (String)keys.next();
				// Values are read with getString, so a nested object or array in the parameters
				// would arrive as its JSON text.
				String tmpValueInside = tmpParams.getString(tmpKey);
				params.put(tmpKey, tmpValueInside);
			}
			
			// The call id string picks the enum case; ids without a case below reach default and
			// are dropped without replay.
			Welvirix_APICallsIdentifier.APICalls APICalled = Welvirix_Constants.getAPICallFromString(callId);
			switch(APICalled){
			// Score, position and nickname calls get only URL, tracked info and parameters;
			// jsonData is read but not passed to them.
			case GPCPOSTSCORE:
				Welvirix_PostScoreCall tempPostScore = new Welvirix_PostScoreCall();
				tempPostScore.setUrl(callURL);
				tempPostScore.setTrackedInfo(jsonTrackedData);
				tempPostScore.setParameters(params);
				// A failed replay is logged and this method returns normally, so init goes on with
				// the next entry.
				try {
					tempPostScore.recoverCall();
				} catch (Welvirix_BadRequestException e) {
					if(Welvirix_Constants.isDEBUG()){
						Log.d(Welvirix_RecoverySystem.class.toString(), "Failure trying to recover a post score: " + e.getMessage());
					}
				} catch (Welvirix_ResponseFormatingErrorException e) {
					if(Welvirix_Constants.isDEBUG()){
						Log.d(Welvirix_RecoverySystem.class.toString(), "Failure trying to recover a post score: " + e.getMessage());
					}				
				}
				
				
				break;
			case GPCPOSTPOSITION:
				Welvirix_PostPositionCall tempPost = new Welvirix_PostPositionCall();
				tempPost.setUrl(callURL);
				tempPost.setTrackedInfo(jsonTrackedData);
				tempPost.setParameters(params);
				try {
					tempPost.recoverCall();
				} catch (Welvirix_BadRequestException e) {
					if(Welvirix_Constants.isDEBUG()){
						Log.d(Welvirix_RecoverySystem.class.toString(), "Failure trying to recover a post position: " + e.getMessage());
					}
				} catch (Welvirix_ResponseFormatingErrorException e) {
					if(Welvirix_Constants.isDEBUG()){
						Log.d(Welvirix_RecoverySystem.class.toString(), "Failure trying to recover a post position: " + e.getMessage());
					}				
				}
				break;
				
			// Session, first-session and location calls also receive jsonData through setJsonData
			// before replay.
			case GPCPOSTSESSIONSTART:
				Welvirix_PostSessionStartCall tempPostSessionStart = new Welvirix_PostSessionStartCall();
				tempPostSessionStart.setUrl(callURL);
				tempPostSessionStart.setParameters(params);
				tempPostSessionStart.setTrackedInfo(jsonTrackedData);
				tempPostSessionStart.setJsonData(jsonData);
				try {
					tempPostSessionStart.recoverCall();
				} catch (Welvirix_BadRequestException e) {
					if(Welvirix_Constants.isDEBUG()){
						Log.d(Welvirix_RecoverySystem.class.toString(), "Failure trying to recover a post session start: " + e.getMessage());
					}
				} catch (Welvirix_ResponseFormatingErrorException e) {
					if(Welvirix_Constants.isDEBUG()){
						Log.d(Welvirix_RecoverySystem.class.toString(), "Failure trying to recover a post session start: " + e.getMessage());
					}				
				}				
				break;
				
			case GPCPOSTSESSIONEND:
				Welvirix_PostSessionEndCall tempPostSessionEnd = new Welvirix_PostSessionEndCall();
				tempPostSessionEnd.setUrl(callURL);
				tempPostSessionEnd.setParameters(params);
				tempPostSessionEnd.setTrackedInfo(jsonTrackedData);
				tempPostSessionEnd.setJsonData(jsonData);
				try {
					tempPostSessionEnd.recoverCall();
				} catch (Welvirix_BadRequestException e) {
					if(Welvirix_Constants.isDEBUG()){
						Log.d(Welvirix_RecoverySystem.class.toString(), "Failure trying to recover a post session end: " + e.getMessage());
					}
				} catch (Welvirix_ResponseFormatingErrorException e) {
					if(Welvirix_Constants.isDEBUG()){
						Log.d(Welvirix_RecoverySystem.class.toString(), "Failure trying to recover a post session end: " + e.getMessage());
					}				
				}				
				break;
				
			case GPCPOSTUSEREVENT:
				// Only the user event call uses apiCallName, passing it with jsonData to its
				// constructor instead of to setters.
				Welvirix_PostUserEventCall tempPostUserEvent = new Welvirix_PostUserEventCall(apiCallName, jsonData);
				tempPostUserEvent.setUrl(callURL);
				tempPostUserEvent.setParameters(params);
				tempPostUserEvent.setTrackedInfo(jsonTrackedData);
				try {
					tempPostUserEvent.recoverCall();
				} catch (Welvirix_BadRequestException e) {
					if(Welvirix_Constants.isDEBUG()){
						Log.d(Welvirix_RecoverySystem.class.toString(), "Failure trying to recover a post session end: " + e.getMessage());
					}
				} catch (Welvirix_ResponseFormatingErrorException e) {
					if(Welvirix_Constants.isDEBUG()){
						Log.d(Welvirix_RecoverySystem.class.toString(), "Failure trying to recover a post session end: " + e.getMessage());
					}				
				}				
				break;
				
			case GPCPOSTFIRSTSESSIONSTART:
				Welvirix_PostFirstSessionStartCall tempPostFirstSessionStart = new Welvirix_PostFirstSessionStartCall();
				tempPostFirstSessionStart.setUrl(callURL);
				tempPostFirstSessionStart.setParameters(params);
				tempPostFirstSessionStart.setTrackedInfo(jsonTrackedData);
				tempPostFirstSessionStart.setJsonData(jsonData);
				try {
					tempPostFirstSessionStart.recoverCall();
				} catch (Welvirix_BadRequestException e) {
					if(Welvirix_Constants.isDEBUG()){
						Log.d(Welvirix_RecoverySystem.class.toString(), "Failure trying to recover a post first session start: " + e.getMessage());
					}
				} catch (Welvirix_ResponseFormatingErrorException e) {
					if(Welvirix_Constants.isDEBUG()){
						Log.d(Welvirix_RecoverySystem.class.toString(), "Failure trying to recover a post first session start: " + e.getMessage());
					}				
				}				
				break;

			case GPCPOSTLOCATIONENABLED:				
				Welvirix_PostLocationEnabledCall tempPostLocationEnabled = new Welvirix_PostLocationEnabledCall();
				tempPostLocationEnabled.setUrl(callURL);
				tempPostLocationEnabled.setParameters(params);
				tempPostLocationEnabled.setTrackedInfo(jsonTrackedData);
				tempPostLocationEnabled.setJsonData(jsonData);
				try {
					tempPostLocationEnabled.recoverCall();
				} catch (Welvirix_BadRequestException e) {
					if(Welvirix_Constants.isDEBUG()){
						Log.d(Welvirix_RecoverySystem.class.toString(), "Failure trying to recover a post session end: " + e.getMessage());
					}
				} catch (Welvirix_ResponseFormatingErrorException e) {
					if(Welvirix_Constants.isDEBUG()){
						Log.d(Welvirix_RecoverySystem.class.toString(), "Failure trying to recover a post session end: " + e.getMessage());
					}				
				}
				break;
				
			case GPCPOSTLOCATIONDISABLED:			
				Welvirix_PostLocationDisabledCall tempPostLocationDisabled = new Welvirix_PostLocationDisabledCall();
				tempPostLocationDisabled.setUrl(callURL);
				tempPostLocationDisabled.setParameters(params);
				tempPostLocationDisabled.setTrackedInfo(jsonTrackedData);
				tempPostLocationDisabled.setJsonData(jsonData);
				try {
					tempPostLocationDisabled.recoverCall();
				} catch (Welvirix_BadRequestException e) {
					if(Welvirix_Constants.isDEBUG()){
						Log.d(Welvirix_RecoverySystem.class.toString(), "Failure trying to recover a post session end: " + e.getMessage());
					}
				} catch (Welvirix_ResponseFormatingErrorException e) {
					if(Welvirix_Constants.isDEBUG()){
						Log.d(Welvirix_RecoverySystem.class.toString(), "Failure trying to recover a post session end: " + e.getMessage());
					}				
				}
				break;			
				
			case GPCPOSTNICKNAME:				
				Welvirix_PostNicknameCall tempPostNicknameCall = new Welvirix_PostNicknameCall();
				tempPostNicknameCall.setUrl(callURL);
				tempPostNicknameCall.setParameters(params);
				tempPostNicknameCall.setTrackedInfo(jsonTrackedData);
				try {
					tempPostNicknameCall.recoverCall();
				} catch (Welvirix_BadRequestException e) {
					if(Welvirix_Constants.isDEBUG()){
						Log.d(Welvirix_RecoverySystem.class.toString(), "Failure trying to recover a nickname update: " + e.getMessage());
					}
				} catch (Welvirix_ResponseFormatingErrorException e) {
					if(Welvirix_Constants.isDEBUG()){
						Log.d(Welvirix_RecoverySystem.class.toString(), "Failure trying to recover a nickname update: " + e.getMessage());
					}				
				}
				break;

			// An unmatched call id does nothing, yet the entry still counts as recovered in the
			// debug log below.
			default:
				break;
			}
						
		} catch (JSONException e) {
			// Wraps any parse failure, including a missing tag, so init's inner catch can skip
			// this entry.
			throw new Welvirix_ResponseFormatingErrorException("Response formating error: " + e.getMessage(), e.getStackTrace());
		}
		
		// Reached for every entry that parsed, whether or not its replay succeeded.
		if(Welvirix_Constants.isDEBUG()){
			Log.d(Welvirix_RecoverySystem.class.toString(), "Call recovered --> " + key);
		}
	}

	/**
	 * This method save the call in the preferences file
	 * @param callID
	 * @param params 
	 * @throws Welvirix_ResponseFormatingErrorException 
	 */
	public static void saveErroneusCall(String callID, HashMap<String, String> params) throws Welvirix_ResponseFormatingErrorException {
		// Reads the current store so the new entry is added to it rather than replacing it.
		SharedPreferences preferences = Welvirix_Constants.getServiceContext().getSharedPreferences(Welvirix_Constants.GPCSHAREDPREFS, Context.MODE_PRIVATE);
		String error = preferences.getString(gpcRecoveryFileId, Welvirix_RecoverySystem.gpcRecoveryFileNotExist);
		JSONObject errorObject = null;
		try {
			// An empty value (gpcRecoveryFileNotExist) or corrupt text throws here, and the catch
			// starts a new object; in the corrupt case earlier entries are overwritten at the next
			// commit.
			errorObject = new JSONObject(error);
		} catch (JSONException e) {
			//File empty
			errorObject = new JSONObject();				
		}
		
		Calendar tmpDate = Calendar.getInstance();

		// Millisecond-precision timestamp keeps keys distinct for repeated saves of the same
		// callID; two saves of one callID in the same millisecond share a key, and put keeps only
		// the later.
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		String tmpSimpleDate = simpleDate.format(tmpDate.getTime());
		String callIdPlusDate = callID + "::" + tmpSimpleDate;

		// Serializes the params map to JSON text; recoverCall later expects this text to hold the
		// six tag fields, so callers put them in params.
		JSONStringer json = new JSONStringer();
		try {
			Welvirix_JSONUtils.toJSON(params, json);
		} catch (JSONException e) {
			throw new Welvirix_ResponseFormatingErrorException("Error with post score response: " + e.getMessage(), e.getStackTrace());
		}
		
		try {
			// Stored as a string value, not a nested object, which is why init reads it with
			// getString and recoverCall parses it again.
			errorObject.put(callIdPlusDate, json.toString());				
		} catch (JSONException e) {
			throw new Welvirix_ResponseFormatingErrorException("Error with post score response: " + e.getMessage(), e.getStackTrace());
		}

		SharedPreferences.Editor updatePreferences = preferences.edit();
		updatePreferences.putString(gpcRecoveryFileId, errorObject.toString());
		// commit writes synchronously, so the new entry is on disk before this method returns.
		updatePreferences.commit();
		
		if(Welvirix_Constants.isDEBUG()){
			Log.d(Welvirix_RecoverySystem.class.toString(), "Erroneus call saved --> " + errorObject.toString());
		}			
	}

}
