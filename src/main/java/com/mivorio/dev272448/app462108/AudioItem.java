/*
 * Describes one playlist track and how the player should load it. The type decides between asset
 * and URL loading and whether the track is a stream, and the helpers classify the uri and compare
 * tracks. Items travel between components as Parcelables, field by field, with the type written by
 * its enum name.
 */
package com.mivorio.dev272448.app462108;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist.
 */
public class AudioItem implements Parcelable {

    /**
     * Kinds of track the track arrays name.
     */
    public enum Type {
        /** A file bundled in the app's assets. */
        ASSET,
        /** A remote audio file, by URL. */
        REMOTE,
        /** A live stream, by URL. */
        STREAM;

        /**
         * AudioService passes the negation of this to each new MediaPlayerPlayback it builds, and
         * its isStreaming() reports this for the loaded item.
         */
        public boolean isStream() {
            return this == STREAM;
        }
    }

    /**
     * Every empty() caller gets this one instance, and its fields are public and mutable, so a
     * change made through one caller is seen by all the others.
     */
    private static final AudioItem EMPTY = new AudioItem();

    public String uri;
    public String title;
    public String description;
    public String album;
    public String artist;
    public String year;
    public Type type;

    public static class Builder {
        public String uri;
        public String title;
        public String description;
        public Type type;
        public String album;
        public String artist;
        public String year;

        public AudioItem build() {
            AudioItem item = new AudioItem();
            item.uri = uri;
            item.title = title;
            item.description = description;
            item.type = type;
            item.album = album;
            item.artist = artist;
            item.year = year;
            return item;
        }
    }

    public AudioItem() {
    }

    /** The shared item with no fields set. */
    public static AudioItem empty() {
        return EMPTY;
    }

    public boolean isAsset() {
        return type == Type.ASSET;
    }

    public boolean isWebLink() {
        return uri != null && (uri.startsWith("http://") || uri.startsWith("https://"));
    }

    public boolean isDownloadable() {
        // An ASSET or STREAM item is never downloadable, even when its uri starts with http.
        return type == Type.REMOTE && isWebLink();
    }

    /**
     * True when both are the same track: the same object, or the same uri and type.
     */
    public static boolean same(AudioItem a, AudioItem b) {
        // Unlike equals, this ignores title and the other metadata, so two items with the same uri
        // and type but different titles are the same track yet not equal; two nulls are the same
        // through a == b.
        return a == b || (a != null && b != null && ObjectUtils.equal(a.uri, b.uri) && a.type == b.type);
    }

    /**
     * The last path segment of a uri, e.g. "clip.wav" for "http://host/dir/clip.wav".
     */
    public static String baseName(String uri) {
        // With no slash, lastIndexOf gives -1 and the whole uri is returned; a uri that ends in a
        // slash gives "".
        return uri == null ? null : uri.substring(uri.lastIndexOf('/') + 1);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AudioItem)) {
            return false;
        }
        AudioItem other = (AudioItem) o;
        return ObjectUtils.equal(uri, other.uri) && ObjectUtils.equal(title, other.title)
                && ObjectUtils.equal(description, other.description) && ObjectUtils.equal(album, other.album)
                && ObjectUtils.equal(artist, other.artist) && ObjectUtils.equal(year, other.year)
                && type == other.type;
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields that equals compares, so equal items always have equal
        // hashes.
        return java.util.Objects.hash(uri, title, description, album, artist, year, type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel has no field names, so createFromParcel must read these seven strings in
        // exactly this order.
        dest.writeString(uri);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(album);
        dest.writeString(artist);
        dest.writeString(year);
        // A null type is written as a null string, which the reader maps back to null.
        dest.writeString(type != null ? type.name() : null);
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            AudioItem item = new AudioItem();
            item.uri = in.readString();
            item.title = in.readString();
            item.description = in.readString();
            item.album = in.readString();
            item.artist = in.readString();
            item.year = in.readString();
            String type = in.readString();
            // valueOf throws for a name that is not a Type constant.
            item.type = type != null ? Type.valueOf(type) : null;
            return item;
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
