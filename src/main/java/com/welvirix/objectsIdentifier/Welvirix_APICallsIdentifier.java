/*
 * Wraps one APICalls constant, and each constant carries a fixed text id. The no-argument
 * constructor selects the unknown call, and toString returns the text id of the wrapped constant.
 */
package com.welvirix.objectsIdentifier;

public class Welvirix_APICallsIdentifier {
	
	/********************************
	 Returns the possible types of APICalls
	 ********************************/
	public static enum APICalls {
		/* POST method calls */
		GPCPOSTSCORE("POST_SCORE"),
		GPCPOSTPOSITION("POST_POSITION"),
		GPCPOSTSESSIONSTART("SESSION_START"),
		GPCPOSTSESSIONEND("SESSION_END"),
		GPCPOSTUSEREVENT("USER_EVENT"),
		GPCPOSTFIRSTSESSIONSTART("FIRST_SESSION_START"),
		GPCPOSTLOCATIONENABLED("LOCATION_ENABLED"),
		GPCPOSTLOCATIONDISABLED("LOCATION_DISABLED"),
		GPCPOSTNICKNAME("POST_NICKNAME"),
		
		/* GET method calls */
		GPCGETUSERINFO("GET_USERINFO"),
		GPCGETINFO("GET_INFO"),
		GPCGETSTATUS("GET_STATUS"),
		GPCGETLEADERBOARDBYID("GET_LEADERBOARDBYID"),
		GPCGETNEARESTLEADERBOARDBYID("GET_NEARESTLEADERBOARDBYID"),
		GPCGETHIERARCHYLEADERBOARDBYID("GET_HIERARCHYLEADERBOARDBYID"),
		GPCGETUSERRANK("GET_RANK"),
		
		/* Unknown or other method calls */
		GPCAPICALLUNKNOWN("UNKOWN_WELVIRIX_CALL");
		
		private String idText;
		
		APICalls(String idText)
		{
			this.idText = idText;
		}
		
		public String getIdDescription()
		{
			return this.idText;
		}
		
		/**
		 * Linear scan with exact text match, returning null when no id matches; a null argument
		 * throws NullPointerException. It is an instance method, so it is called on any constant,
		 * e.g. GPCAPICALLUNKNOWN.getIdFromString("GET_RANK") gives GPCGETUSERRANK.
		 */
		public APICalls getIdFromString(String idText)
		{
			for(APICalls id : APICalls.values())
				if(idText.compareTo(id.idText) == 0)
					return id;		
			return null;
		}
	};
	
	private APICalls id;
	
	public Welvirix_APICallsIdentifier()
	{
		// A default instance reports the text id "UNKOWN_WELVIRIX_CALL".
		this.id = APICalls.GPCAPICALLUNKNOWN;
	}
	
	public Welvirix_APICallsIdentifier(APICalls id)
	{
		this.id = id;
	}
	
	public APICalls getId()
	{
		return this.id;
	}
	
	@Override
	public String toString()
	{
		return id.getIdDescription();
	}
}
