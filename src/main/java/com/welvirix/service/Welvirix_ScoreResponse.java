package com.welvirix.service;

/**
 * The answer to a posted score: whether it is a new high score, and the leaderboard it was posted on.
 */
public class Welvirix_ScoreResponse {

	private boolean highScore;
	private int leaderboardId;

	/**
	 * Not a high score, on no leaderboard (-1).
	 */
	public Welvirix_ScoreResponse() {
		this(false, -1);
	}

	public Welvirix_ScoreResponse(boolean highScore, int leaderboardId) {
		this.highScore = highScore;
		this.leaderboardId = leaderboardId;
	}

	/**
	 * @return true if the score is the player's new high score
	 */
	public boolean isHighScore() {
		return highScore;
	}

	/**
	 * @return the id of the leaderboard the score was posted on, or -1
	 */
	public int getLeaderboardId() {
		return leaderboardId;
	}
}
