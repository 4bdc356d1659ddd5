package com.dordetia.image.select;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;

/**
 * <ul>
 * <li>Description: 所有媒体文件的基类</li>
 * </ul>
 */
public abstract class BaseMedia implements Parcelable {

    /**
     * 媒体文件的存储路径
     */
    protected String mPath;

    /**
     * 媒体文件的外存存储Id
     */
    protected String mId;

    /**
     * 此文件的媒体根目录
     */
    protected String mDir;

    /**
     * 媒体文件是否已经选择
     */
    protected boolean mIsSelected;

    /**
     * 媒体文件的大小
     */
    protected String mSize;

    public BaseMedia() {
    }

    public BaseMedia(String id, String path) {
        this.mId = id;
        this.mPath = path;
    }

    /**
     * The unique Id of the media store in the external provider.
     *
     * @return The global unique identification in the external storage provider.
     */
    public String getId() {
        return mId;
    }

    /**
     * 获取媒体文件的大小，无法解析或不大于0时返回0
     */
    public long getSize() {
        // A null or non-numeric mSize throws NumberFormatException and yields 0. A value such as
        // "-5" also yields 0.
        try {
            long value = Long.valueOf(mSize);
            if (value > 0) {
                return value;
            }
            return 0L;
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public void setId(String Id) {
        this.mId = Id;
    }

    public void setSize(String size) {
        this.mSize = size;
    }

    /**
     * A path to a media which can be used to read the pixel content into a bitmap.
     *
     * @return media file path
     */
    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        this.mPath = path;
    }

    public String getDir() {
        return mDir;
    }

    public void setDir(String dir) {
        this.mDir = dir;
    }

    /**
     * Whether the file is selected by the user.
     *
     * @return The state of the file selection.
     */
    public boolean isSelected() {
        return mIsSelected;
    }

    public void setSelected(boolean isSelected) {
        this.mIsSelected = isSelected;
    }

    /**
     * 获取媒体文件的类型枚举
     *
     * @return {@link MediaType2}
     */
    public abstract MediaType2 getType();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the Parcel constructor. mDir is not written, so it is
        // null after restore.
        dest.writeByte(this.mIsSelected ? (byte) 1 : (byte) 0);
        dest.writeString(this.mPath);
        dest.writeString(this.mId);
        dest.writeString(this.mSize);
    }

    protected BaseMedia(Parcel in) {
        this.mIsSelected = in.readByte() != 0;
        this.mPath = in.readString();
        this.mId = in.readString();
        this.mSize = in.readString();
    }

    /**
     * 判断文件是否有效
     *
     * @param filePath 文件的绝对路径
     * @return true表示文件有效
     */
    public boolean isFileValid(String filePath) {
        // A null or empty path counts as invalid before any File is built.
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        return isFileValid(new File(filePath));
    }

    /**
     * 判断文件是否有效，当文件存在、是个文件、大小大于0，并且有读文件的权限就表示文件有效
     */
    public boolean isFileValid(File file) {
        // Valid only when the path exists, is a regular file, is longer than 0 bytes and is
        // readable. Failing any one makes it invalid.
        return !(!file.exists()
                || !file.isFile()
                || file.length() <= 0
                || !file.canRead());
    }

    /**
     * Protected, but still reachable from classes in this package, which compare item types by it.
     */
    protected enum MediaType2 {
        IMAGE,
        VIDEO,
        AUDIO
    }
}
