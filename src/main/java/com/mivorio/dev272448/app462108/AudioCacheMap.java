package com.mivorio.dev272448.app462108;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.mivorio.dev272448.app462108.CacheItem.CacheStatus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The {@link CacheStore} of audio files: items by URL, each with its file in
 * {@link #getCacheDirectory()}. The map is parcelled as the same JSON text that
 * {@link AudioCacheSaver} writes to file.
 */
public class AudioCacheMap implements CacheStore, Parcelable {

    public static final AudioCacheMap EMPTY_CACHE = new AudioCacheMap();

    /**
     * Insertion order is kept, so toJson writes and fromJson reloads the items in the same order.
     */
    private final Map<String, CacheItem> items = new LinkedHashMap<>();
    private CacheCallback callback;

    @Override
    public void registerCallback(CacheCallback callback) {
        // One callback only: registering replaces the previous one, and a parcelled or loaded map
        // starts with none.
        this.callback = callback;
    }

    /** Finds an item by URL, then by key; null if there is none. */
    private CacheItem find(String url) {
        CacheItem item = items.get(url);
        if (item == null) {
            for (CacheItem i : items.values()) {
                // A key passed where a URL is expected still finds its item; the first match in
                // insertion order wins.
                if (i.key.equals(url)) {
                    return i;
                }
            }
        }
        return item;
    }

    /** Finds an item as {@link #find} does, adding a new one for the URL when there is none. */
    private CacheItem obtain(String url) {
        CacheItem item = find(url);
        if (item == null) {
            item = new CacheItem(keyFor(url), url);
            items.put(url, item);
        }
        return item;
    }

    private void setStatus(CacheItem item, CacheStatus status) {
        // The callback fires only on a real change, so putting the same status again is silent.
        if (item.status != status) {
            item.status = status;
            if (callback != null) {
                callback.onItemReady(item.url, status);
            }
        }
    }

    /** The file name for a URL: a hash of it and its last path part, with unsafe characters as _. */
    private static String keyFor(String url) {
        // E.g. a URL ending "/a b.mp3" gives name "a_b.mp3". The hash prefix keeps equal names
        // from different URLs apart; toHexString prints negative hashes as unsigned, so the key
        // has no minus sign.
        String name = url.substring(url.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        return Integer.toHexString(url.hashCode()) + "_" + name;
    }

    @Override
    public CacheItem getItem(String url) {
        return find(url);
    }

    /**
     * Returns the "audio" folder in the app's external cache dir, or in its internal cache dir
     * when there is no external storage.
     */
    @Override
    public String getCacheDirectory() {
        Context context = MivorioApplication.getAppContext();
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        // Only the path is built; the folder is not created here.
        return new File(dir, "audio").getPath();
    }

    @Override
    public void putString(String url, String value) {
        obtain(url).value = value;
    }

    @Override
    public void putInt(String key, int value) {
        // Like putString, a URL or a key is accepted, since both go through find.
        obtain(key).intValue = value;
    }

    @Override
    public void putBoolean(String key, boolean value) {
        obtain(key).downloaded = value;
    }

    @Override
    public void putItemType(String key, CacheStatus cacheStatus) {
        setStatus(obtain(key), cacheStatus);
    }

    @Override
    public void putIntWithType(String url, int value, CacheStatus cacheStatus) {
        CacheItem item = obtain(url);
        item.intValue = value;
        setStatus(item, cacheStatus);
    }

    @Override
    public boolean contains(String url) {
        return find(url) != null;
    }

    /**
     * Removes the item and tells the callback with status NONE.
     */
    @Override
    public boolean remove(String url) {
        CacheItem item = find(url);
        if (item == null) {
            return false;
        }
        // Removed by the item's URL, as the argument may have been its key.
        items.remove(item.url);
        if (callback != null) {
            callback.onItemReady(item.url, CacheStatus.NONE);
        }
        return true;
    }

    @Override
    public CacheStatus getItemType(String key) {
        CacheItem item = find(key);
        return item != null ? item.status : CacheStatus.NONE;
    }

    /**
     * Returns the file path for the URL whether or not it is cached, since AudioCacheService reads
     * it right after {@link #remove}.
     */
    @Override
    public String getFilePath(String url) {
        CacheItem item = find(url);
        // For an unknown URL, keyFor gives the same name obtain would later store, so the path
        // stays stable.
        return new File(getCacheDirectory(), item != null ? item.key : keyFor(url)).getPath();
    }

    @Override
    public String getKey(String url) {
        CacheItem item = find(url);
        return item != null ? item.key : null;
    }

    @Override
    public String getUrl(String url) {
        CacheItem item = find(url);
        return item != null ? item.url : null;
    }

    /** Returns the items as a JSON array. */
    String toJson() {
        try {
            JSONArray array = new JSONArray();
            for (CacheItem item : items.values()) {
                array.put(new JSONObject()
                        .put("key", item.key)
                        .put("url", item.url)
                        .put("value", item.value)
                        .put("int", item.intValue)
                        .put("downloaded", item.downloaded)
                        .put("status", item.status.name()));
            }
            return array.toString();
        } catch (JSONException e) {
            // Rethrown unchecked so toJson can be used from writeToParcel.
            throw new IllegalStateException(e);
        }
    }

    /** Reads a map written by {@link #toJson()}. */
    static AudioCacheMap fromJson(String json) throws JSONException {
        // The callback is not restored; it must be registered again on the loaded map.
        AudioCacheMap map = new AudioCacheMap();
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            CacheItem item = new CacheItem(o.getString("key"), o.getString("url"));
            // A null value is not written by put, so a missing "value" reads back as null.
            item.value = o.optString("value", null);
            item.intValue = o.getInt("int");
            item.downloaded = o.getBoolean("downloaded");
            // An unknown status name throws IllegalArgumentException, not JSONException.
            item.status = CacheStatus.valueOf(o.getString("status"));
            // Items are keyed by URL, so a repeated URL keeps the later entry.
            map.items.put(item.url, item);
        }
        return map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole map travels as one string; the callback is not included.
        dest.writeString(toJson());
    }

    public static final Creator<AudioCacheMap> CREATOR = new Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel in) {
            try {
                return fromJson(in.readString());
            } catch (JSONException e) {
                // Malformed text fails the unparcel with an unchecked exception.
                throw new IllegalStateException(e);
            }
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
