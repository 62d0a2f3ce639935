/*
 * Groups one series' detail data: its title, cover image URL, summary, genre and tag lists, and
 * its episode list. There is no constructor that creates the lists, so every list stays null until
 * its setter runs. Setters store the caller's list itself, and getters return that same list, so
 * changes made through either reference show up in both.
 */
package com.selrilix.anime.bean;

import java.util.ArrayList;

public class SeriesInfo {
    private String seriesTitle;
    private String coverUrl;
    private String summary;
    private ArrayList<String> genres;
    private ArrayList<String> tags;
    private ArrayList<EpisodeProduct> episodes;

    public String getSeriesTitle() {
        return seriesTitle;
    }

    public void setSeriesTitle(String seriesTitle) {
        this.seriesTitle = seriesTitle;
    }

    public void setEpisodes(ArrayList<EpisodeProduct> episodes) {
        this.episodes = episodes;
    }

    public ArrayList<EpisodeProduct> getEpisodes() {
        return episodes;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setGenres(ArrayList<String> genres) {
        this.genres = genres;
    }

    public String getSummary() {
        return summary;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public ArrayList<String> getGenres() {
        return genres;
    }
}
