package com.welvirix.service;

/**
 * The answer to a nickname change: whether the nickname is available, and a suggestion when it isn't.
 */
public class Welvirix_NicknameResponse {

	private boolean nicknameAvailable;

	/**
	 * A free nickname the server suggests when the asked one is taken.
	 */
	public String suggestedNickname;

	/**
	 * Not available, with no suggestion.
	 */
	public Welvirix_NicknameResponse() {
		this(false);
	}

	public Welvirix_NicknameResponse(boolean available) {
		this(available, null);
	}

	public Welvirix_NicknameResponse(boolean available, String suggestion) {
		nicknameAvailable = available;
		suggestedNickname = suggestion;
	}

	/**
	 * @return true if the nickname was accepted
	 */
	public boolean isNicknameAvailable() {
		return nicknameAvailable;
	}
}
