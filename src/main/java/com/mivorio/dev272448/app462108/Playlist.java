package com.mivorio.dev272448.app462108;

import android.app.Activity;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A list of tracks with its current index and its playback (shuffle) and repeat modes.
 */
public class Playlist {

    public enum PlaybackMode { SEQUENTIAL, SHUFFLE }

    public enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }

    public enum UpdateMode { AUTOMATIC, MANUAL }

    /** Why the list moves on; ONE_TRACK repeats the same index only when a track ended. */
    public enum ChangeReason { MANUAL, TRACK_ENDED }

    public String id;
    public String title;
    public String name;
    public String path;
    public String folder;
    public String type;
    public String baseUrl;
    /**
     * These three fields are copied between the JSON, the expander and the playlist without being
     * interpreted here.
     */
    public String hanldCodeTokenStart;
    public String hanldCodeTokenEnd;
    public String filenameTokenStart;
    public long created;
    public List<AudioItem> items;
    /** Item indexes in shuffled play order; made by {@link #shuffle()}. */
    public List<Integer> shuffleOrder;
    public PlaybackMode playbackMode;
    public RepeatMode repeatMode;
    /** The player's state, kept current by the playback service; rows show it as their marker. */
    public AudioService.PlaybackState playerState = AudioService.PlaybackState.Stopped;
    /**
     * -1 means no current track. A loaded list keeps -1 when the file has no "currentIndex".
     */
    private int currentIndex = -1;

    public Playlist() {
    }

    /**
     * Builds the playlist that the store has read.
     */
    public Playlist(PlaylistStore store, Context context) {
        JSONObject json = store.json;
        id = optString(json, "id");
        title = optString(json, "title");
        name = optString(json, "name");
        path = optString(json, "path");
        folder = optString(json, "folder");
        type = optString(json, "type");
        baseUrl = optString(json, "baseUrl");
        hanldCodeTokenStart = optString(json, "hanldCodeTokenStart");
        hanldCodeTokenEnd = optString(json, "hanldCodeTokenEnd");
        filenameTokenStart = optString(json, "filenameTokenStart");
        created = json.optLong("created");
        // The saved index is not checked against the items, so an out-of-range value behaves like
        // no current item in getItem.
        currentIndex = json.optInt("currentIndex", -1);
        String mode = optString(json, "playbackMode");
        // valueOf throws IllegalArgumentException on an unknown name, so renaming an enum constant
        // breaks files saved under the old name.
        playbackMode = mode != null ? PlaybackMode.valueOf(mode) : null;
        mode = optString(json, "repeatMode");
        repeatMode = mode != null ? RepeatMode.valueOf(mode) : null;
        JSONArray array = json.optJSONArray("items");
        if (array != null) {
            items = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                AudioItem.Builder builder = new AudioItem.Builder();
                builder.uri = optString(o, "uri");
                builder.title = optString(o, "title");
                builder.description = optString(o, "description");
                builder.album = optString(o, "album");
                builder.artist = optString(o, "artist");
                builder.year = optString(o, "year");
                String itemType = optString(o, "type");
                builder.type = itemType != null ? AudioItem.Type.valueOf(itemType) : null;
                items.add(builder.build());
            }
        }
        // shuffleOrder is loaded as saved. move() rebuilds it whenever its length no longer
        // matches the items.
        array = json.optJSONArray("shuffleOrder");
        if (array != null) {
            shuffleOrder = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                shuffleOrder.add(array.optInt(i));
            }
        }
    }

    private static String optString(JSONObject json, String key) {
        // isNull is true both for a missing key and for JSON null, so both read back as null
        // rather than "" or "null".
        return json.isNull(key) ? null : json.optString(key);
    }

    private JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // Putting a null value leaves the key out of the JSON, and the constructor's optString
        // reads an absent key back as null.
        json.put("id", id);
        json.put("title", title);
        json.put("name", name);
        json.put("path", path);
        json.put("folder", folder);
        json.put("type", type);
        json.put("baseUrl", baseUrl);
        json.put("hanldCodeTokenStart", hanldCodeTokenStart);
        json.put("hanldCodeTokenEnd", hanldCodeTokenEnd);
        json.put("filenameTokenStart", filenameTokenStart);
        json.put("created", created);
        json.put("currentIndex", currentIndex);
        // Modes are stored by name, so they round-trip through valueOf in the constructor.
        json.put("playbackMode", playbackMode != null ? playbackMode.name() : null);
        json.put("repeatMode", repeatMode != null ? repeatMode.name() : null);
        if (items != null) {
            JSONArray array = new JSONArray();
            for (AudioItem item : items) {
                JSONObject o = new JSONObject();
                o.put("uri", item.uri);
                o.put("title", item.title);
                o.put("description", item.description);
                o.put("album", item.album);
                o.put("artist", item.artist);
                o.put("year", item.year);
                o.put("type", item.type != null ? item.type.name() : null);
                array.put(o);
            }
            json.put("items", array);
        }
        if (shuffleOrder != null) {
            json.put("shuffleOrder", new JSONArray(shuffleOrder));
        }
        return json;
    }

    /**
     * Whether the list is expanded from the track arrays by the playlist manager (and saved), as
     * the boolean resource playlist_expandable says.
     */
    public static boolean isExpandable(Context context) {
        return context.getResources().getBoolean(R.bool.playlist_expandable);
    }

    /**
     * Hook called before two playlists are compared field by field; nothing to check here.
     */
    public static void validate() {
    }

    public int size() {
        return items != null ? items.size() : 0;
    }

    /** The item at index, or null when the index is out of range. */
    public AudioItem getItem(int index) {
        // Out-of-range indexes, -1, and a null items list all give null instead of throwing.
        return isValidIndex(index) ? items.get(index) : null;
    }

    public String getItemUri(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.uri : null;
    }

    /** The current index, or -1 for none. */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < size();
    }

    public boolean isCurrentIndex(int index) {
        return index == currentIndex;
    }

    public boolean isCurrentTrack(int index) {
        return isCurrentIndex(index);
    }

    /**
     * True when other is the same list: the same id, or the same path for lists without an id.
     */
    public boolean matches(Playlist other) {
        // Two lists that both lack an id match when their paths are equal, including when both
        // paths are null. If only one has an id, they never match.
        return other != null && ObjectUtils.equal(id, other.id)
                && (id != null || ObjectUtils.equal(path, other.path));
    }

    /**
     * Makes a new shuffle order: the current item first, then the others in random order.
     */
    public void shuffle() {
        // With 4 items and a current index of 2, the result is 2 followed by 0, 1 and 3 in random
        // order. With no valid current index, all items are shuffled and none is pinned first.
        List<Integer> order = new ArrayList<>(size());
        for (int i = 0; i < size(); i++) {
            if (i != currentIndex) {
                order.add(i);
            }
        }
        Collections.shuffle(order);
        if (isValidIndex(currentIndex)) {
            order.add(0, currentIndex);
        }
        shuffleOrder = order;
    }

    /**
     * Moves to the next track by the repeat and playback modes.
     *
     * @return false when there is no next track
     */
    public boolean moveToNext(ChangeReason reason) {
        // ONE_TRACK repeats only when a track ended; a manual next still advances.
        if (reason == ChangeReason.TRACK_ENDED && repeatMode == RepeatMode.ONE_TRACK
                && isValidIndex(currentIndex)) {
            return true;
        }
        return move(1);
    }

    /**
     * Moves to the previous track by the repeat and playback modes.
     *
     * @return false when there is no previous track
     */
    public boolean moveToPrevious() {
        return move(-1);
    }

    private boolean move(int step) {
        int count = size();
        if (count == 0) {
            return false;
        }
        boolean shuffled = playbackMode == PlaybackMode.SHUFFLE;
        // The order is rebuilt when the list length has changed, so stale indexes from an old
        // order are never played.
        if (shuffled && (shuffleOrder == null || shuffleOrder.size() != count)) {
            shuffle();
        }
        // In shuffle mode pos is a position in shuffleOrder, not an item index. A current index
        // that is not found gives -1, so a forward step starts at the first entry.
        int pos = shuffled ? shuffleOrder.indexOf(currentIndex) : (isValidIndex(currentIndex) ? currentIndex : -1);
        int next = pos + step;
        // For 3 items with current index 2, a forward step gives 3. ALL_TRACKS wraps that to 0;
        // other modes return false and leave the current index unchanged. A step back from -1
        // gives -2, which wraps to the last item or fails the same way.
        if (next < 0 || next >= count) {
            if (repeatMode != RepeatMode.ALL_TRACKS) {
                return false;
            }
            next = step > 0 ? 0 : count - 1;
        }
        // In shuffle mode the position is mapped back to an item index.
        currentIndex = shuffled ? shuffleOrder.get(next) : next;
        return true;
    }

    /**
     * Saves a playlist to, and reads it back from, a JSON file with the time it was saved.
     */
    public static class PlaylistStore {

        public enum StoreState { PENDING, RUNNING, FINISHED, FAILED, CANCELLED }

        /**
         * state is volatile so a cancel from another thread is seen by the reading thread.
         */
        public volatile StoreState state = StoreState.PENDING;
        /** When the playlist was saved, in ms since the epoch. */
        public long timestamp;
        private Playlist playlist;
        private JSONObject json;

        public PlaylistStore() {
        }

        public PlaylistStore(Playlist playlist) {
            this.playlist = playlist;
        }

        public boolean isCancelled() {
            return state == StoreState.CANCELLED;
        }

        /**
         * Reads the file from the app's files; a missing file throws FileNotFoundException.
         */
        public void read(Context context, String filename) throws IOException {
            // A store cancelled before reading starts returns without touching the file or json.
            if (isCancelled()) {
                return;
            }
            state = StoreState.RUNNING;
            InputStream in = null;
            try {
                in = context.openFileInput(filename);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
                // json must be read successfully before new Playlist(store, context) is called;
                // otherwise that constructor has nothing to read.
                json = new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
                // A file without "saved" fails to load, because getLong throws on a missing key.
                timestamp = json.getLong("saved");
            } catch (IOException e) {
                state = StoreState.FAILED;
                throw e;
            } catch (JSONException e) {
                state = StoreState.FAILED;
                throw new IOException(e);
            } finally {
                if (in != null) {
                    in.close();
                }
            }
            // A cancel that arrives during the read keeps CANCELLED instead of being overwritten
            // by FINISHED.
            if (!isCancelled()) {
                state = StoreState.FINISHED;
            }
        }

        /**
         * Writes the playlist as JSON, with the time of saving as "saved".
         */
        public void write(DataOutputStream out) throws IOException {
            try {
                timestamp = System.currentTimeMillis();
                // This needs the store to have been built with a playlist; the no-argument store
                // has none to write.
                JSONObject saved = playlist.toJson();
                // "saved" goes in at the top level, next to the playlist fields, which is where
                // read() looks for it.
                saved.put("saved", timestamp);
                // The stream is not closed here; the caller owns it.
                out.write(saved.toString().getBytes(StandardCharsets.UTF_8));
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
    }

    /**
     * Builds a playlist from the four track arrays (files, titles, descriptions, types).
     */
    public static class PlaylistExpander {

        public enum ExpandState { PENDING, STARTED, RUNNING, FINISHED, CANCELLED }

        public String id;
        public String title;
        public String path;
        public volatile ExpandState state = ExpandState.PENDING;
        public List<AudioItem> items;
        public long timestamp;
        public UpdateMode updateMode;
        public PlaybackMode playbackMode;
        public RepeatMode repeatMode;
        public String ownerClassName;
        public String baseUrl;
        public String hanldCodeTokenStart;
        public String hanldCodeTokenEnd;
        public String filenameTokenStart;
        private String[] files;
        private String[] titles;
        private String[] descriptions;
        private String[] types;
        private volatile boolean cancelled;

        /**
         * An expander for the given screen: its class names the list, its title titles it.
         */
        public PlaylistExpander(Context context) {
            // The id is the screen's class name, so each screen keeps its own list. Contexts that
            // are not activities get a null title.
            id = context.getClass().getName();
            CharSequence activityTitle = context instanceof Activity ? ((Activity) context).getTitle() : null;
            title = activityTitle != null ? activityTitle.toString() : null;
        }

        public PlaylistExpander(String id, String title) {
            this.id = id;
            this.title = title;
        }

        public PlaylistExpander setTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
            this.files = files;
            this.titles = titles;
            this.descriptions = descriptions;
            this.types = types;
            return this;
        }

        /**
         * Builds the items from the track arrays; all four must have the same length, or the
         * list is built without items. A file name without a scheme is taken relative to
         * baseUrl when one is set.
         *
         * @return the playlist, or null once cancelled
         */
        public Playlist expand() {
            if (cancelled) {
                return null;
            }
            state = ExpandState.RUNNING;
            // items is reset on every run, so arrays of mismatched length yield a playlist with a
            // null item list, of size 0, rather than stale items.
            items = null;
            if (files != null && titles != null && descriptions != null && types != null
                    && files.length == titles.length
                    && files.length == descriptions.length
                    && files.length == types.length) {
                items = new ArrayList<>(files.length);
                // Cancellation is checked before each item, so a cancel from another thread stops
                // the loop early.
                for (int i = 0; i < files.length && !cancelled; i++) {
                    AudioItem.Builder builder = new AudioItem.Builder();
                    builder.uri = resolve(files[i]);
                    builder.title = titles[i];
                    builder.description = descriptions[i];
                    // Each type must be an exact AudioItem.Type name; any other value throws
                    // IllegalArgumentException.
                    builder.type = AudioItem.Type.valueOf(types[i]);
                    items.add(builder.build());
                }
            }
            if (cancelled) {
                return null;
            }
            // This time becomes the playlist's created value.
            timestamp = System.currentTimeMillis();
            state = ExpandState.FINISHED;
            return build();
        }

        private String resolve(String file) {
            // A file containing "://" already has a scheme and is kept as it is.
            if (baseUrl == null || baseUrl.length() == 0 || file.contains("://")) {
                return file;
            }
            // Both "base" and "base/" with the file "x.mp3" give "base/x.mp3", with no doubled
            // slash.
            return baseUrl.endsWith("/") ? baseUrl + file : baseUrl + "/" + file;
        }

        /** Makes the playlist from the fields as they are. */
        public Playlist build() {
            // The current index is left at -1 and shuffleOrder at null; the first move() builds
            // the shuffle order if one is needed.
            Playlist playlist = new Playlist();
            playlist.id = id;
            playlist.title = title;
            playlist.path = path;
            playlist.baseUrl = baseUrl;
            playlist.hanldCodeTokenStart = hanldCodeTokenStart;
            playlist.hanldCodeTokenEnd = hanldCodeTokenEnd;
            playlist.filenameTokenStart = filenameTokenStart;
            playlist.created = timestamp;
            playlist.items = items;
            playlist.playbackMode = playbackMode;
            playlist.repeatMode = repeatMode;
            return playlist;
        }

        public void cancel() {
            cancelled = true;
            state = ExpandState.CANCELLED;
        }

        public boolean isCancelled() {
            return cancelled;
        }
    }
}
