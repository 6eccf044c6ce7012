/*
 * Runs an audio cache as an Android service that maps keys (uris) to cached items and files.
 * Clients use it two ways: as a bound CacheStore whose data calls pass through to an inner
 * AudioCacheMap, and through start intents that queue downloads, deletions, saves and loads.
 * Downloads go to FileDownloader, deletions to AsyncDeleteTask, and whole-cache persistence to
 * AudioCacheSaver and AudioCacheLoader. Their results come back as broadcasts to three receivers
 * registered in onCreate. Those receivers update item status and send AudioCache broadcasts. Save
 * and load state is kept in paired flag and file-name fields, a load name left pending is started
 * once the running save ends, and onDestroy saves the cache under the last loaded name before
 * dropping it.
 */
package com.mivorio.dev272448.app462108;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.mivorio.dev272448.app462108.CacheItem.CacheStatus;

import java.io.File;
import java.util.ArrayList;

/**
 * Each data method of CacheStore passes straight through to the cache field and returns an empty
 * default when cache is null, which happens after onDestroy: an empty item, an empty string,
 * false, or CacheStatus.NONE. The put methods then do nothing. registerCallback is the exception
 * and keeps the callback here instead of passing it on.
 */
public class AudioCacheService extends Service implements CacheStore {

	public AudioCacheService() {
	}

	/**
	 * Set only when a load completes. onDestroy saves the cache back under this name, and
	 * startSave returns at once for an empty name, so a service that never loaded a file saves
	 * nothing when destroyed.
	 */
	String loadedFileName = "";
	/**
	 * A load name waiting on a save: each outcome of the save receiver starts it and then clears
	 * it. It is also cleared when a load of the same name starts or completes.
	 */
	String pendingLoadFileName = "";

	/**
	 * Replaced as a whole by the map a loader sends back, and set to null in onDestroy.
	 */
	CacheStore cache = new AudioCacheMap();

	/**
	 * One client callback at most; a later registerCallback replaces it. It is called after the
	 * STATUS_CHANGE broadcast for an item.
	 */
	private CacheStore.CacheCallback listener;

	@SuppressWarnings("unused")
	private final Handler handler = new Handler();

	/**
	 * From API 33 (TIRAMISU) on, receivers are registered as not exported, so broadcasts from
	 * other apps are not delivered to them. Older levels have no such flag and use the
	 * two-argument overload.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

    /**
     * Shared by the saver and loader receivers to report that a cache file save or load was
     * cancelled.
     */
    final void broadcastCancelled(String filename) {
        Intent i = new Intent();
        i.setAction("com.mivorio.dev272448.app462108.AudioCache.broadcast.CANCELLED");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.mivorio.dev272448.app462108.extra.FILENAME", filename);
        sendBroadcast(i);
    }
    /**
     * The status goes out as its enum name string, so a receiver has to map it back with
     * CacheStatus.valueOf.
     */
    final void broadcastStatus(String file, final com.mivorio.dev272448.app462108.CacheItem.CacheStatus status) {
        Intent i = new Intent();
        i.setAction("com.mivorio.dev272448.app462108.AudioCache.broadcast.STATUS_CHANGE");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.mivorio.dev272448.app462108.extra.STATUS", status.name());
        i.putExtra("com.mivorio.dev272448.app462108.extra.FILE", file);
        sendBroadcast(i);
    }
    /**
     * Generic error with an empty FILE extra, used when no message is at hand.
     */
    final void broadcastError() {
        Intent i = new Intent();
        i.setAction("com.mivorio.dev272448.app462108.AudioCache.broadcast.ERROR");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.mivorio.dev272448.app462108.extra.FILE", "");
        sendBroadcast(i);
    }

	@Override
	public final CacheItem getItem(String key) {
		return cache != null ? cache.getItem(key) : CacheItem.empty();
	}

	@Override
	public final String getCacheDirectory() {
		return cache != null ? cache.getCacheDirectory() : "";
	}

	/**
	 * The inner cache keeps its own forwarding callback, which calls this listener. Because the
	 * client callback is kept here, it still receives events after a load swaps in a new map.
	 */
	@Override
	public final void registerCallback(CacheStore.CacheCallback cb) {
		listener = cb;
	}

	@Override
	public final void putInt(String key, int value) {
		if (cache != null) {
			cache.putInt(key, value);
		}
	}

	@Override
	public final void putIntWithType(String key, int value, CacheStatus type) {
		if (cache != null) {
			cache.putIntWithType(key, value, type);
		}
	}

	@Override
	public final void putItemType(String key, CacheStatus type) {
		if (cache != null) {
			cache.putItemType(key, type);
		}
	}

	@Override
	public final void putString(String key, String value) {
		if (cache != null) {
			cache.putString(key, value);
		}
	}

	@Override
	public final void putBoolean(String key, boolean value) {
		if (cache != null) {
			cache.putBoolean(key, value);
		}
	}

	@Override
	public final boolean contains(String key) {
		return cache != null ? cache.contains(key) : false;
	}

	@Override
	public final boolean remove(String key) {
		return cache != null ? cache.remove(key) : false;
	}

	@Override
	public final CacheStatus getItemType(String key) {
		return cache != null ? cache.getItemType(key) : CacheStatus.NONE;
	}

	@Override
	public final String getFilePath(String key) {
		return cache != null ? cache.getFilePath(key) : "";
	}

	@Override
	public final String getKey(String key) {
		return cache != null ? cache.getKey(key) : "";
	}

	@Override
	public final String getUrl(String key) {
		return cache != null ? cache.getUrl(key) : "";
	}

	/**
	 * The uri is the cache key. Returns true when the file is already cached or a download was
	 * handed to FileDownloader. Returns false for a null cache, a null or empty uri, or no
	 * network.
	 */
	public final boolean downloadFile(final String uri, final boolean overwrite,
			final boolean autoplay) {

		// uri is the key
		if (cache == null || uri == null || uri.length() <= 0) {
			return false;
		}
		// reuse an existing cached file unless overwriting
		boolean hasFile = false;
		String filepath = null;
		// The cached path is checked only when overwrite is off and the uri is in the cache. In
		// every other case the code falls through to a fresh download.
		if (!overwrite && cache.contains(uri)) {
			filepath = cache.getFilePath(uri);
			final File f = new File(filepath);
			hasFile = f.exists();
		}
		// A file already on disk needs no network: the item is marked READY and ALREADY_IN_CACHE
		// is broadcast with the path and the autoplay flag.
		if (hasFile) {
			cache.putItemType(uri, CacheStatus.READY);
			
            Intent i = new Intent();
            i.setAction("com.mivorio.dev272448.app462108.AudioCache.broadcast.ALREADY_IN_CACHE");
            i.addCategory(Intent.CATEGORY_DEFAULT);
            i.putExtra("com.mivorio.dev272448.app462108.extra.FROM_URI", uri);
            i.putExtra("com.mivorio.dev272448.app462108.extra.TO_PATH", filepath);
            i.putExtra("com.mivorio.dev272448.app462108.extra.AUTOPLAY", autoplay);
            sendBroadcast(i);
		} else {

			// Without network nothing is queued and the item's status is left unchanged.
			if (NetworkUtils.isAvailable()) {
				// The item starts at QUEUED. The downloader's DOWNLOADING broadcast later moves it
				// to DOWNLOADING, then DOWNLOADED, CANCELLED or ERROR.
				cache.putItemType(uri, CacheStatus.QUEUED);

				// Creates the cache directory before the downloader writes into it; a directory
				// that already exists is left as it is.
				final File d = new File(cache.getCacheDirectory());
				d.mkdirs();
				final String url = cache.getUrl(uri);
				cache.putString(uri, url);
				final Intent i = new Intent(this, FileDownloader.class);
				i.putExtra("com.mivorio.dev272448.app462108.extra.FROM_URI", uri);
				i.putExtra("com.mivorio.dev272448.app462108.extra.TO_PATH", cache.getFilePath(uri));
				i.putExtra("com.mivorio.dev272448.app462108.extra.ACCEPT_HEADER", "audio/*");
				i.putExtra("com.mivorio.dev272448.app462108.extra.AUTOPLAY", autoplay);
				i.putExtra("com.mivorio.dev272448.app462108.extra.OVERWRITE", false);
				final ArrayList<String> mimeTypes = new ArrayList<String>();
				mimeTypes.add("text/html");
				i.putStringArrayListExtra(
						"com.mivorio.dev272448.app462108.extra.UNACCEPTABLE_MIME_TYPES",
						mimeTypes);
				startService(i);
			} else {
				return false;
			}
		}

		return true;
	}

	/**
	 * Returns false for a null cache, an empty uri, no network, or when remove reports no entry
	 * for the key. Otherwise it returns true at once, before the file is actually deleted, so
	 * callers learn the real result only from the DELETED or ERROR broadcast.
	 */
	public final boolean deleteCachedFile(final String uri) {
		// uri is the key
		if (cache == null || uri == null || uri.length() <= 0
				|| !NetworkUtils.isAvailable() || !cache.remove(uri)) {
			return false;
		}
		final String path = cache.getFilePath(uri);
		// No path means there is nothing on disk to delete, and that counts as success.
		if (path == null || path.length() <= 0) {
			return true;
		}
		final File file = new File(path);
		// A file that is already gone is settled at once: the flag is cleared and the status set
		// to READY, and no DELETED broadcast is sent.
		if (!file.exists()) {
			cache.putBoolean(uri, false);
			cache.putItemType(uri, CacheStatus.READY);
		} else {
			// The file is deleted off the calling thread. On success the item is reset and DELETED
			// is broadcast with the uri and path. On failure an ERROR carries a formatted message
			// and the uri.
			AsyncDeleteTask.DeleteCallback callback = new AsyncDeleteTask.DeleteCallback() {
				@Override
				public final void onDeleted(final boolean success) {
					if (success) {
						cache.putBoolean(uri, false);
						cache.putItemType(uri, CacheStatus.READY);

                        Intent i = new Intent();
                        i.setAction("com.mivorio.dev272448.app462108.AudioCache.broadcast.DELETED");
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        i.putExtra("com.mivorio.dev272448.app462108.extra.FROM_URI", uri);
                        i.putExtra("com.mivorio.dev272448.app462108.extra.TO_PATH", path);
                        sendBroadcast(i);

					} else {
						final String error = getString(R.string.unable_to_delete_file,
								path);
						
                        Intent i = new Intent();
                        i.setAction("com.mivorio.dev272448.app462108.AudioCache.broadcast.ERROR");
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        i.putExtra("com.mivorio.dev272448.app462108.extra.ERROR_MESSAGE", error);
                        i.putExtra("com.mivorio.dev272448.app462108.extra.FILE", uri);
                        sendBroadcast(i);
					}
				}
			};
			AsyncDeleteTask deleteTask = new AsyncDeleteTask(callback);
			deleteTask.execute(path);
		}
		return true;
	}

	@Override
	public IBinder onBind(final Intent intent) {
		// Each bind returns a new ServiceBinder that wraps this instance.
		return new ServiceBinder<AudioCacheService>(this);
	}

	@Override
	public boolean onUnbind(final Intent intent) {
		// Returning true makes Android call onRebind when clients bind again after all have
		// unbound.
		return true;
	}

	@Override
	public void onCreate() {
		// Makes sure a real, writable map is in place before the callback is attached.
		if (cache == null || cache == AudioCacheMap.EMPTY_CACHE) {
			cache = new AudioCacheMap();
		}
		// Each item-ready event from the store becomes a STATUS_CHANGE broadcast first and then
		// reaches the client listener, if one is set.
		final CacheStore.CacheCallback cacheListener = new CacheStore.CacheCallback() {
			@Override
			public final void onItemReady(final String path,
					final CacheStatus status) {
				broadcastStatus(path, status);
				if (listener != null) {
					listener.onItemReady(path, status);
				}
			}
		};
		cache.registerCallback(cacheListener);

		// Each receiver is registered only while its field is null, and onDestroy nulls the
		// fields, so a receiver is never registered twice.
		if (downloaderReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev272448.app462108.FileDownloader.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev272448.app462108.FileDownloader.broadcast.DOWNLOADING");
			intentFilter.addAction("com.mivorio.dev272448.app462108.FileDownloader.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev272448.app462108.FileDownloader.broadcast.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new FileDownloaderReceiver();
			registerAppReceiver(downloaderReceiver, intentFilter);
		}
		if (saverReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev272448.app462108.AudioCacheSaver.broadcast.SAVED");
			intentFilter.addAction("com.mivorio.dev272448.app462108.AudioCacheSaver.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev272448.app462108.AudioCacheSaver.broadcast.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			saverReceiver = new AudioCacheSaverReceiver();
			registerAppReceiver(saverReceiver, intentFilter);
			
			// Save and load state is reset together with registering the receiver that would
			// otherwise clear it.
			saving = false;
			savingFileName = "";
		}
		if (loaderReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev272448.app462108.AudioCacheLoader.broadcast.LOADED");
			intentFilter.addAction("com.mivorio.dev272448.app462108.AudioCacheLoader.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev272448.app462108.AudioCacheLoader.broadcast.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			loaderReceiver = new AudioCacheLoaderReceiver();
			registerAppReceiver(loaderReceiver, intentFilter);
			
			loading = false;
			loadingFileName = "";
		}
	}

	private FileDownloaderReceiver downloaderReceiver;
	/**
	 * Turns FileDownloader broadcasts into status changes and AudioCache broadcasts. An event
	 * whose uri is no longer in the cache is dropped, so a key deleted during its download gets no
	 * later update.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			// The DOWNLOADING test stands apart from the following else-if chain; since the action
			// strings differ, at most one branch runs for a broadcast.
			if ("com.mivorio.dev272448.app462108.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
				final String uri = intent.getStringExtra("com.mivorio.dev272448.app462108.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && cache.contains(uri)) {
					final String filepath = intent.getStringExtra("com.mivorio.dev272448.app462108.extra.TO_PATH");
					cache.putItemType(uri, CacheStatus.DOWNLOADING);
                    Intent i = new Intent();
                    i.setAction("com.mivorio.dev272448.app462108.AudioCache.broadcast.DOWNLOADING");
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    i.putExtra("com.mivorio.dev272448.app462108.extra.FROM_URI", uri);
                    i.putExtra("com.mivorio.dev272448.app462108.extra.TO_PATH", filepath);
                    sendBroadcast(i);
				}
			}
			if ("com.mivorio.dev272448.app462108.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
				final String uri = intent.getStringExtra("com.mivorio.dev272448.app462108.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && cache.contains(uri)) {
					final String filepath = intent.getStringExtra("com.mivorio.dev272448.app462108.extra.TO_PATH");
					// Sets the same boolean flag that deleteCachedFile later resets to false.
					cache.putBoolean(uri, true);
					cache.putItemType(uri, CacheStatus.DOWNLOADED);

					final boolean autoplay = intent.getBooleanExtra("com.mivorio.dev272448.app462108.extra.AUTOPLAY", false);

                    Intent i = new Intent();
                    i.setAction("com.mivorio.dev272448.app462108.AudioCache.broadcast.DOWNLOADED");
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    i.putExtra("com.mivorio.dev272448.app462108.extra.FROM_URI", uri);
                    i.putExtra("com.mivorio.dev272448.app462108.extra.TO_PATH", filepath);
                    i.putExtra("com.mivorio.dev272448.app462108.extra.AUTOPLAY", autoplay);
                    sendBroadcast(i);
				}
			} else if ("com.mivorio.dev272448.app462108.FileDownloader.broadcast.CANCELLED"
					.equals(action)) {
				final String uri = intent.getStringExtra("com.mivorio.dev272448.app462108.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && cache.contains(uri)) {
					cache.putItemType(uri, CacheStatus.CANCELLED);
				}
			} else if ("com.mivorio.dev272448.app462108.FileDownloader.broadcast.ERROR".equals(action)) {
				final String uri = intent.getStringExtra("com.mivorio.dev272448.app462108.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && cache.contains(uri)) {
					cache.putItemType(uri, CacheStatus.ERROR);
					// broadcast real error if present
					final String error = intent.getStringExtra("com.mivorio.dev272448.app462108.extra.ERROR_MESSAGE");
					if (error != null && error.length() > 0) {
                        Intent i = new Intent();
                        i.setAction("com.mivorio.dev272448.app462108.AudioCache.broadcast.ERROR");
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        i.putExtra("com.mivorio.dev272448.app462108.extra.FILE", error);
                        sendBroadcast(i);
					} else {
						
						broadcastError();
					}
				}
			}
		}

	}

	@Override
	public void onDestroy() {
		if(downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if(saverReceiver != null) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			
			saving = false;
			savingFileName = "";
		}
		if(loaderReceiver != null) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			
			loading = false;
			loadingFileName = "";
		}
		
		// save the latest cache to file
		startSave(loadedFileName);
		
		if (cache != null) {
			// Detaching the callback stops the old map from forwarding events to this service.
			cache.registerCallback(null);
		}
		cache = null;
	}

	private AudioCacheSaverReceiver saverReceiver;
	private boolean saving;
	/**
	 * startSave compares new requests against this name to skip a save of the same file that is
	 * already running; the saver receiver clears it.
	 */
	private String savingFileName;

	private AudioCacheLoaderReceiver loaderReceiver;

	private boolean loading;
	private String loadingFileName;

	/**
	 * Handles only replies whose FILENAME equals savingFileName, so replies for an earlier save
	 * are ignored. Saved, cancelled and error all clear the save state and then start a pending
	 * load, so a load queued behind a save runs even if the save fails.
	 */
	public class AudioCacheSaverReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			if ("com.mivorio.dev272448.app462108.AudioCacheSaver.broadcast.SAVED".equals(action)) {
				final String filename = intent
						.getStringExtra("com.mivorio.dev272448.app462108.extra.FILENAME");
				if (filename != null && filename.equals(savingFileName)) {
                    Intent i = new Intent();
                    i.setAction("com.mivorio.dev272448.app462108.AudioCache.broadcast.SAVED");
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    i.putExtra("com.mivorio.dev272448.app462108.extra.FILENAME", filename);
                    sendBroadcast(i);
					saving = false;
					savingFileName = "";
					
					if (pendingLoadFileName != null
							&& pendingLoadFileName.length() > 0) {
						startLoad(pendingLoadFileName);
						pendingLoadFileName = "";
					}
				}
			} else if ("com.mivorio.dev272448.app462108.AudioCacheSaver.broadcast.CANCELLED"
					.equals(action)) {
				final String filename = intent
						.getStringExtra("com.mivorio.dev272448.app462108.extra.FILENAME");
				if (filename != null && filename.equals(savingFileName)) {
					broadcastCancelled(filename);
					saving = false;
					savingFileName = "";
					
					if (pendingLoadFileName != null
							&& pendingLoadFileName.length() > 0) {
						startLoad(pendingLoadFileName);
						pendingLoadFileName = "";
					}
				}
			} else if ("com.mivorio.dev272448.app462108.AudioCacheSaver.broadcast.ERROR"
					.equals(action)) {
				final String filename = intent
						.getStringExtra("com.mivorio.dev272448.app462108.extra.FILENAME");
				if (filename != null && filename.equals(savingFileName)) {
					broadcastError();
					saving = false;
					savingFileName = "";
					
					if (pendingLoadFileName != null
							&& pendingLoadFileName.length() > 0) {
						startLoad(pendingLoadFileName);
						pendingLoadFileName = "";
					}
				}
			}
		}

	}
	
	/**
	 * Skips an empty name, a null cache, or a second save of the name already being saved; a
	 * different name still starts. Example: while a.dat is being saved, startSave("a.dat")
	 * returns, but startSave("b.dat") starts and takes over savingFileName, so a later reply for
	 * a.dat is ignored.
	 */
	final void startSave(String filename) {
		if (filename == null || filename.length() <= 0 || cache == null || filename.equals(savingFileName)) {
			// don't start if already running
			return;
		}
		final Intent i = new Intent(this, AudioCacheSaver.class);
		// The whole map travels to AudioCacheSaver as a parcelable extra. The cast holds for every
		// value this class puts in cache: a new AudioCacheMap or a map returned by the loader.
		i.putExtra("com.mivorio.dev272448.app462108.extra.AUDIO_CACHE", (AudioCacheMap)cache);
		i.putExtra("com.mivorio.dev272448.app462108.extra.FILENAME", filename);
		saving = true;
		savingFileName = filename;
		startService(i);
	}

	/**
	 * On LOADED, the loaded map replaces the cache as a whole. It gets a new forwarding callback,
	 * since the old one stays on the discarded map. loadedFileName is also set, which becomes the
	 * target of the save in onDestroy. Replies for any other file than loadingFileName are
	 * ignored.
	 */
	public class AudioCacheLoaderReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			if ("com.mivorio.dev272448.app462108.AudioCacheLoader.broadcast.LOADED".equals(action)) {
				final String filename = intent
						.getStringExtra("com.mivorio.dev272448.app462108.extra.FILENAME");
				if (filename != null && filename.equals(loadingFileName)) {
					loadedFileName = filename;
					cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev272448.app462108.extra.AUDIO_CACHE");
					if (filename.equals(pendingLoadFileName)) {
						pendingLoadFileName = "";
					}
					
					// reset cache listener
					final CacheStore.CacheCallback cacheListener = new CacheStore.CacheCallback() {
						@Override
						public final void onItemReady(final String path,
								final CacheStatus status) {
							broadcastStatus(path, status);
							if (listener != null) {
								listener.onItemReady(path, status);
							}
						}
					};
					cache.registerCallback(cacheListener);

                    Intent i = new Intent();
                    i.setAction("com.mivorio.dev272448.app462108.AudioCache.broadcast.LOADED");
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    i.putExtra("com.mivorio.dev272448.app462108.extra.FILENAME", filename);
                    sendBroadcast(i);
					
					loading = false;
					loadingFileName = "";
				}
			} else if ("com.mivorio.dev272448.app462108.AudioCacheLoader.broadcast.CANCELLED"
					.equals(action)) {
				final String filename = intent
						.getStringExtra("com.mivorio.dev272448.app462108.extra.FILENAME");
				if (filename != null && filename.equals(loadingFileName)) {
					broadcastCancelled(filename);
					loading = false;
					loadingFileName = "";
				}
			} else if ("com.mivorio.dev272448.app462108.AudioCacheLoader.broadcast.ERROR"
					.equals(action)) {
				final String filename = intent
						.getStringExtra("com.mivorio.dev272448.app462108.extra.FILENAME");
				if (filename != null && filename.equals(loadingFileName)) {
					broadcastError();
					loading = false;
					loadingFileName = "";
				}
			}
		}

	}
	
	/**
	 * Same guards as startSave, checked against loadingFileName. It does not wait for a running
	 * save. A pending entry with the same name is cleared because that load is now running.
	 */
	final void startLoad(String filename) {
		if (filename == null || filename.length() <= 0 || cache == null || filename.equals(loadingFileName)) {
			// don't start if already running
			return;
		}
		final Intent i = new Intent(this, AudioCacheLoader.class);
		i.putExtra("com.mivorio.dev272448.app462108.extra.FILENAME", filename);
		loading = true;
		loadingFileName = filename;
		startService(i);
		if (filename.equals(pendingLoadFileName)) {
			pendingLoadFileName = "";
		}
	}

	/**
	 * Sorts start intents by action. SAVE_CACHE and LOAD_CACHE fall back to a default file name
	 * when FILENAME is missing or empty. START and SET_ITEM do nothing beyond keeping the service
	 * created. START_NOT_STICKY means the system does not restart the service after killing it.
	 */
	@Override
	public int onStartCommand(final Intent intent, @SuppressWarnings("unused") int flags,
			@SuppressWarnings("unused") int startId) {
		final String action = intent.getAction();
		if (action.equals("com.mivorio.dev272448.app462108.AudioCache.action.START")) {
			// do nothing
		} else if (action.equals("com.mivorio.dev272448.app462108.AudioCache.action.SAVE_CACHE")) {
			String filename = intent.getStringExtra("com.mivorio.dev272448.app462108.extra.FILENAME");
			if (filename == null || filename.length() == 0) {
				filename = "com.mivorio.dev272448.app462108_cache.dat";
			}
			startSave(filename);

		} else if (action.equals("com.mivorio.dev272448.app462108.AudioCache.action.LOAD_CACHE")) {
			String filename = intent.getStringExtra("com.mivorio.dev272448.app462108.extra.FILENAME");
			if (filename == null || filename.length() == 0) {
				filename = "com.mivorio.dev272448.app462108_cache.dat";
			}
			startLoad(filename);

		} else if (action.equals("com.mivorio.dev272448.app462108.AudioCache.action.SET_ITEM")) {
			// ignore
		} else if (action.equals("com.mivorio.dev272448.app462108.AudioCache.action.DOWNLOAD")) {
			final String uri = intent.getStringExtra("com.mivorio.dev272448.app462108.extra.FROM_URI");
			final boolean overwrite = intent.getBooleanExtra("com.mivorio.dev272448.app462108.extra.OVERWRITE", false);
			final boolean autoplay = intent.getBooleanExtra("com.mivorio.dev272448.app462108.extra.AUTOPLAY", false);
			downloadFile(uri, overwrite, autoplay);
		} else if (action.equals("com.mivorio.dev272448.app462108.AudioCache.action.DELETE")) {
			final String uri = intent.getStringExtra("com.mivorio.dev272448.app462108.extra.FROM_URI");
			deleteCachedFile(uri);
		}
		return Service.START_NOT_STICKY;
	}

}
