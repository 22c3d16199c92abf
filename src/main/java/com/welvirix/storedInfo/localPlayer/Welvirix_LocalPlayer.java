/*
 * Keeps the local player's id, nickname and highscore list in static fields, so every instance
 * reads and writes the same values. The constructor fills them from one JSON string in the SDK
 * shared preferences, falling back to defaults. updateFromServer then overlays the keys the server
 * returned, and storeData writes the three fields back as one JSON string under the same key.
 * Welvirix_Constants.init and shutDown drive this sequence, and each step needs the service
 * context to be set.
 */
package com.welvirix.storedInfo.localPlayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.welvirix.utils.Welvirix_Constants;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Welvirix_LocalPlayer {
    private static double UNKNOWN_VALUE = -1;
    private static String UNKNOWN = "unknown";
    private static String gpcPLAYERDATATAG = "PLAYERDATAKEY";
    /**
     * Default that checkStoredData returns when the key is absent; loadData compares against it
     * and skips parsing on a match.
     */
    private static String gpcPLAYERDATAFILENOTEXIST = "";
    private static String gpcPLAYERIDTAG = "PlayerId";
    private static String gpcPLAYERHIGHSCORETAG = "PlayerHighscore";
    private static String gpcPLAYERNICKNAMETAG = "PlayerNickname";
    
    private static Double id;
    private static JSONArray highscore;
    private static String nickname;
    
    @Override
    public String toString() {
        return "[ " + id + " | " + nickname + " | " + highscore + " ]";
    }

    /**
     * Loads only when the key exists. On a missing key or a JSONException, all three fields reset
     * to -1, an empty array and unknown, so a partly parsed record is discarded.
     */
    public Welvirix_LocalPlayer() {
        SharedPreferences prefs = Welvirix_Constants.getServiceContext().getSharedPreferences(Welvirix_Constants.GPCSHAREDPREFS, Context.MODE_PRIVATE);
                
        if(prefs.contains(gpcPLAYERDATATAG)) {
            try {
                loadData();
            }
            catch(JSONException e) {
                if(Welvirix_Constants.isDEBUG()) Log.d(Welvirix_LocalPlayer.class.toString(), "Fail loading data --> " + e);
                id = UNKNOWN_VALUE;
                highscore = new JSONArray();
                nickname = UNKNOWN;
            }
        }
        else {
            id = UNKNOWN_VALUE;
            highscore = new JSONArray();
            nickname = UNKNOWN;
        }
        
        if(Welvirix_Constants.isDEBUG()) Log.d(Welvirix_LocalPlayer.class.toString(), "New local player data --> " + toString());
    }
    
    /**
     * Serializes the current static values and commits them synchronously under PLAYERDATAKEY,
     * replacing any earlier record. On a JSONException nothing is written and the error is logged
     * only in debug mode.
     */
    public void storeData() {
        SharedPreferences prefs = Welvirix_Constants.getServiceContext().getSharedPreferences(Welvirix_Constants.GPCSHAREDPREFS, Context.MODE_PRIVATE);
        
        // Serialize all the relevant player data into a single field
        JSONObject localPlayerData = new JSONObject();
        
        try {            
            localPlayerData.put(gpcPLAYERIDTAG, id);
            localPlayerData.put(gpcPLAYERHIGHSCORETAG, highscore);
            localPlayerData.put(gpcPLAYERNICKNAMETAG, nickname);
            
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(gpcPLAYERDATATAG, localPlayerData.toString());
            editor.commit();
            
            if(Welvirix_Constants.isDEBUG()) Log.d(Welvirix_LocalPlayer.class.toString(), "Data saved --> " + localPlayerData.toString());
        }
        catch(JSONException e) {
            if(Welvirix_Constants.isDEBUG()) Log.d(Welvirix_LocalPlayer.class.toString(), "Fail saving data --> " + e);
        }       
    }
    
    /**
     * Each field is parsed only if its key is present and otherwise gets its default. getDouble,
     * getJSONArray and getString throw JSONException on a wrong type, which the constructor
     * catches. If the stored string equals the empty default, the fields keep whatever values they
     * already hold.
     */
    private static void loadData() throws JSONException {
        SharedPreferences prefs = Welvirix_Constants.getServiceContext().getSharedPreferences(Welvirix_Constants.GPCSHAREDPREFS, Context.MODE_PRIVATE);
        String localPlayerSerializedData = checkStoredData(prefs);
        JSONObject localPlayerData;
                
        if(localPlayerSerializedData.compareTo(gpcPLAYERDATAFILENOTEXIST) != 0) {
            localPlayerData = new JSONObject(localPlayerSerializedData);
            
            if(localPlayerData.has(gpcPLAYERIDTAG)) id = localPlayerData.getDouble(gpcPLAYERIDTAG);
            else id = UNKNOWN_VALUE;
            
            if(localPlayerData.has(gpcPLAYERHIGHSCORETAG)) highscore = localPlayerData.getJSONArray(gpcPLAYERHIGHSCORETAG);
            else highscore = new JSONArray();
            
            if(localPlayerData.has(gpcPLAYERNICKNAMETAG)) nickname = localPlayerData.getString(gpcPLAYERNICKNAMETAG);
            else nickname = UNKNOWN;
        }
        
        if(Welvirix_Constants.isDEBUG()) Log.d(Welvirix_LocalPlayer.class.toString(), "Player data loaded --> [ " + id + " | " + nickname + " | " + highscore + " ]" );        
    }
    
    /**
     * Replaces only the fields whose keys the server map contains, so an empty map from a failed
     * call leaves the loaded values in place. The casts expect a Double id, a String nickname and
     * a JSONArray highscore.
     */
    public void updateFromServer() {
        if(Welvirix_Constants.isDEBUG()) Log.d(Welvirix_LocalPlayer.class.toString(), "Local player data before server update --> " + this.toString());
        HashMap<String, Object> localPlayerData = Welvirix_LocalPlayerUtils.getLocalPlayerServerData();
        
        if(localPlayerData.containsKey(gpcPLAYERIDTAG)) id = (Double)localPlayerData.get(gpcPLAYERIDTAG);
        if(localPlayerData.containsKey(gpcPLAYERNICKNAMETAG)) nickname = (String)localPlayerData.get(gpcPLAYERNICKNAMETAG);
        if(localPlayerData.containsKey(gpcPLAYERHIGHSCORETAG)) highscore = (JSONArray)localPlayerData.get(gpcPLAYERHIGHSCORETAG);
        
        if(Welvirix_Constants.isDEBUG()) Log.d(Welvirix_LocalPlayer.class.toString(), "Local player data after server update --> " + this.toString());
    }
    
    private static String checkStoredData(SharedPreferences prefs) {
        return prefs.getString(gpcPLAYERDATATAG, gpcPLAYERDATAFILENOTEXIST);
    }
    
    public Double getId() {
        return id;
    }

    public JSONArray getHighscore() {
        return highscore;
    }

    /**
     * Changes the shared static value; it reaches preferences only when storeData runs next.
     */
    public void setHighscore(JSONArray highscore) {
        Welvirix_LocalPlayer.highscore = highscore;
    }
    
    public String getNickname() {
        return nickname;
    }
    

    public void setNickname(String nickname) {
        Welvirix_LocalPlayer.nickname = nickname;
    }
}
