/*
 * Holds a media file's tags as immutable strings, built through a builder in which every unset tag
 * stays null. The shared empty instance is one that builder produced with no setters called.
 */
package com.mivorio.dev272448.app462108;

/**
 * Tags read from a media file; a missing tag is null.
 */
public final class TrackMetadata {

    /**
     * Built with no setters called, so every field is null.
     */
    private static final TrackMetadata EMPTY = new Builder().build();

    public final String title;
    public final String artist;
    public final String album;
    public final String year;
    public final String duration;
    public final String genre;

    /**
     * Values are read from the builder once, so later setter calls on it leave this instance
     * unchanged.
     */
    private TrackMetadata(Builder builder) {
        this.title = builder.title;
        this.artist = builder.artist;
        this.album = builder.album;
        this.year = builder.year;
        this.duration = builder.duration;
        this.genre = builder.genre;
    }

    /**
     * @return the shared instance without any tags
     */
    public static TrackMetadata empty() {
        return EMPTY;
    }

    /**
     * Each setter returns the builder so calls can be chained, and every build call creates a new
     * instance from the values set so far.
     */
    public static final class Builder {
        private String title;
        private String artist;
        private String album;
        private String year;
        private String duration;
        private String genre;

        public Builder setTitle(String title) {
            this.title = title;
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

        public Builder setYear(String year) {
            this.year = year;
            return this;
        }

        public Builder setDuration(String duration) {
            this.duration = duration;
            return this;
        }

        public Builder setGenre(String genre) {
            this.genre = genre;
            return this;
        }

        public TrackMetadata build() {
            return new TrackMetadata(this);
        }
    }
}
