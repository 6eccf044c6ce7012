package com.mivorio.dev272448.app462108;

/**
 * One entry of the audio cache: the cached file's key (its file name in the cache folder), its
 * source URL, its status and the values stored for it.
 */
public class CacheItem {

    public enum CacheStatus {
        NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, PLAYING, STREAMING, STOPPED,
        PAUSED
    }

    /** File name of the cached file inside the cache folder. */
    public final String key;
    public final String url;
    /** Value set through putString. */
    public String value;
    /** Value set through putInt, e.g. a play position. */
    public int intValue;
    /** True once the file has been downloaded. */
    public boolean downloaded;
    /**
     * Every item starts as NONE until a status is assigned.
     */
    public CacheStatus status = CacheStatus.NONE;

    /**
     * The key must be a bare file name, because it is looked up inside the cache folder.
     */
    CacheItem(String key, String url) {
        this.key = key;
        this.url = url;
    }

    /**
     * Returns a new item with no key or URL and status NONE.
     */
    public static CacheItem empty() {
        // The empty item has a null key and URL, so callers must not resolve it to a file.
        return new CacheItem(null, null);
    }
}
