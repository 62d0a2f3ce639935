/*
 * Describes one downloaded or downloadable episode of a series: where it lives on the device, its
 * remote episode and image URLs, the series name, and status, watched and downloaded flags. status
 * and watched can be set but have no getters here, and downloaded is read through isDownloaded.
 */
package com.selrilix.anime.bean;

public class DownloadEntry {

    /**
     * Location of the episode on the device; it stays null until setLocalPath is called.
     */
    private String localPath;
	private String episodeUrl;
	private String imageUrl;
	private String animeName;


	private String status;
	private boolean watched;
	/**
	 * False until set, since boolean fields default to false.
	 */
	private boolean downloaded;

	public String getAnimeName() {
		return animeName;
	}

	public void setAnimeName(String animeName) {
		this.animeName = animeName;
	}

	public void setWatched(boolean watched) {
		this.watched = watched;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}

	public String getEpisodeUrl() {
		return episodeUrl;
	}

	public void setEpisodeUrl(String episodeUrl) {
		this.episodeUrl = episodeUrl;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public boolean isDownloaded() {
        return downloaded;
    }

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}
}
