package com.welvirix.error;

/**
 * Thrown when a request body or a server response can't be put into the expected format.
 */
public class Welvirix_ResponseFormatingErrorException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message the text of the failure
	 * @param trace the stack trace of the failure it stands for, or null to keep its own
	 */
	public Welvirix_ResponseFormatingErrorException(String message, StackTraceElement[] trace) {
		super(message);
		if (trace != null) setStackTrace(trace);
	}
}
