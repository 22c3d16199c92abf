package com.welvirix.api.get;

import android.util.Log;

import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.parser.Welvirix_UserInfoParser;
import com.welvirix.utils.Welvirix_Constants;
import com.welvirix.utils.Welvirix_OpenUDID_manager;

import java.util.HashMap;

/**
* This class implements the http request of the method that retrieves the information
* of the registered user in the Welvirix Server.
*/
public class Welvirix_GetUserInfoCall extends Welvirix_GetCall {

    public Welvirix_GetUserInfoCall() {
        super(new Welvirix_APICallsIdentifier(Welvirix_APICallsIdentifier.APICalls.GPCGETUSERINFO));
    }

    /**
     * @return the url for this Get call. 
     * @note Call parameters must be getted separately.
     */
    protected String getCallUrl() {
        // Builds "/v1/user/info".
        this.url = gpcAPITAG + gpcUSERTAG + gpcINFOTAG;
        return this.url;
    }

    /**
     * @return call parameters, which are the parameters needed to execute this
     * call.
     */
    protected HashMap<String, String> getCallParameters() {
        HashMap<String,String> parameters = new HashMap<String, String>();
        
        parameters.put(gpcCKEYPARAM, Welvirix_Constants.getConsumerKey());
        parameters.put(gpcCSECRETPARAM, Welvirix_Constants.getConsumerSecret());
        parameters.put(gpcOUDIDPARAM, Welvirix_OpenUDID_manager.getOpenUDID());
        
        return parameters;
    }
    
    /**
     * @return the parsed player data.
     * @throws Exception if the request or the parsing fails.
     */
    public HashMap<String, Object> runCall() throws Exception
    {
    
        // Any Exception, whether from the request or from the parser, is logged in debug mode and
        // rethrown unchanged. That is why callers must handle a plain Exception.
        try {
            
            String response = runGetCall(getCallUrl(), getCallParameters(), 
                    Format.JSON);
            
            if (Welvirix_Constants.isDEBUG()) {
                Log.d(Welvirix_GetUserInfoCall.class.toString(), 
                        "Response: " + response);
            }
            
            // The parser's map is returned as-is to the caller, without checks or copying here.
            HashMap<String, Object> playerData =
                    Welvirix_UserInfoParser.parse(response);
            
            if (Welvirix_Constants.isDEBUG()) {
                Log.d(Welvirix_GetUserInfoCall.class.toString(), 
                        "Returns after parse: " + playerData);
            }
            
            return playerData;
            
        } 
        catch (Exception ex) 
        {
            if (Welvirix_Constants.isDEBUG()) {
                Log.d(Welvirix_GetUserInfoCall.class.toString(),
                        "Run call failure: " + ex);
            }
            throw ex;
        }
    }
}
