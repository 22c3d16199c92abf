/*
 * Holds the path segments and query-parameter names that the call subclasses join into request
 * paths and parameter maps. It also holds the per-call state: an identifier fixed at construction,
 * and a url that stays null until a subclass's getCallUrl stores the built path. For example,
 * gpcAPITAG + gpcBASETAG + gpcAPPTAG + gpcINFOTAG gives "/v1/base/app/info".
 */
package com.welvirix.api;

import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;

/** @ingroup Api */
public class Welvirix_ApiCall
{
    /**
     * Part of the call that declares this is API call.
     */
    protected static final String gpcAPITAG = "/v1";
    
    /**
     * Segment placed right after gpcAPITAG by the app info and app status calls.
     */
    protected static final String gpcBASETAG = "/base";
    
    protected static final String gpcAPPTAG = "/app";
    
    protected static final String gpcINFOTAG = "/info";
    
    protected static final String gpcSTATUSTAG = "/status";
    
    protected static final String gpcUSERTAG = "/user";
    
    protected static final String gpcGETTAG = "/get";
    
    protected static final String gpcPOSITIONTAG = "/position";
    
    protected static final String gpcSETTAG = "/set";
    
    /**
     * Singular segment that follows gpcLEADERBOARDSTAG, so the by-id call path is
     * "/v1/leaderboards/leaderboard".
     */
    protected static final String gpcLEADERBOARDTAG = "/leaderboard";
    
    protected static final String gpcLEADERBOARDSTAG = "/leaderboards";
    
    /**
     * Appended after the leaderboard segments to form the nearest path; gpcHIERARCHYTAG is
     * appended the same way for the hierarchy path.
     */
    protected static final String gpcNEARESTTAG = "/nearest";
    
    protected static final String gpcSCORETAG = "/score";
    
    protected static final String gpcHIERARCHYTAG = "/hierarchy";
    
    protected static final String gpcTRACKTAG = "/track";
    
    protected static final String gpcEVENTTAG = "/event";
    
    protected static final String gpcNICKNAMETAG = "/nickname";
    
    protected static final String gpcRANKTAG = "/rank";
    
    // parameter names
    
    /**
     * Open UDID key.
     */
    protected static final String gpcOUDIDPARAM = "oudid";
    
    protected static final String gpcCKEYPARAM = "ckey";
    
    protected static final String gpcCSECRETPARAM = "csecret";
    
    /**
     * Leaderboard id name used by the by-id and hierarchy calls; the nearest call sends its id
     * under gpcLSIDPARAM instead.
     */
    protected static final String gpcLIDPARAM = "lid";
    
    protected static final String gpcOFFSETPARAM = "offset";
    
    protected static final String gpcMAXPARAM = "max";
    
    protected static final String gpcFORMATPARAM = "format";
    
    protected static final String gpcLSIDPARAM = "lsid";
    
    /**
     * Custom param that indicates the horizontal accuracy of the device.
     */
    protected static final String gpcHACCPARAM = "hacc";
    
    /**
     * Sent only when a local player exists, carrying that player's id.
     */
    protected static final String gpcUIDPARAM = "uid";
    
    /**
     * Custom parameter that indicates the speed of the device.
     */
    protected static final String gpcSPEEDPARAM = "speed";
    
    /**
     * Custom param that indicates the location in numbers.
     */
    protected static final String gpcLLPARAM = "ll";
    
    protected static final String gpcNICKPARAM = "nick";
    
    protected static final String gpcVALUEPARAM = "value";
    
    protected static final String gpcHOWMANYPARAM = "howMany";
    
    /**
     * Different ApiCalls.
     */
    Welvirix_APICallsIdentifier id;
    
    /** 
     * The url of the call.
     */
    public String url = null;
    
    protected Welvirix_ApiCall(Welvirix_APICallsIdentifier callId)
    {
        id = callId;
    }
    
    protected Welvirix_APICallsIdentifier getCallId()
    {
        return id;
    }
    
    /**
     * Returns null until getCallUrl has run on this object, because only that method assigns url.
     */
    public String getUrl()
    {
        return this.url;
    }

}
