/*
 * Answers whether this is the first service session by keeping one boolean flag in the SDK's
 * private shared preferences.
 */
package com.welvirix.storedInfo;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvirix.utils.Welvirix_Constants;

public final class Welvirix_SessionManager {
    private static final boolean NOTSTORED = false;
    private static final String gpcFIRSTSESSIONTAG = "gpcFirstSession";
    
    /**
     * Returns true only once per preferences file: the absent flag reads as false, is then written
     * as true with a synchronous commit, and each later call reads true and returns false.
     */
    public static boolean isFirstServiceSession() {
        SharedPreferences prefs = Welvirix_Constants.getServiceContext().getSharedPreferences(Welvirix_Constants.GPCSHAREDPREFS, Context.MODE_PRIVATE);
        
        if(checkStoredValue(prefs) == NOTSTORED) {
            SharedPreferences.Editor e = prefs.edit();
            e.putBoolean(gpcFIRSTSESSIONTAG, true);
            e.commit();
            return true;
        }
        else {
            return false;
        }
    }
    
    /**
     * With NOTSTORED as the default, an absent key reads the same as a stored false; this class
     * only ever writes true.
     */
    private static boolean checkStoredValue(SharedPreferences prefs) {
        return prefs.getBoolean(gpcFIRSTSESSIONTAG, NOTSTORED);
    }
}
