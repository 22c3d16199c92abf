/*
 * Requests the nearest view of a leaderboard from /v1/leaderboards/leaderboard/nearest. It sends
 * the consumer credentials, the leaderboard id, the local player's id when one exists, a fixed
 * offset and max of 0, and the device's last known location. runCall builds the path and parameter
 * map, lets runGetCall check the network and perform the GET, and returns the HTML as received or
 * the JSON after Welvirix_RawLeaderboardParser. JSON parse errors are wrapped in
 * Welvirix_ResponseFormatingErrorException, while request errors pass through unchanged.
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

public class Welvirix_GetNearestLeaderboardByIdCall extends Welvirix_GetCall {

    public Welvirix_GetNearestLeaderboardByIdCall() {
        super(new Welvirix_APICallsIdentifier(Welvirix_APICallsIdentifier.APICalls.GPCGETNEARESTLEADERBOARDBYID));
        
    }

    protected String getCallUrl() {
        this.url = gpcAPITAG + gpcLEADERBOARDSTAG + gpcLEADERBOARDTAG +
                gpcNEARESTTAG;
        return this.url;
    }

    protected HashMap<String, String> getCallParameters(int leaderboard, Format format) {
        
        HashMap<String, String> parameters = new HashMap<String, String>();
        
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
            // -1 stands for no registered player; uid is then left out below.
            userId = -1;
        }
        
        // format all the parameters into a HashMap.
        
        parameters.put(gpcCKEYPARAM, Welvirix_Constants.getConsumerKey());
        parameters.put(gpcCSECRETPARAM, Welvirix_Constants.getConsumerSecret());
        parameters.put(gpcFORMATPARAM, format.toString());
        // This endpoint takes the leaderboard id under lsid, not the lid name the other
        // leaderboard calls use.
        parameters.put(gpcLSIDPARAM, String.valueOf(leaderboard));
        if (userId != -1) 
        {
            parameters.put(gpcUIDPARAM, String.valueOf(userId));
        }
        // Offset and max are fixed at 0; runCall exposes no way to change them.
        parameters.put(gpcOFFSETPARAM, String.valueOf(0));
        parameters.put(gpcMAXPARAM, String.valueOf(0));
        
        // With no known location the keys are still sent, with -1 accuracy, -1 speed and "0,0" as
        // the position.
        Location loc = Welvirix_ListenerManager.getLastKnownLocation();
        
        if (loc != null)
        {
            parameters.put(gpcHACCPARAM, String.valueOf(loc.getAccuracy()));
            parameters.put(gpcSPEEDPARAM, String.valueOf(loc.getSpeed()));
            // A fix at latitude 51.5 and longitude -0.1 is sent as ll=51.5,-0.1, alongside its
            // accuracy and speed as float strings.
            parameters.put(gpcLLPARAM, loc.getLatitude()+","+loc.getLongitude());
        }
        else
        {
            parameters.put(gpcHACCPARAM, String.valueOf(-1));
            parameters.put(gpcSPEEDPARAM, String.valueOf(-1));
            parameters.put(gpcLLPARAM, "0,0");
        }
        
        return parameters;
    }

    public String runCall(int leaderboard, Format format) throws Welvirix_BadRequestException,
            Welvirix_ResponseFormatingErrorException 
    {
        String response;
        
        try {
            
            response = runGetCall(getCallUrl(),
                    getCallParameters(leaderboard, format), format);
            
            if (Welvirix_Constants.isDEBUG()) {
                Log.d(Welvirix_GetNearestLeaderboardByIdCall.class.toString(),
                        "Response: " + response);
            }
            
            // Only JSON is parsed; an HTML body is returned exactly as the server sent it.
            switch (format) {
                case HTML:
                    break;
                case JSON:
                    response = Welvirix_RawLeaderboardParser.parse(response);
                    break;
                default:
                    return null;
            }

        } catch (Welvirix_BadRequestException ex) 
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
        
        // Reached after either switch branch breaks out, holding the raw or parsed response.
        return response;
    }
    
}
