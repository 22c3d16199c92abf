package com.welvirix.error;

/**
 * Thrown when the SDK's properties asset can't be read.
 */
public class Welvirix_ConfigurationErrorException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message the text of the failure
	 * @param trace the stack trace of the failure it stands for, or null to keep its own
	 */
	public Welvirix_ConfigurationErrorException(String message, StackTraceElement[] trace) {
		super(message);
		if (trace != null) setStackTrace(trace);
	}
}
