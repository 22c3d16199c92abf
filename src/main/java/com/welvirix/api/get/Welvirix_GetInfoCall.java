/*
 * Fetches app information from /v1/base/app/info and returns the string Welvirix_InfoParser builds
 * from the response. The query carries only the consumer key and secret and the device's OpenUDID.
 * runGetCall is always given Format.JSON, so there is no format choice and the parser runs on
 * every successful response.
 */
package com.welvirix.api.get;

import android.util.Log;

import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.parser.Welvirix_InfoParser;
import com.welvirix.utils.Welvirix_Constants;
import com.welvirix.utils.Welvirix_OpenUDID_manager;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 
 * GpcGetInfoCall is the class that is resposible of executing an app information
 * call. It holds the method to set the parameters and to run the call.
 */
public class Welvirix_GetInfoCall extends Welvirix_GetCall {

    public Welvirix_GetInfoCall() 
    {
        super(new Welvirix_APICallsIdentifier(Welvirix_APICallsIdentifier.APICalls.GPCGETINFO));
    }

    protected String getCallUrl() {
        this.url = gpcAPITAG + gpcBASETAG + gpcAPPTAG + gpcINFOTAG;
        return this.url;
    }

    protected HashMap<String, String> getCallParameters() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        
        // format all the parameters into a HashMap.
        
        parameters.put(gpcCKEYPARAM, Welvirix_Constants.getConsumerKey());
        parameters.put(gpcCSECRETPARAM, Welvirix_Constants.getConsumerSecret());
        // The device identifier comes from Welvirix_OpenUDID_manager rather than the local player,
        // so this call reads no registered player.
        parameters.put(gpcOUDIDPARAM, Welvirix_OpenUDID_manager.getOpenUDID());
        
        return parameters;
    }

    public String runCall() throws Welvirix_BadRequestException, 
            Welvirix_ResponseFormatingErrorException 
    {
        
        try {
            
            // getCallUrl is evaluated first and sets url before the request runs.
            String response = runGetCall(getCallUrl(), getCallParameters(), Format.JSON);
            
            if (Welvirix_Constants.isDEBUG()) {
                Log.d(Welvirix_GetInfoCall.class.toString(), "Response: "
                        + response);
            }
            
            return Welvirix_InfoParser.parse(response);
            
        } 
        catch (Welvirix_BadRequestException ex) 
        {
            throw ex;
        }
        catch (JSONException e) 
        {
            // A malformed body surfaces as Welvirix_ResponseFormatingErrorException carrying the
            // JSON error's message and stack trace; request failures are rethrown as they are.
            throw new Welvirix_ResponseFormatingErrorException(
                            "Welvirix response formating error: " 
                                    + e.getMessage(),
                            e.getStackTrace());
        }
    }
    
}
