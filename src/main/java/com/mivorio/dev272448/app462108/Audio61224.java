/*
 * Shows a fixed audio playlist in a RecyclerView, with a control bar (play/pause, previous/next,
 * shuffle, repeat, seek bar) that drives a bound AudioService. The playlist is either built in
 * onCreate from four parallel string-array resources, or, when expandable, loaded and expanded by
 * Audio61224_PlaylistManager through startService intents whose results come back as broadcasts to
 * PlaylistManagerReceiver. onStart binds AudioService and AudioCacheService and registers three
 * receivers; onStop saves the playlist, unbinds the services and unregisters the receivers.
 * Shuffle and repeat choices persist in a shared preferences file and are applied to both the
 * activity's playlist and the service's copy. Row context-menu picks are routed through
 * onContextItemSelected to sound setting (behind permission flows), sharing, track-info dialogs,
 * caching and playback commands.
 */
package com.mivorio.dev272448.app462108;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class Audio61224 extends MivorioActivity
    implements View.OnClickListener, PlaylistAdapter.ContextMenuListener, PlaylistAdapter.ItemClickListener
{
  /**
   * Receivers are created and registered in onStart and unregistered and nulled in onStop, so a
   * non-null field means the receiver is currently registered and onStart will not register it
   * twice.
   */
  private AudioServiceReceiver audioServiceReceiver;
  private SetRingtoneReceiver setRingtoneReceiver;
  private PlaylistManagerReceiver playlistManagerReceiver;
  /**
   * serviceBound turns true only in audioConnection.onServiceConnected, while bindPending marks a
   * bindService call that may not have connected yet; onStart binds only when both are false, and
   * onStop unbinds when either is set.
   */
  private boolean serviceBound = false;
  private boolean bindPending = false;
  /**
   * Set from the bindService return value in onStart and again on connect; cleared by onStop and
   * by onServiceDisconnected, so the next onStart binds again.
   */
  private boolean cacheBound;
  /**
   * These three flags gate both adding the ringtone, notification and alarm entries in
   * onCreateContextMenu and acting on those groups in onContextItemSelected.
   */
  private boolean ringtoneEnabled = false;
  private boolean notificationEnabled = false;
  private boolean alarmEnabled = false;
  /**
   * shareEnabled gates the per-row share entry (group 4); shareMenuEnabled decides in
   * onCreateOptionsMenu whether the toolbar share item is shown as an icon or removed.
   */
  private boolean shareEnabled = true;
  private boolean shareMenuEnabled = true;
  /**
   * primaryColor tints the play, pause, previous and next icons and the title and time texts;
   * secondaryColor is a dimmed variant used for shuffle and repeat when they are off.
   * applyToolbarColors replaces both of these initial values.
   */
  private int primaryColor = -536870913;
  private int secondaryColor = -536870913;
  /**
   * Last text passed to setTrackTitle. It is saved in the bundle, re-shown on recreation, and
   * compared with the no_track string to decide whether a stopped player blanks the title.
   */
  private String statusText;
  /**
   * Content view of the track-info dialog (id 2): inflated in onCreateDialog, filled in
   * onPrepareDialog, and read for its scroll offset in onSaveInstanceState.
   */
  private View trackInfoView;
  /**
   * Scroll offset of the info dialog's ScrollView; saved with the bundle and reapplied by a posted
   * scrollTo so a recreated dialog reopens at the same place. New info resets it to 0.
   */
  int trackInfoScrollY;
  /**
   * Values shown by the track-info dialog; a null or empty value hides that section's heading,
   * divider line and text. All of them are saved in and restored from the bundle.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Item whose info the progress dialog (id 3) should fetch. It is set before showDialog(3) and
   * cleared when the fetch finishes, fails or is cancelled; it is saved as a Parcelable so a fetch
   * interrupted by recreation can start again.
   */
  AudioItem pendingTrackItem;
  /**
   * Running info fetch; cancelling the progress dialog and onDestroy both cancel it with
   * interruption and drop the reference.
   */
  TrackInfoTask infoTask;
  /**
   * A stream whose uri equals this value skips the network fetch and shows empty stream info (see
   * isNewHtml). It is declared volatile, so a write from any thread is visible to the UI-thread
   * reads here.
   */
  volatile String lastBadHtml;
  /**
   * List shown by the adapter. It can be replaced by the manager's playlist on PLAYLIST_LOADED or
   * PLAYLIST_EXPANDED, or by the service's own matching playlist when the service connects.
   */
  private Playlist playlist;
  private CacheStore cacheStore;
  protected RecyclerView recyclerView;
  protected LinearLayoutManager layoutManager;
  private AudioService audioService;
  private AudioCacheService audioCacheService;
  /**
   * True when the list comes from Audio61224_PlaylistManager rather than being built in place; it
   * decides whether onStop saves the list and whether onRestart reloads or re-expands it.
   */
  private boolean playlistExpandable;
  /**
   * When true, the next refreshList with a service available, or the next service connection,
   * starts track 0. onCreate always resets it to false.
   */
  private boolean refreshPending;
  /**
   * Toolbar refresh item whose action view is expanded to show progress; it is null before the
   * options menu exists or when the refresh item was removed.
   */
  private MenuItem refreshMenuItem;
  /**
   * Remembers a request to show refresh progress made before the menu existed, so
   * onCreateOptionsMenu can apply it; it is saved in the bundle.
   */
  private boolean progressPending;
  /**
   * Whether the options menu keeps its refresh item; it is true only for expandable playlists.
   */
  private boolean refreshNeeded;
  private boolean configRetained;
  private boolean timeBlinkVisible = false;
  private PlayMode playerType = PlayMode.STREAM;
  private SeekBar seekBar;
  private TextView currentTimeView;
  private TextView totalTimeView;
  private TextView trackTitleView;
  private ImageButton playButton;
  private ImageButton pauseButton;
  /**
   * The no-argument Handler binds to the looper of the constructing thread, which for an activity
   * is the main thread, so Runnables posted from task callbacks run on the UI thread.
   */
  private final Handler handler = new Handler();
  /**
   * While playback is paused, each run flips the current-time text between visible and invisible.
   * startBlinking and stopBlinking schedule and cancel it through the timer's own handler and
   * running flag.
   */
  private BlinkTimer progressBlinker = new BlinkTimer(new Runnable()
  {
    @Override
    public void run()
    {
      if (currentTimeView != null)
      {
        if (timeBlinkVisible)
        {
          currentTimeView.setVisibility(View.VISIBLE);
        }
        else
        {
          currentTimeView.setVisibility(View.INVISIBLE);
        }
        timeBlinkVisible = !timeBlinkVisible;
      }
    }
  });
  /**
   * Refreshes the seek bar and time text from the service's position. It reschedules itself one
   * second later only while the service is still playing, so the loop ends on pause or stop until
   * updateSeekBar posts it again.
   */
  private Runnable progressUpdater = new Runnable()
  {
    @Override
    public void run()
    {
      if (audioService != null)
      {
        if (seekBar != null)
        {
          // update the progress bar
          int pos = audioService.getCurrentPosition();
          // A position of -1 means the service has none to report, so the text falls back to 0:00
          // instead of formatting -1.
          if (pos != -1)
          {
            seekBar.setProgress(pos);
            setCurrentTimeText(TimeUtils.formatTime(pos));
          }
          else
          {
            seekBar.setProgress(pos);
            setCurrentTimeText("0:00");
          }

          if (audioService.isPlaying())
          {
            seekBar.postDelayed(progressUpdater, 1000);
          }
        }
      }
    }
  };

  /**
   * The parent (up) navigation is offered only when the material theme is active.
   */
  @Override
  protected boolean isParentReachable()
  {
    return themeChecker.isTheme(this, "material");
  }

  @Override
  public String[] getParentClassNamesArray()
  {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected boolean isDetailActivity()
  {
    return false;
  }

  @Override
  protected boolean isToolbarEnabled()
  {
    return true;
  }

  @Override
  protected boolean getHandleCustomWindowColor()
  {
    return false;
  }

  /**
   * A value of -1 for either argument means there is no custom colour: a real toolbar colour also
   * repaints the music controls background, and custTheme is passed on, where -1 makes
   * applyToolbarColors derive the colour from the theme.
   */
  @Override
  protected void onToolbarSwatchReady(int custToolbar, int custTheme)
  {
    if (custToolbar != -1)
    {
      toolbarColor = custToolbar;
      LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
      if (layout != null)
      {
        layout.setBackgroundColor(toolbarColor);
      }
    }

    applyToolbarColors(custTheme);
  }

  /**
   * Derives primaryColor from the toolbar theme's foreground colour, or takes custTheme directly,
   * then applies it and its dimmed variant to each control. Every view is null-checked because the
   * controls layout comes from a ViewStub that may not have been inflated.
   */
  private void applyToolbarColors(int custTheme)
  {
    if (custTheme == -1)
    {
      int toolbarTheme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
      if (toolbarTheme != 0)
      {
        primaryColor = ThemeUtils.getForegroundColor(ThemeUtils.wrapTheme(this, toolbarTheme));
      }
    }
    else
    {
      primaryColor = custTheme;
    }

    // With no toolbar_theme attribute (resource id 0), secondaryColor stays equal to primaryColor,
    // so the shuffle and repeat indicators look the same whether on or off.
    secondaryColor = primaryColor;
    int toolbarTheme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
    if (toolbarTheme != 0)
    {
      secondaryColor = ThemeUtils.getDimmedColor(ThemeUtils.wrapTheme(this, toolbarTheme), primaryColor);
    }

    ImageView playIcon = (ImageView)findViewById(R.id.play);
    if (playIcon != null)
    {
      playIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
    }
    ImageView pauseIcon = (ImageView)findViewById(R.id.pause);
    if (pauseIcon != null)
    {
      pauseIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
    }
    TextView trackTitle = (TextView)findViewById(R.id.track_title);
    if (trackTitle != null)
    {
      trackTitle.setTextColor(primaryColor);
    }
    TextView currentTime = (TextView)findViewById(R.id.time_current);
    if (currentTime != null)
    {
      currentTime.setTextColor(primaryColor);
    }
    ImageView prevIcon = (ImageView)findViewById(R.id.prev);
    if (prevIcon != null)
    {
      prevIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
    }
    ImageView nextIcon = (ImageView)findViewById(R.id.next);
    if (nextIcon != null)
    {
      nextIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
    }
    ImageView shuffleIcon = (ImageView)findViewById(R.id.indicator_shuffle);
    if (shuffleIcon != null)
    {
      shuffleIcon.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
    }
    ImageView repeatIcon = (ImageView)findViewById(R.id.indicator_repeat);
    if (repeatIcon != null)
    {
      repeatIcon.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
    }
    TextView totalTime = (TextView)findViewById(R.id.time_total);
    if (totalTime != null)
    {
      totalTime.setTextColor(primaryColor);
    }
  }

  @Override
  protected void setContentView()
  {
    setContentView(R.layout.audio_main);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setToolbarTitle(R.string.Audio61224_activity_title);

    // setInflatedId(View.NO_ID) leaves the inflated root's own id in place, so the later lookup of
    // R.id.music_controls in onToolbarSwatchReady finds the inflated layout only if that root
    // carries the id.
    final ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
    if (stub != null)
    {
      stub.setLayoutResource(R.layout.music_controls);
      stub.setInflatedId(View.NO_ID);
      final View inflated = stub.inflate();
      if (inflated == null)
      {
        stub.setVisibility(View.GONE);
      }
    }

    // Play and pause are kept in fields because updatePlayPauseButtons toggles their visibility;
    // the other buttons are only wired to onClick, which dispatches on view id.
    if (playButton == null)
    {
      playButton = (ImageButton)findViewById(R.id.play);
    }
    if (playButton != null)
    {
      playButton.setOnClickListener(this);
    }

    if (pauseButton == null)
    {
      pauseButton = (ImageButton)findViewById(R.id.pause);
    }
    if (pauseButton != null)
    {
      pauseButton.setOnClickListener(this);
    }

    final ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
    if (prevButton != null)
    {
      prevButton.setOnClickListener(this);
    }

    final ImageButton nextButton = (ImageButton)findViewById(R.id.next);
    if (nextButton != null)
    {
      nextButton.setOnClickListener(this);
    }

    final ImageButton shuffleButton = (ImageButton)findViewById(R.id.indicator_shuffle);
    if (shuffleButton != null)
    {
      shuffleButton.setOnClickListener(this);
    }

    final ImageButton repeatButton = (ImageButton)findViewById(R.id.indicator_repeat);
    if (repeatButton != null)
    {
      repeatButton.setOnClickListener(this);
    }

    recyclerView = (RecyclerView)findViewById(R.id.recycler);
    // setHasFixedSize tells RecyclerView that adapter content changes do not change its own size,
    // so notifyDataSetChanged does not force a relayout of the parent.
    recyclerView.setHasFixedSize(true);

    layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);

    // appTitleId starts at -1 and is filled only once; it names the app title used in share text.
    if (appTitleId == -1)
    {
      appTitleId = AppResources.getTitleId(this);
    }

    // State restored here uses the same keys that onSaveInstanceState writes. gettingInfo becomes
    // true when a fetch was pending or the info dialog was open, which changes how fresh the
    // reloaded playlist must be.
    boolean gettingInfo = false;
    if (savedInstanceState != null)
    {
      showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      lastBadHtml = savedInstanceState.getString("LastBad7Html");
      pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
      gettingInfo = (pendingTrackItem != null) || showingTrackInfo;
      trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
      statusText = savedInstanceState.getString("StatusText");
      // Re-shows the last status line at once, before the service connects and supplies its own
      // now-playing text.
      if (statusText != null)
      {
        setTrackTitle(statusText);
      }
      progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }

    // There are three paths. If the manager is not busy, an expandable list is loaded from its
    // saved file and a plain list is built right here; if the manager is still loading, only the
    // flags are set and the list arrives later through PlaylistManagerReceiver.
    refreshPending = false;
    if (!Audio61224_PlaylistManager.isLoading(this))
    {
      playlistExpandable = Playlist.isExpandable(this);
      if (playlistExpandable)
      {
        refreshNeeded = true;
        // Expandable lists are loaded from the saved file. While the track-info dialog is shown or
        // being fetched, a max age of 0 is passed; otherwise the saved copy may be up to a day
        // old.
        loadPlaylist(!showingTrackInfo && !gettingInfo ? DateUtils.DAY_IN_MILLIS : 0L);
      }
      else
      {
        // The playlist is built synchronously from the four parallel resource arrays, reusing the
        // same expander type that the manager fills asynchronously.
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.path = "Audio61224/playlist_462108_272448_61224";
        builder.state = Playlist.PlaylistExpander.ExpandState.STARTED;

        // Read data from res/values/arrays.xml
        final Resources resources = getResources();
        String[] mTrackFiles = resources.getStringArray(R.array.Audio61224_track_files);
        String[] mTrackTitles = resources.getStringArray(R.array.Audio61224_track_titles);
        String[] mTrackDescriptions = resources.getStringArray(R.array.Audio61224_track_descriptions);
        String[] mTrackTypes = resources.getStringArray(R.array.Audio61224_track_types);

        // Populate our audio list
        builder.items = null;
        builder.state = Playlist.PlaylistExpander.ExpandState.STARTED;
        populate:
        {
          // All four arrays must be present and of equal length; otherwise items stays null but
          // the playlist is still finished. For example, 3 files, titles and descriptions with
          // only 2 types gives an empty list.
          if (mTrackFiles != null &&
              mTrackTitles != null &&
              mTrackDescriptions != null &&
              mTrackTypes != null &&
              mTrackFiles.length == mTrackTitles.length &&
              mTrackFiles.length == mTrackDescriptions.length &&
              mTrackFiles.length == mTrackTypes.length)
          {
            builder.items = new ArrayList<>(mTrackFiles.length);
            for (int i = 0, count = mTrackFiles.length; i < count; i++)
            {
              // Breaking out of the labelled block on CANCELLED skips setting the timestamp and
              // the FINISHED state.
              if (builder.state == Playlist.PlaylistExpander.ExpandState.CANCELLED)
              {
                break populate;
              }

              String audioFile = mTrackFiles[i];
              // Enum valueOf throws IllegalArgumentException for a type string that is not an
              // AudioItem.Type name, so each entry of the types array must match a constant
              // exactly.
              AudioItem.Type audioType = AudioItem.Type.valueOf(mTrackTypes[i]);
              AudioItem.Builder itemBuilder = new AudioItem.Builder();
              itemBuilder.uri = audioFile;
              itemBuilder.title = mTrackTitles[i];
              itemBuilder.description = mTrackDescriptions[i];
              itemBuilder.type = audioType;
              AudioItem item = itemBuilder.build();
              builder.items.add(item);
            }
          }

          builder.timestamp = System.currentTimeMillis();
          builder.state = Playlist.PlaylistExpander.ExpandState.FINISHED;
        }

        // Shuffle and repeat come from preferences, so a freshly built list keeps the user's last
        // choices.
        builder.updateMode = Playlist.UpdateMode.AUTOMATIC;
        builder.playbackMode = loadPlaylistMode();
        builder.repeatMode = loadRepeatMode();
        builder.ownerClassName = getClass().getName();
        playlist = builder.build();
        refreshList();
      }
    }
    else
    {
      // A restored instance keeps the flags read from the bundle; only a fresh start recomputes
      // them while the manager is still loading.
      if (savedInstanceState == null)
      {
        playlistExpandable = Playlist.isExpandable(this);
        refreshNeeded = playlistExpandable;
      }

      // If the manager is expanding, showRefreshAction either expands the refresh item or, with no
      // menu yet, defers the request through progressPending.
      if (Audio61224_PlaylistManager.isExpanding(this))
      {
        showRefreshAction();
      }
    }

    // Hardware volume keys adjust the music stream while this activity is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    PlaybackController.init(this, (LinearLayout)findViewById(R.id.contentAdLayout));

    // The current display rotation is recorded once at creation.
    WindowManager winMgr = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
    Display display = winMgr.getDefaultDisplay();
    if (display != null)
    {
      rotation = display.getRotation();
    }

    // Passing -1 derives the colours from the theme until onToolbarSwatchReady supplies custom
    // ones.
    applyToolbarColors(-1);
  }

  /**
   * Registered in onStart for SetRingtoneService broadcasts and unregistered in onStop.
   */
  public class SetRingtoneReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();

      if ("com.mivorio.dev272448.app462108.SetRingtoneService.RINGTONE_SET".equals(action))
      {
      }
      else if ("com.mivorio.dev272448.app462108.SetRingtoneService.ERROR".equals(action))
      {
      }
    }
  }

  /**
   * Receives the manager's results. A loaded or expanded playlist replaces the field and is pushed
   * to the service, a missing saved file triggers expansion, and an expansion error only hides the
   * progress indicator.
   */
  public class PlaylistManagerReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();

      if ("com.mivorio.dev272448.app462108.Audio61224.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
      {
        // This is computed before the field is replaced: it is true when the service has no
        // playlist or already plays the list being replaced, in which case the service takes the
        // new one; a service playing an unrelated list is left alone.
        boolean syncQueueId = (audioService != null) &&
            ((audioService.getPlaylist() == null) || audioService.getPlaylist().matches(playlist));
        // The saved preference modes override whatever the loaded file carried, so the user's
        // shuffle and repeat settings survive a reload.
        Playlist.RepeatMode oldRepeatMode = loadRepeatMode();
        Playlist.PlaybackMode oldShuffleMode = loadPlaylistMode();

        Playlist newPlaylist = Audio61224_PlaylistManager.getCurrentPlaylist();
        if (newPlaylist != null)
        {
          playlist = newPlaylist;
          playlist.repeatMode = oldRepeatMode;
          playlist.playbackMode = oldShuffleMode;

          // The service copy is synced before the adapter is refreshed, so rows drawn by
          // refreshList already see the service state.
          copyExpandedPlaylistToService(playlist);
          refreshList();
          updateShuffleIndicator(loadPlaylistMode());
          updateRepeatIndicator(loadRepeatMode());
          // The loaded list is written back through the manager right after loading.
          savePlaylist();

          if (syncQueueId)
          {
            audioService.setPlaylist(playlist);
            audioService.queueId = 0;
          }

          updateSeekBar();

          // A service paused on this list resumes the time blinking that a fresh bind would
          // otherwise miss.
          if ((audioService != null) && isPlayingCurrentPlaylist())
          {
            if (audioService.getState() == AudioService.PlaybackState.Paused)
            {
              startBlinking();
            }
          }
        }
      }
      else if ("com.mivorio.dev272448.app462108.Audio61224.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
      {
        // No usable saved file was found, so the list is rebuilt from the resource arrays by the
        // manager.
        expandPlaylist();
      }
      else if ("com.mivorio.dev272448.app462108.Audio61224.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
      {
        // This mirrors PLAYLIST_LOADED but does not save here, because expandPlaylist already
        // asked the manager to save after expanding; it always stops the refresh progress, even
        // when no playlist was produced.
        boolean syncQueueId = (audioService != null) &&
            ((audioService.getPlaylist() == null) || audioService.getPlaylist().matches(playlist));
        Playlist.RepeatMode oldRepeatMode = loadRepeatMode();
        Playlist.PlaybackMode oldShuffleMode = loadPlaylistMode();

        Playlist newPlaylist = Audio61224_PlaylistManager.getCurrentPlaylist();
        if (newPlaylist != null)
        {
          playlist = newPlaylist;
          playlist.repeatMode = oldRepeatMode;
          playlist.playbackMode = oldShuffleMode;

          copyExpandedPlaylistToService(playlist);
          refreshList();
          updateShuffleIndicator(loadPlaylistMode());
          updateRepeatIndicator(loadRepeatMode());

          if (syncQueueId)
          {
            audioService.setPlaylist(playlist);
            audioService.queueId = 0;
          }
        }

        hideRefreshAction();
      }
      else if ("com.mivorio.dev272448.app462108.Audio61224.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
      {
      }
      else if ("com.mivorio.dev272448.app462108.Audio61224.PlaylistManager.broadcast.ERROR".equals(action))
      {
        // The status must be a PlaylistStatus constant name, as valueOf throws otherwise; only
        // ERROR_EXPANDING changes the UI.
        String status = intent.getStringExtra("com.mivorio.dev272448.app462108.PlaylistManager.extra.STATUS");
        if (status != null)
        {
          PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
          switch (playlistStatus)
          {
            case ERROR_EXPANDING:
              hideRefreshAction();
              break;

            default:
              break;
          }
        }
      }
    }
  }

  /**
   * Hands newPlaylist to the service while keeping the service's place in it. If the service has a
   * playlist that differs field by field from the activity's list and does not match newPlaylist,
   * the method returns without touching the service; otherwise it finds the service's current
   * track in newPlaylist, copies the player state, and installs the list with queueId reset to 0.
   */
  private void copyExpandedPlaylistToService(Playlist newPlaylist)
  {
    if ((audioService != null) && (newPlaylist != null))
    {
      Playlist servicePlaylist = audioService.getPlaylist();
      if (servicePlaylist != null)
      {
        Playlist.validate();
        Playlist current = playlist;
        boolean samePlaylist;
        // instanceof is false only for null, so a null activity playlist counts as different, and
        // identity short-circuits the field-by-field comparison.
        if (current == servicePlaylist)
        {
          samePlaylist = true;
        }
        else if (current instanceof Playlist)
        {
          samePlaylist = ObjectUtils.equal(servicePlaylist.id, current.id) &&
              ObjectUtils.equal(servicePlaylist.name, current.name) &&
              ObjectUtils.equal(servicePlaylist.path, current.path) &&
              ObjectUtils.equal(servicePlaylist.folder, current.folder) &&
              ObjectUtils.equal(servicePlaylist.playbackMode, current.playbackMode) &&
              ObjectUtils.equal(servicePlaylist.type, current.type) &&
              ObjectUtils.equal(servicePlaylist.repeatMode, current.repeatMode) &&
              ObjectUtils.equal(servicePlaylist.created, current.created) &&
              ObjectUtils.equal(servicePlaylist.items, current.items) &&
              ObjectUtils.equal(servicePlaylist.shuffleOrder, current.shuffleOrder);
        }
        else
        {
          samePlaylist = false;
        }

        if (!samePlaylist)
        {
          if (!servicePlaylist.matches(newPlaylist))
          {
            return;
          }

          // The service's own index is reused only when it is valid and still points at the item
          // the service is playing; otherwise the playing item is searched for in the new list.
          int index = servicePlaylist.getCurrentIndex();
          if (index == -1 ||
              !AudioItem.same(servicePlaylist.getItem(index), audioService.getCurrentItem()))
          {
            AudioItem track = audioService.getCurrentItem();
            index = -1;
            if (track != null)
            {
              // first look for the same item
              if (newPlaylist.items != null)
              {
                int c = newPlaylist.items.size();
                for (int n = 0; n < c; n++)
                {
                  if (track.equals(newPlaylist.items.get(n)))
                  {
                    index = n;
                    break;
                  }
                }
              }

              // failing that, look for a matching uri
              if (index == -1)
              {
                String trackUri = track.uri;
                if (newPlaylist.items != null && trackUri != null)
                {
                  int c = newPlaylist.items.size();
                  for (int n = 0; n < c; n++)
                  {
                    if (trackUri.equalsIgnoreCase(newPlaylist.items.get(n).uri))
                    {
                      index = n;
                      break;
                    }
                  }
                }
              }
            }
          }

          // The current index changes only for a valid position, so a track not found (-1) leaves
          // newPlaylist's own index in place.
          if (newPlaylist.isValidIndex(index))
          {
            newPlaylist.setCurrentIndex(index);
          }
        }

        newPlaylist.playerState = audioService.getState();
      }

      audioService.setPlaylist(newPlaylist);
      audioService.queueId = 0;
    }
  }

  /**
   * Asks the manager service to load the saved JSON playlist, limited to the given maximum age;
   * the outcome arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
   */
  private void loadPlaylist(long maxAgeMillis)
  {
    Intent loadIntent = new Intent("com.mivorio.dev272448.app462108.Audio61224.PlaylistManager.action.LOAD", null, this, Audio61224_PlaylistManager.class);
    loadIntent.putExtra("com.mivorio.dev272448.app462108.PlaylistManager.extra.FILENAME", "Audio61224_playlist.json");
    loadIntent.putExtra("com.mivorio.dev272448.app462108.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
    startService(loadIntent);
  }

  /**
   * The playlist reaches the manager through its static current-playlist slot rather than the
   * intent, so it is stored before the save request is started.
   */
  private void savePlaylist()
  {
    Intent saveIntent = new Intent("com.mivorio.dev272448.app462108.Audio61224.PlaylistManager.action.SAVE", null, this, Audio61224_PlaylistManager.class);
    saveIntent.putExtra("com.mivorio.dev272448.app462108.PlaylistManager.extra.FILENAME", "Audio61224_playlist.json");
    Audio61224_PlaylistManager.setCurrentPlaylist(playlist);
    startService(saveIntent);
  }

  /**
   * Starts an asynchronous rebuild from the same four resource arrays that onCreate reads. An
   * empty expander carrying the path and the saved modes is stored as the manager's current
   * playlist, and the intent passes the array resource ids plus a request to save once expanded.
   */
  private void expandPlaylist()
  {
    // The application context is used as the intent's context; the request has no dependence on
    // this activity instance.
    Intent expandIntent = new Intent("com.mivorio.dev272448.app462108.Audio61224.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio61224_PlaylistManager.class);

    Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
    builder.path = "Audio61224/playlist_462108_272448_61224";
    builder.updateMode = Playlist.UpdateMode.AUTOMATIC;
    builder.playbackMode = loadPlaylistMode();
    builder.repeatMode = loadRepeatMode();
    builder.ownerClassName = getClass().getName();
    Audio61224_PlaylistManager.setCurrentPlaylist(builder.build());
    expandIntent.putExtra("com.mivorio.dev272448.app462108.PlaylistManager.extra.FILES_RES_ID", R.array.Audio61224_track_files);
    expandIntent.putExtra("com.mivorio.dev272448.app462108.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio61224_track_titles);
    expandIntent.putExtra("com.mivorio.dev272448.app462108.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio61224_track_descriptions);
    expandIntent.putExtra("com.mivorio.dev272448.app462108.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio61224_track_types);
    expandIntent.putExtra("com.mivorio.dev272448.app462108.PlaylistManager.extra.FILENAME", "Audio61224_playlist.json");
    expandIntent.putExtra("com.mivorio.dev272448.app462108.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    startService(expandIntent);
    // Progress stays visible until PLAYLIST_EXPANDED, an ERROR_EXPANDING status or onStop hides
    // it.
    showRefreshAction();
  }

  /**
   * Every service broadcast is ignored unless the service is playing this activity's playlist, so
   * another list's playback never changes these controls.
   */
  public class AudioServiceReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();

      if (isPlayingCurrentPlaylist())
      {
        if ("com.mivorio.dev272448.app462108.broadcast.STATE_CHANGED".equals(action))
        {
          // The state extra must name a PlaybackState constant; enum valueOf throws on null or on
          // an unknown name.
          String state = intent.getStringExtra("com.mivorio.dev272448.app462108.extra.STATE");
          intent.getIntExtra("com.mivorio.dev272448.app462108.extra.PLAYER_TYPE", 0);
          switch (AudioService.PlaybackState.valueOf(state))
          {
            case Playing:
              updateSeekBar();
              updatePlayPauseButtons(true);
              stopBlinking();
              break;

            case Preparing:
              if (audioService != null)
              {
                setTrackTitle(audioService.getNowPlayingText());
              }
              updatePlayPauseButtons(true);
              stopBlinking();
              if (seekBar != null)
              {
                seekBar.setProgress(0);
              }
              setCurrentTimeText("0:00");
              break;

            case Paused:
              updatePlayPauseButtons(false);
              startBlinking();
              break;

            // onStop nulls seekBar, so it is looked up again here. The title is blanked unless it
            // already shows the no_track text, so a stopped player does not keep showing the old
            // title.
            case Stopped:
              if (seekBar == null)
              {
                seekBar = (SeekBar)findViewById(R.id.seekbar);
              }
              if (seekBar != null)
              {
                seekBar.setProgress(0);
              }
              setCurrentTimeText("0:00");
              updatePlayPauseButtons(false);
              stopBlinking();
              if (statusText != null)
              {
                String noTrack = getString(R.string.no_track);
                if (!statusText.equals(noTrack))
                {
                  setTrackTitle("");
                }
              }
              break;

            default:
              break;
          }

          // Rows are redrawn on every state change so each one reflects the service's current
          // state.
          RecyclerView.Adapter adapter = recyclerView.getAdapter();
          if (adapter != null)
          {
            adapter.notifyDataSetChanged();
          }
        }
        else if ("com.mivorio.dev272448.app462108.broadcast.POSITION_CHANGED".equals(action))
        {
          if (seekBar != null)
          {
            int position = intent.getIntExtra("com.mivorio.dev272448.app462108.extra.SEEK_POSITION", 0);
            seekBar.setProgress(position);
            setCurrentTimeText(TimeUtils.formatTime(position));
          }
        }
        else if ("com.mivorio.dev272448.app462108.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
        {
          // Empty text becomes the no_track string. A stopped service turns any other text into an
          // empty title unless the no_track text is currently shown; for example, "Song A"
          // arriving while stopped with status "Song B" sets the title to "".
          String nowPlayingText = intent.getStringExtra("com.mivorio.dev272448.app462108.extra.NOW_PLAYING_TEXT");
          if (nowPlayingText == null || nowPlayingText.length() == 0)
          {
            nowPlayingText = getString(R.string.no_track);
          }
          else if (audioService != null &&
                   audioService.getState() == AudioService.PlaybackState.Stopped &&
                   statusText != null)
          {
            String noTrack = getString(R.string.no_track);
            if (!statusText.equals(noTrack))
            {
              nowPlayingText = "";
            }
          }
          setTrackTitle(nowPlayingText);
        }
        else if ("com.mivorio.dev272448.app462108.broadcast.TRACK_CHANGED".equals(action))
        {
        }
        else if ("com.mivorio.dev272448.app462108.broadcast.ERROR".equals(action))
        {
          String errorMessage = intent.getStringExtra("com.mivorio.dev272448.app462108.extra.ERROR_MESSAGE");
          if (errorMessage != null)
          {
            setTrackTitle(errorMessage);
          }
        }
      }
    }
  }

  public class AudioCacheServiceReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
  }

  /**
   * The scroll position and playback state are saved whenever the activity leaves the foreground.
   */
  @Override
  protected void onPause()
  {
    super.onPause();

    savePlaybackState();

    configRetained = false;
  }

  /**
   * Writes to this activity's own preferences: the first fully visible row and, when a playlist
   * exists, its player state and current index, which is -1 when nothing is selected.
   */
  private void savePlaybackState()
  {
    if (layoutManager == null)
    {
      return;
    }

    // When no row is fully visible the method returns NO_POSITION, and position 0 is saved.
    int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
    int listIndex = firstVisibleItem != RecyclerView.NO_POSITION ? firstVisibleItem : 0;
    SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
    if (settings != null)
    {
      SharedPreferences.Editor settingsEditor = settings.edit();
      if (settingsEditor != null)
      {
        settingsEditor.putInt("listIndex", listIndex);

        if (playlist != null)
        {
          // Save last known playback state
          settingsEditor.putString("playerState", playlist.playerState.name());
          settingsEditor.putInt("currentTrack", playlist.getCurrentIndex());
        }

        settingsEditor.commit();
      }
    }
  }

  /**
   * Background pass that reconciles AudioCacheService entries with files on storage and with live
   * playback. The activity field must be assigned before execute, since doInBackground
   * dereferences it, and the result tells onPostExecute whether rows need redrawing.
   */
  final class PlaylistCacheSyncTask extends AsyncTask
  {
    Audio61224 activity;

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final Object doInBackground(Object[] params)
    {
      boolean changed = false;
      // Nothing is checked unless both the playlist and the cache service are present; the result
      // is then false.
      if (activity.playlist != null && activity.audioCacheService != null)
      {
        // Storage counts as present when mounted read-write or read-only, since this pass only
        // checks that files exist.
        String externalStorageState = Environment.getExternalStorageState();
        boolean hasExternalStorage = Environment.MEDIA_MOUNTED.equals(externalStorageState) ||
            Environment.MEDIA_MOUNTED_READ_ONLY.equals(externalStorageState);
        boolean isNetworkAvailable = NetworkUtils.isConnected();
        boolean isPlayingCurrentList;
        AudioItem currentlyPlaying;
        // With a bound service, statuses are also synced to playback; without one, only the
        // downloaded flags are checked against the files.
        if (activity.audioService != null)
        {
          isPlayingCurrentList = activity.playlist.matches(activity.audioService.getPlaylist());
          if (isPlayingCurrentList)
          {
            currentlyPlaying = activity.audioService.getCurrentItem();
          }
          else
          {
            // A placeholder item stands in when another list is playing, so no row of this list is
            // treated as the selected one.
            currentlyPlaying = AudioItem.empty();
          }
          {
            int c = activity.playlist.size();
            for (int i = 0; i < c && !isCancelled(); i++)
            {
              AudioItem item = activity.playlist.getItem(i);

              if (item != null)
              {
                String fileName = item.uri;
                boolean selectedItem = false;
                if (currentlyPlaying != null && item.uri != null && currentlyPlaying.uri != null)
                {
                  // Items match the playing track by AudioItem.baseName compared ignoring case,
                  // not by whole uri.
                  String itemBaseFileName = AudioItem.baseName(item.uri);
                  String currentlyPlayingBaseFileName = AudioItem.baseName(currentlyPlaying.uri);
                  selectedItem = itemBaseFileName.equalsIgnoreCase(currentlyPlayingBaseFileName);
                }

                if (activity.audioCacheService.contains(fileName))
                {
                  CacheItem cacheItem = activity.audioCacheService.getItem(fileName);
                  // A cache entry marked downloaded whose file is missing, or that cannot be
                  // checked because storage is absent, is flagged as not downloaded.
                  if (cacheItem.downloaded)
                  {
                    boolean exists = false;
                    if (hasExternalStorage &&
                        activity.audioCacheService != null &&
                        fileName != null &&
                        fileName.length() > 0)
                    {
                      String filePath = activity.audioCacheService.getFilePath(fileName);
                      File file = new File(filePath);
                      if (file.exists())
                      {
                        exists = true;
                      }
                    }

                    if (!exists)
                    {
                      activity.audioCacheService.putBoolean(fileName, false);
                      changed = true;
                    }
                  }

                  CacheItem.CacheStatus itemCacheStatus = cacheItem.status;
                  // Queued entries start downloading only when the network is up, and only for
                  // downloadable items that are not streams.
                  if (isNetworkAvailable && itemCacheStatus == CacheItem.CacheStatus.QUEUED)
                  {
                    if (item.isDownloadable() && !item.type.isStream())
                    {
                      activity.audioCacheService.downloadFile(item.uri, false, false);
                    }
                  }
                  else if (itemCacheStatus == CacheItem.CacheStatus.PLAYING ||
                      itemCacheStatus == CacheItem.CacheStatus.STREAMING)
                  {
                    if (!isPlayingCurrentList || !selectedItem)
                    {
                      activity.audioCacheService.putItemType(fileName, CacheItem.CacheStatus.STOPPED);
                      changed = true;
                    }
                  }
                }

                // The live track gets STREAMING or PLAYING according to the service's mode, or
                // PAUSED; a prepared but stopped track keeps its cached status.
                if (isPlayingCurrentList && selectedItem)
                {
                  if (activity.audioService.isPlaying())
                  {
                    if (activity.audioService.isStreaming())
                    {
                      activity.audioCacheService.putItemType(fileName, CacheItem.CacheStatus.STREAMING);
                      changed = true;
                    }
                    else
                    {
                      activity.audioCacheService.putItemType(fileName, CacheItem.CacheStatus.PLAYING);
                      changed = true;
                    }
                  }
                  else if (activity.audioService.isPaused())
                  {
                    activity.audioCacheService.putItemType(fileName, CacheItem.CacheStatus.PAUSED);
                    changed = true;
                  }
                }
              }
            }
          }
        }
        else
        {
          {
            int c = activity.playlist.size();
            for (int i = 0; i < c && !isCancelled(); i++)
            {
              boolean exists = false;

              AudioItem item = activity.playlist.getItem(i);
              if (item != null)
              {
                String fileName = item.uri;
                if (activity.audioCacheService.contains(fileName))
                {
                  CacheItem cacheItem = activity.audioCacheService.getItem(fileName);
                  if (cacheItem.downloaded)
                  {
                    if (hasExternalStorage &&
                        activity.audioCacheService != null &&
                        fileName != null &&
                        fileName.length() > 0)
                    {
                      String filePath = activity.audioCacheService.getFilePath(fileName);
                      File file = new File(filePath);
                      if (file.exists())
                      {
                        exists = true;
                      }
                    }

                    if (!exists)
                    {
                      activity.audioCacheService.putBoolean(fileName, false);
                      changed = true;
                    }
                  }
                }
              }
            }
          }
        }
      }
      else if (activity.playlist != null)
      {
      }

      // Any status change returns true, which triggers a single notifyDataSetChanged on the UI
      // thread.
      return new Boolean(changed);
    }

    @Override
    protected final void onPostExecute(Object result)
    {
      Boolean updateList = (Boolean)result;
      if (!isCancelled() && updateList)
      {
        if (activity.recyclerView != null)
        {
          final RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
          if (adapter != null)
          {
            adapter.notifyDataSetChanged();
          }
        }
      }
    }
  }

  /**
   * Attaches the adapter on first use or swaps in the current playlist, then restores the saved
   * scroll row. With refreshPending and a service present, a stopped service starts track 0, a
   * paused service starts track 0 only when paused on another list, and a playing service is left
   * alone.
   */
  private void refreshList()
  {
    if (recyclerView != null)
    {
      if (recyclerView.getAdapter() == null)
      {
        recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist));
      }
      else
      {
        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
        if (adapter != null)
        {
          adapter.setPlaylist(playlist);
        }
      }

      SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
      if (settings != null)
      {
        int listIndex = settings.getInt("listIndex", 0);
        if (layoutManager != null)
        {
          layoutManager.scrollToPosition(listIndex);
        }
      }

      if (refreshPending && (playlist != null) && (audioService != null))
      {
        boolean samePlaylist = playlist.matches(audioService.getPlaylist());
        if (audioService.isStopped())
        {
          playTrackAt(0);
        }
        else if (audioService.isPaused())
        {
          if (!samePlaylist)
          {
            playTrackAt(0);
          }
        }
        refreshPending = false;
      }
    }
  }

  /**
   * True only when the service exists, this activity has a playlist, and the two playlists match.
   */
  private boolean isPlayingCurrentPlaylist()
  {
    return (audioService != null) && (playlist != null) &&
        playlist.matches(audioService.getPlaylist());
  }

  /**
   * The running flag keeps repeated calls from posting the blink Runnable more than once.
   */
  private void startBlinking()
  {
    if (progressBlinker != null)
    {
      BlinkTimer blinker = progressBlinker;
      if (!blinker.running)
      {
        blinker.handler.postDelayed(blinker.runnable, blinker.interval);
        blinker.running = true;
      }
    }
  }

  /**
   * Does nothing until setCurrentTimeText has looked up currentTimeView; when it acts, it also
   * forces the time visible so blinking never ends with the text hidden.
   */
  private void stopBlinking()
  {
    if (progressBlinker != null && currentTimeView != null)
    {
      BlinkTimer blinker = progressBlinker;
      blinker.handler.removeCallbacks(blinker.runnable);
      blinker.running = false;
      currentTimeView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onClick(View view)
  {
    if (view != null)
    {
      int id = view.getId();
      // Play hands the whole playlist to the service and resets queueId before asking it to play
      // the current index, or 0 when there is no playlist.
      if (id == R.id.play)
      {
        if (audioService != null)
        {
          audioService.setPlaylist(playlist);
          audioService.queueId = 0;
          Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
          int index = playlist != null ? playlist.getCurrentIndex() : 0;
          intent.putExtra("com.mivorio.dev272448.app462108.extra.TRACK_INDEX", index);
          intent.putExtra("com.mivorio.dev272448.app462108.extra.PLAYER_TYPE", 0);
          startService(intent);
          Audio61224.this.getEventName();
          Audio61224.this.getActivityTitleForAnalytics();
        }
      }
      else if (id == R.id.pause)
      {
        if (audioService != null)
        {
          Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
          startService(intent);
        }
      }
      else if (id == R.id.stop)
      {
        if (audioService != null)
        {
          Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
          startService(intent);
        }
      }
      else if (id == R.id.prev)
      {
        // Previous and next go through the service when it is playing this list; otherwise they
        // only move the local cursor and redraw the rows, without starting playback.
        if (isPlayingCurrentPlaylist())
        {
          Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
          startService(intent);
        }
        else if (playlist != null)
        {
          playlist.moveToPrevious();
          final RecyclerView.Adapter adapter = recyclerView.getAdapter();
          if (adapter != null)
          {
            adapter.notifyDataSetChanged();
          }
        }
        else
        {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      }
      else if (id == R.id.next)
      {
        if (isPlayingCurrentPlaylist())
        {
          Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
          startService(intent);
        }
        else if (playlist != null)
        {
          playlist.moveToNext(Playlist.ChangeReason.MANUAL);
          final RecyclerView.Adapter adapter = recyclerView.getAdapter();
          if (adapter != null)
          {
            adapter.notifyDataSetChanged();
          }
        }
        else
        {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      }
      else if (id == R.id.indicator_shuffle)
      {
        // The shuffle button toggles between SEQUENTIAL and SHUFFLE based on the saved preference,
        // not on the playlist field.
        Playlist.PlaybackMode oldPlaylistMode = loadPlaylistMode();
        if (oldPlaylistMode == Playlist.PlaybackMode.SEQUENTIAL)
        {
          setPlaylistMode(Playlist.PlaybackMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        }
        else
        {
          setPlaylistMode(Playlist.PlaybackMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
      }
      else if (id == R.id.indicator_repeat)
      {
        // The repeat button cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
        Playlist.RepeatMode oldRepeatMode = loadRepeatMode();
        switch (oldRepeatMode)
        {
          case OFF:
            setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
            break;

          case ONE_TRACK:
            setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
            break;

          case ALL_TRACKS:
            setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
            break;

          default:
            break;
        }
      }
    }
  }

  /**
   * Dialog 2 shows the fetched track info and clears showingTrackInfo when dismissed with OK or
   * cancelled. Dialog 3 is the fetch progress dialog; cancelling it cancels the task, drops the
   * pending item and removes the dialog so the next showDialog(3) builds it afresh.
   */
  @Override
  protected Dialog onCreateDialog(int id)
  {
    Dialog dialog;
    switch (id)
    {
      case 2:
        LayoutInflater factory = LayoutInflater.from(this);
        trackInfoView = factory.inflate(R.layout.audio_track_info, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getText(R.string.track_info_dialog_title));
        builder.setView(trackInfoView);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
            showingTrackInfo = false;
          }
        }
        );
        builder.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
          @Override
          public void onCancel(DialogInterface dialog)
          {
            showingTrackInfo = false;
          }
        }
        );
        dialog = builder.create();
        break;

      case 3:
        ProgressDialog progress = new ProgressDialog(this);
        dialog = progress;
        progress.setMessage(getString(R.string.getting_track_info));
        progress.setIndeterminate(true);
        progress.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
          @Override
          public void onCancel(DialogInterface dialog)
          {
            if (infoTask != null)
            {
              infoTask.cancel(true);
              infoTask = null;
              pendingTrackItem = null;
              removeDialog(3);
            }
          }
        }
        );
        break;

      default:
        dialog = super.onCreateDialog(id);
        break;
    }

    return dialog;
  }

  /**
   * Dialog 2 is filled from the trackInfo fields, hiding each empty section. Dialog 3 starts the
   * fetch each time it is prepared, which includes the restoration of managed dialogs after
   * recreation, so a saved pendingTrackItem restarts its fetch.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    super.onPrepareDialog(id, dialog);
    switch (id)
    {
      case 2:
        if (showingTrackInfo)
        {
          if (trackInfoView != null)
          {
            TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
            if (titleView != null)
            {
              if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
              {
                titleView.setText(trackInfoTitle);
              }
              else
              {
                titleView.setText(getString(R.string.track_has_no_title));
              }
            }

            View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
            View artistLine = trackInfoView.findViewById(R.id.artist_line);
            TextView artistView = (TextView)trackInfoView.findViewById(R.id.artist_text);
            if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
            {
              if (artistHeading != null)
              {
                artistHeading.setVisibility(View.VISIBLE);
              }
              if (artistLine != null)
              {
                artistLine.setVisibility(View.VISIBLE);
              }
              if (artistView != null)
              {
                artistView.setText(trackInfoArtist);
                artistView.setVisibility(View.VISIBLE);
              }
            }
            else
            {
              if (artistHeading != null)
              {
                artistHeading.setVisibility(View.GONE);
              }
              if (artistLine != null)
              {
                artistLine.setVisibility(View.GONE);
              }
              if (artistView != null)
              {
                artistView.setVisibility(View.GONE);
              }
            }

            View albumHeading = trackInfoView.findViewById(R.id.album_heading);
            View albumLine = trackInfoView.findViewById(R.id.album_line);
            TextView albumView = (TextView)trackInfoView.findViewById(R.id.album_text);
            if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
            {
              if (albumHeading != null)
              {
                albumHeading.setVisibility(View.VISIBLE);
              }
              if (albumLine != null)
              {
                albumLine.setVisibility(View.VISIBLE);
              }
              if (albumView != null)
              {
                albumView.setText(trackInfoAlbum);
                albumView.setVisibility(View.VISIBLE);
              }
            }
            else
            {
              if (albumHeading != null)
              {
                albumHeading.setVisibility(View.GONE);
              }
              if (albumLine != null)
              {
                albumLine.setVisibility(View.GONE);
              }
              if (albumView != null)
              {
                albumView.setVisibility(View.GONE);
              }
            }

            View yearHeading = trackInfoView.findViewById(R.id.year_heading);
            View yearLine = trackInfoView.findViewById(R.id.year_line);
            TextView yearView = (TextView)trackInfoView.findViewById(R.id.year_text);
            if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
            {
              if (yearHeading != null)
              {
                yearHeading.setVisibility(View.VISIBLE);
              }
              if (yearLine != null)
              {
                yearLine.setVisibility(View.VISIBLE);
              }
              if (yearView != null)
              {
                yearView.setText(trackInfoYear);
                yearView.setVisibility(View.VISIBLE);
              }
            }
            else
            {
              if (yearHeading != null)
              {
                yearHeading.setVisibility(View.GONE);
              }
              if (yearLine != null)
              {
                yearLine.setVisibility(View.GONE);
              }
              if (yearView != null)
              {
                yearView.setVisibility(View.GONE);
              }
            }

            View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
            View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
            TextView shoutcastView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
            if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
            {
              if (shoutcastHeading != null)
              {
                shoutcastHeading.setVisibility(View.VISIBLE);
              }
              if (shoutcastLine != null)
              {
                shoutcastLine.setVisibility(View.VISIBLE);
              }
              if (shoutcastView != null)
              {
                shoutcastView.setText(trackInfoShoutcast);
                shoutcastView.setVisibility(View.VISIBLE);
              }
            }
            else
            {
              if (shoutcastHeading != null)
              {
                shoutcastHeading.setVisibility(View.GONE);
              }
              if (shoutcastLine != null)
              {
                shoutcastLine.setVisibility(View.GONE);
              }
              if (shoutcastView != null)
              {
                shoutcastView.setVisibility(View.GONE);
              }
            }

            View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
            View descriptionLine = trackInfoView.findViewById(R.id.description_line);
            final TextView descriptionView = (TextView)trackInfoView.findViewById(R.id.description_text);
            if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
            {
              if (descriptionHeading != null)
              {
                descriptionHeading.setVisibility(View.VISIBLE);
              }
              if (descriptionLine != null)
              {
                descriptionLine.setVisibility(View.VISIBLE);
              }
              if (descriptionView != null)
              {
                descriptionView.setText(trackInfoDescription);
                descriptionView.setVisibility(View.VISIBLE);

                // The scroll is posted so it runs after the newly set text has been laid out;
                // scrolling sooner would be clamped against the old content height.
                final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null)
                {
                  scrollView.post(new Runnable()
                  {
                    @Override
                    public void run()
                    {
                      scrollView.scrollTo(0, trackInfoScrollY);
                    }
                  }
                  );
                }
              }
            }
            else
            {
              if (descriptionHeading != null)
              {
                descriptionHeading.setVisibility(View.GONE);
              }
              if (descriptionLine != null)
              {
                descriptionLine.setVisibility(View.GONE);
              }
              if (descriptionView != null)
              {
                descriptionView.setVisibility(View.GONE);
              }
            }
          }
        }
        break;

      case 3:
        final AudioItem item = pendingTrackItem;
        if (item != null)
        {
          // Streams fetch stream info unless the uri is the last failing one, in which case empty
          // info is shown at once. Files read their metadata, from assets or from the remote uri.
          if (item.type.isStream())
          {
            if (isNewHtml(item.uri))
            {
              pendingTrackItem = item;
              StreamInfoTask streamTask = new StreamInfoTask(new TrackInfoCallback(this, item));
              infoTask = streamTask;
              streamTask.execute(new String[]{item.uri});
            }
            else
            {
              showTrackInfo(item, StreamInfo.empty());
            }
          }
          else
          {
            pendingTrackItem = item;

            TrackInfoTask.Listener infoListener = new TrackInfoTask.Listener()
            {
              // The callback may arrive off the UI thread, so dialog work is posted to the
              // handler. An empty fetched title falls back to the item's own title, and the
              // description always comes from the item.
              @Override
              public void onTrackInfo(final String title, final String album, final String artist, final String year)
              {
                infoTask = null;
                pendingTrackItem = null;

                if (handler != null)
                {
                  handler.post(new Runnable()
                  {
                    @Override
                    public void run()
                    {
                      removeDialog(3);
                      trackInfoTitle = (title != null && title.length() > 0) ? title : item.title;
                      trackInfoAlbum = album;
                      trackInfoArtist = artist;
                      trackInfoYear = year;
                      trackInfoShoutcast = "";
                      trackInfoDescription = item.description;
                      trackInfoScrollY = 0;
                      showingTrackInfo = true;
                      showDialog(2);
                    }
                  }
                  );
                }
              }
            };

            if (item.isAsset())
            {
              MetadataTask metadataTask = new MetadataTask(infoListener);
              infoTask = metadataTask;

              try
              {
                String filePath = item.uri;
                String musicFolder = playlist.folder;
                // Asset paths are prefixed with the playlist folder when one is set; for example,
                // folder "music" and uri "a.mp3" open "music/a.mp3".
                String assetPath = musicFolder != null && !"".equals(musicFolder) ? musicFolder + "/" + filePath : filePath;
                metadataTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
              }
              catch (IOException e)
              {
                e.printStackTrace();
                infoTask = null;
                pendingTrackItem = null;
                if (handler != null)
                {
                  handler.post(new TrackInfoFailureTask(this));
                }
              }
            }
            else
            {
              RemoteMetadataTask remoteTask = new RemoteMetadataTask(infoListener);
              infoTask = remoteTask;
              remoteTask.execute(new String[]{item.uri});
            }
          }
        }
        else
        {
          // With no pending item there is nothing to fetch; removal is posted rather than done
          // while the dialog is still being prepared.
          if (handler != null)
          {
            handler.post(new Runnable()
            {
              @Override
              public void run()
              {
                removeDialog(3);
              }
            }
            );
          }
        }
        break;

      default:
        break;
    }
  }

  /**
   * Delivers stream info: it clears the fetch state immediately, then on the UI thread swaps the
   * progress dialog for the info dialog filled by setStreamTrackInfo, scrolled to the top.
   */
  void showTrackInfo(final AudioItem item, final StreamInfo info)
  {
    infoTask = null;
    pendingTrackItem = null;
    if (handler != null)
    {
      handler.post(new Runnable()
      {
        @Override
        public void run()
        {
          removeDialog(3);
          setStreamTrackInfo(item, info);
          trackInfoScrollY = 0;
          showingTrackInfo = true;
          showDialog(2);
          isNewHtml(item.uri);
        }
      }
      );
    }
  }

  /**
   * A non-empty info object adds the current song to the title, after a blank line, and builds a
   * status block of online state, listeners, peak, max and bitrate. An empty info object keeps
   * just the item title with no status block; artist, album and year are always cleared for
   * streams.
   */
  private void setStreamTrackInfo(AudioItem item, StreamInfo info)
  {
    if (info != null && info != StreamInfo.empty())
    {
      String lineSeparator = System.getProperty("line.separator");
      if (info.getSongTitle().length() > 0)
      {
        trackInfoTitle = item.title + lineSeparator + lineSeparator + info.getSongTitle();
      }
      else
      {
        trackInfoTitle = item.title;
      }
      trackInfoShoutcast = new StringBuilder()
          .append(info.status != 0
              ? getString(R.string.metadata_status_online)
              : getString(R.string.metadata_status_offline))
          .append(lineSeparator)
          .append(getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners))
          .append(lineSeparator)
          .append(getString(R.string.metadata_peak_listeners, info.peakListeners))
          .append(lineSeparator)
          .append(getString(R.string.metadata_max_listeners, info.maxListeners))
          .append(lineSeparator)
          .append(getString(R.string.metadata_bitrate, info.bitrate))
          .toString();
    }
    else
    {
      trackInfoTitle = item.title;
      trackInfoShoutcast = "";
    }
    trackInfoArtist = "";
    trackInfoAlbum = "";
    trackInfoYear = "";
    trackInfoDescription = item.description;
  }

  /**
   * A null uri counts as not new, so a stream item without a uri shows empty info instead of
   * fetching.
   */
  private boolean isNewHtml(String uri)
  {
    return uri != null && !uri.equals(lastBadHtml);
  }

  /**
   * Evaluates to "audio_event".
   */
  private static String getEventName()
  {
    return "Audio".toLowerCase() + "_event";
  }

  @Override
  protected String getActivityTitleForAnalytics()
  {
    return getString(R.string.Audio61224_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics()
  {
    return "Audio";
  }

  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
  }

  /**
   * The menu item id carries the row position and the group id selects the action, matching how
   * onCreateContextMenu adds entries. A handled group returns true; unknown groups and NO_POSITION
   * fall through to the superclass.
   */
  @Override
  public boolean onContextItemSelected(MenuItem item)
  {
    int position = item.getItemId();
    if (position != RecyclerView.NO_POSITION)
    {
      switch (item.getGroupId())
      {
        case 1:
          // Setting a sound needs WRITE_SETTINGS on API 23 and above first; when it is missing,
          // the settings flow resumes the action afterwards through onActivityResult.
          if (ringtoneEnabled)
          {
            if (canWriteSettings())
            {
              applyAudioAction(1, position);
            }
            else
            {
              requestSettingsPermission(1, position);
            }
          }
          break;

        case 2:
          if (notificationEnabled)
          {
            if (canWriteSettings())
            {
              applyAudioAction(2, position);
            }
            else
            {
              requestSettingsPermission(2, position);
            }
          }
          break;

        case 3:
          if (alarmEnabled)
          {
            if (canWriteSettings())
            {
              applyAudioAction(3, position);
            }
            else
            {
              requestSettingsPermission(3, position);
            }
          }
          break;

        case 4:
          // Sharing sends the item's "listening to" text as plain text through the system chooser;
          // missing playlists and items show a toast instead.
          if (shareEnabled)
          {
            Intent shareIntent = null;
            if (playlist != null)
            {
              AudioItem selectedItem = playlist.getItem(position);
              if (selectedItem != null)
              {
                String itemDesc = describeItem(selectedItem);
                if (itemDesc.length() == 0)
                {
                  itemDesc = getString(R.string.listening_to, AppResources.getTitle(this, appTitleId));
                }

                shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, itemDesc);
              }
              else
              {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
              }
            }
            else
            {
              Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }

            if (shareIntent != null)
            {
              startActivity(shareIntent);
            }
          }
          break;

        case 6:
          if (playlist != null)
          {
            AudioItem selectedItem = playlist.getItem(position);
            if (selectedItem != null)
            {
              selectedItem.type.isStream();
              // Info for the row is fetched by storing the item and showing the progress dialog,
              // whose onPrepareDialog starts the task.
              pendingTrackItem = selectedItem;
              showDialog(3);
            }
          }
          break;

        case 11:
          if (playlist != null)
          {
            AudioItem selectedItem = playlist.getItem(position);
            if (selectedItem != null)
            {
              // Groups 11 and 12 download only items that are downloadable and not streams; they
              // differ only in the autoplay flag. A bound cache service is called directly;
              // otherwise an intent starts it with the same request.
              if (!selectedItem.isDownloadable())
              {
              }
              else if (!selectedItem.type.isStream())
              {
                if (audioCacheService != null)
                {
                  audioCacheService.downloadFile(selectedItem.uri, false, true);
                }
                else
                {
                  Intent downloadIntent = new Intent("com.mivorio.dev272448.app462108.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                  downloadIntent.putExtra("com.mivorio.dev272448.app462108.extra.FROM_URI", selectedItem.uri);
                  downloadIntent.putExtra("com.mivorio.dev272448.app462108.extra.AUTOPLAY", true);
                  startService(downloadIntent);
                }

                Audio61224.this.getEventName();
                Audio61224.this.getActivityTitleForAnalytics();
              }
            }
          }
          break;

        case 12:
          if (playlist != null)
          {
            AudioItem selectedItem = playlist.getItem(position);
            if (selectedItem != null)
            {
              if (!selectedItem.isDownloadable())
              {
              }
              else if (!selectedItem.type.isStream())
              {
                if (audioCacheService != null)
                {
                  audioCacheService.downloadFile(selectedItem.uri, false, false);
                }
                else
                {
                  Intent downloadIntent = new Intent("com.mivorio.dev272448.app462108.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                  downloadIntent.putExtra("com.mivorio.dev272448.app462108.extra.FROM_URI", selectedItem.uri);
                  downloadIntent.putExtra("com.mivorio.dev272448.app462108.extra.AUTOPLAY", false);
                  startService(downloadIntent);
                }
              }
            }
          }
          break;

        case 13:
          if (playlist != null && audioCacheService != null)
          {
            AudioItem selectedItem = playlist.getItem(position);
            if (selectedItem != null)
            {
              AudioCacheService audioCacheService = this.audioCacheService;
              String inUri = selectedItem.uri;
              // Only an entry currently DOWNLOADING is cancelled, by sending a cancel intent for
              // its uri to FileDownloader; queued entries are left as they are.
              if (audioCacheService.cache != null && inUri != null && inUri.length() > 0)
              {
                CacheItem.CacheStatus cacheStatus = audioCacheService.cache.getItemType(inUri);
                if (cacheStatus == CacheItem.CacheStatus.QUEUED)
                {
                }
                else if (cacheStatus == CacheItem.CacheStatus.DOWNLOADING)
                {
                  final Intent cancelIntent = new Intent("com.mivorio.dev272448.app462108.FileDownloader.action.CANCEL", null,
                      audioCacheService.getApplicationContext(), FileDownloader.class);
                  cancelIntent.putExtra("com.mivorio.dev272448.app462108.extra.FROM_URI", inUri);
                  audioCacheService.startService(cancelIntent);
                }
              }
            }
          }
          break;

        case 14:
        {
          playTrackAt(position);
          Audio61224.this.getEventName();
          Audio61224.this.getActivityTitleForAnalytics();
        }
        break;

        // Play track
        case 15:
        {
          playTrackAt(position);
          Audio61224.this.getEventName();
          Audio61224.this.getActivityTitleForAnalytics();
        }
        break;

        // Pause track
        case 16:
        {
          // Pause and stop act only when the row is the service's current track in this same
          // playlist; any other row is ignored.
          boolean isPlayingCurrentTrack = false;
          if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()))
          {
            if (playlist.isCurrentIndex(position))
            {
              isPlayingCurrentTrack = true;
            }
          }

          if (isPlayingCurrentTrack)
          {
            // queueId is reset and auto-resume is turned off before the command, so the service
            // does not resume on its own after the user paused it.
            audioService.queueId = 0;
            audioService.setAutoResume(false);

            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
            startService(intent);
          }
        }
        break;

        // Stop track
        case 17:
        {
          boolean isPlayingCurrentTrack = false;
          if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()))
          {
            if (playlist.isCurrentIndex(position))
            {
              isPlayingCurrentTrack = true;
            }
          }

          if (isPlayingCurrentTrack)
          {
            audioService.queueId = 0;
            audioService.setAutoResume(false);

            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
            startService(intent);
          }

        }
        break;

        // Reset progress
        case 18:
        {
          // Resetting progress stores position 0 for the item's uri in the cache; when the row is
          // the track now playing, the service also seeks to 0 first. Rows redraw only if
          // something was reset.
          if (audioService != null && playlist != null)
          {
            boolean refreshList = false;
            boolean isPlayingCurrentTrack = false;
            if (playlist.matches(audioService.getPlaylist()))
            {
              if (playlist.isCurrentIndex(position))
              {
                isPlayingCurrentTrack = true;
              }
            }

            if (isPlayingCurrentTrack)
            {
              audioService.queueId = 0;
              audioService.setAutoResume(false);

              audioService.seekTo(0);
              if (audioCacheService != null)
              {
                audioCacheService.putInt(playlist.getItemUri(position), 0);
              }
              refreshList = true;
            }
            else if (audioCacheService != null)
            {
              audioCacheService.putInt(playlist.getItemUri(position), 0);
              refreshList = true;
            }

            if (refreshList)
            {
              final RecyclerView.Adapter adapter = recyclerView.getAdapter();
              if (adapter != null)
              {
                adapter.notifyDataSetChanged();
              }
            }
          }
        }
        break;

        // Delete cached file
        case 19:
        {
          if (playlist != null)
          {
            AudioItem selectedItem = playlist.getItem(position);
            if (selectedItem != null)
            {
              if (audioCacheService != null)
              {
                // Deletion goes through the bound cache service when it is present, or through a
                // DELETE intent that starts it otherwise.
                audioCacheService.deleteCachedFile(selectedItem.uri);
              }
              else
              {
                Intent deleteIntent = new Intent("com.mivorio.dev272448.app462108.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                deleteIntent.putExtra("com.mivorio.dev272448.app462108.extra.FROM_URI", selectedItem.uri);
                startService(deleteIntent);
              }
            }
          }
        }
        break;

        default:
          return super.onContextItemSelected(item);
      }
      return true;
    }

    return super.onContextItemSelected(item);
  }

  @Override
  protected void onResume()
  {
    super.onResume();
  }

  /**
   * Each entry uses its action as the group and the row position as the item id, which
   * onContextItemSelected decodes. Invalid positions add nothing, and the ringtone entry also
   * requires telephony.
   */
  @Override
  public final void onCreateContextMenu(ContextMenu menu, int position)
  {
    if (playlist != null)
    {
      if (playlist.isValidIndex(position))
      {
        AudioItem audioItem = playlist.getItem(position);
        if (audioItem != null)
        {
          menu.setHeaderTitle(audioItem.title);
          menu.add(6, position, Menu.NONE, R.string.audio_context_menu_track_info);
        }
        else
        {
          menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        if (ringtoneEnabled && hasTelephony())
        {
          menu.add(1, position, Menu.NONE, R.string.audio_context_menu_ringtone);
        }

        if (notificationEnabled)
        {
          menu.add(2, position, Menu.NONE, R.string.audio_context_menu_notification_sound);
        }

        if (alarmEnabled)
        {
          menu.add(3, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
        }

        if (shareEnabled)
        {
          menu.add(4, position, Menu.NONE, R.string.audio_context_menu_share);
        }
      }
    }
  }

  /**
   * Second permission step: storage write access. The action id doubles as the request code (1, 2
   * or 3, matching the RINGTONE, NOTIFICATION and ALARM request constants), so
   * onRequestPermissionsResult can map the answer back. With access already granted, the sound is
   * set at once and the pending state cleared.
   */
  private void applyAudioAction(int actionId, int position)
  {
    pendingPermissionRequest = actionId;
    pendingPermissionPosition = position;
    int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    if (permissionCheck != PackageManager.PERMISSION_GRANTED)
    {
      // When Android asks for a rationale, the request is made only after the user confirms the
      // explanation dialog; declining or cancelling clears the pending action.
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
      {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
            switch (which)
            {
              case DialogInterface.BUTTON_POSITIVE:
              {
                ActivityCompat.requestPermissions(Audio61224.this,
                                                  new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                  pendingPermissionRequest);
              }
              break;

              case DialogInterface.BUTTON_NEGATIVE:
              default:
              {
                pendingPermissionRequest = -1;
                pendingPermissionPosition = -1;
              }
              break;
            }
          }
        };

        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
        {
          @Override
          public void onCancel(DialogInterface dialog)
          {
            pendingPermissionRequest = -1;
            pendingPermissionPosition = -1;
          }
        };
        showPermissionDialog(getString(R.string.file_save_permission_request), listener, cancelListener);
      }
      else
      {
        ActivityCompat.requestPermissions(this,
                                          new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                          actionId);
      }
    }
    else
    {
      switch (actionId)
      {
        case 1:
          setAsSound(position, RingtoneManager.TYPE_RINGTONE);
          break;

        case 2:
          setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
          break;

        case 3:
          setAsSound(position, RingtoneManager.TYPE_ALARM);
          break;

        default:
          break;
      }
      pendingPermissionRequest = -1;
      pendingPermissionPosition = -1;
    }
  }

  /**
   * Needs mounted read-write storage and a valid row. Streams cannot be set as a sound, and a
   * ringtone needs telephony; otherwise SetRingtoneService receives the item, the playlist folder
   * and the RingtoneManager type.
   */
  private void setAsSound(int audioIndex, int type)
  {
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
    {
      AudioItem item = null;
      if (playlist != null)
      {
        if (playlist.isValidIndex(audioIndex))
        {
          item = playlist.getItem(audioIndex);
        }
        if (item != null)
        {
          if (item.type.isStream())
          {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
          }
          else
          {
            if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE)
            {
              Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            }
            else
            {
              Intent intent = new Intent(this, SetRingtoneService.class);
              intent.putExtra("com.mivorio.dev272448.app462108.SetRingtoneService.AUDIO_ITEM", item);
              intent.putExtra("com.mivorio.dev272448.app462108.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
              intent.putExtra("com.mivorio.dev272448.app462108.SetRingtoneService.RINGTONE_TYPE", type);
              startService(intent);
            }
          }
        }
        else
        {
          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        }
      }
      else
      {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    }
    else
    {
      // getSoundTypeName supports only the three RingtoneManager types passed by this class and
      // throws for any other.
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Only the first grant result is checked, since each request asks for a single permission. The
   * pending action is cleared on every path, including codes passed to the superclass.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
  {
    switch (requestCode)
    {
      case RINGTONE_PERMISSION_REQUEST:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
          setAsSound(pendingPermissionPosition, RingtoneManager.TYPE_RINGTONE);
        }
        break;

      case NOTIFICATION_PERMISSION_REQUEST:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
          setAsSound(pendingPermissionPosition, RingtoneManager.TYPE_NOTIFICATION);
        }
        break;

      case ALARM_PERMISSION_REQUEST:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
          setAsSound(pendingPermissionPosition, RingtoneManager.TYPE_ALARM);
        }
        break;

      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
    }
    pendingPermissionRequest = -1;
    pendingPermissionPosition = -1;
  }

  private int pendingPermissionRequest = -1;
  private int pendingPermissionPosition = -1;

  /**
   * First permission step for setting a sound: after the user confirms, the system write-settings
   * screen for this package is opened; the return arrives in onActivityResult under request code
   * 50.
   */
  private void requestSettingsPermission(int actionId, int position)
  {
    pendingPermissionRequest = actionId;
    pendingPermissionPosition = position;
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        switch (which)
        {
          case DialogInterface.BUTTON_POSITIVE:
          {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:com.mivorio.dev272448.app462108"));
            startActivityForResult(intent, WRITE_SETTINGS_PERMISSION_REQUEST);
          }
          break;

          case DialogInterface.BUTTON_NEGATIVE:
          default:
          {
            pendingPermissionRequest = -1;
            pendingPermissionPosition = -1;
          }
          break;
        }
      }
    };

    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
    {
      @Override
      public void onCancel(DialogInterface dialog)
      {
        pendingPermissionRequest = -1;
        pendingPermissionPosition = -1;
      }
    };

    showPermissionDialog(getString(R.string.write_settings_permission_request), listener, cancelListener);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // The result code carries no grant, so canWriteSettings is checked again; if granted, the
    // stored action resumes at the storage-permission step.
    if (requestCode == WRITE_SETTINGS_PERMISSION_REQUEST)
    {
      if (canWriteSettings())
      {
        if (pendingPermissionRequest != -1 && pendingPermissionPosition != -1)
        {
          applyAudioAction(pendingPermissionRequest, pendingPermissionPosition);
        }
      }
      else
      {
        pendingPermissionRequest = -1;
        pendingPermissionPosition = -1;
      }
    }

    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * One listener serves both buttons and tells them apart by its which argument; a separate
   * listener handles back or outside-touch cancellation.
   */
  private void showPermissionDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener)
  {
    new AlertDialog.Builder(this)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok, listener)
        .setNegativeButton(android.R.string.cancel, listener)
        .setOnCancelListener(cancelListener)
        .create()
        .show();
  }

  @Override
  protected void onRestart()
  {
    super.onRestart();

    // When returning to a stopped activity with an expandable list, an EXPANDED status triggers a
    // fresh expansion and a SAVED status reloads the file, accepting a copy up to a day old.
    if (playlistExpandable)
    {
      PlaybackController.resume();
      PlaylistStatus status = Audio61224_PlaylistManager.getStatus(this);
      if (status == PlaylistStatus.EXPANDED)
      {
        expandPlaylist();
      }
      else if (status == PlaylistStatus.SAVED)
      {
        loadPlaylist(DateUtils.DAY_IN_MILLIS);
      }
    }
  }

  @Override
  protected void onStart()
  {
    super.onStart();

    // The play mode preference is re-read on every start.
    playerType = PodcastPreferences.getPlayMode(this);

    if (!serviceBound && !bindPending)
    {
      bindPending = true;
      // BIND_AUTO_CREATE creates the service if needed; its binder delivers the instance through
      // audioConnection.
      Intent intent = new Intent("com.mivorio.dev272448.app462108.audio.action.START", null, this, AudioService.class);
      intent.putExtra("com.mivorio.dev272448.app462108.extra.PLAYER_TYPE", 0);
      bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
    }
    if (!cacheBound)
    {
      // Marked bound on request, so onStop unbinds it even before it connects.
      cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
    }

    if (audioServiceReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.mivorio.dev272448.app462108.broadcast.STATE_CHANGED");
      filter.addAction("com.mivorio.dev272448.app462108.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.mivorio.dev272448.app462108.broadcast.POSITION_CHANGED");
      filter.addAction("com.mivorio.dev272448.app462108.broadcast.TRACK_CHANGED");
      filter.addAction("com.mivorio.dev272448.app462108.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new AudioServiceReceiver();
      if (audioServiceReceiver != null)
      {
        registerReceiver(audioServiceReceiver, filter);
      }
    }

    if (setRingtoneReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.mivorio.dev272448.app462108.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.mivorio.dev272448.app462108.SetRingtoneService.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      setRingtoneReceiver = new SetRingtoneReceiver();
      if (setRingtoneReceiver != null)
      {
        registerReceiver(setRingtoneReceiver, filter);
      }
    }

    if (playlistManagerReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.mivorio.dev272448.app462108.Audio61224.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.mivorio.dev272448.app462108.Audio61224.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.mivorio.dev272448.app462108.Audio61224.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.mivorio.dev272448.app462108.Audio61224.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.mivorio.dev272448.app462108.Audio61224.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver = new PlaylistManagerReceiver();
      if (playlistManagerReceiver != null)
      {
        registerReceiver(playlistManagerReceiver, filter);
      }
    }

    // The seek bar is refreshed now and again once the service connects, since audioService may
    // still be null here.
    updateSeekBar();
  }

  @Override
  protected void onStop()
  {
    super.onStop();

    // The list is saved on stop unless the manager is already saving or expanding, which would
    // otherwise race with its own write.
    if (playlistExpandable && !Audio61224_PlaylistManager.isSavingOrExpanding(this))
    {
      savePlaylist();
    }

    // The cache sync task is cancelled with interruption so it does not touch the activity after
    // it stops.
    if (cacheSyncTask != null)
    {
      cacheSyncTask.cancel(true);
      cacheSyncTask = null;
    }

    // A bind that has not connected yet is let go of too, so the next onStart binds afresh.
    if (serviceBound || bindPending)
    {
      unbindService(audioConnection);
      serviceBound = false;
      bindPending = false;
    }
    if (cacheBound)
    {
      unbindService(cacheConnection);
      cacheBound = false;
    }

    if (audioServiceReceiver != null)
    {
      unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }

    if (setRingtoneReceiver != null)
    {
      unregisterReceiver(setRingtoneReceiver);
      setRingtoneReceiver = null;
    }

    if (playlistManagerReceiver != null)
    {
      unregisterReceiver(playlistManagerReceiver);
      playlistManagerReceiver = null;
    }

    // Cached views are dropped so later lookups run findViewById again, and a null trackTitleView
    // lets updateSeekBar reset the title.
    trackTitleView = null;
    seekBar = null;

    hideRefreshAction();
  }

  /**
   * The share item is forced into the toolbar as an icon, or removed. The refresh item is kept
   * only for expandable lists, and a progress request deferred in progressPending is applied now
   * that the item exists.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu inMenu)
  {
    // Get reference for inflater
    MenuInflater menuInflater = getMenuInflater();

    // Inflate menu resource file.
    menuInflater.inflate(R.menu.audio_list_options_menu, inMenu);
    if (shareMenuEnabled)
    {
      MenuItem shareMenu = inMenu.findItem(R.id.share);
      if (shareMenu != null)
      {
        shareMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (shareMenu != null)
        {
          shareMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          shareMenu.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    }
    else
    {
      inMenu.removeItem(R.id.share);
    }

    if (refreshNeeded)
    {
      refreshMenuItem = inMenu.findItem(R.id.refresh);
      if (progressPending)
      {
        showRefreshAction();
      }
    }
    else
    {
      refreshMenuItem = null;
      inMenu.removeItem(R.id.refresh);
    }

    // Pass through to super
    return super.onCreateOptionsMenu(menuInflater, inMenu, false);
  }

  @Override
  protected void onUserLeaveHint()
  {
  }

  /**
   * The scroll offset is captured only while the info dialog is open; otherwise the stored
   * trackInfoScrollY is not written, and onCreate reads 0.
   */
  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);

    if (pendingTrackItem != null)
    {
      outState.putParcelable("GettingTrackInfo", pendingTrackItem);
    }

    outState.putString("LastBad7Html", lastBadHtml);

    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    if (showingTrackInfo && trackInfoView != null)
    {
      View scrollView = trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null)
      {
        trackInfoScrollY = scrollView.getScrollY();
        outState.putInt("TrackInfoScrollY", trackInfoScrollY);
      }
    }

    outState.putString("TrackInfoTitle", trackInfoTitle);
    outState.putString("TrackInfoAlbum", trackInfoAlbum);
    outState.putString("TrackInfoArtist", trackInfoArtist);
    outState.putString("TrackInfoYear", trackInfoYear);
    outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    outState.putString("TrackInfoDescription", trackInfoDescription);

    outState.putBoolean("StartProgressWhenActionReady", progressPending);
    outState.putBoolean("NeedRefreshAction", refreshNeeded);
    outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    outState.putString("StatusText", statusText);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  public Object onRetainCustomNonConfigurationInstance()
  {
    // The flag stays set until the next onPause clears it.
    configRetained = true;
    return super.onRetainCustomNonConfigurationInstance();
  }

  /**
   * Cancelling the info task here stops a late callback from posting dialogs to a destroyed
   * activity; the service reference is dropped as well.
   */
  @Override
  protected void onDestroy()
  {
    super.onDestroy();

    if (infoTask != null)
    {
      infoTask.cancel(true);
      infoTask = null;
    }
    pendingTrackItem = null;

    audioService = null;
  }

  /**
   * Checks the submenu entry that matches the saved shuffle and repeat modes each time the menu is
   * shown; unknown repeat values fall back to the off entry.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu inMenu)
  {
    MenuItem shuffleModeMenu = inMenu.findItem(R.id.shuffle_mode);
    if (shuffleModeMenu != null)
    {
      SubMenu subMenu = shuffleModeMenu.getSubMenu();
      if (subMenu != null)
      {
        int curShuffleModeId = loadPlaylistMode() == Playlist.PlaybackMode.SEQUENTIAL ?
            R.id.shuffle_mode_off : R.id.shuffle_mode_on;
        MenuItem item = subMenu.findItem(curShuffleModeId);
        if (item != null)
        {
          item.setChecked(true);
        }
      }
    }

    MenuItem repeatModeMenu = inMenu.findItem(R.id.repeat_mode);
    if (repeatModeMenu != null)
    {
      SubMenu subMenu = repeatModeMenu.getSubMenu();
      if (subMenu != null)
      {
        Playlist.RepeatMode repeatModeValue = loadRepeatMode();
        int repeatModeId;
        switch (repeatModeValue)
        {
          case OFF:
          default:
            repeatModeId = R.id.repeat_mode_off;
            break;
          case ONE_TRACK:
            repeatModeId = R.id.repeat_mode_single;
            break;
          case ALL_TRACKS:
            repeatModeId = R.id.repeat_mode_all;
            break;
        }
        MenuItem item = subMenu.findItem(repeatModeId);
        if (item != null)
        {
          item.setChecked(true);
        }
      }
    }

    return super.onPrepareOptionsMenu(inMenu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean processed = false;
    switch (item.getItemId())
    {
      // goto_current_track scrolls only to a valid current index; otherwise a toast reports that
      // there is no current track.
      case R.id.goto_current_track:
        if ((playlist != null) && playlist.isValidIndex(playlist.getCurrentIndex()))
        {
          layoutManager.scrollToPosition(playlist.getCurrentIndex());
        }
        else
        {
          Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        }
        processed = true;
        break;

      // The shuffle entries leave processed false, so the superclass also receives the selection
      // after the mode changes.
      case R.id.shuffle_mode_on:
        setPlaylistMode(Playlist.PlaybackMode.SHUFFLE, null);
        break;

      case R.id.shuffle_mode_off:
        setPlaylistMode(Playlist.PlaybackMode.SEQUENTIAL, null);
        break;

      case R.id.repeat_mode_off:
        if (playlist != null)
        {
          setRepeatMode(Playlist.RepeatMode.OFF, null);
          processed = true;
        }
        break;

      case R.id.repeat_mode_single:
        if (playlist != null)
        {
          setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
          processed = true;
        }
        break;

      case R.id.repeat_mode_all:
        if (playlist != null)
        {
          setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
          processed = true;
        }
        break;

      // The scroll position is saved before re-expansion, so refreshList can restore it when the
      // rebuilt list arrives.
      case R.id.refresh:
        savePlaybackState();
        expandPlaylist();
        Audio61224.this.getEventName();
        Audio61224.this.getActivityTitleForAnalytics();
        processed = true;
        break;

      case R.id.stop:
        if (audioService != null)
        {
          Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
          startService(intent);
        }
        processed = true;
        break;

      // Share text prefers the service's now-playing text, unless it is empty or the no_track
      // text, plus the item's uri for web links. Without a prepared service it describes the
      // playlist's current item; empty text falls back to the app title.
      case R.id.share:
      {
        String text = "";
        if (audioService != null && audioService.isPrepared())
        {
          String titleAndDescription = audioService.getNowPlayingText();
          if ((titleAndDescription != null) && (titleAndDescription.length() > 0) &&
              (!titleAndDescription.equals(getString(R.string.no_track))))
          {
            text = getString(R.string.listening_to, titleAndDescription);
          }
          AudioItem audioItem = audioService.getCurrentItem();
          if (audioItem != null && audioItem.isWebLink())
          {
            if (text.length() > 0)
            {
              text += " ";
            }
            text += audioItem.uri;
          }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1)
        {
          AudioItem audioItem = playlist.getCurrentItem();
          text = describeItem(audioItem);
        }

        if (text.length() == 0)
        {
          text = getString(R.string.listening_to, AppResources.getTitle(this, appTitleId));
        }

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        startActivity(shareIntent);
        processed = true;
      }
      break;

      default:
        break;
    }

    return processed || super.onOptionsItemSelected(item);
  }

  /**
   * Builds the share line: the title followed by whichever of album, artist and year are present,
   * in parentheses. For example, title "Song", no album, artist "Band", year "1999" gives "Song
   * (Band, 1999)". Web links append the uri; an item without a title uses its uri or an empty
   * string. The result is always wrapped in the listening_to string.
   */
  private String describeItem(AudioItem item)
  {
    String text = "";
    if (item != null)
    {
      text = item.title;
      if (text != null && text.length() > 0)
      {
        String album = item.album;
        String artist = item.artist;
        String year = item.year;

        boolean hasAlbum = (album != null && album.length() > 0);
        boolean hasArtist = (artist != null && artist.length() > 0);
        boolean hasYear = (year != null && year.length() > 0);

        if (hasAlbum || hasArtist || hasYear)
        {
          text += " (";
          if (hasAlbum)
          {
            text += album;
            if (hasArtist)
            {
              text += ", " + artist;
            }
            if (hasYear)
            {
              text += ", " + year;
            }
          }
          else if (hasArtist)
          {
            text += artist;
            if (hasYear)
            {
              text += ", " + year;
            }
          }
          else if (hasYear)
          {
            text += year;
          }
          text += ")";
        }

        if (item.isWebLink())
        {
          if (text.length() > 0)
          {
            text += " ";
          }
          text += item.uri;
        }
      }
      else
      {
        text = item.uri;
        if ((text == null) || (text.length() == 0))
        {
          text = "";
        }
        else
        {
          text = item.uri;
        }
      }
    }

    return getString(R.string.listening_to, text);
  }

  /**
   * Selects the index, then plays only when the adapter's playlist has an item there and the
   * service exists. The service receives the whole playlist with queueId 0 and auto-resume off. If
   * it is not yet bound, the same play intent is used to bind it; otherwise the seek bar refreshes
   * at once.
   */
  private void playTrackAt(int index)
  {
    if (playlist != null)
    {
      playlist.setCurrentIndex(index);
    }
    AudioItem audioItem = null;
    final PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
    if (adapter != null)
    {
      if (adapter.playlist != null)
      {
        audioItem = adapter.playlist.getItem(index);
      }
    }
    if (audioItem != null && audioService != null)
    {
      audioService.setPlaylist(playlist);
      audioService.queueId = 0;
      audioService.setAutoResume(false);

      Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
      intent.putExtra("com.mivorio.dev272448.app462108.extra.TRACK_INDEX", index);
      startService(intent);

      // Clearing the cached title view makes the next updateSeekBar take the title from the
      // service's now-playing text.
      trackTitleView = null;
      if (!serviceBound)
      {
        bindPending = true;
        bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
      }
      else
      {
        updateSeekBar();
      }
    }
  }

  @Override
  public final void onItemClick(int itemIndex)
  {
    // Negative indexes, such as RecyclerView's NO_POSITION of -1, are ignored.
    if (itemIndex >= 0)
    {
      playTrackAt(itemIndex);
      Audio61224.this.getEventName();
      Audio61224.this.getActivityTitleForAnalytics();
    }
  }

  /**
   * Views are looked up lazily because they live in the inflated controls layout and are reset in
   * onStop.
   */
  private void setCurrentTimeText(String text)
  {
    if (currentTimeView == null)
    {
      currentTimeView = (TextView)findViewById(R.id.time_current);
    }
    if (currentTimeView != null)
    {
      currentTimeView.setText(text);
    }
  }

  private void setTotalTimeText(String text)
  {
    if (totalTimeView == null)
    {
      totalTimeView = (TextView)findViewById(R.id.time_total);
    }
    if (totalTimeView != null)
    {
      totalTimeView.setText(text);
    }
  }

  /**
   * The mode lives in a preferences file shared by name, defaulting to SEQUENTIAL. A stored value
   * that is not a constant name makes valueOf throw, and the fallbacks to the playlist, then the
   * service, then SEQUENTIAL apply only when getSharedPreferences returns null.
   */
  private Playlist.PlaybackMode loadPlaylistMode()
  {
    Playlist.PlaybackMode playMode = null;
    SharedPreferences settings = getSharedPreferences("com.mivorio.dev272448.app462108.AudioActivity", Context.MODE_PRIVATE);
    if (settings != null)
    {
      playMode = Playlist.PlaybackMode.valueOf(settings.getString("PLAYLIST_MODE", Playlist.PlaybackMode.SEQUENTIAL.name()));
    }
    if (playMode == null)
    {
      if (playlist != null)
      {
        playMode = playlist.playbackMode;
      }
      else if (audioService != null)
      {
        playMode = audioService.getPlaybackMode();
      }
      else
      {
        playMode = Playlist.PlaybackMode.SEQUENTIAL;
      }
    }
    return playMode;
  }

  /**
   * Applies the mode to both lists. When shuffling, the activity list is reshuffled and its order
   * is copied to the service list if the sizes agree or the service list is empty; otherwise the
   * service shuffles on its own. For example, 5 shuffled entries copy onto a 5-item service list
   * but not onto a 4-item one. The mode is then saved and an optional toast shown.
   */
  private void setPlaylistMode(Playlist.PlaybackMode mode, String msg)
  {
    if (playlist != null)
    {
      playlist.playbackMode = mode;
      if (mode == Playlist.PlaybackMode.SHUFFLE)
      {
        playlist.shuffle();
      }
    }

    Playlist serviceList = audioService != null ? audioService.getPlaylist() : null;
    if (serviceList != null)
    {
      serviceList.playbackMode = mode;
      if (mode == Playlist.PlaybackMode.SHUFFLE)
      {
        boolean synchronizedOrder = false;

        if (playlist != null)
        {
          // copy the randomized list from the existing playlist

          Playlist sourceList = playlist;
          if (sourceList != null)
          {
            if (sourceList.shuffleOrder != null)
            {
              if ((serviceList.items == null) || serviceList.items.size() == 0 ||
                  sourceList.shuffleOrder.size() == serviceList.items.size())
              {
                serviceList.shuffleOrder = new ArrayList<>(sourceList.shuffleOrder);
                synchronizedOrder = true;
              }
            }
          }
        }

        if (!synchronizedOrder)
        {
          serviceList.shuffle();
        }
      }
    }

    updateShuffleIndicator(mode);

    SharedPreferences settings = getSharedPreferences("com.mivorio.dev272448.app462108.AudioActivity", Context.MODE_PRIVATE);
    if (settings != null)
    {
      SharedPreferences.Editor editor = settings.edit();
      if (editor != null)
      {
        editor.putString("PLAYLIST_MODE", mode.name());
        editor.commit();
      }
    }

    if (msg != null && msg.length() > 0)
    {
      showToast(msg);
    }
  }

  /**
   * Same lookup as loadPlaylistMode, for the repeat mode, with OFF as the default.
   */
  private Playlist.RepeatMode loadRepeatMode()
  {
    Playlist.RepeatMode repeatMode = null;
    SharedPreferences settings = getSharedPreferences("com.mivorio.dev272448.app462108.AudioActivity", Context.MODE_PRIVATE);
    if (settings != null)
    {
      repeatMode = Playlist.RepeatMode.valueOf(settings.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
    }
    if (repeatMode == null)
    {
      if (playlist != null)
      {
        repeatMode = playlist.repeatMode;
      }
      else if (audioService != null)
      {
        repeatMode = audioService.getRepeatMode();
      }
      else
      {
        repeatMode = Playlist.RepeatMode.OFF;
      }
    }
    return repeatMode;
  }

  /**
   * The service receives the mode through setRepeatMode rather than a field write, then the local
   * list, the indicator and the preference are updated, followed by an optional toast.
   */
  private void setRepeatMode(Playlist.RepeatMode mode, String msg)
  {
    if (audioService != null)
    {
      audioService.setRepeatMode(mode);
    }

    if (playlist != null)
    {
      playlist.repeatMode = mode;
    }

    updateRepeatIndicator(mode);

    SharedPreferences settings = getSharedPreferences("com.mivorio.dev272448.app462108.AudioActivity", Context.MODE_PRIVATE);
    if (settings != null)
    {
      SharedPreferences.Editor editor = settings.edit();
      if (editor != null)
      {
        editor.putString("REPEAT_MODE", mode.name());
        editor.commit();
      }
    }

    if (msg != null && msg.length() > 0)
    {
      showToast(msg);
    }
  }

  /**
   * SHUFFLE keeps the current drawable and only recolours it with primaryColor; the other modes
   * reset the icon and apply the dimmed colour.
   */
  private void updateShuffleIndicator(Playlist.PlaybackMode mode)
  {
    ImageButton shuffle = (ImageButton)findViewById(R.id.indicator_shuffle);
    if (shuffle != null)
    {
      switch (mode)
      {
        case SEQUENTIAL:
          shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
          shuffle.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
          break;

        case SHUFFLE:
          shuffle.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
          break;

        default:
          shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
          shuffle.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
          break;
      }
    }
  }

  /**
   * ONE_TRACK switches to the single-repeat icon; ALL_TRACKS uses the normal icon with
   * primaryColor, whose SRC_IN filter replaces the preceding filter call.
   */
  private void updateRepeatIndicator(Playlist.RepeatMode mode)
  {
    ImageView repeat = (ImageView)findViewById(R.id.indicator_repeat);
    if (repeat != null)
    {
      switch (mode)
      {
        case OFF:
          repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
          repeat.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
          break;

        case ONE_TRACK:
          repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
          repeat.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
          break;

        case ALL_TRACKS:
          repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
          repeat.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
          repeat.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
          break;

        default:
          repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
          repeat.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
          break;
      }
    }
  }

  /**
   * statusText is updated even when the view is missing, so onSaveInstanceState and the next
   * lookup still have the text.
   */
  private void setTrackTitle(String text)
  {
    statusText = text;
    if (trackTitleView == null)
    {
      trackTitleView = (TextView)findViewById(R.id.track_title);
    }
    if (trackTitleView != null)
    {
      trackTitleView.setText(text);
    }
  }

  private String getSoundTypeName(int type)
  {
    String label;
    switch (type)
    {
      case RingtoneManager.TYPE_RINGTONE:
        label = getString(R.string.ringtone);
        break;

      case RingtoneManager.TYPE_NOTIFICATION:
        label = getString(R.string.notification_sound);
        break;

      case RingtoneManager.TYPE_ALARM:
        label = getString(R.string.alarm_sound);
        break;

      default:
        throw new IllegalArgumentException("Invalid type: " + type);
    }
    return label;
  }

  /**
   * Below API 23 there is no runtime write-settings check, so it counts as granted.
   */
  private boolean canWriteSettings()
  {
    boolean canWriteSettings = true;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
    {
      canWriteSettings = Settings.System.canWrite(this);
    }
    return canWriteSettings;
  }

  private boolean hasTelephony()
  {
    TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    // A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE reports a
    // device without it.
    return (telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
  }

  /**
   * One Toast instance is reused, so rapid toggles replace the shown text instead of queueing
   * separate toasts.
   */
  private void showToast(String text)
  {
    if (text != null && text.length() > 0)
    {
      if (toast == null)
      {
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (toast != null)
      {
        toast.setText(text);
        toast.show();
      }
    }
  }

  /**
   * With no menu item yet, the request is remembered in progressPending for onCreateOptionsMenu.
   */
  private void showRefreshAction()
  {
    if (refreshMenuItem != null)
    {
      MenuItemCompat.expandActionView(refreshMenuItem);
      progressPending = false;
    }
    else
    {
      progressPending = true;
    }
  }

  private void hideRefreshAction()
  {
    if (refreshMenuItem != null)
    {
      MenuItemCompat.collapseActionView(refreshMenuItem);
    }
    progressPending = false;
  }

  /**
   * Re-finds the seek bar on every call. It is enabled only while the service plays this list,
   * takes the track duration as its maximum, shows the position and total (0:00 for -1), and
   * restarts the once-per-second updater while playing.
   */
  private void updateSeekBar()
  {
    seekBar = (SeekBar)findViewById(R.id.seekbar);
    if (seekBar != null)
    {
      if ((audioService == null) || !isPlayingCurrentPlaylist())
      {
        seekBar.setEnabled(false);
      }
      else
      {
        seekBar.setEnabled(true);
        if (audioService.isPrepared())
        {
          seekBar.setMax(audioService.getDuration());
          // The title is taken from the service only after the cached view was cleared, so a
          // status set elsewhere is not overwritten on every refresh.
          if (trackTitleView == null)
          {
            setTrackTitle(audioService.getNowPlayingText());
          }

          int progress = audioService.getCurrentPosition();
          if (progress != -1)
          {
            seekBar.setProgress(progress);
            setCurrentTimeText(TimeUtils.formatTime(progress));
          }
          else
          {
            seekBar.setProgress(0);
            setCurrentTimeText("0:00");
          }
          int total = audioService.getDuration();
          if (total != -1)
          {
            setTotalTimeText(TimeUtils.formatTime(total));
          }
          else
          {
            setTotalTimeText("0:00");
          }

          if (audioService.isPlaying())
          {
            seekBar.postDelayed(progressUpdater, 1000);
          }
        }
        else
        {
          seekBar.setProgress(0);
        }
        // A fresh listener is set on every call. User drags update the time text but seek only
        // while the service plays this list.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
          @Override
          public void onStartTrackingTouch(SeekBar seekBar)
          {
          }

          @Override
          public void onStopTrackingTouch(SeekBar seekBar)
          {
          }

          @Override
          public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
          {
            if (fromUser && audioService != null)
            {
              if (isPlayingCurrentPlaylist())
              {
                audioService.seekTo(progress);
              }
              setCurrentTimeText(TimeUtils.formatTime(progress));
            }
          }
        }
        );
        updatePlayPauseButtons(audioService.isPlaying());
      }
    }
  }

  /**
   * Pause shows only when the service is playing and playing this list; otherwise play shows.
   * Exactly one of the two buttons is visible.
   */
  private void updatePlayPauseButtons(boolean playing)
  {
    boolean showPause = playing && isPlayingCurrentPlaylist();
    if (playButton == null)
    {
      playButton = (ImageButton)findViewById(R.id.play);
    }
    if (playButton != null)
    {
      if (showPause)
      {
        playButton.setVisibility(View.GONE);
      }
      else
      {
        playButton.setVisibility(View.VISIBLE);
      }
    }
    if (pauseButton == null)
    {
      pauseButton = (ImageButton)findViewById(R.id.pause);
    }
    if (pauseButton != null)
    {
      if (showPause)
      {
        pauseButton.setVisibility(View.VISIBLE);
      }
      else
      {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }

  /**
   * On connect, a non-empty service playlist that matches this one replaces the field so both
   * share one object; otherwise the activity's list is pushed to the service. refreshPending then
   * starts track 0, and the indicators refresh from preferences.
   */
  private ServiceConnection audioConnection = new ServiceConnection()
  {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
      // This is the object that we can use to interact with our service.
      audioService = (AudioService)((ServiceBinder)service).serviceReference.get();
      serviceBound = true;

      updateSeekBar();
      if (audioService.getState() == AudioService.PlaybackState.Paused)
      {
        startBlinking();
      }

      if (playlist != null && audioService != null)
      {
        Playlist servicePlaylist = audioService.getPlaylist();
        if (servicePlaylist != null && servicePlaylist.size() != 0)
        {
          if (playlist.matches(servicePlaylist))
          {
            playlist = servicePlaylist;
            audioService.queueId = 0;
            audioService.setAutoResume(false);
            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if (adapter != null)
            {
              adapter.setPlaylist(servicePlaylist);
            }
          }
        }
        else
        {
          audioService.setPlaylist(playlist);
          audioService.queueId = 0;
          audioService.setAutoResume(false);
        }

        if (refreshPending)
        {
          playTrackAt(0);
          refreshPending = false;
        }
      }

      updateShuffleIndicator(loadPlaylistMode());
      updateRepeatIndicator(loadRepeatMode());
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
      // Only the bound flag is cleared; audioService keeps its last reference until onDestroy.
      serviceBound = false;
    }
  }
  ;

  /**
   * On connect, the cache service loads this activity's cache file. If it holds a different file,
   * that one is saved first with this file recorded as the pending load; if it already holds this
   * file, any pending load name is cleared.
   */
  private ServiceConnection cacheConnection = new ServiceConnection()
  {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
      // This is the object that we can use to interact with our service.
      audioCacheService = (AudioCacheService)((ServiceBinder)service).serviceReference.get();
      cacheBound = true;

      AudioCacheService audioCacheService = Audio61224.this.audioCacheService;
      if ("Audio61224_cache.dat".length() > 0)
      {
        if (audioCacheService.loadedFileName == null || audioCacheService.loadedFileName.length() == 0)
        {
          audioCacheService.startLoad("Audio61224_cache.dat");
        }
        else if (!"Audio61224_cache.dat".equals(audioCacheService.loadedFileName))
        {
          audioCacheService.pendingLoadFileName = "Audio61224_cache.dat";
          audioCacheService.startSave(audioCacheService.loadedFileName);
        }
        else
        {
          audioCacheService.pendingLoadFileName = "";
        }
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
      cacheBound = false;
      cacheStore = null;
    }
  }
  ;

  /**
   * Request code for the write-settings screen. Codes 1 to 3 match the action ids used as
   * storage-permission request codes and the context-menu groups for ringtone, notification and
   * alarm.
   */
  private static final int WRITE_SETTINGS_PERMISSION_REQUEST = 50;
  private static final int RINGTONE_PERMISSION_REQUEST = 1;
  private static final int NOTIFICATION_PERMISSION_REQUEST = 2;
  private static final int ALARM_PERMISSION_REQUEST = 3;
  private Toast toast = null;
  private int rotation = -1;
  private int toolbarColor;
  int appTitleId = -1;
  boolean showingTrackInfo;

  private static boolean firstRun = true;
  private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();
  /**
   * Cancelled and cleared in onStop.
   */
  private PlaylistCacheSyncTask cacheSyncTask;
}
