/*
 * Requests one leaderboard by id from /v1/leaderboards/leaderboard and returns either the raw HTML
 * or the JSON reduced by Welvirix_RawLeaderboardParser. Its parameters are the consumer
 * credentials, the local player's id when one exists, the leaderboard id, a fixed offset and max,
 * and the format. Unlike the hierarchy and nearest calls, it sends no location. getCallUrl stores
 * the path in url before runGetCall checks the network and performs the GET.
 */
package com.welvirix.api.get;

import android.util.Log;

import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.parser.Welvirix_RawLeaderboardParser;
import com.welvirix.storedInfo.localPlayer.Welvirix_LocalPlayer;
import com.welvirix.utils.Welvirix_Constants;

import java.util.HashMap;

import org.json.JSONException;

/**
 * This class implements the http request of the method that retrieves information
 * of a specific Leaderboard. 
 */
public class Welvirix_GetLeaderboardByIdCall extends
Welvirix_GetCall {

    public Welvirix_GetLeaderboardByIdCall() {
        super(new Welvirix_APICallsIdentifier(Welvirix_APICallsIdentifier.APICalls.GPCGETLEADERBOARDBYID));
    }

    protected String getCallUrl() {
        this.url = gpcAPITAG + gpcLEADERBOARDSTAG + gpcLEADERBOARDTAG;
        return this.url;
    }

    protected HashMap<String, String> getCallParameters(int leaderboard, Format format) {
        HashMap<String, String> parameters = new HashMap<String, String>();
        
        // Stays -1 when no local player is stored, which leaves uid out of the query.
        int userId;
        
        // if localPlayer is registered.
        Welvirix_LocalPlayer localPlayer = 
                Welvirix_Constants.getLocalPlayer();
        
        if (localPlayer != null)
        {
            userId = localPlayer.getId().intValue();
        }
        else
        {
            userId = -1;
        }
        
        // format all the parameters into a HashMap.
        
        parameters.put(gpcCKEYPARAM, Welvirix_Constants.getConsumerKey());
        parameters.put(gpcCSECRETPARAM, Welvirix_Constants.getConsumerSecret());
        // Insertion order here does not fix the query's parameter order, since HashMap iteration
        // order is unspecified.
        if (userId != -1) 
        {
            parameters.put(gpcUIDPARAM, String.valueOf(userId));
        }
        parameters.put(gpcLIDPARAM, String.valueOf(leaderboard));
        // Offset and max are both fixed at 0 for every request from this class; runCall has no
        // parameters to change them.
        parameters.put(gpcOFFSETPARAM, String.valueOf(0));
        parameters.put(gpcMAXPARAM, String.valueOf(0));
        // A null format fails here with a NullPointerException before any request is made.
        parameters.put(gpcFORMATPARAM, format.toString());
        
        return parameters;
    }

    public String runCall(int leaderboard, Format format) throws Welvirix_BadRequestException, 
            Welvirix_ResponseFormatingErrorException 
    {
        String response;
        
        try {
            
            response = runGetCall(getCallUrl(), getCallParameters(leaderboard, format), format);
            
            if (Welvirix_Constants.isDEBUG()) {
                Log.d(Welvirix_GetLeaderboardByIdCall.class.toString(),
                        "Retuns: " + response);
            }
            
            // For HTML the body is returned untouched; for JSON it is replaced by the parser's
            // output.
            switch (format) {
            case HTML:
                break;
            case JSON:
                response = Welvirix_RawLeaderboardParser.parse(response);
                break;
            default:
                return null;
            
            }
        } 
        catch (Welvirix_BadRequestException ex) 
        {
            throw ex;
        }
        catch (JSONException e) 
        {
            throw new Welvirix_ResponseFormatingErrorException(
                            "Welvirix response formating error: " 
                                    + e.getMessage(),
                            e.getStackTrace());
        }
        
        // Reached only when the switch broke out, so the result is the raw HTML or the parsed
        // JSON.
        return response;
    }

}
