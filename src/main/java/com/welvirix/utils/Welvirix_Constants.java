/*
 * Holds the SDK's process-wide state in static fields: context, credentials, server URL, debug and
 * service flags, a call counter and the local player. The shown code needs this setup order.
 * setContext comes first, because the properties loader and the local player read the service
 * context. checkConfigValues then fills the credentials and the configured URL. setServerUrl then
 * uses that URL, and init builds and refreshes the local player. shutDown persists the player.
 */
package com.welvirix.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.welvirix.error.Welvirix_ConfigurationErrorException;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.storedInfo.Welvirix_PropertiesManager;
import com.welvirix.storedInfo.localPlayer.Welvirix_LocalPlayer;

public class Welvirix_Constants {
    public static final String SDK_VERSION = "Android_0.06.00";
    public static final String SYSTEM_OS = "ANDROID";
    private static String SERVERURL;
    
    // Shared preferences ID
    public static final String GPCSHAREDPREFS = "WelvirixSharedPreferences";
    /**
     * Empty-string marker that checkConfigValues treats as an unset credential.
     */
    private static final String NOTINITVALUE = "";
    
    public static enum RunningSource { NATIVE, UNITY }
    
    private static boolean DEBUG = false;
    private static boolean DEBUGSERVER = false;
    public static final String NULLSTRING = "null";
    
    private static boolean SERVICEACTIVE = false;
    private static boolean LOCATIONSERVICEACTIVE = false;
    
    /**
     * Tracks nesting through addStackCall and eraseStackCall; cleanStackCall resets it to zero.
     */
    private static int CALLSTACKCOUNTER = 0;
    
    private static Activity currentActivity;
    
    static {
        setCALLSTACKCOUNTER(0);
    }
    
    /**
     * Building the player loads the stored data first, and then the server values are overlaid, so
     * the server wins for every key it returns.
     */
    public static void init(RunningSource runningSource) {
        localPlayer = new Welvirix_LocalPlayer();
        if (localPlayer != null) localPlayer.updateFromServer();
    }
    
    /**
     * Writes only if init has created a player; before that it does nothing.
     */
    public static void shutDown() {
        if (localPlayer != null) localPlayer.storeData();
    }

    // Every App/player id
    private static String clientId;
    private static String consumerKey;
    private static String consumerSecret;
        
    // the platform identity
    public static RunningSource runningSource;

    // Context
    private static Context serviceContext;
    
    // Local player information
    public static Welvirix_LocalPlayer localPlayer;
    
    public static void setContext(Context context) {
        serviceContext = context;
    }
        
    public static Context getServiceContext() {
        return serviceContext;
    }
    
    public static String getServerUrl() {
        return SERVERURL;
    }
    
    public static Welvirix_LocalPlayer getLocalPlayer() {
        return localPlayer;
    }
    
    // Properties names
    public static String clientIdTag = "clientId";
    public static String consumerKeyTag = "consumerKey";
    public static String consumerSecretTag = "consumerSecret";
    public static String serverUrlTag = "serverUrl";
    // Optional server url from the properties file
    private static String configuredServerUrl;
    private static String propertiesFilename = "geosophicsdk.properties";
    public static String propertiesPath = propertiesFilename;

    
    /**
     * Returns true only when client id, consumer key and consumer secret are all non-empty. A
     * failure reading the asset surfaces as Welvirix_ConfigurationErrorException instead of false.
     */
    public static boolean checkConfigValues() throws Welvirix_ConfigurationErrorException {       
        // Load values from the properties file
        Welvirix_PropertiesManager.getConfigurationValues();
        
        // Check if what I get in my variables is valid
        if(!getClientId().equals(NOTINITVALUE) && !getConsumerKey().equals(NOTINITVALUE) && !getConsumerSecret().equals(NOTINITVALUE)) return true;
        else return false;
    }
    
    public static void setConfiguredServerUrl(String serverUrl) {
        configuredServerUrl = serverUrl;
    }
    
    /**
     * The properties file's serverUrl wins when given; otherwise DEBUGSERVER picks the host. Call
     * this before getServerUrl, which returns null until then.
     */
    public static void setServerUrl() {
        if(configuredServerUrl != null && configuredServerUrl.length() > 0) SERVERURL = configuredServerUrl;
        else if(DEBUGSERVER) SERVERURL = "https://labs.vendor.example"; 
        else SERVERURL = "https://api.vendor.example";
    }
    
    /**
     * Scans every APICalls value in declaration order and returns the first whose description
     * equals inputString exactly, or null when none matches.
     */
    public static Welvirix_APICallsIdentifier.APICalls getAPICallFromString(String inputString) {
        for(Welvirix_APICallsIdentifier.APICalls id: Welvirix_APICallsIdentifier.APICalls.values()) {
            if(inputString.compareTo(id.getIdDescription()) == 0) return id;
        }

        return null;
    }
        
    public static boolean isServiceActive() {
        return SERVICEACTIVE;
    }
    public static void setServiceActive(boolean serviceactive) {
        SERVICEACTIVE = serviceactive;
    }
    
    public static boolean isLocationServiceActive() {
        return LOCATIONSERVICEACTIVE;
    }
    public static void setLocationServiceActive(boolean locationServiceActive) {
        LOCATIONSERVICEACTIVE = locationServiceActive;
    }
    
    /**
     * Increments by one, so three adds followed by two erases leave the counter at 1.
     */
    public static void addStackCall() {
        Welvirix_Constants.setCALLSTACKCOUNTER(Welvirix_Constants.getCALLSTACKCOUNTER()+1);
        if(DEBUG) Log.d(Welvirix_Constants.class.toString(), "Stack size: " + Welvirix_Constants.getCALLSTACKCOUNTER());
    }
    
    public static void eraseStackCall() {
        // The guard keeps the counter at zero when erase is called more often than add.
        if (CALLSTACKCOUNTER > 0) Welvirix_Constants.setCALLSTACKCOUNTER(Welvirix_Constants.getCALLSTACKCOUNTER()-1);
        if(DEBUG) Log.d(Welvirix_Constants.class.toString(), "Stack size: " + Welvirix_Constants.getCALLSTACKCOUNTER());
    }
    
    public static void cleanStackCall() {
        Welvirix_Constants.setCALLSTACKCOUNTER(0);
        if(DEBUG) Log.d(Welvirix_Constants.class.toString(), "Stack size: " + Welvirix_Constants.getCALLSTACKCOUNTER());
    }
    
    public static int getCALLSTACKCOUNTER() {
        return CALLSTACKCOUNTER;
    }
    public static void setCALLSTACKCOUNTER(int counter) {
        CALLSTACKCOUNTER = counter;
    }
    
    /**
     * True exactly when the counter is zero, whether after matched add and erase calls or after
     * cleanStackCall.
     */
    public static boolean isCallStackEmpty() {
        if(Welvirix_Constants.getCALLSTACKCOUNTER() == 0) return true;
        else return false;
    }
    
    // Get Debug boolean
    public static boolean isDEBUG() {        
        return DEBUG;
    }
    
    // Set Debug boolean
    public static void setDEBUG(boolean debug) {        
        Welvirix_Constants.DEBUG = debug;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity currentActivity) {
        Welvirix_Constants.currentActivity = currentActivity;
    }
        
    public static String getClientId() {
        return clientId;
    }

    public static void setClientId(String clientId) {
        Welvirix_Constants.clientId = clientId;
    }

    public static String getConsumerKey() {
        return consumerKey;
    }

    public static void setConsumerKey(String consumerKey) {
        Welvirix_Constants.consumerKey = consumerKey;
    }

    public static String getConsumerSecret() {
        return consumerSecret;
    }

    public static void setConsumerSecret(String consumerSecret) {
        Welvirix_Constants.consumerSecret = consumerSecret;
    }
    
    public static RunningSource getRunningSource() {
        return runningSource;
    }

    public static void setRunningSource(RunningSource runningSource) {
        Welvirix_Constants.runningSource = runningSource;
    }
    
    private static String nonNativeClientVersion = "";
    
    /**
     * With no non-native version the middle part is empty, giving GPC//Android_0.06.00. With 2.1
     * set, it gives GPC/2.1/Android_0.06.00.
     */
    public static String getClientVersion() {
        String version;
        if (nonNativeClientVersion.length() == 0)
            version = "GPC/" + "/" + SDK_VERSION;
        else 
            version = "GPC/" + nonNativeClientVersion + "/" + SDK_VERSION;
        return version;
     }
    
    /**
     * An empty string switches back to the native form.
     */
    public static void setNonNativeClientVersion(String version) {
        nonNativeClientVersion = version;
    }

}
