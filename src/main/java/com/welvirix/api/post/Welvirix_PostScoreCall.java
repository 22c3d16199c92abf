package com.welvirix.api.post;

import android.util.Log;

import com.welvirix.api.get.Welvirix_GetCall;
import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.parser.Welvirix_ScoreResponseParser;
import com.welvirix.service.Welvirix_ScoreResponse;
import com.welvirix.utils.Welvirix_Constants;

import java.util.HashMap;

import org.json.JSONException;

/**
 * Implements the call API to post a new score to a leaderboard. 
 *
 */
public class Welvirix_PostScoreCall extends Welvirix_PostCall {
	
	/** 
	 * Builds an API call to post a new score to a leaderboard.
	 */
	public Welvirix_PostScoreCall() {
		// With no event name, the call is saved with an empty APICALLNAME if it has to be
		// recovered.
		super(new Welvirix_APICallsIdentifier(
				Welvirix_APICallsIdentifier.APICalls.GPCPOSTSCORE), null);
	}

	protected String getCallUrl() {
		// Builds "/v1/leaderboards/score".
		url = gpcAPITAG + gpcLEADERBOARDSTAG + gpcSCORETAG;
		return url;
	}

	/**
	 * Puts its keys into the inherited parameters map, so each run overwrites lsid and value.
	 * Other keys already in the map are sent as well.
	 */
	protected HashMap<String, String> getCallParameters(int leaderboardSchema, 
			int score) {
		
		parameters.put(gpcCKEYPARAM, 
				Welvirix_Constants.getConsumerKey());
		parameters.put(gpcCSECRETPARAM, 
				Welvirix_Constants.getConsumerSecret());
		
		parameters.put(gpcLSIDPARAM, 
				String.valueOf(leaderboardSchema));
		
		// The score is sent as its decimal text, so 1500 goes out as "1500".
		parameters.put(gpcVALUEPARAM, 
				String.valueOf(score));
		
		return parameters;
	}

	/**
	 * Execute the post score API call.
	 * 
	 * @param leaderboardSchema The schema ID of the leaderboard where the score
	 * should be posted.
	 * @param score The value of the score that should be posted. 
	 * 
	 * @return The ScoreResponse represented in a class of this service.
	 * 
	 * @throws Welvirix_BadRequestException Thrown if there is an error with
	 * the service request definition (Bad request definition).
	 * @throws Welvirix_ResponseFormatingErrorException Thrown if there is 
	 * an error with the format of the response server.
	 */
	public Welvirix_ScoreResponse runCall(int leaderboardSchema, int score) throws 
			Welvirix_BadRequestException, 
			Welvirix_ResponseFormatingErrorException {
		
		String callResult = null;
		Welvirix_ScoreResponse response;
		try {
			callResult = runPostCall(getCallUrl(), 
					getCallParameters(leaderboardSchema, score), 
					getCallId().getId().getIdDescription(),
					Welvirix_Constants.NULLSTRING,
					Welvirix_Constants.NULLSTRING,
					Welvirix_GetCall.Format.JSON);
			
			// The parser gets the raw response text. Its JSON errors are turned into a formatting
			// exception below.
			response = Welvirix_ScoreResponseParser.parse(callResult);
			
			if (Welvirix_Constants.isDEBUG()) {
				Log.d(Welvirix_PostScoreCall.class.toString(), 
						"Returns: " + callResult);
			}
		} catch (Welvirix_BadRequestException ex) {
			throw ex;
		} catch (JSONException ex) {
			// Keeps the parser's message and stack trace, so the caller sees where the response
			// could not be read.
			throw new Welvirix_ResponseFormatingErrorException(
							"Error with post score response: "
							+ ex.getMessage(), ex.getStackTrace());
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
			// Replays the call with the url, parameters and trackedInfo stored on this object. The
			// schema and score from the original run travel inside parameters. trackedInfo must
			// not be null.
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
