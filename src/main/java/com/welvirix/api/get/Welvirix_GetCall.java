package com.welvirix.api.get;

import com.welvirix.api.Welvirix_ApiCall;
import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.http.Welvirix_HttpGet;
import com.welvirix.http.Welvirix_HttpUtils;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.utils.Welvirix_Constants;

import java.util.HashMap;

/** @ingroup Api
 * 
 * GpcGetCall base getting call class. It holds the format definition and 
 * the RunCall method for get calls.
 *
 */
public class Welvirix_GetCall extends Welvirix_ApiCall {

    public Welvirix_GetCall(Welvirix_APICallsIdentifier id) {
        super(id);
    }
    
    /**
     * 
     * Format defines what format is the response expected to be.
     * 
     */
    public enum Format
    {
        HTML ("html"),
        JSON ("json");
        
        String textValue;
        
        private Format(String val) {
            textValue = val;
        }
        
        /**
         * Overridden so format.toString() yields the lowercase "html" or "json" rather than the
         * constant name. The calls send this text as the format parameter.
         */
        public String toString() {
            return textValue;
        }
    }
    
    /**
     * Protected method that executes a GET call.
     * 
     * @param urlPath the path to be concatenated at the end of the REST calls
     * URL.
     * @param PARAMETERS the {@link HashMap HashMap} with the name 
     * and values of the parameters requested by the call. 
     * @return String with the service response.
     * 
     * @throws Welvirix_BadRequestException if there is no Internet connection
     * or there is an exception executing the request.
     * 
     */
    protected String runGetCall(String urlPath, HashMap<String, String> PARAMETERS,
            Format FORMAT)
            throws Welvirix_BadRequestException
    {
        String response;
        
        // check if there is Internet connection.
        
        if (Welvirix_HttpUtils.isNetworkAvailable(Welvirix_Constants.getServiceContext()))
        {
            // The connectivity check runs first, so with no network no request is attempted and
            // the caller always gets a BadRequestException instead.
            try {
                response = Welvirix_HttpGet.doHttpGet(urlPath, PARAMETERS, FORMAT);
            }
            catch (Welvirix_BadRequestException ex)
            {
                // Rethrown unchanged so callers see the same exception raised by doHttpGet.
                throw ex;
            }
        }
        else
        {
            throw new Welvirix_BadRequestException(
                    "Request failure: There is not Internet connection available.", null);
        }
        
        return response;
    }
    
}
