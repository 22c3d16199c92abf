package com.welvirix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

/**
 * Keeps the device's open id: made once, stored in the SDK's shared preferences and read back on
 * later starts.
 */
public final class Welvirix_OpenUDID_manager {
    private static final String gpcOPENUDIDTAG = "openudid";
    private static String openUDID = null;

    /**
     * Reads the stored open id, making and storing a new one when there is none.
     */
    public static void sync(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Welvirix_Constants.GPCSHAREDPREFS, Context.MODE_PRIVATE);
        String stored = prefs.getString(gpcOPENUDIDTAG, null);
        if (stored == null) {
            stored = UUID.randomUUID().toString();
            prefs.edit().putString(gpcOPENUDIDTAG, stored).commit();
        }
        openUDID = stored;
        if (Welvirix_Constants.isDEBUG()) Log.d(Welvirix_OpenUDID_manager.class.toString(), "OpenUDID: " + openUDID);
    }

    /**
     * @return the open id, or null before the first sync
     */
    public static String getOpenUDID() {
        return openUDID;
    }

    public static boolean isInitialized() {
        return openUDID != null;
    }
}
