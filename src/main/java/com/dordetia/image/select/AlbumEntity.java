/*
 * Describes one album as a parcelable record: its bucket id, display name, image count, the media
 * it holds and whether it is one of the special cross-folder albums. The three factory methods
 * build those special albums with an empty bucket id and a fixed display name, leaving count at 0
 * and the media list empty for a loader to fill. Parcelling writes the fields in one fixed order
 * that the Parcel constructor reads back in the same order.
 */
package com.dordetia.image.select;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * <ul>
 * <li>Description: 相册实体对象</li>
 * </ul>
 */
public class AlbumEntity implements Parcelable {

    //相册所在的文件夹Id
    public String bucketId;
    //图片个数
    public int count = 0;
    //相册文件夹名称
    public String bucketName = "";
    //相册中的图片数据
    public List<BaseMedia> imageList = new ArrayList<>();
    //特别的相册角色
    public boolean special = false;

    public AlbumEntity() {
    }

    /**
     * Special albums have no real folder, so an empty bucket id stands in for one and special is
     * set; the picker screen tells them apart by bucketName.
     */
    public static AlbumEntity createImagesAndVideosAlbum() {
        AlbumEntity albumEntity = new AlbumEntity();
        albumEntity.bucketId = "";
        albumEntity.bucketName = "图片和视频";
        albumEntity.special = true;
        return albumEntity;
    }

    public static AlbumEntity createAllVideosAlbum() {
        AlbumEntity albumEntity = new AlbumEntity();
        albumEntity.bucketId = "";
        albumEntity.bucketName = "所有视频";
        albumEntity.special = true;
        return albumEntity;
    }

    public static AlbumEntity createAllAudioAlbum() {
        AlbumEntity albumEntity = new AlbumEntity();
        albumEntity.bucketId = "";
        albumEntity.bucketName = "所有音频";
        albumEntity.special = true;
        return albumEntity;
    }

    @Override
    public String toString() {
        return "AlbumEntity{" +
                "mCount=" + count +
                ", mBucketName='" + bucketName + '\'' +
                ", mImageList=" + imageList +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.bucketId);
        dest.writeInt(this.count);
        dest.writeString(this.bucketName);
        // writeList records each element's class so the Parcel constructor can rebuild mixed
        // image, video or audio entries; this write order must match the read order there.
        dest.writeList(this.imageList);
        dest.writeByte(this.special ? (byte) 1 : (byte) 0);
    }

    protected AlbumEntity(Parcel in) {
        this.bucketId = in.readString();
        this.count = in.readInt();
        this.bucketName = in.readString();
        this.imageList = new ArrayList<>();
        // Stored classes are resolved through the BaseMedia class loader, and readList appends
        // into the fresh list.
        in.readList(this.imageList, BaseMedia.class.getClassLoader());
        this.special = in.readByte() != 0;
    }

    public static final Creator<AlbumEntity> CREATOR = new Creator<AlbumEntity>() {
        @Override
        public AlbumEntity createFromParcel(Parcel source) {
            return new AlbumEntity(source);
        }

        @Override
        public AlbumEntity[] newArray(int size) {
            return new AlbumEntity[size];
        }
    };
}
