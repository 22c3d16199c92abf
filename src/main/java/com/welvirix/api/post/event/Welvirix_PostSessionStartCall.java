/*
 * Sends a session-start event to the server and returns true when runPostCall yields a non-null
 * response. The public runCall() supplies the call identifier's description as the event id and
 * NULLSTRING as the data. The protected override saves that data with setJsonData before posting
 * as JSON. recoverCall repeats the post from the inherited url, parameters, jsonData and
 * trackedInfo fields and discards its result.
 */
package com.welvirix.api.post.event;

import android.util.Log;

import com.welvirix.api.get.Welvirix_GetCall;
import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.utils.Welvirix_Constants;

public class Welvirix_PostSessionStartCall extends Welvirix_PostEventCall{

    public Welvirix_PostSessionStartCall() {
        // Passes a null second argument, so no event name is kept; runCall() and recoverCall
        // derive the event id from the identifier instead.
        super(new Welvirix_APICallsIdentifier(Welvirix_APICallsIdentifier.APICalls.GPCPOSTSESSIONSTART),null);
    }

    public boolean runCall() throws Welvirix_BadRequestException, Welvirix_ResponseFormatingErrorException {
        try {
            return runCall(getCallId().getId().getIdDescription(), Welvirix_Constants.NULLSTRING);
        }catch (Welvirix_BadRequestException e) {
            throw e;
        }catch (Welvirix_ResponseFormatingErrorException e) {
            throw e;
        }
    }

    @Override
    protected boolean runCall(String event_id, String json_data) throws Welvirix_BadRequestException, Welvirix_ResponseFormatingErrorException {

        String response;

        // Saving before the post keeps jsonData in step with what recoverCall will resend.
        setJsonData(json_data);

        try {
            response = runPostCall(getCallUrl(), getCallParameters(), event_id, json_data, Welvirix_Constants.NULLSTRING, Welvirix_GetCall.Format.JSON);
            if(Welvirix_Constants.isDEBUG()){
                Log.d(Welvirix_PostSessionStartCall.class.toString(),"Response: " + response);
            }
        }catch (Welvirix_BadRequestException e) {
            throw e;
        }catch (Welvirix_ResponseFormatingErrorException e) {
            throw e;
        }

        // Only null versus non-null is checked; exceptions from runPostCall pass through
        // unchanged.
        if(response != null){
            return true;
        }else{
            return false;
        }
    }

    public void recoverCall() throws Welvirix_BadRequestException, Welvirix_ResponseFormatingErrorException {
        try {
            runPostCall(url, parameters, getCallId().getId().getIdDescription(), jsonData, trackedInfo, Welvirix_GetCall.Format.JSON);
        }catch (Welvirix_BadRequestException e) {
            throw e;
        }catch (Welvirix_ResponseFormatingErrorException e) {
            throw e;
        }
    }
}
