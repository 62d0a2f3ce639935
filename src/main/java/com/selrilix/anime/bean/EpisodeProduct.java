package com.selrilix.anime.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One episode, passed between screens as the Parcelable "singleProduct". videoUrl is the episode's
 * video address; an offline record keeps it as its access file and the MD5 of it as its key, and
 * videoPath is where the download was stored.
 */
public class EpisodeProduct implements Parcelable {
    private String title;
    private String videoUrl;
    private int status;
    private String location;
    private String videoPath;

    public EpisodeProduct() {
    }

    public EpisodeProduct(Parcel parcel) {
        this.title = parcel.readString();
        this.videoUrl = parcel.readString();
        this.status = parcel.readInt();
        this.location = parcel.readString();
        this.videoPath = parcel.readString();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(videoUrl);
        dest.writeInt(status);
        dest.writeString(location);
        dest.writeString(videoPath);
    }

    public static final Parcelable.Creator<EpisodeProduct> CREATOR = new Parcelable.Creator<EpisodeProduct>() {

        @Override
        public EpisodeProduct createFromParcel(Parcel source) {
            return new EpisodeProduct(source);
        }

        @Override
        public EpisodeProduct[] newArray(int size) {
            return new EpisodeProduct[size];
        }
    };
}
