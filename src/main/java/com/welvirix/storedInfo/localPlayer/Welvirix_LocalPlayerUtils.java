/*
 * Fetches the local player's server data for Welvirix_LocalPlayer.updateFromServer, returning the
 * map produced by the user-info call.
 */
package com.welvirix.storedInfo.localPlayer;

import android.util.Log;

import com.welvirix.api.get.Welvirix_GetUserInfoCall;
import com.welvirix.utils.Welvirix_Constants;

import java.util.HashMap;

public final class Welvirix_LocalPlayerUtils {
    public static HashMap<String,Object> getLocalPlayerServerData() {       
        HashMap<String, Object> localPlayerData = new HashMap<String, Object>();
        
        // Ask the server for the local player info; on failure an empty map is returned
        try {
          localPlayerData = new Welvirix_GetUserInfoCall().runCall();
        }
        catch(Exception e) {
            // Exceptions are swallowed, so callers cannot tell a failed call from an empty reply;
            // this debug log is the only trace.
            if(Welvirix_Constants.isDEBUG()) Log.d(Welvirix_LocalPlayerUtils.class.toString(), "Failure trying to get the local player info: " + e.getMessage());
        }
        
        return localPlayerData;
    }
}
