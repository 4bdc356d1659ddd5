/*
 * Holds one audio file found on the device: its title, artist, album and duration, next to the id,
 * path and size kept by BaseMedia. Instances come from the Builder, which takes id and path up
 * front and the optional fields through chained setters, or from a Parcel, where BaseMedia's
 * fields are read first and the audio fields follow in the order writeToParcel wrote them. The two
 * getFormatted methods turn the stored strings into display text.
 */
package com.dordetia.image.select;

import android.os.Parcel;

import com.dordetia.utils.DateUtils2;

import java.util.Locale;

public class AudioMedia extends BaseMedia{
    private String title;
    private String duration;
    private String artist;
    private String album;

    private AudioMedia() {
    }

    @Override
    public MediaType2 getType() {
        return MediaType2.AUDIO;
    }

    public AudioMedia(Builder builder) {
        super(builder.id, builder.path);
        this.title = builder.title;
        this.duration = builder.duration;
        this.mSize = builder.size;
        this.artist = builder.artist;
        this.album = builder.album;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Duration is kept as text; a null or non-numeric value makes parseLong throw, and the method
     * then shows "0:00" instead of failing.
     */
    public String getFormattedDuration() {
        try {
            return DateUtils2.formatDuration(Long.parseLong(duration));
        } catch (NumberFormatException e) {
            return "0:00";
        }
    }

    /**
     * getSize already maps unparsable or non-positive sizes to 0. Sizes from 1,048,576 bytes up
     * are shown in megabytes and smaller ones in kilobytes, one decimal each, so 1,572,864 gives
     * "1.5M" and 512 gives "0.5K"; the decimal mark follows the default locale.
     */
    public String getFormattedSize() {
        double fileSize = getSize();
        if (fileSize == 0) {
            return "0K";
        }
        if (fileSize >= 1024 * 1024) {
            return String.format(Locale.getDefault(), "%.1f", fileSize / (1024 * 1024)) + "M";
        } else {
            return String.format(Locale.getDefault(), "%.1f", fileSize / 1024) + "K";
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass fields must go first, because the Parcel constructor calls super(in)
        // before it reads the four audio strings.
        super.writeToParcel(dest, flags);
        dest.writeString(this.title);
        dest.writeString(this.duration);
        dest.writeString(this.artist);
        dest.writeString(this.album);
    }

    protected AudioMedia(Parcel in) {
        super(in);
        this.title = in.readString();
        this.duration = in.readString();
        this.artist = in.readString();
        this.album = in.readString();
    }

    public static final Creator<AudioMedia> CREATOR = new Creator<AudioMedia>() {
        @Override
        public AudioMedia createFromParcel(Parcel source) {
            return new AudioMedia(source);
        }

        @Override
        public AudioMedia[] newArray(int size) {
            return new AudioMedia[size];
        }
    };

    public static class Builder {
        private String id;
        private String path;
        private String title;
        private String duration;
        private String size;
        private String artist;
        private String album;

        public Builder(String id,
                       String path) {
            this.id = id;
            this.path = path;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDuration(String duration) {
            this.duration = duration;
            return this;
        }

        public Builder setSize(String size) {
            this.size = size;
            return this;
        }

        public Builder setArtist(String artist) {
            this.artist = artist;
            return this;
        }

        public Builder setAlbum(String album) {
            this.album = album;
            return this;
        }

        public AudioMedia build() {
            return new AudioMedia(this);
        }
    }
}
