// Stand-in for PictureSelector 2.x's LocalMedia (com.luck.picture.lib), written from the app's calls:
// one picked image or video. path is a local file; compressPath is never null for picked items
// (the compressed/cropped copy of an image, or the path itself); duration is in milliseconds.
package com.luck.picture.lib.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds only path, compressPath and duration; the library's LocalMedia also carries the mime type,
 * size and crop path, which this stub neither stores nor parcels.
 */
public class LocalMedia implements Parcelable {
    private String path;
    private String compressPath;
    private long duration;

    public LocalMedia() {
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(compressPath);
        dest.writeLong(duration);
    }

    public static final Creator<LocalMedia> CREATOR = new Creator<LocalMedia>() {
        @Override
        public LocalMedia createFromParcel(Parcel in) {
            LocalMedia m = new LocalMedia();
            m.path = in.readString();
            m.compressPath = in.readString();
            m.duration = in.readLong();
            return m;
        }

        @Override
        public LocalMedia[] newArray(int size) {
            return new LocalMedia[size];
        }
    };
}
