/*
 * Holds one anime listing's text fields and its genre and tag lists, and carries six of those
 * strings through an Android Parcel. Sorting goes by title, but equals and hashCode look only at
 * location, so a hash set or map treats two listings with the same location as one entry even when
 * their titles differ. writeToParcel and the Parcel constructor must handle the fields in the same
 * order, and CREATOR ties the two together for the platform.
 */
package com.selrilix.anime.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Comparable is used without a type argument, so compareTo takes Object and casts it; passing
 * anything other than an AnimeProduct throws ClassCastException.
 */
public class AnimeProduct implements Parcelable,Comparable {
    private String title;
    private String imageUrl;
    private String location;
    private String description;
    private String seriesPath;
    private String latestEpisode;
    private String status;
    private ArrayList<String> genres;
    private ArrayList<String> tags;

    /**
     * Starts both lists empty, so getTags returns a usable list on objects built this way, unlike
     * objects rebuilt from a Parcel.
     */
    public AnimeProduct() {
        this.genres = new ArrayList<>();
        this.tags = new ArrayList<>();
    }
    /**
     * Reads the six strings in the order writeToParcel writes them. Status, genres and tags are
     * not parcelled, so they are null after unparcelling.
     */
    public AnimeProduct(Parcel parcel) {
        this.title = parcel.readString();
        this.imageUrl = parcel.readString();
        this.location = parcel.readString();
        this.description = parcel.readString();
        this.seriesPath = parcel.readString();
        this.latestEpisode = parcel.readString();
    }

    @Override
    public int compareTo (Object obj) {
        AnimeProduct other = (AnimeProduct) obj;
        return compareByTitle(other);
    }

    /**
     * Plain String.compareTo, which is case-sensitive and orders by character codes: "Naruto"
     * sorts before "bleach" because uppercase letters have lower codes. A null title on this
     * object throws NullPointerException.
     */
    public int compareByTitle(AnimeProduct other) { return this.title.compareTo(other.title); }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setGenres(ArrayList<String> genres) {
        this.genres = genres;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    @Override
    public int describeContents() {
        // Returns 0 because only strings are written, with no file descriptors.
        return 0;
    }

    public String getLocation() {
        return location;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        AnimeProduct other = (AnimeProduct) obj;

        // Identity is the location string alone, and two null locations count as equal.
        return location == null ? other.location == null : location.equals(other.location);
    }

    public String getDescription() {
        return description;
    }

    public void setSeriesPath(String seriesPath) {
        this.seriesPath = seriesPath;
    }

    public String getSeriesPath() {
        return seriesPath;
    }

    public void setLatestEpisode(String latestEpisode) {
        this.latestEpisode = latestEpisode;
    }

    public String getLatestEpisode() {
        return latestEpisode;
    }

    @Override
    public int hashCode() {
        // Rolling polynomial over the location's characters, seeded with 7 and offset by 31 at the
        // end. For "ab": 7*31+97=314, 314*31+98=9832, and 9832+31=9863. Long strings overflow and
        // wrap silently. location must be non-null here, because length() is called on it.
        int prime = 31;
        int result = 7;

        for (int idx = 0, len = location.length(); idx < len; idx++) {
            result = result * prime + location.charAt(idx);
        }

        return result + prime;
    }

    @Override
    public String toString() {
        return ("Product [location=" + location + ", name=" + title + ", imageUrl="
                + imageUrl + "]");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes must match the reads in the Parcel constructor exactly;
        // reordering either side would swap fields when the object is rebuilt.
        dest.writeString(this.getTitle());
        dest.writeString(this.getImageUrl());
        dest.writeString(this.getLocation());
        dest.writeString(this.getDescription());
        dest.writeString(this.getSeriesPath());
        dest.writeString(this.getLatestEpisode());
    }

    /**
     * The platform looks up this field by name to rebuild instances, and it hands each Parcel to
     * the Parcel constructor.
     */
    public static final Parcelable.Creator<AnimeProduct> CREATOR = new Parcelable.Creator<AnimeProduct>() {

        @Override
        public AnimeProduct createFromParcel(Parcel source) {
            return new AnimeProduct(source);
        }

        @Override
        public AnimeProduct[] newArray(int size) {
            return new AnimeProduct[size];
        }
    };
}
