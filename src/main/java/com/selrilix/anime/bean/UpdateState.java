package com.selrilix.anime.bean;

/**
 * Holds an updated flag and the time of the last update in one shared instance.
 */
public class UpdateState {
	private static UpdateState instance = null;
	private boolean updated;
	private long lastUpdateTime;

	/**
	 * The instance is created on the first call, and every later call returns that same object, so
	 * the flag and time are seen by all callers.
	 */
	public static UpdateState getInstance() {
		if (instance == null) {
			instance = new UpdateState();
		}
		return instance;
	}

	public void setUpdated(boolean updated) {
		this.updated = updated;
	}

	public void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public boolean isUpdated() {
		return updated;
	}

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}
}
