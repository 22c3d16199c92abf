/*
 * Posts a user event whose event id and JSON data come from the caller, and reports whether a
 * response came back. The constructor passes the id to the superclass constructor and sets the
 * data with setJsonData. runCall() then posts callEventName and jsonData via runPostCall in JSON
 * format. recoverCall reposts those same fields with the inherited url, parameters and
 * trackedInfo.
 */
package com.welvirix.api.post.event;

import android.util.Log;

import com.welvirix.api.get.Welvirix_GetCall;
import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.utils.Welvirix_Constants;

public class Welvirix_PostUserEventCall extends Welvirix_PostEventCall{

    public Welvirix_PostUserEventCall(String event_id, String data) {
        super(new Welvirix_APICallsIdentifier(Welvirix_APICallsIdentifier.APICalls.GPCPOSTUSEREVENT), event_id);
        // Data is set once here; unlike the other event posts, the protected runCall does not call
        // setJsonData.
        setJsonData(data);
    }

    public boolean runCall() throws Welvirix_BadRequestException, Welvirix_ResponseFormatingErrorException {
        try {
            return runCall(callEventName, jsonData);
        }catch (Welvirix_BadRequestException e) {
            throw e;
        }catch (Welvirix_ResponseFormatingErrorException e) {
            throw e;
        }
    }

    @Override
    protected boolean runCall(String event_id, String json_data) throws Welvirix_BadRequestException, Welvirix_ResponseFormatingErrorException {

        String response;

        try {
            // This method does not store its arguments, so recoverCall sends callEventName and
            // jsonData, not the event_id and json_data passed here.
            response = runPostCall(getCallUrl(), getCallParameters(), event_id, json_data, Welvirix_Constants.NULLSTRING, Welvirix_GetCall.Format.JSON);
            if(Welvirix_Constants.isDEBUG()){
                Log.d(Welvirix_PostUserEventCall.class.toString(),"Response: " + response);
            }
        }catch (Welvirix_BadRequestException e) {
            throw e;
        }catch (Welvirix_ResponseFormatingErrorException e) {
            throw e;
        }

        if(response != null){
            return true;
        }else{
            return false;
        }
    }

    public void recoverCall() throws Welvirix_BadRequestException, Welvirix_ResponseFormatingErrorException {
        try {
            runPostCall(url, parameters, callEventName, jsonData, trackedInfo, Welvirix_GetCall.Format.JSON);
        }catch (Welvirix_BadRequestException e) {
            throw e;
        }catch (Welvirix_ResponseFormatingErrorException e) {
            throw e;
        }
    }
}
