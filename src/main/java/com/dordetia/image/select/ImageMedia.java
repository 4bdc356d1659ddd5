/*
 * Represents one image found on the device, adding thumbnail and compressed paths, pixel size,
 * MIME type and a format derived from it to the fields of BaseMedia. Images are built through the
 * Builder or rebuilt from a Parcel in the field order writeToParcel uses. Identity is the file
 * path: equals and hashCode both use it, so list lookups and hash collections treat two objects
 * with the same non-empty path as one.
 */
package com.dordetia.image.select;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class ImageMedia extends BaseMedia implements Parcelable {

    //图片文件的压缩路径
    private String compressPath;

    //图片文件的缩略图路径
    private String thumbnailPath;

    //图片文件的高度
    private int height;

    //图片文件的宽度
    private int width;

    private ImageFormat format;

    private String mimeType;

    /**
     * The ordinal of these constants is written to parcels, so reordering them changes how stored
     * values are read back.
     */
    public enum ImageFormat {
        /**
         * The PNG file type
         */
        PNG,
        /**
         * The JPG file type
         */
        JPG,
        /**
         * The GIF file type
         */
        GIF
    }

    @Override
    public MediaType2 getType() {
        return MediaType2.IMAGE;
    }

    public ImageMedia(String id, String path) {
        super(id, path);
    }

    /**
     * The format is derived from the MIME type once, here, so it reflects the type given at build
     * time.
     */
    public ImageMedia(Builder builder) {
        super(builder.id, builder.path);
        thumbnailPath = builder.thumbnailPath;
        mSize = builder.size;
        height = builder.height;
        width = builder.width;
        mimeType = builder.mimeType;
        format = parseFormat(builder.mimeType);
    }

    /**
     * Only two MIME types map by name; a null or empty type counts as PNG and any other type, such
     * as image/webp, counts as JPG.
     */
    private ImageFormat parseFormat(String mimeType) {
        if (!TextUtils.isEmpty(mimeType)) {
            if ("image/gif".equals(mimeType)) {
                return ImageFormat.GIF;
            } else if ("image/png".equals(mimeType)) {
                return ImageFormat.PNG;
            } else {
                return ImageFormat.JPG;
            }
        } else {
            return ImageFormat.PNG;
        }
    }

    @Override
    public String getId() {
        return this.mId;
    }

    @Override
    public void setSize(String size) {
        this.mSize = size;
    }

    @Override
    public String toString() {
        return "ImageMedia{" +
                ", mThumbnailPath='" + thumbnailPath + '\'' +
                ", mCompressPath='" + compressPath + '\'' +
                ", mSize='" + mSize + '\'' +
                ", mHeight=" + height +
                ", mWidth=" + width;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int hashCode() {
        // Only the path is hashed, matching equals. A null mPath hashes to 0.
        return mPath != null ? mPath.hashCode() : 0;
    }

    /**
     * 获取适合在界面中显示的文件路径
     */
    public String getAvailablePath() {
        // Prefers the thumbnail, then the compressed copy, each only if it exists as a readable
        // non-empty file; otherwise the original path is returned without any check.
        if (isFileValid(thumbnailPath)) {
            return this.thumbnailPath;
        } else if (isFileValid(compressPath)) {
            return this.compressPath;
        } else {
            return this.mPath;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (getClass() != o.getClass()) {
            return false;
        }
        ImageMedia that = (ImageMedia) o;
        // Objects with a null or empty path are equal only to themselves, so two such images never
        // match in a list lookup.
        return !TextUtils.isEmpty(mPath)
                && !TextUtils.isEmpty(that.mPath)
                && mPath.equals(that.mPath);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.thumbnailPath);
        dest.writeString(this.compressPath);
        dest.writeInt(this.height);
        dest.writeInt(this.width);
        // A null format is stored as -1, since ordinals start at 0; the Parcel constructor maps -1
        // back to null.
        dest.writeInt(this.format == null ? -1 : this.format.ordinal());
        dest.writeString(this.mimeType);
    }

    protected ImageMedia(Parcel in) {
        super(in);
        this.thumbnailPath = in.readString();
        this.compressPath = in.readString();
        this.height = in.readInt();
        this.width = in.readInt();
        int tmpFormat = in.readInt();
        // Any other value is used directly as an index into values(), so it must come from this
        // class's own writeToParcel.
        this.format = tmpFormat == -1 ? null : ImageFormat.values()[tmpFormat];
        this.mimeType = in.readString();
    }


    public static final Creator<ImageMedia> CREATOR = new Creator<ImageMedia>() {
        @Override
        public ImageMedia createFromParcel(Parcel source) {
            return new ImageMedia(source);
        }

        @Override
        public ImageMedia[] newArray(int size) {
            return new ImageMedia[size];
        }
    };

    /**
     * 媒体文件构建Builder
     * <p>
     * ID和Path必须在构造函数中设置，其他的任意字段可以进行随意设置，最后使用{@link #build()}创建ImageMedia对象。
     */
    public static class Builder {
        private String id;
        private String path;
        private String thumbnailPath;
        private String size;
        private int height;
        private int width;
        private String mimeType;

        /**
         * id and path are required here; every other field keeps its default, null or 0, unless
         * its setter is called.
         */
        public Builder(String id,
                       String path) {
            this.id = id;
            this.path = path;
        }

        /**
         * 设置媒体的缩略图文件的存储路径
         *
         * @param thumbnailPath 如果存在
         */
        public Builder setThumbnailPath(String thumbnailPath) {
            this.thumbnailPath = thumbnailPath;
            return this;
        }

        /**
         * 设置媒体文件的高度
         */
        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        /**
         * 设置媒体文件的宽度
         */
        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public Builder setSize(String size) {
            this.size = size;
            return this;
        }

        public ImageMedia build() {
            return new ImageMedia(this);
        }
    }
}
