/*
 * Video media model that is built through its Builder and can travel as a Parcel. It adds title,
 * duration, resolution and thumbnail to the path, type and size held by BaseMedia. It also formats
 * duration and size as display strings. getType reports VIDEO, which MediaItemLayout checks to
 * show the duration and size bar.
 */
package com.dordetia.image.select;

import android.os.Parcel;
import android.os.Parcelable;

import com.dordetia.utils.DateUtils2;

import java.util.Locale;

/**
 * @Description : Model about VideoMedia
 */
public class VideoMedia extends BaseMedia {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public MediaType2 getType() { return MediaType2.VIDEO; }

    private String title;
    /**
     * Kept as text; getFormattedDuration parses it again on every call.
     */
    private String duration;
    private String resolution;
    private String thumbnail;

    private VideoMedia() {}

    public VideoMedia(Builder builder) {
        super(builder.path, builder.type);
        this.title = builder.title;
        this.duration = builder.duration;
        // The builder's size string is stored in the inherited mSize field; getFormattedSize reads
        // it back through getSize.
        this.mSize = builder.size;
        this.resolution = builder.resolution;
        this.thumbnail = builder.thumbnail;
    }

    public String getFormattedDuration() {
        try {
            // A null or non-numeric duration makes parseLong throw NumberFormatException, which
            // yields 0:00. A number goes to DateUtils2.formatDuration.
            long d = Long.parseLong(duration);
            return DateUtils2.formatDuration(d);
        } catch (NumberFormatException e) {
            return "0:00";
        }
    }

    public String getFormattedSize() {
        double size = getSize();
        if(size==0){
            return "0K";
        }
        // Values of at least 1024*1024 show in M and smaller ones in K, with one decimal. For
        // example, 1572864 gives 1.5M, 2048 gives 2.0K and 512 gives 0.5K. The decimal mark
        // follows the default locale.
        if(size>=1024*1024){
            return String.format(Locale.getDefault(),"%.1f",(double)size/(1024*1024))+"M";
        }else{
            return String.format(Locale.getDefault(),"%.1f",(double)size/(1024))+"K";
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // These fields follow the base class's fields, and the Parcel constructor must read them
        // back in this same order.
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeString(duration);
        dest.writeString(resolution);
        dest.writeString(thumbnail);
    }

    protected VideoMedia(Parcel in) {
        super(in);
        title = in.readString();
        duration = in.readString();
        resolution = in.readString();
        thumbnail = in.readString();
    }

    public static final Parcelable.Creator<VideoMedia> CREATOR = new Parcelable.Creator<VideoMedia>() {
        @Override
        public VideoMedia createFromParcel(Parcel in) {
            return new VideoMedia(in);
        }

        @Override
        public VideoMedia[] newArray(int size) {
            return new VideoMedia[size];
        }
    };

    @SuppressWarnings("WeakerAccess")
    public static class Builder {
        private String title;
        private String size;
        private String duration;
        private String resolution;
        private String thumbnail;
        private String path;
        private String type;

        /**
         * Path and type are required; every other field stays null unless its setter is called.
         */
        public Builder(String path, String type) {
            this.path = path;
            this.type = type;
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

        public Builder setResolution(String resolution) {
            this.resolution = resolution;
            return this;
        }

        public Builder setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
            return this;
        }


        public VideoMedia build() {
            return new VideoMedia(this);
        }
    }
}
