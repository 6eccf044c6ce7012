/*
 * Runs playlist load, expand and save requests one at a time on the service's worker thread,
 * reports each outcome as a broadcast, and writes every status change to SharedPreferences so
 * other components can query it through the static helpers. Load reads a PlaylistStore from a
 * private file and rejects it if it is older than a maximum age. Expand builds a new playlist from
 * four string-array resources, using settings copied from the loaded playlist. Save writes the
 * static current playlist to a private file. Expand and save both depend on an earlier load having
 * set that static playlist, and cancel intents are caught in onStartCommand so they can flag work
 * that is already running.
 */
package com.mivorio.dev272448.app462108;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio61224_PlaylistManager extends android.app.IntentService {
	// Intent actions
	private static final String ACTION_LOAD = "com.mivorio.dev272448.app462108.Audio61224.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.mivorio.dev272448.app462108.Audio61224.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.mivorio.dev272448.app462108.Audio61224.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.mivorio.dev272448.app462108.Audio61224.PlaylistManager.action.CANCEL";

	// Intent extras
	private static final String EXTRA_FILENAME = "com.mivorio.dev272448.app462108.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev272448.app462108.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.mivorio.dev272448.app462108.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev272448.app462108.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev272448.app462108.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev272448.app462108.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev272448.app462108.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev272448.app462108.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev272448.app462108.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	// Broadcast action identifying broadcast messages this component publishes or subscribes to
	protected static final String BROADCAST_ERROR = "com.mivorio.dev272448.app462108.Audio61224.PlaylistManager.broadcast.ERROR";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev272448.app462108.Audio61224.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev272448.app462108.Audio61224.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev272448.app462108.Audio61224.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev272448.app462108.Audio61224.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	// Preferences
	private static final String PREFS_NAME = "com.mivorio.dev272448.app462108.Audio61224.PlaylistManager";
	/**
	 * Holds the name of a PlaylistStatus constant, written by setStatus and parsed back by
	 * getStatus.
	 */
	private static final String PREF_STATUS = "STATUS";

	/**
	 * Volatile because onStartCommand and onDestroy read and flag these on the main thread while
	 * onHandleIntent uses them on the worker thread.
	 */
	private volatile Playlist.PlaylistStore store;
	private volatile Playlist.PlaylistExpander expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Only set to true, never cleared here, so once a cancel arrives, later LOAD and EXPAND
	 * intents handled by this same instance report cancellation.
	 */
	private volatile boolean cancelled;

	/**
	 * Static, so it outlives a single service instance; successful loads and expands set it, and
	 * EXPAND and SAVE read it.
	 */
	private static Playlist currentPlaylist;

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist value) {
		currentPlaylist = value;
	}

	/**
	 * Returns UNKNOWN when no status has been stored yet; otherwise parses the stored enum name.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus res = PlaylistStatus.UNKNOWN;
		SharedPreferences prefStore = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefStore != null && prefStore.contains(PREF_STATUS))
			res = PlaylistStatus.valueOf(prefStore.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		return res;
	}

	/**
	 * EXPANDING counts here and in isLoading, so either check sees an expand in progress.
	 */
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return (status == PlaylistStatus.EXPANDING);
	}

	public Audio61224_PlaylistManager() {
		super(Audio61224_PlaylistManager.class.getSimpleName());
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A store that is writing during a save is left alone; only a pending or running load is
		// marked CANCELLED.
		if (status != PlaylistStatus.SAVING) {
			if (store != null) {
				// If Store is loading... cancel
				if (store.state == Playlist.PlaylistStore.StoreState.PENDING
						|| store.state == Playlist.PlaylistStore.StoreState.RUNNING) {
					store.state = Playlist.PlaylistStore.StoreState.CANCELLED;
				}
			}
		}
		if (expander != null) {
			// If Expander is still working... cancel
			if (expander.state == Playlist.PlaylistExpander.ExpandState.PENDING
					|| expander.state == Playlist.PlaylistExpander.ExpandState.RUNNING) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				// Load...
				String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// Default maximum age is 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
				long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24L * 60L * 60L * 1000L);

				if (fileName == null || "".equals(fileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				} else {
					Playlist playlist = loadPlaylist(fileName, maxAgeMilliSecs);
					// A cancelled expander left over from an earlier EXPAND in this instance also
					// sends the load down this cancelled path.
					if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					} else {
						if (playlist != null) {
							// Success
							if (playlist != null) {
								// Broadcast
								Intent playlistLoadedIntent = new Intent();
								playlistLoadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Set before broadcasting so receivers can fetch the playlist
								// through getCurrentPlaylist.
								currentPlaylist = playlist;
								playlistLoadedIntent.putExtra(EXTRA_FILENAME, fileName);
								// Broadcast
								sendBroadcast(playlistLoadedIntent);
							}
						} else {
							// Failed. Pass on the status set while loading
							Intent playlistNotLoadedIntent = new Intent();
							// Status is whatever loadPlaylist left: STALE, NOT_FOUND,
							// ERROR_LOADING, or still LOADING when the read ended FAILED without
							// throwing.
							playlistNotLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							playlistNotLoadedIntent.putExtra(EXTRA_STATUS, status.name());
							playlistNotLoadedIntent.putExtra(EXTRA_FILENAME, fileName);
							// Broadcast
							sendBroadcast(playlistNotLoadedIntent);
						}
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// Expand...
				Playlist playlist = getCurrentPlaylist();
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					String playlistId = playlist.id;
					// A missing extra defaults to 0, which is not a valid resource id, so
					// getStringArray would throw; callers must supply all four ids.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Save, only if filename was provided
					boolean saveAfterExpanding = (filename != null && !"".equals(filename) ? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) : false);

					Playlist expandedPlaylist = null;
					// Returns early so the shared result checks below cannot send a second error
					// for the same request.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						// Reported once; the checks below are for a cancel during expand().
						return;
					} else {
						Resources res = getResources();
						if (res != null) {
							expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
							if (expander != null) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descs = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								Playlist.PlaylistExpander playlistExpander = expander;
								// The four arrays are passed in the order files, titles,
								// descriptions, track types. The expander copies the base URL and
								// token settings from the loaded playlist.
								playlistExpander.baseUrl = playlist.baseUrl;
								playlistExpander.hanldCodeTokenStart = playlist.hanldCodeTokenStart;
								playlistExpander.hanldCodeTokenEnd = playlist.hanldCodeTokenEnd;
								playlistExpander.filenameTokenStart = playlist.filenameTokenStart;
								expandedPlaylist = playlistExpander
										.setTracks(files, titles, descs, trackTypes)
										.expand();
							}
						}
					}
					// Cancellation is checked before the null result, so a cancelled expand
					// reports CANCELLED_EXPANDING even when expand() returned null.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist == null) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						setStatus(PlaylistStatus.EXPANDED);
						// Success
						if (expandedPlaylist != null) {
							// Broadcast
							Intent playlistExpandedIntent = new Intent();
							playlistExpandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces the loaded one, so a later SAVE
							// writes the expanded version.
							currentPlaylist = expandedPlaylist;
							playlistExpandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							// Broadcast
							sendBroadcast(playlistExpandedIntent);
						}
						// Runs after the expanded broadcast on the same thread, so the status
						// moves from EXPANDED to SAVING, then to SAVED or ERROR_SAVING.
						if (saveAfterExpanding)
							savePlaylist(expandedPlaylist, filename);
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);

				// Save...
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Writes whatever the static playlist holds; with no earlier load it is null, and
				// the result is ERROR_SAVING.
				savePlaylist(getCurrentPlaylist(), filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();

			// onStartCommand runs on the main thread before the intent is queued, so the flags
			// reach a load or expand already running on the worker thread. The CANCEL intent
			// itself still queues and does nothing when handled.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (store != null) {
					store.state = Playlist.PlaylistStore.StoreState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void savePlaylist(Playlist playlist, String filename) {
		// Save...
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// Prep store
			store = new Playlist.PlaylistStore(playlist);

			try {
				// Write the playlist
				if (store != null) {
					DataOutputStream outData = null;
					store.state = Playlist.PlaylistStore.StoreState.RUNNING;
					try {
						// MODE_PRIVATE replaces any existing file with this name in the app's
						// private storage.
						outData = new DataOutputStream(new BufferedOutputStream(openFileOutput(filename, Context.MODE_PRIVATE)));
						store.write(outData);
						store.state = Playlist.PlaylistStore.StoreState.FINISHED;
					} catch (IOException ioe) {
						store.state = Playlist.PlaylistStore.StoreState.FAILED;
						// The store is marked FAILED first, then the exception is rethrown so the
						// outer catch sets ERROR_SAVING and sends the error broadcast.
						throw ioe;
					} finally {
						// The nested finally closes the stream even if flush throws. An
						// IOException from flush or close also reaches the outer catch, so the
						// status can be ERROR_SAVING while the store state is FINISHED.
						if (outData != null) {
							try {
								outData.flush();
							} finally {
								outData.close();
							}
						}
					}

					setStatus(PlaylistStatus.SAVED);
					// Save was a success... Notify any interested services/receivers
					Intent savedIntent = new Intent();
					savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
					savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					savedIntent.putExtra(EXTRA_FILENAME, filename);
					// Broadcast
					sendBroadcast(savedIntent);
				}
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	/**
	 * Returns a playlist only for a fresh, complete read, otherwise null. The reason is left in
	 * the status, except when a read ends cancelled or FAILED without throwing.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
		Playlist playlist = null;
		store = new Playlist.PlaylistStore();
		if (store != null) {
			boolean stale = false;
			try {
				// Load and return playlist
				long now = System.currentTimeMillis();

				store.read(this, filename);
				if (!store.isCancelled() && store.state != Playlist.PlaylistStore.StoreState.FAILED) {
					long age = now - store.timestamp;
					// A maximum age of 0 or less turns the check off. Example: a timestamp 25
					// hours old under the default gives age 90,000,000 > 86,400,000, so the
					// playlist is STALE. A timestamp in the future gives a negative age and is
					// also treated as stale.
					if (maxAgeMilliSecs > 0
							&& (age < 0 || age > maxAgeMilliSecs)) {
						setStatus(PlaylistStatus.STALE);
						stale = true;
					}
				} else {
					// Cancelled or failed: nothing to return
					stale = true;
				}
				if (stale == false) {
					playlist = new Playlist(store, this);
					setStatus(PlaylistStatus.FRESH);
				}
			} catch (FileNotFoundException fne) {
				// Caught before the general IOException because it is a subclass; a missing file
				// becomes NOT_FOUND rather than an error.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * The status extra comes from the current status field, so callers set the failure status
	 * before calling this.
	 */
	private void broadcastError(String filename, String playlistId) {
		// Propagate the error to any interested services/receivers
		Intent errorIntent = new Intent();
		errorIntent.setAction(BROADCAST_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			errorIntent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		// Broadcast
		sendBroadcast(errorIntent);
	}

	/**
	 * commit() writes synchronously on the calling thread, so a getStatus call from another
	 * component sees the new value as soon as this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// Store status
		SharedPreferences prefStore = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefStore != null) {
			SharedPreferences.Editor editor = prefStore.edit();
			if (editor != null) {
				editor.putString(PREF_STATUS, status.name());
				editor.commit();
			}
		}
	}
}
