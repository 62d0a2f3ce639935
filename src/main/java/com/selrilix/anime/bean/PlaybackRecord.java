/*
 * Records one episode's viewing state: which anime and episode it belongs to, a thumbnail, the
 * last position as a string, and favorite and finished flags. lastPosition and finished can be
 * written but have no getters, so only the id, title, thumbnail and favorite flag can be read
 * back.
 */
package com.selrilix.anime.bean;

public class PlaybackRecord {
	private String animeId;
	private String episodeTitle;
	private String lastPosition;
	private String thumbnailUrl;
	private boolean favorite;
	private boolean finished;

	public void setLastPosition(String lastPosition) {
		this.lastPosition = lastPosition;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public String getAnimeId() {
		return animeId;
	}

	public void setAnimeId(String animeId) {
		this.animeId = animeId;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public String getEpisodeTitle() {
		return episodeTitle;
	}

	public void setEpisodeTitle(String episodeTitle) {
		this.episodeTitle = episodeTitle;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}
}
