package com.welvirix.error;

/**
 * Thrown when a request to the Welvirix server can't be made or is answered with an error.
 */
public class Welvirix_BadRequestException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message the text of the failure
	 * @param trace the stack trace of the failure it stands for, or null to keep its own
	 */
	public Welvirix_BadRequestException(String message, StackTraceElement[] trace) {
		super(message);
		if (trace != null) setStackTrace(trace);
	}
}
