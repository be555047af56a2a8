package com.daldavel.module.manager;

/**
 * Tries of one network call and the time (ms) each try may wait: a timeout doubles the wait for
 * the next try; once the tries run out errorOccured throws.
 */
public class NetworkTimeChecker {
	/** A measured call never sets the wait below this. */
	public static final int MIN_TIME_TO_WAIT = 5000;

	private final int maxTries;
	private int tries = 0;
	private long timeToWait;
	private boolean retry = true;

	public NetworkTimeChecker(int maxTries, long timeToWait) {
		this.maxTries = maxTries;
		this.timeToWait = timeToWait;
	}

	public boolean shouldRetry() {
		return retry && tries < maxTries;
	}

	public long getTimeToWait() {
		return timeToWait;
	}

	public void setTimeToWait(int measuredTime) {
		timeToWait = Math.max(measuredTime, MIN_TIME_TO_WAIT);
	}

	public void errorOccured() throws Exception {
		tries++;
		if (tries >= maxTries) {
			throw new Exception("network timeout: " + tries + " tries");
		}
		timeToWait *= 2;
	}

	public void stopRetry() {
		retry = false;
	}
}
