/*
 * Stores the latest Location and runs position posts on background AsyncTasks. A non-null seed
 * from init triggers one post. Each update first makes sure the shared location-active flag in
 * Welvirix_Constants is true, running a location-enabled post if it was false. It then stores and
 * posts the new fix if it is not equal to the stored one. Provider enable, disable and status
 * callbacks do nothing.
 */
package com.welvirix.listeners;

import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.welvirix.api.post.Welvirix_PostPositionCall;
import com.welvirix.api.post.event.Welvirix_PostLocationEnabledCall;
import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.utils.Welvirix_Constants;

public class Welvirix_LocationListener implements LocationListener
{
	/**
	 * Null until init supplies a fix or onLocationChanged stores one.
	 */
	private Location lastKnownLocation = null;
	
	public void init(Location loc) {
		this.lastKnownLocation = loc;
		// A null seed is stored but starts no post.
		if(this.lastKnownLocation != null)
			new AsyncTask<Void, Void, Void>()
    		{
				@Override
				protected Void doInBackground(Void... params)
				{
					try {
						new Welvirix_PostPositionCall().runCall();
					} catch (Welvirix_BadRequestException e) {
        				if(Welvirix_Constants.isDEBUG())
							Log.d(Welvirix_LocationListener.class.toString(), "Failure trying to post a position: " + e.getMessage());
					} catch (Welvirix_ResponseFormatingErrorException e) {
        				if(Welvirix_Constants.isDEBUG())
							Log.d(Welvirix_LocationListener.class.toString(), "Failure trying to post a position: " + e.getMessage());
					}
					return null;
				}
    		}.execute();
	}
	
	@Override
	public void onLocationChanged(Location location) {
		
		// A false flag here, for example after init reported location disabled, makes the first
		// update run a location-enabled post.
		if(Welvirix_Constants.isLocationServiceActive() == false)
		{
			new AsyncTask<Void, Void, Void>()
	    	{
	    		@Override
	    		protected Void doInBackground(Void... params)
	    		{
	    			try
	    			{
						new Welvirix_PostLocationEnabledCall().runCall();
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
			// Set on the calling thread right after the task is queued, whatever that task's
			// outcome, so later updates skip this block.
			Welvirix_Constants.setLocationServiceActive(true);
		}
		// The flag is always true by this point, so only the equals check decides; a fix equal to
		// the stored one is neither stored nor posted.
		if(!location.equals(lastKnownLocation) && Welvirix_Constants.isLocationServiceActive()) {
			// Stored before the task starts, so getLastLocation already returns the new fix while
			// the post is running.
			this.lastKnownLocation = location;
			new AsyncTask<Void, Void, Void>()
    		{
				@Override
				protected Void doInBackground(Void... params)
				{
					try {
						new Welvirix_PostPositionCall().runCall();
					} catch (Welvirix_BadRequestException e) {
						// Unlike the other handlers, these log without checking isDEBUG.
						Log.d(Welvirix_LocationListener.class.toString(), "Failure trying to post a position: " + e.getMessage());
					} catch (Welvirix_ResponseFormatingErrorException e) {
						Log.d(Welvirix_LocationListener.class.toString(), "Failure trying to post a position: " + e.getMessage());
					}
					return null;
				}
    		}.execute();	
		}			
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	/**
	 * Returns null before any non-null seed or update.
	 */
	public Location getLastLocation() {
		return this.lastKnownLocation;
	}
}
