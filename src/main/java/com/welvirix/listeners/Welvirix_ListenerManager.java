/*
 * Registers one static network-provider location listener and reports to the backend whether
 * location is on. init must run first: it stores the context, builds the listener, and, only if
 * the network provider is enabled, subscribes it, seeds it with the last known fix and starts a
 * background report. That report sets the shared location-active flag in Welvirix_Constants, which
 * the listener reads on each update. stop and getLastKnownLocation use fields that init sets, so
 * calling them before init dereferences null.
 */
package com.welvirix.listeners;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.util.Log;

import com.welvirix.api.post.event.Welvirix_PostLocationDisabledCall;
import com.welvirix.api.post.event.Welvirix_PostLocationEnabledCall;
import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.utils.Welvirix_Constants;

public final class Welvirix_ListenerManager {
	
	static Welvirix_LocationListener locListener;
	static LocationManager locManager;
	static Context context;
	
	/**
	 * Passed to requestLocationUpdates, which takes milliseconds and meters: updates at most every
	 * 120000 ms (2 minutes) and only after 500 m of movement.
	 */
	static long minTime = 120000;
	static float minDistance = 500;
	
	public static void init(Context context) {
		Welvirix_ListenerManager.context = context;
		locListener = new Welvirix_LocationListener();
		
		locManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // When the network provider is off at init, no listener is registered, nothing is
        // reported, and the listener's stored location stays null.
        if(locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
        	locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER , minTime, minDistance, locListener);
        	// getLastKnownLocation may return null, in which case the listener stores null and
        	// posts nothing.
        	locListener.init(locManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
    		// The report calls run on an AsyncTask background thread rather than the caller's
    		// thread.
    		new AsyncTask<Void, Void, Void>()
        	{
        		@Override
        		protected Void doInBackground(Void... params)
        		{
        			try
        			{
        				if(isLocationServiceEnabled())
        				{
        					new Welvirix_PostLocationEnabledCall().runCall();
        					// The flag is written only after runCall returns normally; on either
        					// caught exception it keeps its previous value.
        					Welvirix_Constants.setLocationServiceActive(true);
        				}
        				else
        				{
            				new Welvirix_PostLocationDisabledCall().runCall();
        					Welvirix_Constants.setLocationServiceActive(false);
        				}
        			}
        			catch (Welvirix_BadRequestException e)
        			{
        				if(Welvirix_Constants.isDEBUG())
        					Log.d(Welvirix_LocationListener.class.toString(), "Failure trying to post a position: " + e.getMessage());
        			}
        			catch (Welvirix_ResponseFormatingErrorException e)
        			{
        				if(Welvirix_Constants.isDEBUG())
        					Log.d(Welvirix_LocationListener.class.toString(), "Failure trying to post a position: " + e.getMessage());
        			}
        			return null;
        		}
        	}.execute();
        }
	}
	
	public static void stop() {
		locManager.removeUpdates(locListener);
	}
	
	public static Location getLastKnownLocation() {
		return locListener.getLastLocation();
	}
	
	/**
	 * Returns true if the location service is enabled
	 * @return true if the network location provider is enabled, false otherwise
	 */
	public static boolean isLocationServiceEnabled()
	{
		// Returns false before init has run.
		if(locManager == null)
			return false;
		
		return locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}
}
