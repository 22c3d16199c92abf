/*
 * Builds nested maps of tracking data to go with outgoing API calls. getTrackedInfo chooses, for
 * each call id, which sections to gather, and each section comes from a private helper that
 * returns a fresh map keyed by the short field tags. The device status helpers instead add keys
 * into one shared map passed to them. Several helpers read static state from Welvirix_Constants,
 * Welvirix_OpenUDID_manager and Welvirix_ListenerManager, and the service context must be non-null
 * before any call that builds device or status info, since it is dereferenced directly.
 */
package com.welvirix.infoManagement;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.welvirix.listeners.Welvirix_ListenerManager;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.storedInfo.localPlayer.Welvirix_LocalPlayer;
import com.welvirix.utils.Welvirix_Constants;
import com.welvirix.utils.Welvirix_OpenUDID_manager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 
 * @ingroup businessLogicLayer
 *
 * Class responsible for tracking the known informations on the device.
 * This is responsible for collecting the informations related to the player himself and the device native.
 */
public final class Welvirix_InfoTracker {
	
	//HTTP parametrers names.
		private static final String FIELDTAG_CLIENT = "client";
	    /**
	     * Tags like client, user, event, device, location, device_status and device_settings name
	     * the top-level sections of the map from getTrackedInfo; the other tags are keys inside
	     * those sections.
	     */
	    private static final String FIELDTAG_CLIENTID = "cid";
	    private static final String FIELDTAG_SDKVERSION = "cversion";
	    private static final String FIELDTAG_USER = "user";
	    private static final String FIELDTAG_USERID = "uid";
	    private static final String FIELDTAG_EVENT = "event";
	    private static final String FIELDTAG_EVENTNAME = "name";
	    private static final String FIELDTAG_EVENTTS = "timestamp";
	    private static final String FIELDTAG_EVENTDATA = "data";
	    private static final String FIELDTAG_DEVICE = "device";
	    private static final String FIELDTAG_DEVICEID = "oudid";
	    private static final String FIELDTAG_DEVICEOS = "os";
	    private static final String FIELDTAG_DEVICEMODEL = "model";
	    private static final String FIELDTAG_DEVICEDISPLAYSIZE = "disp_size";
	    private static final String FIELDTAG_LOCATION = "location";
	    private static final String FIELDTAG_LATITUDE = "lat";
	    private static final String FIELDTAG_LONGITUDE = "lng";
	    private static final String FIELDTAG_HACCURACY = "hor_acc";
	    private static final String FIELDTAG_ALTITUDE = "alt";
	    private static final String FIELDTAG_SPEED = "speed";
	    private static final String FIELDTAG_BEARING = "bearing";
	    private static final String FIELDTAG_LTIMESTAMP = "lts";
	    private static final String FIELDTAG_DEVICESTATUS = "device_status";
	    private static final String FIELDTAG_BATTERY = "batt";
	    private static final String FIELDTAG_SOUNDLEVEL = "sou_lev";
	    private static final String FIELDTAG_DISKSIZE = "disk_size";
	    private static final String FIELDTAG_DISKFREE = "disk_free";
	    private static final String FIELDTAG_IP = "ip";
	    private static final String FIELDTAG_CONNECTIONMODE = "conn";
	    private static final String FIELDTAG_NETWORKPROVIDER = "net_prov";
	    private static final String FIELDTAG_DEVICEDISPLAYORIENTATION = "disp_orie";
	    private static final String FIELDTAG_DEVICESETTINGS = "device_settings";
	    private static final String FIELDTAG_LANG = "lang";
	    private static final String FIELDTAG_TIMEZONE = "tz";
	    private static final String FIELDTAG_OSVERSION = "os_ver";
	
	/**
	 * Set of calls that we need to track something.
	 * 
	 * @param callId
	 * 		The call id we refer to.
	 */
	public static HashMap<String, Object> getTrackedInfo(Welvirix_APICallsIdentifier.APICalls callId, String eventName, String jsonData){
		// Call ids without a case fall to the default branch, which adds nothing, so the caller
		// gets an empty map rather than null.
		HashMap<String, Object> infoTracked = new HashMap<String, Object>();
		
		// Client, user, device status and device settings are included for every listed call. A
		// first session start adds the event and the full device info. Score, position and
		// nickname posts add location and minimal device info but no event. Session start and end,
		// location toggles and user events add the event and minimal device info.
		switch(callId){
		case GPCPOSTFIRSTSESSIONSTART:
			infoTracked.put(FIELDTAG_CLIENT, getClientInfo());
			infoTracked.put(FIELDTAG_USER, getUserInfo());
			infoTracked.put(FIELDTAG_EVENT, getEventInfo(eventName, jsonData));
			// Only this branch reads the display size and so needs a window manager from the
			// service context.
			infoTracked.put(FIELDTAG_DEVICE, getFullDeviceInfo());
			infoTracked.put(FIELDTAG_DEVICESTATUS, getDeviceStatusInfo());
			infoTracked.put(FIELDTAG_DEVICESETTINGS, getDeviceSettingsInfo());
			break;
		case GPCPOSTSCORE:
		case GPCPOSTPOSITION:
		case GPCPOSTNICKNAME:
			infoTracked.put(FIELDTAG_CLIENT, getClientInfo());
			infoTracked.put(FIELDTAG_USER, getUserInfo());
			infoTracked.put(FIELDTAG_DEVICE, getMinDeviceInfo());
			// The location section is an empty map when no last known location exists, but the key
			// is still present.
			infoTracked.put(FIELDTAG_LOCATION, getLocationInfo());
			infoTracked.put(FIELDTAG_DEVICESTATUS, getDeviceStatusInfo());
			infoTracked.put(FIELDTAG_DEVICESETTINGS, getDeviceSettingsInfo());
			break;
		case GPCPOSTSESSIONSTART:
		case GPCPOSTSESSIONEND:
		case GPCPOSTLOCATIONENABLED:
		case GPCPOSTLOCATIONDISABLED:
		case GPCPOSTUSEREVENT:
			infoTracked.put(FIELDTAG_CLIENT, getClientInfo());
			infoTracked.put(FIELDTAG_USER, getUserInfo());
			infoTracked.put(FIELDTAG_EVENT, getEventInfo(eventName, jsonData));
			infoTracked.put(FIELDTAG_DEVICE, getMinDeviceInfo());
			infoTracked.put(FIELDTAG_DEVICESTATUS, getDeviceStatusInfo());
			infoTracked.put(FIELDTAG_DEVICESETTINGS, getDeviceSettingsInfo());
			break;
		default:
			break;
		}
		
		return infoTracked;		
	}
	
	/**
	 * Returns the client informations.
	 * Client id and client version.
	 * 
	 * @return
	 * 		The client informations.
	 */
	private static HashMap<String, Object> getClientInfo(){
		HashMap<String, Object> clientInfo = new HashMap<String, Object>();
		// Both values come straight from Welvirix_Constants with no null check, so a null client
		// id is stored as a null value.
		clientInfo.put(FIELDTAG_CLIENTID, Welvirix_Constants.getClientId());
        clientInfo.put(FIELDTAG_SDKVERSION, Welvirix_Constants.getClientVersion());
        return clientInfo;
	}
	
	/**
	 * Returns the user informations.
	 * 
	 * @return
	 * 		The user informations.
	 */
	private static HashMap<String, Object> getUserInfo(){
		HashMap<String, Object> userInfo = new HashMap<String, Object>();
	    Welvirix_LocalPlayer localPlayer = Welvirix_Constants.getLocalPlayer();
	    // A missing local player maps to -1, and -1 means the uid key is left out, so the user
	    // section can be an empty map.
	    int id = (localPlayer!=null)?localPlayer.getId().intValue():-1;
		if(id != -1){
        	userInfo.put(FIELDTAG_USERID, id);
        }
	    
        return userInfo;	    
	}
	
	/**
	 * Returns the events informations.
	 * Event name, time stamp and data.
	 * 
	 * @return
	 * 		The event informations.
	 * 
	 * @param eventName
	 * 		The name of the event to register
	 * @param eventData
	 *      The event to register in a json format.
	 */
	private static HashMap<String, Object> getEventInfo(String eventName, String eventData){
		HashMap<String, Object> eventInfo = new HashMap<String, Object>();
		eventInfo.put(FIELDTAG_EVENTNAME, eventName);
		// The timestamp is the wall-clock time in milliseconds when the map is built, not when the
		// event happened.
		eventInfo.put(FIELDTAG_EVENTTS, System.currentTimeMillis());
		
		// eventData must be non-null because compareTo is called on it; the data key is added only
		// when it differs from Welvirix_Constants.NULLSTRING.
		if(eventData.compareTo(Welvirix_Constants.NULLSTRING)!=0){
			eventInfo.put(FIELDTAG_EVENTDATA, eventData);
		}		
		
		return eventInfo;
	}
	
	/**
	 * Returns the device informations.
	 * Only the used unique id.
	 * 
	 * @return
	 * 		The device informations.
	 */
	private static HashMap<String, Object> getMinDeviceInfo(){
		HashMap<String,Object> deviceInfo = new HashMap<String,Object>();
		// Before the OpenUDID manager is initialized, no device id is added and the map stays
		// empty.
		if(Welvirix_OpenUDID_manager.isInitialized()){
			deviceInfo.put(FIELDTAG_DEVICEID, Welvirix_OpenUDID_manager.getOpenUDID());
		}
		return deviceInfo;
		
	}
	
	/**
	 * Returns the device informations.
	 * Unique id, OS, model and display size.
	 * 
	 * @return
	 * 		The device informations.
	 */
	private static HashMap<String, Object> getFullDeviceInfo(){
		HashMap<String,Object> deviceInfo = new HashMap<String,Object>();
		
		if(Welvirix_OpenUDID_manager.isInitialized()){
			deviceInfo.put(FIELDTAG_DEVICEID, Welvirix_OpenUDID_manager.getOpenUDID());
		}
		// Unlike the minimal variant, OS, model and display size are always added, even when the
		// device id is missing.
		deviceInfo.put(FIELDTAG_DEVICEOS,Welvirix_Constants.SYSTEM_OS);
	    deviceInfo.put(FIELDTAG_DEVICEMODEL,android.os.Build.MODEL);
	    Context context = Welvirix_Constants.getServiceContext();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// The size is sent as one string of pixel width and height, for example "(720,1280)", not
		// as two numbers.
		deviceInfo.put(FIELDTAG_DEVICEDISPLAYSIZE, "(" + display.getWidth() + "," + display.getHeight() + ")");
	    
		return deviceInfo;
	}
	
	/**
	 * Returns the last known location of the device, if any.
	 * 
	 * @return
	 * 		The location informations.
	 */
	private static HashMap<String, Object> getLocationInfo(){
		HashMap<String,Object> positionInfo = new HashMap<String,Object>();
		// The location comes from the listener manager's cached fix. Latitude and longitude are in
		// degrees, accuracy and altitude in meters, speed in meters per second, bearing in degrees
		// and time in epoch milliseconds.
		Location lastLocation = Welvirix_ListenerManager.getLastKnownLocation();
		if(lastLocation!=null){
			positionInfo.put(FIELDTAG_LATITUDE, lastLocation.getLatitude());
			positionInfo.put(FIELDTAG_LONGITUDE, lastLocation.getLongitude());
			positionInfo.put(FIELDTAG_HACCURACY, lastLocation.getAccuracy());
			positionInfo.put(FIELDTAG_ALTITUDE, lastLocation.getAltitude());
			positionInfo.put(FIELDTAG_SPEED, lastLocation.getSpeed());
			positionInfo.put(FIELDTAG_BEARING, lastLocation.getBearing());
			positionInfo.put(FIELDTAG_LTIMESTAMP, lastLocation.getTime());
		}		
		return positionInfo;
	}
	
	private static HashMap<String, Object> getDeviceStatusInfo(){
		// Each helper below adds its own keys into this one map, and none reads another's key, so
		// their order does not change the result.
		HashMap<String,Object> deviceStatusInfo = new HashMap<String,Object>();
		Context context = Welvirix_Constants.getServiceContext();
		//Battery
		getBatteryField(deviceStatusInfo, context);
		// Sound Level
		getSoundLevelField(deviceStatusInfo, context);
		//Disk Status
		getDiskStatus(deviceStatusInfo);
		//GET THE IP
		getIPField(deviceStatusInfo);
		//GET THE CONNECTION TYPE
		getConnectionTypeField(deviceStatusInfo, context);
		//GET THE NETWORK PROVIDER
		getNetworkProviderField(deviceStatusInfo, context);
		//GET THE DISPLAY ORIENTATION
		getDisplayOrientationField(deviceStatusInfo, context);
		
		return deviceStatusInfo;
	}
	
	private static HashMap<String, Object> getDeviceSettingsInfo(){
		HashMap<String,Object> deviceSettingsInfo = new HashMap<String,Object>();
		Locale locale = Locale.getDefault();
		// Locale.toString joins language and country with an underscore, so "en_US" becomes
		// "en-US".
		deviceSettingsInfo.put(FIELDTAG_LANG, locale.toString().replaceAll("_", "-"));
		TimeZone tz = TimeZone.getDefault();						     
		// The daylight-saving short name is sent only while daylight time is in effect.
		deviceSettingsInfo.put(FIELDTAG_TIMEZONE, tz.getDisplayName(tz.inDaylightTime(new Date()),TimeZone.SHORT));
		// The user-visible release string of Android, such as "13", not the API level number.
		deviceSettingsInfo.put(FIELDTAG_OSVERSION, android.os.Build.VERSION.RELEASE);
		return deviceSettingsInfo;
	}
	
	private static void getDisplayOrientationField(HashMap<String, Object> deviceStatusInfo, Context context){
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		String orientation;
		// getOrientation returns the display rotation constant, so the label describes how far the
		// screen is rotated from its natural orientation; any value outside the four rotations
		// becomes "Orientation unknown".
		switch(display.getOrientation()){
		case Surface.ROTATION_0:
			orientation = "Portrait";
			break;
		case Surface.ROTATION_90:
			orientation = "Landscape left";
			break;
		case Surface.ROTATION_180:
			orientation = "Portrait upside down";
			break;
		case Surface.ROTATION_270:
			orientation = "Lanscape right"; 
			break;
		default: 
			orientation = "Orientation unknown";
			break;
		}
		deviceStatusInfo.put(FIELDTAG_DEVICEDISPLAYORIENTATION, orientation);
	}
	
	private static void getNetworkProviderField(HashMap<String, Object> deviceStatusInfo, Context context){
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if(tm!=null){
		    // The carrier name is whatever the telephony service reports and is stored without
		    // checking it; the key is skipped only when the service is absent.
		    String carrierName = tm.getNetworkOperatorName();
		    deviceStatusInfo.put(FIELDTAG_NETWORKPROVIDER, carrierName);
		}		
	}
	
	private static void getDiskStatus(HashMap<String, Object> deviceStatusInfo){
		// Sizes describe the external storage root, not internal app storage.
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Both factors are widened to long before multiplying so large volumes don't overflow int;
		// for example 4096-byte blocks times 2,000,000 blocks gives 8,192,000,000 bytes, beyond
		// the int maximum of 2,147,483,647.
		long bytesTotal = (long)stat.getBlockSize() * (long)stat.getBlockCount();
		deviceStatusInfo.put(FIELDTAG_DISKSIZE, bytesTotal);
		
		// Only blocks available to apps are counted, so this can be less than the raw free space.
		long bytesAvailable = (long)stat.getBlockSize() * (long)stat.getAvailableBlocks();
		deviceStatusInfo.put(FIELDTAG_DISKFREE, bytesAvailable);
	}
	
	private static void getSoundLevelField(HashMap<String, Object> deviceStatusInfo, Context context){
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// The music stream level is sent as a fraction from 0 to 1, for example 7 of 15 steps
		// gives about 0.467; since this is float division, a max of zero yields NaN or infinity
		// instead of throwing.
		float calculatedVolume = (currentVolume/maxVolume);
		deviceStatusInfo.put(FIELDTAG_SOUNDLEVEL, calculatedVolume);
	}
	
	/**
	 * 
	 * @param deviceStatusInfo
	 * The devices status log line.
	 * @param context
	 * The context of the application.
	 */
	private static void getBatteryField(HashMap<String, Object> deviceStatusInfo, Context context){
		//Battery life
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
	    // Registering a null receiver for the sticky battery broadcast just returns the last
	    // battery intent, so nothing needs to be unregistered afterwards.
	    Intent battery = context.registerReceiver(null, ifilter);
	    if(battery!=null){
	    	int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			// The level is scaled to a fraction, for example 45 of 100 gives 0.45; if both extras
			// are missing, -1 divided by -1 gives 1.0.
			float batteryPct = level / (float) scale;
			deviceStatusInfo.put(FIELDTAG_BATTERY, batteryPct);
		}else{
			// Without a battery intent the Integer -1 is stored, so this key can hold either a
			// Float or an Integer.
			deviceStatusInfo.put(FIELDTAG_BATTERY, -1);
		}			
	}
	
	private static void getIPField(HashMap<String, Object> deviceStatusInfo){
		final String DEFAULT_IP = "0.0.0.0";
		try {
			// getNetworkInterfaces may return null, hence the null check. Every site-local address
			// found (10/8, 172.16/12, 192.168/16) overwrites the previous one, so the last private
			// address seen across all interfaces wins.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en != null && en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (inetAddress.isSiteLocalAddress()) {
						deviceStatusInfo.put(FIELDTAG_IP, inetAddress.getHostAddress());
					}
				}
			}
		} catch (Exception ex) {
			if(Welvirix_Constants.isDEBUG()){
				ex.printStackTrace();
			}			
		}
		if(!deviceStatusInfo.containsKey(FIELDTAG_IP)){
			deviceStatusInfo.put(FIELDTAG_IP, DEFAULT_IP);
		}
	}
	
	private static void getConnectionTypeField(HashMap<String, Object> deviceStatusInfo, Context context){
		NetworkInfo netInfo;
		
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// With no active network, netInfo is null and no conn key is written at all.
			netInfo = cm.getActiveNetworkInfo();
			if(netInfo!=null){
				int connectionType = netInfo.getType();
				// Only Wi-Fi and mobile are mapped; other network types leave the key absent, and
				// any mobile connection is labelled "3g" whatever its actual generation.
				switch(connectionType){
				case ConnectivityManager.TYPE_WIFI:
					deviceStatusInfo.put(FIELDTAG_CONNECTIONMODE, "wifi");
					break;
				case ConnectivityManager.TYPE_MOBILE:
					deviceStatusInfo.put(FIELDTAG_CONNECTIONMODE, "3g");
					break;
				}
			}
		} catch (Exception e) {
			if(Welvirix_Constants.isDEBUG()){
				e.printStackTrace();
			}			
		}		
	}

}
