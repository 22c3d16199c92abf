package com.welvirix.api.get;

import android.util.Log;

import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.utils.Welvirix_Constants;
import com.welvirix.utils.Welvirix_OpenUDID_manager;

import java.util.HashMap;

/**
 *
 * GpcGetStatusCall class that exceuctes the call to retrieve the status of
 * the app. It sets the required parameters and executes the call.
 * 
 * The status is true when the server returns a response for the consumer
 * key and secret.
 */
public class Welvirix_GetStatusCall extends Welvirix_GetCall {

    /**
     * The status is decided only by whether a response arrives, and its content is never
     * inspected.
     */
    public Welvirix_GetStatusCall() {
        super(new Welvirix_APICallsIdentifier(Welvirix_APICallsIdentifier.APICalls.GPCGETSTATUS));
    }

    protected String getCallUrl() {
        // Builds "/v1/base/app/status".
        this.url = gpcAPITAG + gpcBASETAG + gpcAPPTAG + gpcSTATUSTAG;
        return this.url;
    }

    protected HashMap<String, String> getCallParameters() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        
        parameters.put(gpcCKEYPARAM, Welvirix_Constants.getConsumerKey());
        parameters.put(gpcCSECRETPARAM, Welvirix_Constants.getConsumerSecret());
        parameters.put(gpcOUDIDPARAM, Welvirix_OpenUDID_manager.getOpenUDID());
        
        return parameters;
    }

    public boolean runCall() throws Welvirix_BadRequestException 
    {
        String response;
        // No network and request failures surface as a BadRequestException, not as false. false is
        // returned only when runGetCall returns null.
        boolean status = false;
        
        try {
            response = runGetCall(getCallUrl(), getCallParameters(), Format.JSON);
            
            if (Welvirix_Constants.isDEBUG()) {
                Log.d(Welvirix_GetStatusCall.class.toString(), "Response: "+response);
            }
            
            // if there is a valid response the status is true.
            if (response != null) 
            {
                status = true;
            } else 
            {
                status = false;
            }
        } 
        catch (Welvirix_BadRequestException ex) 
        {
            throw ex;
        }
        
        return status;
    }

}
