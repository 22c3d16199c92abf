package com.welvirix.api.post.event;

import com.welvirix.api.post.Welvirix_PostCall;
import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.utils.Welvirix_Constants;

import java.util.HashMap;

/**
 * Base of the event calls: each one posts to the track event path with the event's JSON data.
 */
public abstract class Welvirix_PostEventCall extends Welvirix_PostCall {

    /**
     * JSON data of the event, kept so the recovery system can send it again.
     */
    public String jsonData = Welvirix_Constants.NULLSTRING;

    protected Welvirix_PostEventCall(Welvirix_APICallsIdentifier callId, String eventName) {
        super(callId, eventName);
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    protected String getCallUrl() {
        // Builds "/v1/track/event".
        url = gpcAPITAG + gpcTRACKTAG + gpcEVENTTAG;
        return url;
    }

    protected HashMap<String, String> getCallParameters() {
        parameters.put(gpcCKEYPARAM, Welvirix_Constants.getConsumerKey());
        parameters.put(gpcCSECRETPARAM, Welvirix_Constants.getConsumerSecret());
        return parameters;
    }

    /**
     * Posts the event with its JSON data.
     *
     * @return true when the server answered
     */
    protected abstract boolean runCall(String eventId, String jsonData) throws Welvirix_BadRequestException, Welvirix_ResponseFormatingErrorException;
}
