package com.welvirix.error;

/**
 * Thrown when a method that needs the Welvirix service is called before initService.
 */
public class Welvirix_NotInitializationException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param method the name of the method that was called
	 */
	public Welvirix_NotInitializationException(String method) {
		super("Welvirix service is not initialized: " + method + " was called before initService");
	}
}
