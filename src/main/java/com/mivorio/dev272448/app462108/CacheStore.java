package com.mivorio.dev272448.app462108;

/**
 * CacheStore defines the interface for file caching and cache items methods.
 *
 */
public interface CacheStore {

    /**
     * Register cache callback for any new, removed, or updated items in the cache.
     *
     * @param callback callback
     */
    void registerCallback(CacheCallback callback);

    /**
     * Cache callback.
     */
    interface CacheCallback {

        /**
         * Called when item is ready or is removed from cache.
         *
         * @param url cache url
		 * @param cacheStatus cache status type
         */
        void onItemReady(String url, CacheItem.CacheStatus cacheStatus);
    }

    /**
     * Gets the cached item.
     *
     * @param url url or key representing the cache item.
     * @return cache item, otherwise null
     */
    CacheItem getItem(String url);

    /**
     * Gets the path to the local cache folder.
     *
     * @return cache folder path
     */
    String getCacheDirectory();

	/**
  	 * Adds a String value to item.
     *
     * @param url url or key representing the item
     * @param value value to add
     */
    void putString(final String url, String value);

    /**
     * Adds an int value to item.
     *
     * @param key key
     * @param value value to add
     */
    void putInt(final String key, int value);

    /**
     * Adds boolean value to item.
     *
     * @param key key
     * @param value value to add
     */
    void putBoolean(final String key, boolean value);

	/**
	 * Sets the cache status of item.
     *
     * @param key key
     * @param cacheStatus cache status type
     */
    void putItemType(String key, CacheItem.CacheStatus cacheStatus);

    /**
     * Adds an int value to the item.
     *
     * @param url url
     * @param value value to add
     * @param cacheStatus cache status type
     */
    void putIntWithType(String url, int value, CacheItem.CacheStatus cacheStatus);

    /**
     * Checks if item is cached.
     *
     * @param url url to check
     * @return true if exists
     */
    boolean contains(String url);

    /**
     * Removes item from cache.
     *
     * @param url url or key representing the item
     * @return true if exists and was removed
     */
    boolean remove(String url);

	/**
  	 * Gets the type of item.
     *
     * @param key key item
     * @return item cache status
     */
    CacheItem.CacheStatus getItemType(String key);

	/**
  	 * Gets the item file path value.
     *
     * @param url url or key representing the item
     * @return path otherwise null if item not found
     */
    String getFilePath(String url);

    /**
     * Get item key value.
     * @param url url or key representing the item
     * @return item key if found otherwise null
     */
    String getKey(String url);

    /**
     * Gets the item URL value.
     *
     * @param url url or key representing the item
     * @return item url if found otherwise null
     */
    String getUrl(String url);
}
