/*
 * Requests the hierarchy view of a leaderboard chosen by id and returns either the raw HTML or the
 * JSON reduced by Welvirix_RawLeaderboardParser. runCall first builds the path through getCallUrl,
 * which also stores it in the inherited url field. It then builds the query map from the stored
 * consumer credentials, the local player's id and the last known location, and hands both to
 * runGetCall, which fails fast when no network is available. Request failures pass through
 * unchanged, while JSON parse failures become Welvirix_ResponseFormatingErrorException.
 */
package com.welvirix.api.get;

import android.location.Location;
import android.util.Log;

import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.listeners.Welvirix_ListenerManager;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.parser.Welvirix_RawLeaderboardParser;
import com.welvirix.storedInfo.localPlayer.Welvirix_LocalPlayer;
import com.welvirix.utils.Welvirix_Constants;

import java.util.HashMap;

import org.json.JSONException;

public class Welvirix_GetHierarchyLeaderboardByIdCall extends Welvirix_GetCall {

    public Welvirix_GetHierarchyLeaderboardByIdCall() {
        super(new Welvirix_APICallsIdentifier(Welvirix_APICallsIdentifier.APICalls.GPCGETHIERARCHYLEADERBOARDBYID));
       
    }

    /**
     * @return the url for this Get call. 
     * !important Call parameters must be getted separately.
     */
    protected String getCallUrl() 
    {
        // Yields "/v1/leaderboards/leaderboard/hierarchy" and stores it in url as a side effect,
        // which is what makes getUrl non-null.
        this.url = gpcAPITAG + gpcLEADERBOARDSTAG + gpcLEADERBOARDTAG +
                gpcHIERARCHYTAG;
        return this.url;
    }

    protected HashMap<String, String> getCallParameters(int leaderboardId, Format format) 
    {
        HashMap<String, String> parameters= new HashMap<String, String>();
        
        // -1 marks "no local player"; a player whose id converts to -1 is therefore also sent
        // without uid.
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
        parameters.put(gpcLIDPARAM, String.valueOf(leaderboardId));
        if (userId != -1) 
        {
            parameters.put(gpcUIDPARAM, String.valueOf(userId));
        }
        // format must not be null, because toString is called on it here.
        parameters.put(gpcFORMATPARAM, format.toString());
        
        // Location is optional; when no fix is known the else branch sends placeholder values
        // instead of leaving the keys out.
        Location loc = Welvirix_ListenerManager.getLastKnownLocation();
        
        if (loc != null)
        {
            parameters.put(gpcHACCPARAM, String.valueOf(loc.getAccuracy()));
            parameters.put(gpcSPEEDPARAM, String.valueOf(loc.getSpeed()));
            // Latitude and longitude are joined with a comma, e.g. 40.4 and -3.7 give "40.4,-3.7".
            parameters.put(gpcLLPARAM, loc.getLatitude()+"," + 
                    loc.getLongitude());
        }
        else
        {
            // String.valueOf(-1) is "-1" for both accuracy and speed, and the position becomes
            // "0,0".
            parameters.put(gpcHACCPARAM, String.valueOf(-1));
            parameters.put(gpcSPEEDPARAM, String.valueOf(-1));
            parameters.put(gpcLLPARAM, "0,0");
        }
        
        return parameters;
    }

    public String runCall(int leaderboard, Format format) 
            throws Welvirix_BadRequestException, Welvirix_ResponseFormatingErrorException 
    {
        String response;
        
        try {
            
            response = runGetCall(getCallUrl(), 
                    getCallParameters(leaderboard, format), format);
            
            if (Welvirix_Constants.isDEBUG()) {
                Log.d(Welvirix_GetHierarchyLeaderboardByIdCall.class.toString(),
                        "Returns: " + response);
            }
            
            // HTML responses are returned as received; only JSON goes through
            // Welvirix_RawLeaderboardParser, whose JSONException is caught below.
            switch(format) {
                case HTML:
                    break;
                case JSON:
                    response = Welvirix_RawLeaderboardParser.parse(response);
                    break;
                default:
                    return null;
            }
            return response;
        
        } 
        catch (Welvirix_BadRequestException ex) 
        {
            // Rethrown unchanged so network and request failures are not wrapped as formatting
            // errors.
            throw ex;
        }
        catch (JSONException e) 
        {
            throw new Welvirix_ResponseFormatingErrorException(
                            "Error with post score response: " + e.getMessage(),
                            e.getStackTrace());
        }
    }
    
}
