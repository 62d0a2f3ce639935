package com.selrilix.anime.bean;

/**
 * A row of watched_list. The watch count is a number kept as text; a new record counts its first
 * watch.
 */
public class WatchRecord {
    private String animePath;
    private String episodeName;
    private String lastUpdated;
    private String watchCount;

    public WatchRecord(String animePath, String episodeName) {
        this(animePath, episodeName, String.valueOf(System.currentTimeMillis()), "1");
    }

    public WatchRecord(String animePath, String episodeName, String lastUpdated, String watchCount) {
        this.animePath = animePath;
        this.episodeName = episodeName;
        this.lastUpdated = lastUpdated;
        this.watchCount = watchCount;
    }

    public String getAnimePath() {
        return animePath;
    }

    public String getEpisodeName() {
        return episodeName;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }

    public String getWatchCount() {
        return watchCount;
    }
}
