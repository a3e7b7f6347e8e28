package jp.selvedex.mle.android.mixtrax.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.RemoteControlClient;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.widget.RemoteViews;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;

import jp.selvedex.mbg.pioneerkit.PioneerKitEvent;
import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.activities.InitialActivity;
import jp.selvedex.mle.android.mixtrax.analysis2.AnalysisCallback;
import jp.selvedex.mle.android.mixtrax.analysis2.AnalysisManager;
import jp.selvedex.mle.android.mixtrax.analysis2.AnalysisRequest;
import jp.selvedex.mle.android.mixtrax.analysis2.AnalysisStatus;
import jp.selvedex.mle.android.mixtrax.analysis2.SortKey;
import jp.selvedex.mle.android.mixtrax.analysis2.UpdateMode;
import jp.selvedex.mle.android.mixtrax.analysis2.UploadTrigger;
import jp.selvedex.mle.android.mixtrax.analysis.AnalyzeState;
import jp.selvedex.mle.android.mixtrax.analysis.MusicAnalyzer2;
import jp.selvedex.mle.android.mixtrax.application.MixTraxApplication;
import jp.selvedex.mle.android.mixtrax.state.AlbumArtCache;
import jp.selvedex.mle.android.mixtrax.control.ControlDispatcher;
import jp.selvedex.mle.android.mixtrax.control.ControlListener;
import jp.selvedex.mle.android.mixtrax.control.SeekController;
import jp.selvedex.mle.android.mixtrax.media.CompletionListener;
import jp.selvedex.mle.android.mixtrax.media.ErrorListener;
import jp.selvedex.mle.android.mixtrax.media.InfoListener;
import jp.selvedex.mle.android.mixtrax.media.MixPlayer;
import jp.selvedex.mle.android.mixtrax.media.PreparedListener;
import jp.selvedex.mle.android.mixtrax.media.SeekCompleteListener;
import jp.selvedex.mle.android.mixtrax.musicdb.AlbumData;
import jp.selvedex.mle.android.mixtrax.musicdb.TrackInfo;
import jp.selvedex.mle.android.mixtrax.utils.AnalysisMode;
import jp.selvedex.mle.android.mixtrax.utils.AppSettings;
import jp.selvedex.mle.android.mixtrax.utils.ClientType;
import jp.selvedex.mle.android.mixtrax.utils.DisplayMode;
import jp.selvedex.mle.android.mixtrax.utils.ItemGroup;
import jp.selvedex.mle.android.mixtrax.utils.ListQueryType;
import jp.selvedex.mle.android.mixtrax.utils.Logger;
import jp.selvedex.mle.android.mixtrax.utils.MediaItem;
import jp.selvedex.mle.android.mixtrax.utils.MixSource;
import jp.selvedex.mle.android.mixtrax.utils.MixType;
import jp.selvedex.mle.android.mixtrax.utils.MusicAccessor;
import jp.selvedex.mle.android.mixtrax.utils.MusicAnalysisInfo;
import jp.selvedex.mle.android.mixtrax.utils.MusicListHolder;
import jp.selvedex.mle.android.mixtrax.utils.MusicUtils;
import jp.selvedex.mle.android.mixtrax.utils.NotificationBackgrounds;
import jp.selvedex.mle.android.mixtrax.utils.OnOffState;
import jp.selvedex.mle.android.mixtrax.utils.PlaybackSource;
import jp.selvedex.mle.android.mixtrax.utils.ResetMode;
import jp.selvedex.mle.android.mixtrax.utils.ScanResult;
import jp.selvedex.mle.android.mixtrax.utils.SettingKey;
import jp.selvedex.mle.android.mixtrax.utils.SwitchState2;
import jp.selvedex.mle.android.mixtrax.utils.TrackCategory;
import jp.selvedex.mle.android.mixtrax.utils.UploadStatus;
import jp.selvedex.mle.android.mixtrax.utils.WakeLockManager;
import jp.selvedex.mle.android.mixtrax.widget.InfoAreaState;
import jp.selvedex.mle.android.mixtrax.widget.WidgetProvider;
import jp.selvedex.toyota.aamkit.AamKitEvent;

/**
 * Engine Service of MixTrax
 * 
 */
public class MixTraxService
  extends Service
  implements AudioManager.OnAudioFocusChangeListener,
    Handler.Callback,
    ControlListener,
    AnalysisCallback,
    CompletionListener,
    ErrorListener,
    InfoListener,
    PreparedListener,
    SeekCompleteListener,
    SinglePlayer.Listener
{

  /**
   * Application context, assigned in initializeService on the handler thread and cleared in
   * releaseService; it stays null until the INITIALIZE message has run.
   */
  public Context    context                      = null;
  /**
   * Background thread whose Looper runs handleMessage, so every posted command runs one at a time
   * in the order it was posted.
   */
  private HandlerThread                      handlerThread                 = null;
  private Looper                      looper                   = null;
  private Handler                     handler                   = null;
  private IBinder                     binder                          = null;
  /** Number of pending messages; the service is released when it drops to zero. */
  private int                         referenceCount                     = 0;
  /**
   * Stays false until the first successful GET_LIST_PLAY query; while false, that command shuffles
   * a fresh list and loads it with skipToTrack. Once true, prepareTrack checks paths against the
   * database and onStatus re-reads the list after analysis.
   */
  private boolean                     initialized                   = false;
  /**
   * Set by advanceTrack when it skips by seeking the playing main player to its end, and cleared
   * by completion, seek completion, error and PLAY. While it is set, PAUSE keeps the status at
   * PLAY and setSecondary reports the sub player and the next track.
   */
  private boolean                     resetting                = false;
  /**
   * Set by onError when the main player fails while playing; the following onCompletion then
   * starts the new main player and restores PLAY.
   */
  private boolean                     resumeAfterError              = false;

  /**
   *  INFORMATION AREA STATES
   */
  InfoAreaState infoAreaState = InfoAreaState.SONG_INFORMATION;

  /**
   * Latches to true the first time updateWidget sees a nonzero PREVIEW_LANGUAGE setting; nothing
   * shown sets it back to false, and widget updates are only sent once it is true.
   */
  private boolean widgetEnabled     = false;
  /**
   * Holds the play status saved by queueSinglePlay before a single-player clip starts;
   * onChangeStatus and stopSinglePlayer compare against it to decide whether to restart the main
   * player.
   */
  private PlayerStatus        playerStatus                   = null;
  /**
   * Ids of tracks whose main player reported an error; once it covers every id in the play list,
   * isAllPlayed makes completion and error handling stop playback.
   */
  private ArrayList           errorTrackIds                   = null;
  /** Current Settings Holder */
  private AppSettings         settings                 = null;

  /**
   * The player whose position, in/out points and progress are reported to clients; rotatePlayers
   * swaps it with subPlayer, so it refers to a different object after each track change.
   */
  private MixPlayer    mainPlayer           = null;
  /**
   * Preloaded with the next track and chained from mainPlayer through setNextPlayer, so playback
   * can pass to it when the main track ends.
   */
  private MixPlayer    subPlayer    = null;
  /**
   * Drives the forward or rewind task once per second while a seek button is held; startSeek
   * replaces it and stopSeek cancels it.
   */
  private Timer                                             seekTimer                            = null;

  /**
   * Bound client callbacks; every notify method iterates over it while holding the lock on this,
   * the same lock addCallback and removeCallback take.
   */
  private List<IMixTraxCallback>              callbacks               = null;
  /**
   * Created lazily by updateRemoteControl the first time the status is PLAY or PAUSE, then reused
   * for every later metadata and state update.
   */
  private RemoteControlClient remoteControlClient                = null;
  private ComponentName       mediaButtonReceiver                        = null;
  private AudioManager        audioManager                  = null;
  private ForwardSeekTask                                   forwardSeekTask                    = null;
  private RewindSeekTask                                    rewindSeekTask                    = null;

  boolean  notificationRequested                   = false;
  private boolean  activated                   = false;
  /**
   * PlayStatus code; onCreate starts it at PAUSE and setPlayStatus is the only method shown that
   * changes it after that.
   */
  private int      playStatus             = PlayStatus.NONE.getValue();

  /**
   * 1 while a skip started by seeking the playing main player to its end is still waiting for its
   * completion; PAUSE only refreshes the status while it is nonzero. onCompletion and onError put
   * it back to 0.
   */
  private int      skipPending       = 0;
  /**
   * When true, updateNotification returns without building anything and DETECTION_FOREGROUND does
   * not push the play list to clients.
   */
  private boolean  previewMode                    = false;

  /**
   * List of MediaItem in play order; playIndex and nextIndex are positions in it and are clamped
   * to 0 by their getters when the list shrinks.
   */
  private ArrayList playList                        = null;
  /**
   * Main player in point, position and out point captured when a seek starts; setPosition updates
   * seekPosition while seeking, and stopSeek(false) seeks back to it.
   */
  int seekInPoint = 0;
  int seekPosition = 0;
  int seekOutPoint = 0;

  /**
   * NONE when no seek button is held; FORWARD or REWIND while startSeek's timer task is running.
   */
  private SeekState         seekState                  = SeekState.NONE;
  /**
   * Client that started the current seek, UNKWNON when none; NEXT and PREVIOUS are ignored while
   * it is set, and an END command is honoured only from the same client type.
   */
  private ClientType seekClientType            = ClientType.UNKWNON;
  private Notification     notification       = null;
  
  private AnalysisManager   analysisManager                 = null;
  private MediaActionReceiver  mediaActionReceiver            = null;
  
  /**
   * Snapshot of the playing item taken by GET_LIST_PLAY; the PLAY command compares the requested
   * id with it to decide whether playback resumes rather than reloads.
   */
  private MediaItem currentMusic             = null;

  /**
   * Play-list positions of the preloaded next track and of the current track; setNextIndex derives
   * the first from the second unless an explicit index is given.
   */
  private int nextIndex                        = 0;
  private int playIndex                        = 0;
  /**
   * Parameters of the last successful list query; queryPlayList copies its name, level, playlist
   * id and album into each new query and replaces it on success.
   */
  private TrackInfo currentQuery                   = null;
  private AudioFocusState audioFocusState             = null;
  /**
   * Set by acquireFocus and abandonFocus; decides whether focus loss and gain affect main playback
   * or the single players.
   */
  private AudioFocusOwner audioFocusOwner;
  /**
   * Receives key codes from accessory connection events and control commands.
   */
  private SeekController seekController            = null;
  /**
   * True while SYNC_DB_AND_MEDIASTORE runs, so requestDbCheck posts no new difference check during
   * the sync.
   */
  private boolean syncing              = false;
  /**
   * SinglePlayer instances keyed by the type integer from the command; created by
   * prepareSinglePlayer and removed by releaseSinglePlayer.
   */
  private SparseArray singlePlayers                  = null;
  
  /**
   * Default Constructor
   */
  public MixTraxService() {
    super();
  }

  /**
   * @param name : Name of Service
   */
  public MixTraxService(String name) {
    // The name argument is not used; both constructors leave all setup to onCreate and
    // initializeService.
    super();
  }

  @Override
  public void onChangeStatus(SinglePlayer player)
  {
    // A single-player status change restarts the main player only when it is paused now but was
    // playing when the clip was queued.
    if (PlayStatus.fromValue(playStatus) == PlayStatus.PAUSE)
    {
      if (playerStatus.getStatus() == PlayStatus.PLAY) {
        requestRestart();
      }
    }
  }
  
  /**
   * Creates at most one player per key and registers this service as its listener, so repeated
   * prepare commands for the same key reuse the existing player.
   */
  public void prepareSinglePlayer(int key)
  {
    if (singlePlayers.get(key) == null)
    {
      SinglePlayer player = new MediaPlayerSinglePlayer(this.context);
      player.addListener(this);
      singlePlayers.put(key, player);
    }

  }
  
  public void releaseSinglePlayer(int key)
  {
    // Only detaches and forgets the player; callers stop it first through stopSinglePlayer.
    if (singlePlayers.get(key) != null)
    {
      ((SinglePlayer)singlePlayers.get(key)).removeListener(this);

      singlePlayers.remove(key);
    }
  }
  
  /**
   * Runs on the handler thread; the PAUSE it posts is queued behind the current message and ahead
   * of the SINGLE_PLAY posted below, so the main player pauses before the clip starts.
   */
  private void queueSinglePlay(int type, String title, String artist)
  {
    if (PlayStatus.fromValue(playStatus) == PlayStatus.PLAY)
    {
      
      Intent intent = new Intent(this.context, MixTraxService.class);
      intent.putExtra("INTENT", ServiceCommand.PAUSE.getValue());
      intent.putExtra("INTENT_PARAM_TYPE", 0);
      sendIntent(intent);
    }
    
    // The status saved here is the one in force before the queued PAUSE runs, so it reads PLAY if
    // the main player was playing.
    playerStatus.setStatus(PlayStatus.fromValue(playStatus));
    
    Intent intent = new Intent(this.context, MixTraxService.class);
    String[] array = { title, artist };
    
    intent.putExtra("INTENT_PARAM_TYPE", 4);
    intent.putExtra("INTENT", ServiceCommand.SINGLE_PLAY.getValue());
    intent.putExtra("INTEGER", type);
    intent.putExtra("STRING_ARRAY", array);
    sendIntent(intent);
  }
  
  private void startSinglePlayer(int type, String title, String artist)
  {
    // Marks SINGLE as focus owner so later focus loss or gain is routed to the single players
    // instead of posting main-player commands.
    acquireFocus(AudioFocusOwner.SINGLE);
    
    // A true result from the path filter posts a database difference check before the clip plays.
    if (analysisManager.queryMusicFilterByPath(title)) {
      requestDbCheck();
    }
    ((SinglePlayer)singlePlayers.get(type)).play(title, artist);
  }
  
  /**
   * Does nothing for an unknown key; otherwise gives up focus, stops the clip and, when resume is
   * true, restarts the main player if it was playing when the clip was queued.
   */
  public void stopSinglePlayer(int type, boolean resume)
  {
    if (singlePlayers.get(type) != null)
    {
      abandonFocus(AudioFocusOwner.SINGLE);
      
      ((SinglePlayer)singlePlayers.get(type)).stop();
      
      if ((resume) && (PlayStatus.fromValue(playStatus) == PlayStatus.PAUSE)) {
        if (playerStatus.getStatus() == PlayStatus.PLAY) {
          requestRestart();
        }
      }
    }
  }
  
  /**
   * Posts PLAY with parameter type 1 and source RESTART; handleMessage then takes the playing
   * item's id, so startPlayback sees the same track and resumes instead of reloading. The first
   * two array entries are not read for this source.
   */
  private void requestRestart()
  {
    Intent intent = new Intent(this.context, MixTraxService.class);
    
    int[] settings = { 0, 0, PlaybackSource.RESTART.getValue() };
    
    intent.putExtra("INTENT", ServiceCommand.PLAY.getValue());
    intent.putExtra("INTEGER_ARRAY", settings);
    intent.putExtra("INTENT_PARAM_TYPE", 1);
    sendIntent(intent);
  }
  
  /**
   * False for a key with no player.
   */
  public boolean isSinglePlaying(int index)
  {
    boolean player = false;
    
    if (singlePlayers.get(index) != null) {
      player = ((SinglePlayer)singlePlayers.get(index)).isPlaying();
    }
    return player;
  }
  
  private ArrayList getErrorTrackIds()
  {
    return errorTrackIds;
  }
  
  /**
   * Synchronized and duplicate-free, so repeated errors on the same track add it once.
   */
  private synchronized void addErrorTrack(int id)
  {
    if (!errorTrackIds.contains(Integer.valueOf(id))) {
      errorTrackIds.add(Integer.valueOf(id));
    }
  }
  
  private void clearErrorTracks()
  {
    errorTrackIds.clear();
  }
  
  /**
   * Also true for an empty play list, since every list contains all the ids of an empty one.
   */
  private boolean isAllPlayed()
  {
    return getErrorTrackIds().containsAll(getMusicIds());
  }
  
  private boolean isResetting()
  {
    return resetting;
  }
  
  private synchronized void setResetting(boolean bl)
  {
    if (bl != resetting) {
      resetting = bl;
    }
  }
  
  private synchronized void setMainPlayer(MixPlayer player)
  {
    mainPlayer = player;
  }
  

  private synchronized void setSubPlayer(MixPlayer player)
  {
    subPlayer = player;
  }
  
  /**
   * Each message releases one reference here; the extra reference taken in onCreate is dropped by
   * onDestroy, so teardown runs only after destruction with no messages pending. Teardown expects
   * initializeService to have run, and ends by killing the process.
   */
  private void releaseService()
  {
    synchronized (this)
    {
      referenceCount -= 1;
    
      if (referenceCount <= 0)
      {

        // Listeners are detached first so the stop, reset and release calls below do not call back
        // into this service.
        clearListeners();
      
        if (seekTimer != null) {
          seekTimer.cancel();
          seekTimer = null;
        }
        if (analysisManager != null) {
          analysisManager.stopAnalysis();
        }
        stopForeground(true);
        // stopPlayback posts a SET_PLAYSTATUS message through the handler, which is still set at
        // this point.
        stopPlayback();
      
        setResetting(false);
      
        initialized = false;
      
        if (callbacks != null) {
          synchronized (this)
          {
            callbacks.clear();
            callbacks = null;
          }
        }
        AlbumArtCacheHolder.getInstance().release();
      
        if (mainPlayer != null) {
          mainPlayer.release();
          mainPlayer = null;
        }
        if (subPlayer != null) {
          subPlayer.release();
          subPlayer = null;
        }
      
        if (analysisManager != null) {
          analysisManager.release(this.context);
          analysisManager = null;
        }
        this.context = null;
        looper = null;
        handler = null;
        binder = null;
        currentQuery = null;
        forwardSeekTask = null;
        rewindSeekTask = null;
        settings = null;
        mediaActionReceiver = null;
        notification = null;
        remoteControlClient = null;
        mediaButtonReceiver = null;
        errorTrackIds = null;
        playList = null;
        currentMusic = null;
        seekState = null;
        audioFocusState = null;
        playerStatus = null;
        notificationRequested = false;
        // The handler thread is interrupted and dropped; its Looper is not quit here.
        if (handlerThread != null) {
          handlerThread.interrupt();
          handlerThread = null;
        }
        seekState = SeekState.NONE;
        seekClientType = ClientType.UNKWNON;
        seekController.reset();
        seekController = null;
      
        // Walks backwards because releaseSinglePlayer removes entries while the loop indexes by
        // position; this runs before audioManager is cleared because stopSinglePlayer abandons
        // focus through it.
        for (int i = singlePlayers.size() - 1; i >= 0; i--)
        {
          int key = singlePlayers.keyAt(i);
          stopSinglePlayer(key, false);
          releaseSinglePlayer(key);
        }
        singlePlayers.clear();
        singlePlayers = null;
        audioManager = null;
        android.os.Process.killProcess(android.os.Process.myPid());
      }
    }
  }
  
  private void clearListeners()
  {
    analysisManager.setCallback(null);
    mainPlayer.setCompletionListener(null);
    mainPlayer.setErrorListener(null);
    mainPlayer.setInfoListener(null);
    mainPlayer.setPreparedListener(null);
    mainPlayer.setSeekCompleteListener(null);
    subPlayer.setCompletionListener(null);
    subPlayer.setErrorListener(null);
    subPlayer.setInfoListener(null);
    subPlayer.setPreparedListener(null);
    subPlayer.setSeekCompleteListener(null);
  }
  
  public ArrayList getPlayList()
  {
    return playList;
  }
  
  /**
   * Replaces the list without merging and refreshes widget, notification (only while playing or
   * when one was requested) and remote control. The album-art cache size status is then 0 for a
   * non-empty list, 2 when the library has no FILE_EXIST tracks and 1 otherwise.
   */
  public synchronized void setPlayList(ArrayList playlist)
  {
    playList = playlist;
    
    updateWidget();
    
    if ((isPlaying()) || (notificationRequested))
    {
      notificationRequested = false;
      
      updateNotification(false);
    }
    updateRemoteControl();

    int status = 0;
    if (playlist.size() != 0) {
      status = 0;
    } else {
      if (analysisManager.countByResult(TrackCategory.FILE_EXIST) == 0)
      {
        status = 2;
      } else {
        status = 1;
      }

    }

    AlbumArtCache.getInstance().setSize(status);

  }
  
  /**
   * Position in milliseconds while playing or paused; 0 in any other status.
   */
  final int getPlayerPosition()
  {
    if ((isPlayingOrPaused()) && (mainPlayer != null)) {
      return mainPlayer.getCurrentPosition();
    }
    return 0;
  }
  
  /**
   * Builds a fresh list of boxed ids in play order, used to test errorTrackIds against the whole
   * play list.
   */
  private ArrayList getMusicIds()
  {
    ArrayList list = new ArrayList();
    
    for (int i = 0; i < playList.size(); i++) {
      list.add(Integer.valueOf(((MediaItem)playList.get(i)).getIndex()));
    }
    
    return list;
  }
  
  private MediaItem getCurrentMusic()
  {
    return currentMusic;
  }
  
  private synchronized void setCurrentMusic(MediaItem musicFeature)
  {
    currentMusic = musicFeature;
  }

  /**
   * Get Current Playing Title Object.
   * 
   * @return MediaItem Current Playing
   */
  public MediaItem getPlayingMusic()
  {
    // Returns a blank MediaItem rather than null when the list is empty; getPlayIndex already
    // clamps an out-of-range index to 0.
    MediaItem item = new MediaItem();
    int index = getPlayIndex();
    if ((getPlayList().size() > index) && (getPlayList().size() > 0) && (getPlayList() != null)) {
      item = (MediaItem)getPlayList().get(index);
    }
    return item;
  }

  /**
   * Get Next Playing Title Object.
   * 
   * @return MediaItem Next Playing
   */
  private MediaItem getNextMusic()
  {
    // Same fallback as getPlayingMusic, but for the position held in nextIndex.
    MediaItem item = new MediaItem();
    int index = getNextIndex();
    if ((getPlayList().size() > index) && (getPlayList().size() > 0) && (getPlayList() != null)) {
      item = (MediaItem)getPlayList().get(index);
    }
    return item;
  }
  
  /**
   * Get Player Status Snapshot Object.
   * 
   * @return PlayerSnapshot : Player Snapshot Object
   */
  public PlayerSnapshot getStatusSnapshot()
  {
    // Without a main player the snapshot keeps the values PlayerSnapshot sets itself; otherwise
    // offset carries the in point and count the out point, and all four values are converted to
    // seconds.
    PlayerSnapshot status = new PlayerSnapshot(this);
    
    if (mainPlayer != null) {
      status.position = mainPlayer.getCurrentPosition();
      status.offset = mainPlayer.getInPoint();
      status.count = mainPlayer.getOutPoint();
      status.length = mainPlayer.getDuration();
      
      status.offset = MusicUtils.toSeconds(status.offset);
      status.count = MusicUtils.toSeconds(status.count);
      status.length = MusicUtils.toSeconds(status.length);
      status.position = MusicUtils.toSeconds(status.position);
    }
    return status;
  }
  
  /**
   * Get Play Index of Play List.
   * 
   * @return int : Index of Play List
   */
  public int getPlayIndex()
  {
    // An index left past the end after the list shrank reads as 0.
    if (playIndex < getPlayList().size()) {
      return playIndex;
    }
    return 0;
  }
  
  /**
   * Stores the index only when it is inside the list, and with update set pushes widget,
   * notification, remote control, position and progress. Returns true when the index is the last
   * of a list with more than one item, which callers answer with preloadNext; for example size 5
   * and index 4 gives true, size 1 and index 0 gives false.
   */
  private synchronized boolean setPlayIndex(int index, boolean update, boolean force)
  {
    if (getPlayList().size() > index)
    {
      playIndex = index;
      if (update)
      {
        updateWidget();
        
        if ((isPlaying()) || (notificationRequested))
        {
          notificationRequested = false;
          
          updateNotification(false);
        }
        
        updateRemoteControl();
        
        notifyPlayListPosition(force);
        
        setSecondary(getPlayingMusic().getIndex(), mainPlayer.getCurrentPosition(), force);
      }
    }
    if ((getPlayList().size() - 1 == index) && (getPlayList().size() > 1)) {
      return true;
    }
    return false;
  }
  
  private int getNextIndex()
  {
    if (nextIndex < getPlayList().size()) {
      return nextIndex;
    }
    return 0;
  }
  
  /**
   * With an explicit index it is stored as given; otherwise the next position wraps, so play index
   * 4 in a list of 5 gives 0 and play index 2 gives 3.
   */
  private synchronized void setNextIndex(boolean nextIndexUse, int newNextIndex)
  {
    if (nextIndexUse) {
      nextIndex = newNextIndex;
    } else if (getPlayIndex() >= getPlayList().size() - 1) {
      nextIndex = 0;
    } else {
      nextIndex = (playIndex + 1);
    }
  }
  
  /**
   * Wraps backwards: from index 0 in a list of 5 the previous index is 4.
   */
  private int getPreviousIndex()
  {
    if (getPlayIndex() == 0) {
      return getPlayList().size() - 1;
    }
    return playIndex - 1;
  }
  
  /**
   * Get Current of Play Status.
   * 
   * @return int : Code of the current play status.
   */
  public int getPlayStatus()
  {
    return playStatus;
  }

  /**
   * Posts the change instead of applying it, so it takes effect after the current message has
   * finished on the handler thread.
   */
  private synchronized void sendSetPlayStatus(int what, boolean update) {
          Intent intent = new Intent(getApplicationContext(), MixTraxService.class);
          intent.putExtra("INTENT", ServiceCommand.SET_PLAYSTATUS.getValue());
          intent.putExtra("INTENT_PARAM_TYPE", 2);
          intent.putExtra("INTEGER", what);
          intent.putExtra("BOOLEAN", update);
          sendIntent(intent);
  }
  
  /**
   * Syncs the main player's state for PLAY and PAUSE, stores the code, then refreshes widget and
   * remote control. PLAY, or any status with forceNotification, rebuilds the foreground
   * notification; other statuses leave the foreground and drop it. Clients are told last.
   */
  private synchronized void setPlayStatus(int status, boolean forceNotification)
  {
    if (PlayStatus.PLAY.value == status) {
      mainPlayer.syncState();
    } else if (PlayStatus.PAUSE.value == status) {
      mainPlayer.syncState();
    }
    playStatus = status;
    
    updateWidget();
    
    updateRemoteControl();
    
    if (PlayStatus.PLAY.value == status) {
      updateNotification(false);
    } else if (forceNotification) {
      updateNotification(false);
    } else {
      stopForeground(true);
    }
    notifyPlayStatus(getPlayStatus());
  }
  
  private SeekState getSeekState()
  {
    return seekState;
  }
  
  private void setSeekState(SeekState newSeekState, ClientType seekType)
  {
    seekState = newSeekState;
    seekClientType = seekType;
  }
  
  public synchronized ClientType getSeekSpeed()
  {
    return seekClientType;
  }
  
  /**
   * Seeking needs a playing or paused status; a FORWARD or REWIND request is refused while either
   * seek is already running, and any other requested state is allowed. For example paused with no
   * seek plus FORWARD gives true, while REWIND during FORWARD gives false.
   */
  private boolean canSeek(SeekState newState)
  {
    boolean newFlag = false;
    
    if (isPlayingOrPaused())
    {
      SeekState currentState = getSeekState();
      
      newFlag = true;
      switch (newState)
      {
      case FORWARD: 
        switch (currentState)
        {
        case FORWARD: 
        case REWIND: 
          newFlag = false;
          break;
        default:
          break;
        }
        break;
      case REWIND: 
        switch (currentState)
        {
        case FORWARD: 
        case REWIND: 
          newFlag = false;
          break;
        default:
          break;
        }
        break;
      default:
        break;
      }
    }
    return newFlag;
  }

  /**
   * Lists of size 0 or 1 give 0; otherwise nextInt(size - 1) gives 0 to size - 2, so a list of 5
   * yields an index from 0 to 3.
   */
  private int randomIndex(ArrayList list) {
    int index = 0;
    Random random = new Random();
    if (1 >= list.size())
    {

      index = 0;
    } else {
      index = random.nextInt(list.size() - 1);
    }

    return index;
  }

  public boolean isActivated() {
          return activated;
  }

  /**
   * Only sets the flag; initializeService puts it back to false.
   */
  public void activate() {

          activated = true;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    // Starts at PAUSE so the first PLAY can go through the paused branch of startPlayback.
    playStatus = PlayStatus.PAUSE.getValue();
    audioManager = ((AudioManager)getSystemService("audio"));
    audioFocusState = AudioFocusState.NoFocusNoDuck;
    mediaButtonReceiver = new ComponentName(this, RemoteControlReceiver.class);

    // The reference owned by the service itself, released through releaseService from onDestroy.
    referenceCount += 1;

    handlerThread = new HandlerThread("MixTraxService");
    handlerThread.start();

    looper = handlerThread.getLooper();
    // Passing this as the callback makes handleMessage run on handlerThread instead of the main
    // thread.
    handler = new Handler(looper, this);

    callbacks = new ArrayList<IMixTraxCallback>();

    this.binder = new ServiceBinder(this);

    // INITIALIZE is the first message posted, so initializeService runs before any command sent
    // later.
    Intent intent = new Intent(getApplicationContext(), MixTraxService.class);
    intent.putExtra("INTENT", ServiceCommand.INITIALIZE.getValue());
    sendIntent(intent);

    ControlDispatcher.getInstance().addListener(this);

    // Created on the main thread in onCreate rather than in initializeService, so accessor events
    // can reach it before INITIALIZE has run.
    seekController = new SeekController(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    ControlDispatcher.getInstance().removeListener(this);
    releaseService();
  }

  /**
   * Runs on the handler thread as the INITIALIZE command and renames that thread. It builds all
   * per-session state; analysisManager, errorTrackIds and both players are created only when still
   * null. Mix type and playback state are reset to ALL_MIX and PLAYBACK_OK_MUSIC.
   */
  private void initializeService() {
    context = getApplicationContext();
    Thread.currentThread().setName(context.getString(R.string.SERVICE_HANDLEMESSAGE));

    seekTimer = new Timer();

    forwardSeekTask = new ForwardSeekTask(this);

    rewindSeekTask = new RewindSeekTask(this);

    notification = new Notification();

    playList = new ArrayList();

    seekState = SeekState.NONE;

    activated     = false;
    audioFocusOwner     = AudioFocusOwner.SERVICE;
    singlePlayers      = new SparseArray();
    playerStatus        = new PlayerStatus(this);
    notificationRequested        = false;

    if (analysisManager == null) {
      analysisManager = new AnalysisManager();
    }
    if (errorTrackIds == null) {
      errorTrackIds = new ArrayList();
    }

    analysisManager.initialize(context);
    analysisManager.setCallback(this);

    // With an empty library it asks isDbReady, and the result is not used.
    if (analysisManager.countByResult(TrackCategory.ALL_TRACK) == 0) {
      analysisManager.isDbReady();
    }
    
    settings = new AppSettings(context);
    ((MixTraxApplication)getApplication()).setMixType(MixType.ALL_MIX);
    ((MixTraxApplication)getApplication()).setPlaybackState(ListQueryType.PLAYBACK_OK_MUSIC);
    
    if (mainPlayer == null) {
      mainPlayer = new MixPlayer(context);
    }
    if (subPlayer == null) {
      subPlayer = new MixPlayer(context);
    }

    WakeLockManager.acquireWakeLock(context, 1);

    // Both players report to this service, so completion, error and seek events from either arrive
    // in the same handlers, which compare the player with mainPlayer and subPlayer.
    mainPlayer.setCompletionListener(this);
    mainPlayer.setErrorListener(this);
    mainPlayer.setInfoListener(this);
    mainPlayer.setPreparedListener(this);
    mainPlayer.setSeekCompleteListener(this);
    subPlayer.setCompletionListener(this);
    subPlayer.setErrorListener(this);
    subPlayer.setInfoListener(this);
    subPlayer.setPreparedListener(this);
    subPlayer.setSeekCompleteListener(this);
    
    // The notification's PendingIntents broadcast these same action names, so this receiver is
    // what turns notification and widget buttons into service work.
    mediaActionReceiver = new MediaActionReceiver(this);
    IntentFilter inFilter = new IntentFilter();
    inFilter.addAction("android.media.AUDIO_BECOMING_NOISY");
    inFilter.addAction("INTENT_ACTION_NOTIFICATION_PLAY_PAUSE");
    inFilter.addAction("INTENT_ACTION_NOTIFICATION_NEXT");
    inFilter.addAction("INTENT_ACTION_NOTIFICATION_PREVIOUS");
    inFilter.addAction("INTENT_ACTION_NOTIFICATION_CLOSE");
    inFilter.addAction("INTENT_ACTION_REMOTE_CONTROL");
    inFilter.addAction("INTENT_ACTION_WIDGET_PLAY_PAUSE");
    inFilter.addAction("INTENT_ACTION_WIDGET_NEXT");
    inFilter.addAction("INTENT_ACTION_WIDGET_UPDATE");
    inFilter.addAction("INTENT_ACTION_WIDGET_UPDATE_INFORMATION_AREA");
    inFilter.addAction("INTENT_ACTION_WIDGET_END");
    registerReceiver(mediaActionReceiver, inFilter);
    
    AlbumArtCacheHolder.getInstance().loadDummyJacket(context);
  }

  /**
   * Rebuilds the foreground notification from scratch on each call. The play button shows its on
   * image while playing or when setStop is true; the artwork falls back to a dummy drawable when
   * the cache has none. The close and next buttons appear on both layouts, the previous button
   * only on the wide one.
   */
  @SuppressLint("NewApi")
  synchronized void updateNotification(boolean setStop) {
    if (previewMode) {
      return;
    }
    
    RemoteViews contentViewSlim = new RemoteViews(getPackageName(), R.layout.notification_slim);
    RemoteViews contentViewWide = new RemoteViews(getPackageName(), R.layout.notification_wide);

    MediaItem mf = getPlayingMusic();

    contentViewSlim.setTextViewText(R.id.notifi_music_name, mf.getTitle());
    contentViewSlim.setTextViewText(R.id.notifi_artist_name, mf.getArtist());
    contentViewWide.setTextViewText(R.id.notifi_music_name, mf.getTitle());
    contentViewWide.setTextViewText(R.id.notifi_artist_name, mf.getArtist());
    if ((PlayStatus.PLAY.getValue() == getPlayStatus()) || (setStop)) {
      contentViewSlim.setImageViewResource(R.id.btn_notifi_slim_play, R.drawable.btn_notifi_slim_play_on);
      contentViewWide.setImageViewResource(R.id.btn_notifi_wide_play, R.drawable.btn_notifi_wide_play_on);
    }
    else {
      contentViewSlim.setImageViewResource(R.id.btn_notifi_slim_play, R.drawable.btn_notifi_slim_play);
      contentViewWide.setImageViewResource(R.id.btn_notifi_wide_play, R.drawable.btn_notifi_wide_play);
    }

    //Mix Name
    String mixName = MusicUtils.getCurrentMixName(context, (MixTraxApplication) getApplication());

    contentViewSlim.setTextViewText(R.id.notifi_mix_name, mixName);
    contentViewWide.setTextViewText(R.id.notifi_mix_name, mixName);

    //Mix Background
    contentViewSlim.setInt(R.id.tex_notifi_slim_mix_background, "setImageResource", NotificationBackgrounds.getSlimBackground(MixTraxApplication.getMixType().getCode()));
    contentViewWide.setInt(R.id.tex_notifi_wide_mix_background, "setImageResource", NotificationBackgrounds.getWideBackground(MixTraxApplication.getMixType().getCode()));

    // AlbumArt
    Bitmap albumArt = null;
    String artKey = "";
    String comment = "";
    artKey = mf.getDetails().getName();
    comment = mf.getComment();
    albumArt = AlbumArtCacheHolder.getInstance().getJacket(artKey, comment, true);
    if (albumArt != null)
    {
      contentViewSlim.setImageViewBitmap(R.id.btn_notifi_slim_airtwork, albumArt);
      contentViewWide.setImageViewBitmap(R.id.btn_notifi_wide_airtwork, albumArt);
    }
    else
    {
      contentViewSlim.setImageViewResource(R.id.btn_notifi_slim_airtwork, R.drawable.other_player_jacket_dummy);
      contentViewWide.setImageViewResource(R.id.btn_notifi_wide_airtwork, R.drawable.other_player_jacket_dummy);
    }

    // Each button gets its own broadcast action, so the PendingIntents stay distinct even though
    // all of them use request code 0.
    PendingIntent PendingIntentPlay_Pause =
      PendingIntent.getBroadcast(this, 0, new Intent("INTENT_ACTION_NOTIFICATION_PLAY_PAUSE"), 0);
    PendingIntent PendingIntentNext =
      PendingIntent.getBroadcast(this, 0, new Intent("INTENT_ACTION_NOTIFICATION_NEXT"), 0);
    PendingIntent PendingIntentPrev =
      PendingIntent.getBroadcast(this, 0, new Intent("INTENT_ACTION_NOTIFICATION_PREVIOUS"), 0);
    PendingIntent PendingIntentClose =
      PendingIntent.getBroadcast(this, 0, new Intent("INTENT_ACTION_NOTIFICATION_CLOSE"), 0);

    Intent intent = new Intent(context, InitialActivity.class);
    intent.setAction("android.intent.action.MAIN");
    intent.addCategory("android.intent.category.LAUNCHER");
    intent.setFlags(268435456);

    PendingIntent pendingintent = PendingIntent.getActivity(this, 0, intent, 268435456);
    
    contentViewSlim.setOnClickPendingIntent(R.id.btn_notifi_slim_play, PendingIntentPlay_Pause);
    contentViewSlim.setOnClickPendingIntent(R.id.btn_notifi_slim_forward, PendingIntentNext);
    contentViewSlim.setOnClickPendingIntent(R.id.btn_notifi_close, PendingIntentClose);

    contentViewWide.setOnClickPendingIntent(R.id.btn_notifi_wide_play, PendingIntentPlay_Pause);
    contentViewWide.setOnClickPendingIntent(R.id.btn_notifi_wide_forward, PendingIntentNext);
    contentViewWide.setOnClickPendingIntent(R.id.btn_notifi_close, PendingIntentClose);
    contentViewWide.setOnClickPendingIntent(R.id.btn_notifi_wide_reverse, PendingIntentPrev);

    Notification.Builder builder = new Notification.Builder(getApplicationContext());
    builder.setSmallIcon(R.drawable.icon_notification);
    builder.setContent(contentViewSlim);

    builder.setContentIntent(pendingintent);

    // API 21 and later get only the slim layout; API 16 to 20 also attach the wide layout as the
    // expanded view; older versions use getNotification.
    if (21 <= Build.VERSION.SDK_INT) {
      notification = builder.build();
    } else if (16 <= Build.VERSION.SDK_INT) {
      notification = builder.build();
      notification.bigContentView = contentViewWide;
    } else {
      notification = builder.getNotification();
    }
    // The id is the same fixed value on every call, so each rebuild replaces the one notification
    // rather than adding another.
    startForeground(android.R.layout.list_content, notification);
  }
  
  /**
   * Acts only while playing or paused; it registers the media button receiver each time, creates
   * the RemoteControlClient once, and then writes metadata and playback state. Every exception is
   * caught and printed, so a failure never reaches the command being handled.
   */
  private synchronized void updateRemoteControl()
  {
    try
    {
      if ( ( isPlaying() ) || (isPaused() ) )
      {
        audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);

        Intent intent;
        if (remoteControlClient == null)
        {
          intent = new Intent("android.intent.action.MEDIA_BUTTON");
          intent.setComponent(mediaButtonReceiver);


          PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);

          remoteControlClient = new RemoteControlClient(pendingIntent);

          audioManager.registerRemoteControlClient(remoteControlClient);

          remoteControlClient.setTransportControlFlags(149);
        }

        RemoteControlClient.MetadataEditor editor =
                remoteControlClient.editMetadata(true);
        
        Bitmap albumArt = null;
        String artKey = "";
        String comment = "";
        MediaItem item = getPlayingMusic();
        if (item != null)
        {
          artKey = item.getDetails().getName();
          comment = item.getComment();
          albumArt = AlbumArtCacheHolder.getInstance().getJacket(artKey, comment, true);
          if (albumArt == null)
          {
            albumArt = AlbumArtCacheHolder.getInstance().getJacketBitmap();
          }
          boolean errorFlag = false;
          // Metadata is tried three ways: with the cached or fallback artwork, again with the
          // fallback bitmap if that throws, and finally with text only.
          try
          {
            editor.clear();

            editor.putString(13, item.getArtist()).putString(1, item.getAlbum()).putString(7, item.getTitle())
              .putBitmap(100, albumArt).apply();
            errorFlag = false;
          } catch (IllegalStateException e) {
            e.printStackTrace();
            errorFlag = true;
          } catch (Exception e) {
            e.printStackTrace();
            errorFlag = true;
          }
          
          if (errorFlag)
          {
            albumArt = AlbumArtCacheHolder.getInstance().getJacketBitmap();
            try
            {
              editor.putString(13, item.getArtist()).putString(1, item.getAlbum()).putString(7, item.getTitle())
                .putBitmap(100, albumArt).apply();
              errorFlag = false;
            } catch (IllegalStateException e) {
              e.printStackTrace();
              errorFlag = true;
            } catch (Exception e) {
              e.printStackTrace();
              errorFlag = true;
            }
          }
          
          if (errorFlag) {
            editor.putString(13, item.getArtist()).putString(1, item.getAlbum()).putString(7, item.getTitle()).apply();
          }
        }
        
        // One state code for playing, another for paused and a third otherwise, chosen from the
        // same play status the widget uses.
        if (isPlaying()) {
          remoteControlClient.setPlaybackState(3);
        } else if (isPaused()) {
          remoteControlClient.setPlaybackState(2);
        } else {
          remoteControlClient.setPlaybackState(1);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public int getSetting(SettingKey key)
  {
    // Returns 0 before initializeService has created settings and after release; MIX_TYPE is read
    // from the application instead of from settings.
    int value = 0;
    if (settings != null) {
      switch (key)
      {
      case MIX_TYPE: 
        value = MixTraxApplication.getMixType().getCode();
        break;
      default: 
        value = settings.getSetting(key);
        break;
      }
    }
    return value;
  }
  
  /**
   * The returned flag is passed on by SET_SETTING_VALLE as the first argument of
   * notifySettingValue. Turning NON_STOP_MIX on takes effect only when the new query has at least
   * one analysed track and otherwise returns false with the setting unchanged. Repeating the
   * current on or off value only logs a warning and returns true.
   */
  private synchronized boolean applySettingValue(SettingKey key, int value)
  {
    boolean isInitShuffle = false;
    
    ArrayList musicList = new ArrayList();
    switch (key)
    {
    case NON_STOP_MIX: 
    {
      int data = getSetting(SettingKey.NON_STOP_MIX);
      
      if (SwitchState2.OFF.getValue() == data)
      {
        if ((SwitchState2.ON.getValue() == value) || (SwitchState2.INITIAL_ON.getValue() == value))
        {
          musicList = new ArrayList();
          // The on request asks for the hidden list with forceShuffle set, and INITIAL_ON also
          // makes queryPlayList reset the mix type and playback state.
          musicList = queryPlayList(true, true, value);
          boolean analyzed = false;
          
          if (SwitchState2.INITIAL_ON.getValue() == value) {
            value = SwitchState2.ON.getValue();
          }
          
          for (int i = 0; i < musicList.size(); i++) {
            if (MusicUtils.isTrackAnalyzed((MediaItem)musicList.get(i))) {
              analyzed = true;
              // Setting i past the end and continuing stops the scan at the first analysed track.
              i = musicList.size() + 1; continue;
            }
          }
          
          if (analyzed)
          {
            settings.setSetting(key, value);
            
            int playingID = getPlayingMusic().getIndex();
            
            // Merges the new list into the current one before the playing track is searched for.
            setPlayList(musicList, false, false);
            
            isInitShuffle = false;
            
            // Reshuffling happens only when the playing track survived into the new list.
            for (int i = 0; i < musicList.size(); i++) {
              if (playingID == ((MediaItem)musicList.get(i)).getIndex()) {
                i = musicList.size() + 1;
                
                isInitShuffle = true;
              }
            }
            ItemGroup shuffleObj;
            if (isInitShuffle)
            {
              shuffleObj = shuffle(playingID, musicList, true);
              if (shuffleObj.expanded)
              {
                setPlayIndex(0, false, false);
                musicList = shuffleObj.items;
              }
              setPlayList(musicList);

              skipToTrack(getPlayIndex());
            }
            updatePlayList(getPlayList(), false);

            setPlayIndex(getPlayIndex(), true, false);

            return true;
          }
          return false;
        }
        Logger.logWarning("Setting ERROR(ON-ON)");
        return true;
      }
      

      if (SwitchState2.OFF.getValue() == value)
      {
        settings.setSetting(key, value);
        musicList = new ArrayList();
        musicList = queryPlayList(false, false, 255);
        // Turning non-stop off appends to the current list whatever the full query has that the
        // list lacks, keeping the current order, then reloads the next track.
        setPlayList(analysisManager.appendMissing(getPlayList(), musicList));
        updatePlayList(getPlayList(), false);

        skipToTrack(getPlayIndex());

        return true;
      }
      
      Logger.logWarning("Setting ERROR(OFF-OFF)");
      return true;
    }
    case NON_STOP_MIX_STYLE: 
      settings.setSetting(key, value);
      // A style change takes effect at once only in non-stop mode, where the next track is
      // reloaded with the new style and progress is sent again.
      if (getSetting(SettingKey.NON_STOP_MIX) == SwitchState2.ON.getValue())
      {
        skipToTrack(getPlayIndex());
        setSecondary(getPlayingMusic().getIndex(), mainPlayer.getCurrentPosition(), false);
        return false;
      }
      break;
    case MIX_TYPE: 
      ((MixTraxApplication)getApplication()).setMixType(MixType.fromCode(value));
      return false;
    default: 
      settings.setSetting(key, value);
      break;
    }
    
    return false;
  }
  
  /**
   * Override Method when use Servcice Interface.
   * 
   * @param intent Servcice Interface.
   */
  @Override
  public boolean onUnbind(Intent intent)
  {
    return super.onUnbind(intent);
  }
  
  /**
   * Override Method when Re-use Servcice Interface.
   * 
   * @param intent Servcice Interface.
   */
  @Override
  public void onRebind(Intent intent)
  {
    super.onRebind(intent);
  }

  /**
   * Override Method when use Servcice Interface.
   * 
   * @param intent Servcice Interface.
   */
  @Override
  public IBinder onBind(Intent intent)
  {
    // The binder is created in onCreate, so a bind before INITIALIZE runs gets a working binder
    // while the service state is still empty.
    return binder;
  }
  
  /**
   * Register the notification of client interface.
   * 
   * @param callback : MixTrax Service Notify of Client.
   */
  public void addCallback(IMixTraxCallback callback)
  {
    // Shares the lock on this with the notify loops, so a client cannot be added while a
    // notification is iterating the list.
    synchronized (this)
    {
      callbacks.add(callback);
    }
  }
  
  /**
   * Remove the notification of client interface.
   * 
   * @param callback : MixTrax Service Notify of Client.
   */
  public void removeCallback(IMixTraxCallback callback)
  {
    synchronized (this)
    {
      callbacks.remove(callback);
    }
  }
  
  /**
   * Return the numbers of list.
   * 
   * @param result : TrackCategory
   * @return int : number of tracks in the category
   */
  public int getLibraryCount(int result)
  {
    // The integer is mapped through TrackCategory.fromValue before counting.
    return analysisManager.countByResult(TrackCategory.fromValue(result));
  }
  
  /**
   * Return the settings value Of client interface.
   * 
   * @param kind : SettingKindsCode
   * @return int : Value of Setting
   */
  public int getSettingById(int kind)
  {
    return getSetting(SettingKey.fromValue(kind));
  }
  
  /**
   * Register the settings value Of client interface.
   * 
   * @param kind : SettingKindsCode
   * @param value : Value of Setting
   * @return boolean : True - Set this value.
   */
  public synchronized boolean setSettingById(int kind, int value)
  {
    return applySettingValue(SettingKey.fromValue(kind), value);
  }
  
  /**
   * Never returns null: an index past the end or a null list gives a blank MediaItem and an error
   * log line.
   */
  private MediaItem getMusicAt(ArrayList musicList, int musicPotition)
  {
    MediaItem musicFeature = null;
    if (musicList != null) { 
      if (musicList.size() > musicPotition) { 
        musicFeature = (MediaItem)musicList.get(musicPotition);
      } else {
        musicFeature = new MediaItem();
        Logger.logError(" musicPotition(" + musicPotition + ") over musicListSize(" + musicList.size() + ")");
      }
    } else {
      musicFeature = new MediaItem();
      Logger.logError("musicList is null");
    }
    return musicFeature;
  }

  /**
   * Get Psying Title Data.
   * 
   * @return MusicAccessor : Data of Playing Title
   */
  public MusicAccessor getMusicAccessor()
  {
    MusicAccessor mAccessor = new MusicAccessor();
    
    MediaItem musicFeature = getPlayingMusic();
    mAccessor = MusicUtils.toMusicAccessor(musicFeature);

    return mAccessor;
  }

  /**
   * Get Of Current Position Data.
   * 
   * @return int : Data of Current Position
   */
  public int getCurrentPosition() {
    return getPlayerPosition();
  }

  /**
   * Send Intent to Hundler Message.
   * <p>
   * Send Message to message queue of pending rule.
   * </p>
   * @param intent : Data of intent object.
   */
  public void sendIntent(Intent intent) {
    // Each posted message takes one reference, and handleMessage returns it through releaseService
    // when the command is done. A null Intent is only logged and takes no reference.
    if (intent != null) {
      referenceCount += 1;
      handler.sendMessage(handler.obtainMessage(0, 0, 0, intent));
    } else {
      Logger.logError("sendMessage Null");
    }
  }


  /**
   * Decodes extras by parameter type: 1 reads an int array and a string array, 2 an int and a
   * boolean, 4 an int and a string array, 3 a serialized exclusion holder, and anything else one
   * int and one string into slot 0. Without a bundle the command code is 0. Every path past the
   * null check ends with releaseService.
   */
  @Override
  public boolean handleMessage(Message msg) {
    Intent intent = (Intent) msg.obj;
    if (null == intent) {
      Logger.logError("message Null");
      return false;
    }
    
    int kind = 0;
    int type = 0;
    boolean update = false;
    
    // Defaults cover parameter types that fill only slot 0: three zeros and three empty strings. A
    // type 1 or 4 message without those extras leaves the array null.
    int[] integerValues = new int[3];
    String[] stringArray = { "", "", "" };
    MusicListHolder data = null;
    
    Bundle bundle = intent.getExtras();
    if (bundle != null)
    {
      kind = bundle.getInt("INTENT", 0);
      type = bundle.getInt("INTENT_PARAM_TYPE", 0);
      if (1 == type)
      {
        integerValues = bundle.getIntArray("INTEGER_ARRAY");
        stringArray = bundle.getStringArray("STRING_ARRAY");
      }
      else if (2 == type)
      {
        integerValues[0] = bundle.getInt("INTEGER");
        update = bundle.getBoolean("BOOLEAN");
      }
      else if (4 == type)
      {
        integerValues[0] = bundle.getInt("INTEGER");
        stringArray = bundle.getStringArray("STRING_ARRAY");
      }
      else if (3 == type)
      {
        data = (MusicListHolder)bundle.getSerializable("EXCLUSION_DATA");
      }
      else
      {
        integerValues[0] = bundle.getInt("INTEGER");
        stringArray[0] = bundle.getString("STRING");
      }
    }
    
    ServiceCommand command = ServiceCommand.fromValue(kind);
    switch (command)
    {
    case INITIALIZE: 
      initializeService();
      break;
    case SET_PLAYSTATUS: 
      setPlayStatus(integerValues[0], update);
      break;
    case GET_ANALYSIS_INFORMATION: 
    {
      int songs = analysisManager.countByResult(TrackCategory.ALL_TRACK);
      int unAnalyzed = analysisManager.countByResult(TrackCategory.UN_ANALYZED);
      // The product of getUnanalyzedCount and the un-analysed track count is treated as seconds
      // and split into hours and leftover minutes; for example 7384 gives 2 hours and 3 minutes.
      int totalSeconds = analysisManager.getUnanalyzedCount() * unAnalyzed;
      notifyAnalysisInformation(songs, unAnalyzed, totalSeconds / 3600, totalSeconds % 3600 / 60, analysisManager.getAnalyzeState());
      break;
    }
    // Builds a query from the type code: BPM lists parse a level from string slot 0 (0 when null),
    // playlist lists take the id from int slot 1, album lists use strings 0 and 1, and others use
    // string 0 as name. The result is only reported to clients; the play list is not touched.
    case GET_LIST_SONG: 
    case GET_LIST_SONG_NUM: 
    {
      int queryId = integerValues[0];
      
      TrackInfo trackInfo = new TrackInfo(ListQueryType.fromValue(queryId));
      trackInfo.setVisible(false);
      if (trackInfo.getOwner() == ListQueryType.BPM_TRACK_LIST)
      {
        if (stringArray[0] != null) {
          trackInfo.setLevel(Float.parseFloat(stringArray[0]));
        } else {
          trackInfo.setLevel(0.0F);
        }
      }
      else if (queryId == ListQueryType.PLAYLIST_TRACK_LIST.getValue())
      {
        if (integerValues != null)
        {
          trackInfo.setPlaylistId(integerValues[1]);
        }
      }
      else if ((trackInfo.getOwner() == ListQueryType.ALBUM_TRACK_LIST) || 
        (trackInfo.getOwner() == ListQueryType.ALBUM_TRACK_PLAYLIST))
      {
        trackInfo.setAlbumData(new AlbumData(stringArray[0], stringArray[1]));
      }
      else
      {
        trackInfo.setName(stringArray[0]);
      }
      
      if (analysisManager.queryMusic(trackInfo))
      {
        ArrayList musicList = new ArrayList();
        musicList = trackInfo.getArtists();

        ArrayList accessors = new ArrayList();
        accessors = MusicUtils.toMusicAccessors(musicList);
        boolean createSong = false;
        if (ServiceCommand.GET_LIST_SONG_NUM == command) {
          createSong = true;
        }
        notifyMusicList(trackInfo.getOwner().getValue(), trackInfo, accessors, createSong);
        break;
      }

      ArrayList musicList = new ArrayList();
      boolean createSong = false;
      if (ServiceCommand.GET_LIST_SONG_NUM == command) {
        createSong = true;
      }
      // A failed query still sends an empty list, so the client always receives an answer.
      notifyMusicList(trackInfo.getOwner().getValue(), trackInfo, musicList, createSong);
      break;
    }
    case NEXT_MUSIC: 
      // Ignored while a seek button is held or the list is empty; the true argument sets
      // skipPending when the main player is playing.
      if (getSeekSpeed().equals(ClientType.UNKWNON) && !isEmpty(getPlayList()))
      {
        advanceTrack(false, 0, true);
      }
      break;
    case PAUSE: 
      if (!isEmpty(getPlayList()))
      {
        // Ending a held seek first seeks back to the last recorded seek position.
        if (!getSeekState().equals(SeekState.NONE)) {
          stopSeek(false);
        }
        
        // A skip is in flight, so instead of pausing the status is put back to PLAY with the
        // notification kept.
        if (isResetting())
        {
          Logger.logWarning("During Reset");
          
          setPlayStatus(PlayStatus.PLAY.value, true);
          break;
        }
        boolean fromNotification = false;
        // Int slot 0 tells whether the request came from the notification; that forces the
        // notification to stay after pausing.
        if (integerValues != null && IntentSource.NOTIFICATION.getValue() == integerValues[0]) {
          fromNotification = true;
        }
        
        // With a skip pending the pause is dropped and only the status is refreshed.
        if (skipPending == 0) {
          pausePlayback(fromNotification);
          break;
        }
        setPlayStatus(getPlayStatus(), fromNotification);
      }
      break;
    case PLAY: 
      if (!isEmpty(getPlayList()))
      {
        if (!getSeekState().equals(SeekState.NONE)) {
          stopSeek(false);
        }
        
        // Any pending reset is cleared because the following steps choose the track themselves.
        setResetting(false);
        
        int mixCode = integerValues[1];
        int source = integerValues[2];
        boolean playResume;
        int playId;
        
        // SONGLIST_MIX picks a random track: in non-stop mode a random position in the list,
        // otherwise the list is rotated at a random index and its first item taken.
        if (PlaybackSource.SONGLIST_MIX.getValue() == source)
        {
          int currentId = getCurrentMusic().getIndex();
          
          if (isNonStopMix())
          {
            int selectIndex = randomIndex(getPlayList());
            playId = getMusicAt(getPlayList(), selectIndex).getIndex();
          }
          else
          {
            setPlayList(MusicUtils.rotateSongList(randomIndex(getPlayList()), getPlayList()));
            playId = getMusicAt(getPlayList(), 0).getIndex();
          }
          
          // Compared with the snapshot from GET_LIST_PLAY, not with the live play index.
          playResume = playId == currentId;
          
          boolean reorder = isRecommendMix();
          ((MixTraxApplication)getApplication()).setMixType(MixType.fromCode(mixCode));
          
          // Reorders around the chosen id when the mix is a recommend mix, sorts otherwise; an
          // expanded result replaces the list and relocates the index.
          ItemGroup shuffleObj = shuffle(playId, getPlayList(), reorder);
          if (shuffleObj.expanded)
          {
            setPlayList(shuffleObj.items);
            if (setPlayIndex(MusicUtils.findSongIndex(shuffleObj.items, playId).count, false, false)) {
              preloadNext();
            }
            else {
              setNextIndex(false, 0);
            }
          }
        }
        else if (PlaybackSource.SONGLIST_MUSIC.getValue() == source)
        {
          // SONGLIST_MUSIC plays the given id; outside a recommend mix the list is rotated so that
          // id comes first before sorting.
          playId = integerValues[0];
          
          playResume = playId == getCurrentMusic().getIndex();
          
          ScanResult scan = MusicUtils.findSongIndex(getPlayList(), playId);
          
          boolean reorder;
          if (isRecommendMix()) {
            reorder = true;
          } else {
            setPlayList(MusicUtils.rotateSongList(scan.count, getPlayList()));
            reorder = false;
          }
          ((MixTraxApplication)getApplication()).setMixType(MixType.fromCode(mixCode));
          ItemGroup shuffleObj = shuffle(playId, getPlayList(), reorder);
          if (shuffleObj.expanded) {
            setPlayList(shuffleObj.items);
            
            if (setPlayIndex(MusicUtils.findSongIndex(shuffleObj.items, playId).count, false, false)) {
              preloadNext();
            } else {
              setNextIndex(false, 0);
            }
          }
        }
        else if (PlaybackSource.RESTART.getValue() == source)
        {
          // RESTART, posted by requestRestart, replays the current track and therefore normally
          // resumes it.
          playId = getPlayingMusic().getIndex();
          
          playResume = isCurrentTrack(playId);
        }
        else
        {
          playId = integerValues[0];
          
          playResume = isCurrentTrack(playId);
        }

        // Only list-driven sources push the new order to clients and ask them to change screen.
        if (PlaybackSource.SONGLIST_MIX.getValue() == source) {
          updatePlayList(getPlayList(), false);
          notifyScreenTransitions();
        } else if (PlaybackSource.SONGLIST_MUSIC.getValue() == source) {
          updatePlayList(getPlayList(), false);
          notifyScreenTransitions();
        } else {
          PlaybackSource.RESTART.getValue();
        }
        
        // Focus, player loading and status changes all happen in startPlayback.
        startPlayback(playId, playResume);
      }
      break;
    case PREVIOUS_MUSIC: 
      if (getSeekSpeed().equals(ClientType.UNKWNON) && !isEmpty(getPlayList()))
      {
        // When stopped, previous only moves the index back one and preloads when it lands on the
        // last item; nothing is loaded into the players.
        if (!isPlaying() && !isPaused())
        {
          setNextIndex(true, getPreviousIndex());
          if (setPlayIndex(getNextIndex(), true, false)) {
            preloadNext();
          }
          break;
        }
        
        int position = 0;
        if (integerValues != null) {
          position = integerValues[0];
        }
        
        // Example: in point 10000 ms and client position 12000 ms give a difference of 2000, so
        // the previous track is chosen; at 15000 ms the current track restarts from its in point.
        int inPoint = mainPlayer.getInPoint();
        // Within three seconds of the start, go back to the previous track; otherwise restart the current one
        if (3000 > position - inPoint)
        {
          if (isPlaying())
          {
            MediaItem mf = new MediaItem();
            mf = (MediaItem)getPlayList().get(getPreviousIndex());
            
            // When playing, the previous track is loaded into the sub player and chained, then the
            // main player is seeked past its end so its completion hands over; skipPending keeps a
            // PAUSE from stopping that switch.
            mainPlayer.setNextPlayer(null);
            loadTrack(subPlayer, mf, true);
            chainNextPlayer(mainPlayer, subPlayer, getPreviousIndex());
            setPosition(Integer.MAX_VALUE);
            skipPending = 1;
            break;
          }
          // When paused, the sub player loops and skipToTrack rotates to the previous track at
          // once.
          setLooping(subPlayer, true);
          skipToTrack(getPreviousIndex());
          break;
        }
        setPosition(inPoint);
      }
      break;
    case SET_EXCLUSION_MUSIC: 
      // The exclusion data comes from parameter type 3, the only type that reads it.
      analysisManager.queryMusicFilter(data);
      break;
    case SET_MIX_KIND: 
      ((MixTraxApplication)getApplication()).setMixType(MixType.fromCode(integerValues[0]));
      break;
    case START: 
      notifyStartService();
      break;
    // Bundle.getString returns null for a missing key, so the flag passed to startAnalysis is true
    // only when the message carried a "STRING" extra. Clients hear START or END depending on the
    // result, and requestAnalysis runs either way.
    case START_ANALYSIS: 
    {
      boolean isstartAnalysis = false;
      if (stringArray[0] != null) {
        isstartAnalysis = analysisManager.startAnalysis(AnalysisMode.fromCode(integerValues[0]), true);
      } else {
        isstartAnalysis = analysisManager.startAnalysis(AnalysisMode.fromCode(integerValues[0]), false);
      }
      if (isstartAnalysis) {
        notifyAnalysisStatus(AnalysisEvent.START.value);
      } else {
        notifyAnalysisStatus(AnalysisEvent.END.value);
      }
      analysisManager.requestAnalysis();
      break;
    }
    case STOP: 
      // STOP only blanks the widget; playback is left as it is.
      sendWidgetBroadcast("WIDJET_END");
      break;
    case STOP_ANALYSIS: 
      analysisManager.stopAnalysis();
      break;
    // Starts automatic analysis and then refreshes the list. A playlist query is re-run and merged
    // with reshuffle after clearing error tracks. This relies on currentQuery having been set by
    // an earlier successful GET_LIST_PLAY.
    case DETECTION_FOREGROUND: 
      if (analysisManager.startAnalysis(AnalysisMode.AUTO, false)) {
        notifyAnalysisStatus(AnalysisEvent.START.value);
      }
      
      analysisManager.requestAnalysis();

      if (currentQuery.getOwner() == ListQueryType.PLAYLIST_TRACK_LIST) {
        clearErrorTracks();
        setPlayList(queryPlayList(false, false, 255), true, true);
        break;
      }
      if (!previewMode) {
        updatePlayList(getPlayList(), false);
      }
      break;
    case SMART_SHUFFLE: 
    {
      // Int slot 0 chooses reorder around the playing track (RESHUFFLE), a sort by the mix type's
      // key (RESET), or an alphabetical sort for any other value.
      int mode = integerValues[0];
      
      ArrayList musicList = new ArrayList();
      musicList = getPlayList();
      int playingId = getPlayingMusic().getIndex();

      ItemGroup shuffleObj = null;
      if (ResetMode.RESHUFFLE.getValue() == mode) {
        shuffleObj = shuffle(playingId, musicList, true);
      } else if (ResetMode.RESET.getValue() == mode) {
        shuffleObj = shuffleList(0, musicList, false, ResetMode.RESET);
      } else {
        shuffleObj = shuffle(playingId, musicList, false);
      }
      
      // After a change the index is relocated to the playing id; on the last item preloadNext
      // runs, otherwise clients get the list and the next track is reloaded.
      if (shuffleObj.expanded)
      {
        setPlayList(musicList);

        if (setPlayIndex(MusicUtils.findSongIndex(musicList, playingId).count, true, false)) {
          preloadNext();
          break;
        }
        updatePlayList(musicList, false);
        setNextIndex(false, 0);
        startNextTrack();
      }
      break;
    }
    case SEEK: 
      // The client sends seconds; the player takes milliseconds, so 90 becomes 90000.
      setPosition(integerValues[0] * 1000);
      break;
    case FORWARD_MUSIC_START: 
      // A seek starts only when canSeek allows it and no client already owns one; int slot 0 names
      // the client type, which END must match.
      if ((canSeek(SeekState.FORWARD)) && (getSeekSpeed().equals(ClientType.UNKWNON)))
      {
        startSeek(SeekState.FORWARD, ClientType.fromValue(integerValues[0]));
      }
      break;
    case FORWARD_MUSIC_END: 
      if ((getSeekSpeed().equals(ClientType.fromValue(integerValues[0]))) && (getSeekState().equals(SeekState.FORWARD)))
      {
        stopSeek(false);
      }
      break;
    case REWIND_MUSIC_START: 
      if ((canSeek(SeekState.REWIND)) && (getSeekSpeed().equals(ClientType.UNKWNON)))
      {
        startSeek(SeekState.REWIND, ClientType.fromValue(integerValues[0]));
      }
      break;
    case REWIND_MUSIC_END: 
      if ((getSeekSpeed().equals(ClientType.fromValue(integerValues[0]))) && (getSeekState().equals(SeekState.REWIND)))
      {
        stopSeek(false);
      }
      break;
    // Replaces the play list from a new query. It snapshots the playing item, stores the playback
    // state, builds query parameters as GET_LIST_SONG does and derives the mix type from the query
    // id. In non-stop mode the query asks for the hidden list.
    case GET_LIST_PLAY: 
    {
      setCurrentMusic(getPlayingMusic());
      
      int nonStop = getSetting(SettingKey.NON_STOP_MIX);
      getSetting(SettingKey.MAGIC_MIX);
      int queryId = integerValues[0];
      
      ((MixTraxApplication)getApplication()).setPlaybackState(ListQueryType.fromValue(queryId));
      
      TrackInfo trackInfo = new TrackInfo(ListQueryType.fromValue(queryId));
      if (trackInfo.getOwner() == ListQueryType.BPM_TRACK_LIST)
      {
        if (stringArray[0] != null) {
          trackInfo.setLevel(Float.parseFloat(stringArray[0]));
        } else {
          trackInfo.setLevel(0.0F);
        }
      }
      else if (trackInfo.getOwner() == ListQueryType.PLAYLIST_TRACK_LIST)
      {
        if (integerValues != null) {
          trackInfo.setPlaylistId(integerValues[1]);
        }
      }
      else if ((trackInfo.getOwner() == ListQueryType.ALBUM_TRACK_LIST) || 
        (trackInfo.getOwner() == ListQueryType.ALBUM_TRACK_PLAYLIST))
      {
        trackInfo.setAlbumData(new AlbumData(stringArray[0], stringArray[1]));
      }
      else
      {
        trackInfo.setName(stringArray[0]);
      }
      
      int mixCode;
      if (ServiceCommand.GET_LIST_PLAY == command)
      {
        mixCode = MusicUtils.toMixTypeCode(queryId);
        
        ((MixTraxApplication)getApplication()).setMixType(MixType.fromCode(mixCode));
      } else {
        mixCode = 0;
      }
      
      OnOffState.ON.getValue();
      if (SwitchState2.ON.getValue() == nonStop) {
        trackInfo.setHidden(true);
      }

      if (analysisManager.queryMusic(trackInfo))
      {
        ArrayList musicList = new ArrayList();
        musicList = trackInfo.getArtists();
        
        currentQuery = trackInfo;
        
        // The first successful query shuffles around a random track and starts at index 0.
        if (!initialized)
        {
          if (musicList.size() > 0) {
            ItemGroup shuffleObj = shuffle(((MediaItem)musicList.get(randomIndex(musicList))).getIndex(), musicList, isRecommendMix());
            if (shuffleObj.expanded) {
              musicList = shuffleObj.items;
            }
          }
          
          setPlayIndex(0, false, false);
          setPlayList(musicList);
        }
        else if (1 == type && PlaybackSource.LINK_GATE_MIX.getValue() == integerValues[1])
        {
          int selectId = integerValues[2];
          boolean reorder = isRecommendMix();
          ((MixTraxApplication)getApplication()).setMixType(MixType.fromCode(mixCode));
          ItemGroup shuffleObj = shuffle(selectId, musicList, reorder);
          if (shuffleObj.expanded) {
            musicList = shuffleObj.items;
          }
          setPlayList(musicList);

          if (setPlayIndex(MusicUtils.findSongIndex(musicList, selectId).count, false, false)) {
            preloadNext();
          } else {
            setNextIndex(false, 0);
            startNextTrack();
          }
        }

        if (ServiceCommand.GET_LIST_PLAY_NUM == command) {
          updatePlayList(musicList, true);
        } else {
          updatePlayList(musicList, false);
        }

        // Only the first query loads the players, and initialized is set after skipToTrack so that
        // call runs with the flag still false.
        if (!initialized) {
          skipToTrack(getPlayIndex());
          initialized = true;
        }
      }
      break;
    }
    case GET_PLAY_LIST_INFO: 
      // Reports progress of the current main player on request.
      setSecondary(getPlayingMusic().getIndex(), mainPlayer.getCurrentPosition(), false);
      break;
    // Runs a lighter query (BPM level or name only) and sends the result through the count
    // variant; updatePlayList with true leaves the play list unchanged.
    case GET_LIST_PLAY_NUM: 
    {
      int nonStop = getSetting(SettingKey.NON_STOP_MIX);
      int queryId = integerValues[0];
      TrackInfo trackInfo = new TrackInfo(ListQueryType.fromValue(queryId));
      if (trackInfo.getOwner() == ListQueryType.BPM_TRACK_LIST)
      {
        if (stringArray[0] != null) {
          trackInfo.setLevel(Float.parseFloat(stringArray[0]));
        } else {
          trackInfo.setLevel(0.0F);
        }
      }
      else
      {
        trackInfo.setName(stringArray[0]);
      }
      if (SwitchState2.ON.getValue() == nonStop) {
        trackInfo.setHidden(true);
      }
      if (analysisManager.queryMusic(trackInfo)) {
        updatePlayList(trackInfo.getArtists(), true);
      }
      break;
    }
    case SET_EXCLUSION_MUSIC_END: 
      // Posted by onStatus after a successful analysis; re-queries and merges with forced
      // reshuffle so newly analysed tracks join the order.
      setPlayList(queryPlayList(false, false, 255), true, true);
      break;
    // Posted by the focus handlers so that player calls run on the handler thread.
    case AUDIO_FOCUS_PLAY: 
      resumeAfterFocusGain();
      break;
    case AUDIO_FOCUS_PAUSE: 
      releaseFocusAndPause();
      break;
    case SINGLE_PLAY_PREPARE: 
      // The player is created before queueSinglePlay posts PAUSE and SINGLE_PLAY, so it exists
      // when SINGLE_PLAY runs.
      prepareSinglePlayer(integerValues[0]);
      
      queueSinglePlay(integerValues[0], stringArray[0], stringArray[1]);
      break;
    case SINGLE_PLAY: 
      startSinglePlayer(integerValues[0], stringArray[0], stringArray[1]);
      break;
    case SINGLE_STOP: 
      // Stopping with resume true lets the main player restart if it was playing before the clip.
      stopSinglePlayer(integerValues[0], true);
      
      releaseSinglePlayer(integerValues[0]);
      break;
    case FINISH: 
      releaseResources();
      break;
    case DIFFERENCE_IN_DB_AND_MEDIASTORE: 
      notifyDbDifference();
      break;
    case CHECK_DB_AND_MEDIASTORE: 
      analysisManager.requestAnalysis();
      break;
    case SYNC_DB_AND_MEDIASTORE: 
    {
      // While syncing is true, requestDbCheck posts nothing, so loads during the sync do not start
      // another check.
      syncing = true;
      if (isPlaying() && !isEmpty(getPlayList())) {
        pausePlayback(false);
      }
      
      analysisManager.enableDbSync();

      AnalysisMode mode = AnalysisMode.AUTO;
      int state = analysisManager.getAnalyzeState();
      boolean wasAnalyzing;
      
      // Running analysis is stopped and its mode remembered so it can be restarted after the
      // database is refreshed.
      if (state == AnalyzeState.E_AUTO_ANALYZE.getCode())
      {
        mode = AnalysisMode.AUTO;
        analysisManager.stopAnalysis();
        wasAnalyzing = true;
      }
      else if (state == AnalyzeState.E_MANAL_ANALYZE.getCode())
      {
        mode = AnalysisMode.MANUAL;
        analysisManager.stopAnalysis();
        wasAnalyzing = true;
      }
      else
      {
        wasAnalyzing = false;
      }
      
      analysisManager.isDbReady();
      
      boolean restartAnalysis = wasAnalyzing || analysisManager.countByResult(TrackCategory.UN_ANALYZED) >= 0;
      
      analysisManager.pruneRecentTracks();

      clearErrorTracks();
      // The list is rebuilt from the refreshed database and merged with the current one, with
      // reshuffle forced.
      setPlayList(queryPlayList(false, false, 255), true, true);
      
      if ((restartAnalysis) && 
        (analysisManager.startAnalysis(mode, analysisManager.isForceUpdate()))) {
        notifyAnalysisStatus(AnalysisEvent.START.value);
      }
      
      analysisManager.disableDbSync();
      syncing = false;
      break;
    }
    case SET_SETTING_VALLE: 
      // Int slot 0 is the setting kind and slot 1 the value; the result of applying it goes to
      // clients along with both.
      notifySettingValue(setSettingById(integerValues[0], integerValues[1]), integerValues[0], integerValues[1]);
      break;
    case STOP_SINGLE_PLAYER: 
      // Backwards because each release removes an entry from the array being walked.
      for (int i = singlePlayers.size() - 1; i >= 0; i--)
      {
        int key = singlePlayers.keyAt(i);
        stopSinglePlayer(key, false);
        releaseSinglePlayer(key);
      }
      break;
    default: 
      break;
    }
    
    // Returns the reference sendIntent took for this message; after onDestroy, the last pending
    // message triggers teardown here.
    releaseService();

    return true;
  }

  /**
   * Sends nothing once referenceCount has dropped to zero. The BPM extra is the playing item's
   * player value truncated to an integer, or empty for an empty list, which also disables the
   * widget buttons.
   */
  final synchronized void updateWidget() {
    if (referenceCount > 0) {
      if (!widgetEnabled && getSetting(SettingKey.PREVIEW_LANGUAGE) != 0) {
        widgetEnabled = true;
      }
      if (widgetEnabled) {
        MediaItem mf = getPlayingMusic();

        String title = mf.getTitle();
        String artist = mf.getArtist();
        String music = mf.getDetails().getName();
        String artwork = mf.getComment();
        String mixName = MusicUtils.getCurrentMixName(getApplicationContext(), (MixTraxApplication)getApplication());
        String bpm = String.valueOf((int)mf.getPlayerX());

        boolean isEnable = false;

        if (getPlayList().size() > 0) {
          String bpmStr = getResources().getString(R.string.bpm_text);
          new StringBuffer().append(bpm).append(bpmStr).toString();
          isEnable = true;
        } else {
          bpm = "";
        }
        int currentPlayStatus = getPlayStatus();
        int mixType = getSetting(SettingKey.MIX_TYPE);
        int nonStop = getSetting(SettingKey.NON_STOP_MIX);
        int magicMix = getSetting(SettingKey.MAGIC_MIX);
        int colorID = 0;

        Intent intent = new Intent(this, WidgetProvider.class);
        intent.setAction("WIDJET_UPDATE");
        colorID = getSetting(SettingKey.THEME_TYPE);

        intent.putExtra("EXTRA_WIDGET_TITLE", title);
        intent.putExtra("EXTRA_WIDGET_ARTIST", artist);
        intent.putExtra("EXTRA_WIDGET_MUSIC", music);
        intent.putExtra("EXTRA_WIDGET_ARTWOK", artwork);
        intent.putExtra("EXTRA_WIDGET_PLAY_STATUS", currentPlayStatus);
        intent.putExtra("EXTRA_WIDGET_MIX_TYPE", mixType);
        intent.putExtra("EXTRA_WIDGET_BUTTON_ENABLE_STATE", isEnable ? 1 : 0);
        intent.putExtra("EXTRA_WIDGET_NON_STOP_MIX", nonStop);
        intent.putExtra("EXTRA_WIDGET_MAGIC_MIX", magicMix);
        intent.putExtra("EXTRA_WIDGET_MIX_NAME", mixName);
        intent.putExtra("EXTRA_WIDGET_BPM", bpm);
        intent.putExtra("EXTRA_SONG_INFOMATION_AREA_STATE", infoAreaState.getValue());
        intent.putExtra("EXTRA_WIDGET_STARTED", true);
        intent.putExtra("EXTRA_WIDGET_THEME", colorID);

        sendBroadcast(intent);
      }
    }
  }
  
  /**
   * Sends blank track data; "WIDJET_END" selects the end action with the started flag false, and
   * any other id sends an update with started true.
   */
  private void sendWidgetBroadcast(String widget_process_id)
  {
    int colorID = 0;


    Intent intent = new Intent(this, WidgetProvider.class);
    if (widget_process_id.equals("WIDJET_END")) {
      intent.setAction("WIDJET_END");
    } else {
      intent.setAction("WIDJET_UPDATE");
    }
    colorID = getSetting(SettingKey.THEME_TYPE);
    
    intent.putExtra("EXTRA_WIDGET_TITLE", "");
    intent.putExtra("EXTRA_WIDGET_ARTIST", "");
    intent.putExtra("EXTRA_WIDGET_MUSIC", "");
    intent.putExtra("EXTRA_WIDGET_ARTWOK", "");
    intent.putExtra("EXTRA_WIDGET_PLAY_STATUS", PlayStatus.NONE.getValue());
    intent.putExtra("EXTRA_WIDGET_MIX_TYPE", MixType.NONE.getCode());
    intent.putExtra("EXTRA_WIDGET_BUTTON_ENABLE_STATE", 0);
    intent.putExtra("EXTRA_WIDGET_NON_STOP_MIX", 0);
    intent.putExtra("EXTRA_WIDGET_MAGIC_MIX", 0);
    intent.putExtra("EXTRA_WIDGET_MIX_NAME", "");
    intent.putExtra("EXTRA_WIDGET_BPM", "");
    intent.putExtra("EXTRA_SONG_INFOMATION_AREA_STATE", InfoAreaState.NONE.getValue());
    intent.putExtra("EXTRA_WIDGET_THEME", colorID);
    if (widget_process_id.equals("WIDJET_END")) {
      intent.putExtra("EXTRA_WIDGET_STARTED", false);
    } else {
      intent.putExtra("EXTRA_WIDGET_STARTED", true);
    }
    sendBroadcast(intent);
  }
  
  /**
   * The check itself runs later as a queued DIFFERENCE_IN_DB_AND_MEDIASTORE command that notifies
   * clients.
   */
  private synchronized void requestDbCheck() {
    if (syncing) {
      return;
    }
    Intent intent = new Intent(context, MixTraxService.class);

    intent.putExtra("INTENT", ServiceCommand.DIFFERENCE_IN_DB_AND_MEDIASTORE.getValue());
    intent.putExtra("INTENT_PARAM_TYPE", 0);
    sendIntent(intent);
  }
  

  /**
   * YEAR sorts by year, TEMPO by BPM and ALBUM by album track id; every other mix type sorts
   * alphabetically.
   */
  private SortKey toSortKey(MixType type) {
    SortKey sortKey = SortKey.UNKNWON;
    
    switch (type) {
    case YEAR: 
      sortKey = SortKey.YEAR;
      break;
    case TEMPO: 
      sortKey = SortKey.BPM;
      break;
    
    case ALBUM: 
      sortKey = SortKey.ALBUM_TRACK_ID;
      break;

    default: 
      sortKey = SortKey.ABC;
      break;
    }
    
    return sortKey;
  }

  /**
   * With isRemix, analysisManager.reorderTracks works on the given list and its boolean becomes
   * expanded. Otherwise sortTracks returns the list to use and expanded stays true. RESET sorts by
   * the mix type's key, any other mode alphabetically, and the non-stop setting is passed either
   * way.
   */
  private ItemGroup shuffleList(int firstIndex, ArrayList inputList, boolean isRemix, ResetMode resetMode) {
    boolean expanded  = true;
    ItemGroup shuffleObj = new ItemGroup();

    boolean isNonStop = false;
    if (SwitchState2.ON.getValue() == getSetting(SettingKey.NON_STOP_MIX)) {
      isNonStop = true;
    }

    MixType type = MixTraxApplication.getMixType();
    if (isRemix)
    {
      expanded  = analysisManager.reorderTracks(firstIndex, type, isNonStop, inputList);
    }
    else {
      SortKey sortKey  = SortKey.UNKNWON;
      
      if (resetMode == ResetMode.RESET) {
        sortKey  = toSortKey(type);
      } else {
        sortKey  = SortKey.ABC;
      }
      inputList  = analysisManager.sortTracks(firstIndex, sortKey, isNonStop, inputList);
    }
    shuffleObj.items  = inputList;
    shuffleObj.expanded = expanded;

    return shuffleObj;
  }


  /**
   * Always uses RESHUFFLE mode, so the non-remix path sorts alphabetically.
   */
  private ItemGroup shuffle(int firstIndex, ArrayList inputList, boolean isRemix) {
    return shuffleList(firstIndex, inputList, isRemix, ResetMode.RESHUFFLE);
  }

  private synchronized void startSeek(SeekState newSeekState, ClientType seekType) {
    setSeekState(newSeekState, seekType);

    // A cancelled Timer cannot schedule again, so a new one is made for every seek.
    if (seekTimer != null) {
      seekTimer.cancel();
    }
    seekTimer = new Timer();

    // Snapshots the main player; seekPosition is where stopSeek(false) will return to.
    seekInPoint = mainPlayer.getInPoint();
    seekPosition = mainPlayer.getCurrentPosition();
    seekOutPoint = mainPlayer.getOutPoint();

    if (SeekState.FORWARD.equals(newSeekState))
    {
      // A TimerTask can be scheduled only once, so a fresh task is built each time; it runs at
      // once and then every 1000 ms.
      forwardSeekTask = null;
      forwardSeekTask = new ForwardSeekTask(this);
      seekTimer.schedule(forwardSeekTask, 0L, 1000L);
    }
    else if (SeekState.REWIND.equals(newSeekState))
    {
      rewindSeekTask = null;
      rewindSeekTask = new RewindSeekTask(this);
      seekTimer.schedule(rewindSeekTask, 0L, 1000L);
    }
  }
  
  /**
   * With keepPosition false the player is seeked back to seekPosition before the timer stops. The
   * seek state is reset to NONE even when no timer was running.
   */
  private synchronized void stopSeek(boolean keepPosition)
  {
    if (seekTimer != null)
    {
      if (!keepPosition) {
        setPosition(seekPosition);
      }
      
      seekTimer.cancel();
      seekTimer = null;
      seekInPoint = 0;
      seekPosition = 0;
      seekOutPoint = 0;
    }

    setSeekState(SeekState.NONE, ClientType.UNKWNON);
  }
  

  private void notifyDbDifference()
  {
    synchronized (this)
    {
      // Runs under the lock on this, like every notify loop, so the callback list cannot change
      // while it is iterated.
      for (IMixTraxCallback callback : callbacks)
      {
        callback.notifyDifferenceInDBandMediaStore();
      }
    }
  }
  

  /**
   * 
   * @param status
   */
  private void notifyAnalysisStatus(int status)
  {
    synchronized (this)
    {
      for (IMixTraxCallback callback : callbacks)
      {
        callback.notifyAnalysisStatus(status);
      }
    }
  }
  

  private void notifyAnalysisInformation(int songs, int unAnalyzed, int hour, int minute, int state)
  {
    synchronized (this)
    {
      for (IMixTraxCallback callback : callbacks)
      {
        callback.notifyAnalysisInformation(songs, unAnalyzed, hour, minute, state);
      }
    }
  }
  

  /**
   * Converts the accessors into song lists for the query type, then sends them through the count
   * variant when snsure is true and through the plain variant otherwise.
   */
  private void notifyMusicList(int type, TrackInfo trackInfo, ArrayList num, boolean snsure)
  {
    ArrayList musicList = new ArrayList();

    musicList = MusicUtils.createSongLists(ListQueryType.fromValue(type), num, trackInfo);
    if (num != null) {
      for (int i = 0; i < num.size(); i++) {}
    }
    
    synchronized (this)
    {
      for (IMixTraxCallback  callback : callbacks)
      {
        if (snsure) {
          callback.notifyMusicListNum(type, musicList);
          continue;
        }
        callback.notifyMusicList(type, musicList);
      }
    }
  }
  
  /**
   * 
   * @param musicList
   * @param isNumReload
   */
  private void updatePlayList(ArrayList musicList, boolean isNumReload)
  {
    notifyPlayList(musicList, isNumReload, PlaybackEvent.UPDATED);
  }
  
  /**
   * Unless only counts are reloaded, the list is stored first, so the index read next is already
   * clamped to the new list.
   */
  private void notifyPlayList(ArrayList musicList, boolean isNumReload, PlaybackEvent update)
  {
    if (!isNumReload) {
      setPlayList(musicList);
    }
    int currentIndex = getPlayIndex();
    
    ArrayList MusicAccessors = new ArrayList();
    
    MusicAccessors = MusicUtils.toMusicAccessors(musicList);
    for (int i = 0; i < musicList.size(); i++) {}
    synchronized (this)
    {
      for (IMixTraxCallback callback : callbacks)
      {
        if (isNumReload) {
          callback.notifyPlayListNum(MusicAccessors);
          continue;
        }
        callback.notifyPlayList(MusicAccessors, currentIndex, update);
      }
    }
  }
  
  private void notifyScreenTransitions() {
    synchronized (this) {
      for (IMixTraxCallback callback : callbacks)
      {
        callback.notifyScreenTransitions();
      }
    }
  }
  
  private void notifyPlayStatus(int status)
  {
    synchronized (this)
    {
      for (IMixTraxCallback callback : callbacks)
      {
        callback.notifyPlayStatus(status);
      }
    }
  }
  

  /**
   * The count flag sent to clients is 1 for a reload and 0 otherwise.
   */
  private void notifyPlayListPosition(boolean isNumReload)
  {
    int index = getPlayIndex();
    int id = getPlayingMusic().getIndex();
    
    int num = 0;
    if (isNumReload) {
      num = 1;
    }
    
    synchronized (this)
    {
      for (IMixTraxCallback callback : callbacks)
      {
        callback.notifyCurrentPlayListPosition(id, index, num);
      }
    }
  }
  

  /**
   * During a skip the sub player and the next item's id are reported, since the main player is
   * about to be replaced. In point, out point, duration and the given position are all converted
   * to seconds; the pause flag is 1 when playBackStatus is true.
   */
  void setSecondary(int id, int msec, boolean playBackStatus)
  {
    MixPlayer player = null;

    if (isResetting())
    {
      player = subPlayer;
      id = getNextMusic().getIndex();
    }
    else
    {
      player = mainPlayer;
    }
    
    int inPoint = player.getInPoint();
    int outPoint = player.getOutPoint();
    int duration = player.getDuration();
    player.getCurrentPosition();
    
    inPoint = MusicUtils.toSeconds(inPoint);
    outPoint = MusicUtils.toSeconds(outPoint);
    duration = MusicUtils.toSeconds(duration);
    
    msec = MusicUtils.toSeconds(msec);
    
    int seekStateValue = getSeekState().getValue();
    
    int pauseFlag = playBackStatus ? 1 : 0;
    
    synchronized (this)
    {
      for (IMixTraxCallback  callback : callbacks)
      {
        callback.notifyPlayProgress(id, duration, inPoint, outPoint, msec, seekStateValue, pauseFlag);
      }
    }
  }


  /**
   * 
   * @param doTelop
   * @param settingKindsCode
   * @param value
   */
  private void notifySettingValue(boolean doTelop, int settingKindsCode, int value)
  {
    synchronized (this)
    {
      for (IMixTraxCallback callback : callbacks)
      {
        callback.notifySettingValue(doTelop, settingKindsCode, value); 
      }
    }
  }
  
  private void notifyStartService()
  {
    synchronized (this)
    {
      for (IMixTraxCallback callback : callbacks)
      {
        callback.notifyStartService();
      }
    }
  }
  
  /**
   * True when at least one client was told; releaseResources disconnects the service itself only
   * when nobody was there to hear.
   */
  private boolean notifyServiceEnd()
  {
    boolean isSuccess = false;
    synchronized (this)
    {
      if (callbacks.size() != 0) {
        isSuccess = true;
      }
      for (IMixTraxCallback callback : callbacks)
      {
        callback.notifyEndService();
      }
    }
    return isSuccess;
  }
  

  /**
   * Marks the playing id as recently played and stops and releases every single-player clip before
   * starting. An IllegalStateException is logged and gives false.
   */
  private boolean startPlayer(MixPlayer player)
  {
    boolean isSetStart = false;
    
    int nowPlayingId = getPlayingMusic().getIndex();
    analysisManager.addRecentTrack(nowPlayingId);
    
    for (int i = singlePlayers.size() - 1; i >= 0; i--)
    {
      int key = singlePlayers.keyAt(i);
      stopSinglePlayer(key, false);
      releaseSinglePlayer(key);
    }
    
    try
    {
      player.start();

      isSetStart = true;
    } catch (IllegalStateException e) {
      Logger.logError("IllegalStateException" + e);
    }
    return isSetStart;
  }
  
  /**
   * False only when the player throws IllegalStateException; the status is left for the caller to
   * set.
   */
  private boolean pausePlayer(MixPlayer player) {
    boolean isSetPause = true;
    try
    {
      player.pause();
    } catch (IllegalStateException e) {
      Logger.logError("IllegalStateException" + e);
      isSetPause = false;
    }
    return isSetPause;
  }
  
  private boolean resetPlayer(MixPlayer player, boolean isStop)
  {
    boolean isSetReset = true;
    try {
      player.reset(isStop);
    } catch (IllegalStateException e) {
      Logger.logError("IllegalStateException" + e);
      isSetReset = false;
    }
    return isSetReset;
  }
  

  private void setLooping(MixPlayer player, boolean looping)
  {
    player.setLooping(looping);
  }
  
  /**
   * The result is ignored by loadTrack, so a failed prepare only leaves a log line.
   */
  private boolean preparePlayer(MixPlayer player)
  {
    boolean loaded = true;
    try
    {
      player.prepare();
    }
    catch (IOException e)
    {
      Logger.logError("IOException" + e);
      loaded = false;
    }
    catch (IllegalStateException e) {
      Logger.logError("IllegalStateException" + e);
      loaded = false;
    }

    return loaded;
  }
  

  /**
   * The mode type is 0 with non-stop off, otherwise 1, 2 or 3 for STANDARD, SIMPLE and ACTIVE and
   * 0 for any other style. Tempo comes from the item's analysis, or 1.0 without one. Exceptions
   * from setDataSource are logged and the player is left as it was.
   */
  private void prepareTrack(MixPlayer player, MediaItem item)
  {
    int Mode_Type = 0;
    String location = item.getDetails().getName();
    String displayName = item.getDetails().getNote();
    
    int nonStop = getSetting(SettingKey.NON_STOP_MIX);

    if (SwitchState2.OFF.getValue() != nonStop) {
      int value = getSetting(SettingKey.NON_STOP_MIX_STYLE);
      DisplayMode style = DisplayMode.fromValue(value);
      switch (style) {
      case STANDARD: 
        Mode_Type = 1;
        break;
      case SIMPLE: 
        Mode_Type = 2;
        break;
      case ACTIVE: 
        Mode_Type = 3;
        break;
      default:
        break;
      }
    }
    
    MusicAnalysisInfo playerProfile = item.getPlayer();
    float tempo = 1.0F;
    if (playerProfile != null) {
      tempo = playerProfile.getTempo();
    } else {
      isNonStopMix();
    }
    
    try
    {
      // Path checks start only after the first list load, so the initial load posts no difference
      // check.
      if (initialized && analysisManager.queryMusicFilterByPath(item.getDetails().getName())) {
        requestDbCheck();
      }

      player.setDataSource(location, displayName, Mode_Type, tempo, playerProfile);
    } catch (IOException e) {
      Logger.logError("IOException(" + e + ")");
    } catch (IllegalArgumentException e) {
      Logger.logError("IllegalArgumentException(" + e + ")");
    } catch (IllegalStateException e) {
      Logger.logError("IllegalStateException(" + e + ")");
    }
  }
  
  /**
   * Chaining is skipped when both arguments are the same player; otherwise the index becomes
   * nextIndex. The recent-track record happens only while playing.
   */
  private synchronized void chainNextPlayer(MixPlayer player1, MixPlayer player2, int index)
  {
    if (player1 != player2)
    {
      setNextIndex(true, index);
      player1.setNextPlayer(player2);
    }
    
    if (isPlaying())
    {
      analysisManager.addRecentTrack(getPlayingMusic().getIndex());
    }
  }
  
  /**
   * Takes focus, finds the id in the list and does nothing more when it is absent. Paused with
   * resume reloads the next track, starts the main player and pushes the index; playing with
   * resume only reloads the next track. Playing a new track resets both players first; any other
   * status loads both and starts. The status becomes PLAY only when start succeeded.
   */
  private synchronized void startPlayback(int Id, boolean playResume) {
    boolean change = false;
    acquireFocus(AudioFocusOwner.SERVICE);
    
    MediaItem musicFeature = null;
    musicFeature = new MediaItem();
    
    ScanResult scan = MusicUtils.findSongIndex(getPlayList(), Id);
    
    if (scan.found)
    {
      int index = scan.count;
      
      MediaItem nowPlayItem = getMusicAt(getPlayList(), index);
      
      if (setPlayIndex(index, false, false)) {
        preloadNext();
      }
      
      setNextIndex(false, 0);

      musicFeature = getMusicAt(getPlayList(), getNextIndex());
      
      if ((isPaused()) && (playResume))
      {
        startNextTrack();
        
        change = startPlayer(mainPlayer);
        
        setPlayIndex(index, true, true);
      }
      else if (isPlaying()) {
        if (playResume)
        {
          startNextTrack();
        }
        else
        {
          resetPlayer(mainPlayer, false);
          resetPlayer(subPlayer, false);
          
          loadTrack(mainPlayer, nowPlayItem, true);
          
          loadTrack(subPlayer, musicFeature, true);
          
          chainNextPlayer(mainPlayer, subPlayer, getNextIndex());

          change = startPlayer(mainPlayer);
        }
      }
      else
      {
        loadTrack(mainPlayer, nowPlayItem, true);

        loadTrack(subPlayer, musicFeature, true);

        chainNextPlayer(mainPlayer, subPlayer, getNextIndex());

        change = startPlayer(mainPlayer);
      }

      if (change)
      {
        setPlayStatus(PlayStatus.PLAY.value, false);
      }
      else
      {
        setPlayStatus(getPlayStatus(), false);
      }
    }
  }
  
  /**
   * Merges a newly queried list into the current one and keeps playback on a track that survives.
   * An empty new list instead resets the application to all mix and re-queries; if non-stop mode
   * still gives nothing, it is turned off and the query retried.
   */
  private void setPlayList(ArrayList musicList, boolean isNumReload, boolean isForceReShuffle)
  {
    ArrayList currentList = new ArrayList();
    
    if (!isEmpty(musicList))
    {
      currentList = getPlayList();
      int playId = getPlayingMusic().getIndex();
      int currentIndex = getPlayIndex();

      // computeTrackDiff returns the merged items, whether and where the playing id was found, and
      // finished and cancelled flags.
      AnalysisRequest request = analysisManager.computeTrackDiff(musicList, currentList, playId);
      ArrayList mergedList = request.items;
      int nowPlayingId = ((MediaItem)mergedList.get(0)).getIndex();
      SparseIntArray indexMap = new SparseIntArray();
      
      int listSize = currentList.size();
      
      int startIndex = 0;
      // When the playing track is gone, the merged list is mapped id to index and the old list is
      // walked forward from the current index; for example with old list A, B, C, D playing B, and
      // only D surviving at merged index 2, playback continues at 2 with D.
      if (!request.musicData.found)
      {
        analysisManager.buildIndexMap(indexMap, mergedList);
        // Continue from the first following track that is still in the new list
        for (int i = currentIndex + 1; i < listSize; i++)
        {
          int testId = ((MediaItem)currentList.get(i)).getIndex();
          int foundIndex = indexMap.get(testId, -1);
          if (foundIndex != -1)
          {
            startIndex = foundIndex;
            nowPlayingId = testId;
            break;
          }
        }
      }
      else
      {
        startIndex = request.musicData.count;
        
        nowPlayingId = ((MediaItem)mergedList.get(startIndex)).getIndex();
      }

      // A forced reshuffle happens only when the diff reports finished, and the index is relocated
      // to the chosen track afterwards.
      if ((request.finished) && (isForceReShuffle))
      {
        ItemGroup shuffleObj = shuffleList(nowPlayingId, mergedList, isRecommendMix(), ResetMode.RESHUFFLE);
        
        if (shuffleObj.expanded) {
          mergedList = shuffleObj.items;
          
          ScanResult scan = MusicUtils.findSongIndex(mergedList, nowPlayingId);
          if (scan.found) {
            startIndex = scan.count;
          }
        }
      }

      PlaybackEvent playbackEvent = PlaybackEvent.UNKNWON;
      // A cancelled diff is reported as NOT_UPDATED; otherwise UPDATED, plus an initial-analysis
      // end notice when the manager reports an update.
      if (request.cancelled)
      {
        playbackEvent = PlaybackEvent.NOT_UPDATED;
      }
      else
      {
        playbackEvent = PlaybackEvent.UPDATED;
        if (analysisManager.checkAnalyzeUpdate() == UpdateMode.UPDATE) {
          notifyAnalysisStatus(AnalysisEvent.INITAL_END.value);
        }
      }

      // With isNumReload clients receive the merged list before it is stored; notifyPlayList with
      // false also stores it.
      if (isNumReload)
      {
        notifyPlayList(mergedList, false, playbackEvent);
      }
      
      setPlayList(mergedList);
      
      // Same position after the merge: the next track is reloaded only when the list really
      // changed. Otherwise the index moves, with updates only when isNumReload is true.
      if (request.musicData.found) {
        if (currentIndex == startIndex)
        {
          if (playbackEvent != PlaybackEvent.NOT_UPDATED)
          {
            setNextIndex(false, 0);
            startNextTrack();
          }
        } else if (setPlayIndex(startIndex, isNumReload, false)) {
          preloadNext();
        }
        else {
          setNextIndex(false, 0);
          startNextTrack();
        }
      }
      else {
        if (setPlayIndex(startIndex, isNumReload, false)) {
          preloadNext();
        }
        skipToTrack(getPlayIndex());
      }
    }
    else
    {
      ((MixTraxApplication)getApplication()).setMixType(MixType.ALL_MIX);
      ((MixTraxApplication)getApplication()).setPlaybackState(ListQueryType.PLAYBACK_OK_MUSIC);
      ((MixTraxApplication)getApplication()).setTitle(context.getString(R.string.DJ006));
      
      int nonStop = getSetting(SettingKey.NON_STOP_MIX);
      
      if (SwitchState2.ON.getValue() == nonStop) {
        currentList = queryPlayList(false, false, 255);
        // Non-stop mode with no result is turned off through applySettingValue and the query
        // repeated without the hidden filter.
        if (isEmpty(currentList)) {
          applySettingValue(SettingKey.NON_STOP_MIX, SwitchState2.OFF.getValue());
          currentList = queryPlayList(false, false, 255);
        }
      } else {
        currentList = queryPlayList(false, false, 255);
      }
      
      if (!isEmpty(currentList))
      {
        ItemGroup shuffleObj = shuffleList(((MediaItem)currentList.get(randomIndex(currentList))).getIndex(), currentList, isRecommendMix(), ResetMode.RESHUFFLE);
        if (shuffleObj.expanded) {
          currentList = shuffleObj.items;
        }

        setPlayIndex(0, false, false);
        setPlayList(currentList);

        skipToTrack(0);

        updatePlayList(currentList, false);

        setPlayIndex(0, true, false);
      }
      else
      {
        // Nothing playable: playback pauses and clients get the empty list with index 0.
        pausePlayback(false);

        setPlayIndex(0, false, false);
        setPlayList(currentList);
        updatePlayList(currentList, false);

        setPlayIndex(0, true, false);
      }
    }
  }
  

  /**
   * Uses the application's playback state as query type, PLAYBACK_OK_MUSIC when its value is 0. An
   * INITIAL_ON switch also resets the application to all mix. Other switch values, such as the 255
   * most callers pass, leave the type alone. A failed query returns an empty list and keeps
   * currentQuery.
   */
  private ArrayList queryPlayList(boolean isCalledSetList, boolean forceShuffle, int switchState)
  {
    ArrayList resultList = new ArrayList();

    MixTraxApplication mixtrax = (MixTraxApplication)getApplication();
    
    ListQueryType type = mixtrax.getPlaybackState();
    
    if (type.getValue() == 0)
    {
      type = ListQueryType.PLAYBACK_OK_MUSIC;
    }
    else if (SwitchState2.INITIAL_ON.getValue() == switchState)
    {
      type = ListQueryType.PLAYBACK_OK_MUSIC;

      mixtrax.setMixType(MixType.ALL_MIX);
      mixtrax.setPlaybackState(ListQueryType.PLAYBACK_OK_MUSIC);
      mixtrax.setTitle(context.getString(R.string.DJ006));
    }

    TrackInfo trackInfo = new TrackInfo(type);
    if (currentQuery != null)
    {
      trackInfo.setName(currentQuery.getName());
      trackInfo.setLevel(currentQuery.getLevel());
      trackInfo.setPlaylistId(currentQuery.getPlaylistId());
      trackInfo.setAlbumData(currentQuery.getAlbumData());
    }
    
    int n = getSetting(SettingKey.NON_STOP_MIX);
    // Outside a setting change the hidden filter follows the non-stop setting and the forceShuffle
    // argument is overridden.
    if (!isCalledSetList) {
      if (SwitchState2.ON.getValue() == n) {
        forceShuffle = true;
      } else {
        forceShuffle = false;
      }
    }
    trackInfo.setHidden(forceShuffle);

    if (analysisManager.queryMusic(trackInfo)) {
      resultList = trackInfo.getArtists();
      currentQuery = trackInfo;
    }
    
    return resultList;
  }
  
  /**
   * Seeks only while playing or paused; an IllegalStateException is logged. While playing with a
   * seek held, the target is also stored so stopSeek(false) returns to it.
   */
  private void setPosition(int msec)
  {
    if (isPlayingOrPaused())
    {
      try
      {
        mainPlayer.seekTo(msec);
      } catch (IllegalStateException e) {
        Logger.logError("IllegalStateException" + e);
      }
    }
    
    if ((isPlaying()) && (!getSeekState().equals(SeekState.NONE)))
    {
      seekPosition = msec;
    }
  }
  

  /**
   * Acts only while playing; a successful pause sets PAUSE and gives up focus, a failed one
   * re-applies the current status. Returns whether the player paused.
   */
  boolean pausePlayback(boolean forceNotification)
  {
    boolean pause = false;
    if (isPlaying())
    {
      pause = pausePlayer(mainPlayer);

      if (pause) {
        setPlayStatus(PlayStatus.PAUSE.value, forceNotification);

        abandonFocus(AudioFocusOwner.SERVICE);
      }
      else {
        setPlayStatus(getPlayStatus(), forceNotification);
      }
    }
    return pause;
  }
  
  /**
   * Sets looping, data source and prepare in that order; when loading into the main player it also
   * pushes the list position and a progress update for the new item.
   */
  private synchronized void loadTrack(MixPlayer player, MediaItem musicFeature, boolean repeat)
  {
    setLooping(player, repeat);
    
    prepareTrack(player, musicFeature);
    
    preparePlayer(player);
    
    if (mainPlayer == player)
    {
      notifyPlayListPosition(false);
      
      int position = mainPlayer.getCurrentPosition();
      
      setSecondary(musicFeature.getIndex(), position, false);
    }
  }
  
  /**
   * Resets both players with the stop flag and sets them looping. The STOP status is posted rather
   * than applied, so it lands after the current message.
   */
  private void stopPlayback()
  {
    resetPlayer(mainPlayer, true);
    setLooping(mainPlayer, true);
    resetPlayer(subPlayer, true);
    setLooping(subPlayer, true);
    
    sendSetPlayStatus(PlayStatus.STOP.value, false);

    abandonFocus(AudioFocusOwner.SERVICE);
  }


  /**
   * Does nothing on an empty list. The target is loaded into the sub player and chained as next,
   * then advanceTrack moves to it, and a held seek is ended last.
   */
  public synchronized void skipToTrack(int startIndex) {
    if (isEmpty(getPlayList())) { return; }

    MediaItem startItem = new MediaItem();

    startItem = getMusicAt(getPlayList(), startIndex);

    mainPlayer.setNextPlayer(null);

    loadTrack(subPlayer, startItem, true);

    chainNextPlayer(mainPlayer, subPlayer, startIndex);

    advanceTrack(false, 0, false);

    if (!getSeekState().equals(SeekState.NONE)) {
      stopSeek(false);
    }
  }

  /**
   * Playing: the main player is seeked past its end, the reset flag set and, with startPlay,
   * skipPending raised; the actual switch waits for onCompletion. Paused and stopped both rotate
   * at once, load the following track and preload when the new index is the last.
   */
  private synchronized void advanceTrack(boolean useIndex, int startIndex, boolean startPlay) {
    if (isPlaying()) {
      // Seek to the end so the completion handler switches to the chained player
      setPosition(Integer.MAX_VALUE);
      setResetting(true);
      if (startPlay) {
        skipPending = 1;
      }
    } else if (isPaused()) {
      rotatePlayers(mainPlayer, mainPlayer, subPlayer, true);

      switchPlayer(mainPlayer, subPlayer, useIndex, startIndex, true);
      if (getPlayList().size() - 1 == getPlayIndex()) {
        preloadNext();
      }
    } else {
      rotatePlayers(mainPlayer, mainPlayer, subPlayer, true);

      switchPlayer(mainPlayer, subPlayer, useIndex, startIndex, true);
      if (getPlayList().size() - 1 == getPlayIndex()) {
        preloadNext();
      }
    }
  }

  /**
   * Swaps only when current is the finished player: alt becomes main, the index advances to
   * nextIndex with updates, and the finished player gets the looping flag and becomes the sub
   * player.
   */
  private synchronized void rotatePlayers(MixPlayer finished, MixPlayer current, MixPlayer alt, boolean looping) {
    if (!getSeekState().equals(SeekState.NONE)) {
      stopSeek(false);
    }

    if (current == finished) {
      setMainPlayer(alt);

      setPlayIndex(getNextIndex(), true, false);

      setLooping(finished, looping);

      setSubPlayer(finished);
    }
  }

  /**
   * Picks the next index, loads that item into alt with looping set to startPlay, and chains
   * current to it. With status PLAY and non-stop off it also starts current; in non-stop mode it
   * does not start current here.
   */
  private synchronized void switchPlayer(MixPlayer current, MixPlayer alt, boolean useIndex, int startIndex, boolean startPlay) {
    if (!useIndex) {
      setNextIndex(false, 0);
    } else {
      setNextIndex(true, startIndex);
    }

    MediaItem musicFeature = getNextMusic();

    current.setNextPlayer(null);

    loadTrack(alt, musicFeature, startPlay);

    chainNextPlayer(current, alt, getNextIndex());
    if ((PlayStatus.PLAY.value == getPlayStatus()) && (!isNonStopMix())) {
      startPlayer(current);
    }
  }

  /**
   * Skipped when every track has errored or the list has one item. Otherwise the list is reordered
   * or sorted around the playing track, the index relocated, clients updated and the next index
   * recomputed. The sub player is reloaded only if it does not already hold the next item's path.
   */
  private synchronized void preloadNext()
  {
    if ( !isAllPlayed() && !isSingleTrack() )
    {
      int nextPlayId = getPlayingMusic().getIndex();
      boolean expanded = isRecommendMix();
      ArrayList playlist = getPlayList();
      ItemGroup shuffleObj = shuffle(nextPlayId, getPlayList(), expanded);
      if (shuffleObj.expanded) {
        playlist = shuffleObj.items;
      }
      setPlayList(playlist);
      
      setPlayIndex(MusicUtils.findSongIndex(playlist, nextPlayId).count, false, false);
      updatePlayList(getPlayList(), false);
      
      setNextIndex(false, 0);
      MediaItem nextItem = new MediaItem();

      int picIndex = getNextIndex();
      nextItem = getMusicAt(getPlayList(), picIndex);
      
      if (!subPlayer.isDataSource(nextItem.getDetails().getName())) {
        startNextTrack();
      }
    }
  }
  
  /**
   * Unchains the main player before loading, so it is never chained to a player that is being
   * re-prepared.
   */
  private synchronized void startNextTrack() {
    MediaItem mf = new MediaItem();

    int picIndex = getNextIndex();

    mf = getMusicAt(getPlayList(), picIndex);

    mainPlayer.setNextPlayer(null);

    loadTrack(subPlayer, mf, true);
    chainNextPlayer(mainPlayer, subPlayer, picIndex);
  }
  

  /**
   * Only the main player's completion moves playback. With every track errored, playback stops;
   * otherwise the sub player takes over and the next track is loaded without looping. After an
   * earlier error the new main player is started and PLAY restored. skipPending is cleared in
   * every case.
   */
  @Override
  public synchronized void onCompletion(MixPlayer player)
  {
    if (!getSeekState().equals(SeekState.NONE)) {
      stopSeek(false);
    }
    
    setResetting(false);
    if (mainPlayer == player) {
      if (isAllPlayed())
      {
        stopPlayback();
        resumeAfterError = false;
      }
      else
      {
        rotatePlayers(player, mainPlayer, subPlayer, false);
        
        switchPlayer(mainPlayer, subPlayer, false, 0, false);
        if (resumeAfterError)
        {
          startPlayer(mainPlayer);
          setPlayStatus(PlayStatus.PLAY.value, false);
          resumeAfterError = false;
        }

        if (getPlayList().size() - 1 == getPlayIndex())
        {
          preloadNext();
        }
      }
    }
    
    skipPending = 0;
  }
  

  @Override
  public synchronized void onSeekComplete(MixPlayer player)
  {
    if (!getSeekState().equals(SeekState.NONE)) {
      // A seek held while paused keeps the new position; while playing, stopSeek seeks back to the
      // recorded seek position.
      stopSeek(isPaused());
    }
    
    setResetting(false);
    if (getSeekState().equals(SeekState.NONE)) {
      setSecondary(getPlayingMusic().getIndex(), player.getCurrentPosition(), false);
    }
  }
  
  @Override
  public synchronized void onPrepared(MixPlayer player)
  {
  }

  @Override
  public synchronized boolean onInfo(MixPlayer mplayer, int what, int extra)
  {
    return false;
  }
  
  /**
   * A main-player error either stops playback when every track has errored, or records the track
   * and remembers whether to resume. The boolean is handed back to the player. For the sub player
   * it is true when next is ahead of current or wraps to 0 from the last index: size 5 with
   * current 4 and next 0 gives true, current 3 and next 1 gives false.
   */
  @Override
  public synchronized boolean onError(MixPlayer player, int what, int extra) {
    boolean retValue = true;
    setResetting(false);
    
    if (mainPlayer == player) {
      if (isAllPlayed())
      {
        stopPlayback();
        resumeAfterError = false;
        skipPending = 0;
        return retValue;
      }
      
      if (isPlaying()) {
        setPlayStatus(PlayStatus.STOP.value, false);

        resumeAfterError = true;
      } else {
        resumeAfterError = false;
      }
      addErrorTrack(getPlayingMusic().getIndex());
      retValue = false;
    } else if (subPlayer == player) {
      int next = getNextIndex();
      int current = getPlayIndex();
      // Equal indexes give false except in a one-item list, where current and next are both the
      // last index and next is 0.
      if (current >= next && (next != 0 || getPlayList().size() - 1 != current) && (current <= next || next != 0)) {
        retValue = false;
      }
    } else {
      retValue = false;
    }
    
    skipPending = 0;
    return retValue;
  }
  

  /**
   * Each analysis status is stored in the application and sent to clients as the matching event;
   * any status not listed becomes ERROR.
   */
  @Override
  public void onStatus(AnalysisStatus status)
  {
    MixTraxApplication applicationcontext = (MixTraxApplication) getApplicationContext();

    if (AnalysisStatus.STOP_SUCCESS == status) {
      applicationcontext.setAnalysisStatus(AnalysisEvent.STOP.value);
      notifyAnalysisStatus(AnalysisEvent.STOP.value);
    } else if (AnalysisStatus.ANALIZE_SUCCESS == status) {
      applicationcontext.setAnalysisStatus(AnalysisEvent.END.value);
      notifyAnalysisStatus(AnalysisEvent.END.value);
      // The play list was read before its tracks were analysed: it is read again, in its order.
      if (initialized) {
        Intent intent = new Intent(context, MixTraxService.class);
        intent.putExtra("INTENT", ServiceCommand.SET_EXCLUSION_MUSIC_END.getValue());
        sendIntent(intent);
      }
    } else if (AnalysisStatus.PAUSE_ANALYZE == status) {
      applicationcontext.setAnalysisStatus(AnalysisEvent.LOWER_BATTERY.value);
      notifyAnalysisStatus(AnalysisEvent.LOWER_BATTERY.value);
    } else if (AnalysisStatus.INITIAL_ANALIZE_SUCCESS == status) {
      applicationcontext.setAnalysisStatus(AnalysisEvent.INITAL_END.value);
      notifyAnalysisStatus(AnalysisEvent.INITAL_END.value);
    } else {
      applicationcontext.setAnalysisStatus(AnalysisEvent.ERROR.value);
      notifyAnalysisStatus(AnalysisEvent.ERROR.value);
    }
  }
  
  @Override
  public void onTrackLoaded(boolean changed)
  {
    // A load that changed the library posts a difference check, which requestDbCheck suppresses
    // during a sync.
    if (changed) {
      requestDbCheck();
    }
  }
  
  private boolean isPlayingOrPaused()
  {
    return (isPlaying()) || (isPaused());
  }
  
  final boolean isPlaying() {
    int currentStatus = getPlayStatus();
    
    return PlayStatus.PLAY.value == currentStatus;
  }
  
  private boolean isPaused() {
    int currentStatus = getPlayStatus();
    return PlayStatus.PAUSE.value == currentStatus;
  }
  

  /**
   * Any value other than OFF counts as on, including INITIAL_ON.
   */
  final boolean isNonStopMix()
  {
    int nonStop = getSetting(SettingKey.NON_STOP_MIX);
    return SwitchState2.OFF.getValue() != nonStop;
  }
  
  private boolean isSingleTrack()
  {
    return 1 == getPlayList().size() ? true : false;
  }
  
  private boolean isCurrentTrack(int targetId) {
    return targetId == getPlayingMusic().getIndex() ? true : false;
  }
  
  private boolean isEmpty(ArrayList musicList)
  {
    return musicList.size() == 0 ? true : false;
  }
  

  /**
   * True in non-stop mode or for the listed mix types, TEMPO included; callers use it to pick
   * reordering over sorting.
   */
  private boolean isRecommendMix()
  {
    int mixTypeCode = MixTraxApplication.getMixType().getCode();
    return (isNonStopMix()) || 
      (MixType.RECOMMEND_BEAT_MIX.getCode() == mixTypeCode) || 
      (MixType.RECOMMEND_CHIL_MIX.getCode() == mixTypeCode) || 
      (MixType.RECOMMEND_THUMP_MIX.getCode() == mixTypeCode) || 
      (MixType.RECOMMEND_DISTORTION_MIX.getCode() == mixTypeCode) || 
      (MixType.RECOMMEND_HIGH_MIX.getCode() == mixTypeCode) || 
      (MixType.TEMPO.getCode() == mixTypeCode);
  }
  

  /**
   * The owner is updated even when focus is already held, so later focus changes are routed to the
   * newest owner. A refused request leaves the state unfocused.
   */
  private void acquireFocus(AudioFocusOwner NewFocusOwner)
  {
    audioFocusOwner = NewFocusOwner;
    if (audioFocusState == AudioFocusState.Focused) {
      return;
    }
    
    if (requestFocus()) {
      audioFocusState = AudioFocusState.Focused;
    }
  }
  

  public boolean requestFocus()
  {
    // True only when the audio manager returns 1 for the request.
    return 1 == audioManager.requestAudioFocus(this, 3, 1);
  }
  

  public boolean abandonFocus(AudioFocusOwner AbandonFocusOwner)
  {
    // The state is marked lost before the call, whatever the manager returns.
    audioFocusState = AudioFocusState.NoFocusNoDuck;
    audioFocusOwner = AbandonFocusOwner;
    
    return 1 == audioManager.abandonAudioFocus(this);
  }
  

  /**
   * For the service, resuming is posted to the handler thread; for a single-player owner each
   * existing clip is resumed directly.
   */
  public void resumeFromFocusLoss()
  {
    if (audioFocusOwner == AudioFocusOwner.SERVICE) {
      Intent intent = new Intent(getApplicationContext(), MixTraxService.class);
      intent.putExtra("INTENT", ServiceCommand.AUDIO_FOCUS_PLAY.getValue());

      sendIntent(intent);
    }
    else {
      for (int i = 0; i < singlePlayers.size(); i++)
      {
        int key = singlePlayers.keyAt(i);
        SinglePlayer player = (SinglePlayer)singlePlayers.get(key);
        if (player != null) {
          player.resume();
        }
      }
    }
  }
  

  /**
   * Runs on the handler thread from AUDIO_FOCUS_PLAY; the notification is forced in both outcomes.
   */
  public void resumeAfterFocusGain()
  {
    audioFocusState = AudioFocusState.Focused;
    
    if (startPlayer(mainPlayer)) {
      setPlayStatus(PlayStatus.PLAY.value, true);
    } else {
      setPlayStatus(getPlayStatus(), true);
    }
  }
  

  /**
   * Only service-owned focus pauses the main player; single-player clips are stopped and released
   * rather than paused.
   */
  public void pauseFromFocusLoss()
  {
    if (audioFocusOwner == AudioFocusOwner.SERVICE)
    {
      Intent intent = new Intent(getApplicationContext(), MixTraxService.class);
      intent.putExtra("INTENT", ServiceCommand.AUDIO_FOCUS_PAUSE.getValue());
      sendIntent(intent);
    }
    else {
      for (int i = singlePlayers.size() - 1; i >= 0; i--)
      {
        int key = singlePlayers.keyAt(i);
        stopSinglePlayer(key, false);
        releaseSinglePlayer(key);
      }
    }
  }
  

  /**
   * Sets PAUSE even if the pause call failed, since the result of pausePlayer is not checked.
   */
  public void releaseFocusAndPause()
  {
    audioFocusState = AudioFocusState.NoFocusNoDuck;

    pausePlayer(mainPlayer);
    
    setPlayStatus(PlayStatus.PAUSE.value, false);
  }
  
  @Override
  public void onAudioFocusChange(int focusChange)
  {
    switch (focusChange)
    {
    // Two loss codes take the pause path and one gain code the resume path; every other code is
    // ignored.
    case -2: 
    case -1: 
      pauseFromFocusLoss();
      break;
    case 1: 
      resumeFromFocusLoss();
      break;
    default: 
      break;
    }
  }
  
  private void releaseResources() {
    if (!notifyServiceEnd()) {
      ((MixTraxApplication)getApplication()).disconnectService();
    }
  }

  @Override
  public void onControlEnabled(boolean register) {
  }
  
  /**
   * Status Changed of Pioneer Event
   * 
   * @param event Contain to a Pioneer SDK State Code
   */
  @Override
  public void onPioneerKitConnected(PioneerKitEvent event)
  {
    // Connect and disconnect events all send the same code 2 to the seek controller; a button
    // press passes its own code once, on button down.
    seekController.onKeyEvent(2);
  }
  
  @Override
  public void onAamKitConnected(AamKitEvent event)
  {
    // Same code 2 as the Pioneer connection event.
    seekController.onKeyEvent(2);
  }
  
  @Override
  public void onAccessoryDisconnected()
  {
    seekController.onKeyEvent(2);
  }
  
  @Override
  public void onAccessoryDetached()
  {
    seekController.onKeyEvent(2);
  }
  
  @Override
  public void onControlCommand(int button)
  {
    // Forwards the raw button code unchanged.
    seekController.onKeyEvent(button);
  }
  
  @Override
  public void onControlStateChanged(int button)
  {
  }
  
  /**
   * Number of bar/beat indexes of the main player's track; index arguments run from 0 to this
   * value minus 1.
   */
  public int getPrimaryState()
  {
    return mainPlayer.getBarBeatLength();
  }
  
  /**
   * Returns the main player's duration.
   */
  public int getPrimaryMode()
  {
    return mainPlayer.getDuration();
  }
  
  /**
   * Besides the flag that suppresses notifications, both players get the play-range setting so
   * either can be the main player.
   */
  public void setPreviewMode(boolean enabled)
  {
    previewMode = enabled;
    mainPlayer.setPlayRangeSettingEnable(enabled);
    subPlayer.setPlayRangeSettingEnable(enabled);
  }
  
  /**
   * Applied to both players so the setting survives a rotation.
   */
  public void setSoloMode(boolean value)
  {
    mainPlayer.setEffectEnable(value);
    subPlayer.setEffectEnable(value);
  }
  
  public void setPlayIndexDirect(int value)
  {
    // Bypasses setPlayIndex's range check and updates; getPlayIndex clamps an out-of-range value
    // to 0 when read.
    playIndex = value;
  }
  
  public void setTrackStyle(DisplayMode style, int level)
  {
    // Written to both players, while the getters below read only the main player.
    mainPlayer.setInPointIndex(style, level);
    subPlayer.setInPointIndex(style, level);
  }
  
  public void setTrackStyleValue(DisplayMode style, int value)
  {
    mainPlayer.setOutPointIndex(style, value);
    subPlayer.setOutPointIndex(style, value);
  }
  
  public int getTrackStyle(DisplayMode style)
  {
    return mainPlayer.getInPointIndex(style);
  }
  
  public int getTrackStyleValue(DisplayMode style)
  {
    return mainPlayer.getOutPointIndex(style);
  }
  
  public int getPrimaryOffset()
  {
    return mainPlayer.getInPointIndexDefault();
  }
  
  public int getPrimaryLength()
  {
    return mainPlayer.getOutPointIndexDefault();
  }
  
  /**
   * Rewrites the analysis data of the given track with the current effect settings
   * and stores it, queueing an upload when requested.
   */
  public boolean applyAnalysisData(MediaItem feature, boolean doServerUpload)
  {
    boolean isSuccess = true;
    
    MusicAnalysisInfo playerInfo = feature.getPlayer();
    if (playerInfo == null) { return false;
    }
    ByteBuffer src = playerInfo.getFeatureBuffer();
    if (src == null) { return false;
    }
    byte[] srcArray = src.array();
    if (srcArray == null) {
      return false;
    }
    // The copy of the whole source array gives the result the right length; it is then rewound and
    // overwritten field by field while src is read in step, both in little-endian order.
    ByteBuffer result = ByteBuffer.allocate(srcArray.length);
    result.put(srcArray);
    result.limit(result.position());
    result.position(0);
    src.order(ByteOrder.LITTLE_ENDIAN);
    result.order(ByteOrder.LITTLE_ENDIAN);
    int idx = 0;
    for (idx = 0; idx < 26694; idx++) {
      result.put(src.get());
    }
    // After the first 26694 bytes are copied, this byte gets bits 0x4 and 0x8 set, and the bytes
    // up to 26709 are copied unchanged.
    byte occat = src.get();
    occat = (byte)(occat | 0x4);
    occat = (byte)(occat | 0x8);
    result.put(occat);
    for (idx = 26695; idx < 26709; idx++) {
      result.put(src.get());
    }
    byte mixerBackupMode = src.get();
    // The next byte is raised to at least 3, so 1 becomes 3 and 5 stays 5.
    if (mixerBackupMode < 3) {
      mixerBackupMode = 3;
    }
    result.put(mixerBackupMode);
    
    // Three effect slots: id, type, index and three unchanged bytes each
    int type = 0;
    int index = 0;
    // Slot numbers 0, 1 and 2 replace the stored ids, and each slot's two ints become the in-point
    // and out-point indexes of the STANDARD, SIMPLE or ACTIVE style.
    for (int fx = 0; fx < 3; fx++) {
      switch (fx) {
      case 0: 
        type = getTrackStyle(DisplayMode.STANDARD);
        index = getTrackStyleValue(DisplayMode.STANDARD);
        break;
      case 1: 
        type = getTrackStyle(DisplayMode.SIMPLE);
        index = getTrackStyleValue(DisplayMode.SIMPLE);
        break;
      case 2: 
        type = getTrackStyle(DisplayMode.ACTIVE);
        index = getTrackStyleValue(DisplayMode.ACTIVE);
        break;
      default:
        break;
      }

      src.get();
      result.put((byte)fx);
      
      src.getInt();
      result.putInt(type);
      
      src.getInt();
      result.putInt(index);
      
      result.put(src.get());
      result.put(src.get());
      result.put(src.get());
    }
    // The following 29 records of one byte, two ints and three bytes are copied unchanged.
    for (idx = 0; idx < 29; idx++)
    {
      byte id = src.get();
      result.put(id);

      int grain = src.getInt();
      result.putInt(grain);
      
      grain = src.getInt();
      result.putInt(grain);

      byte rateKeyFlag = src.get();
      result.put(rateKeyFlag);

      byte beatKeyFlag = src.get();
      result.put(beatKeyFlag);

      byte tmpKeyFlag = src.get();
      result.put(tmpKeyFlag);
    }

    src.get();
    // The last byte is replaced by the main player's corrected tempo, truncated to a byte.
    int settingsValue = getPreviewMode();
    result.put((byte)settingsValue);

    playerInfo.loadAnalysis(result.array(), result.arrayOffset());

    feature.setPlayer(playerInfo);
    if (doServerUpload) {
      feature.getInfo().uploadState = UploadStatus.NEED_UPDATE;
    }

    // An upload entry is queued whenever the upload state is NEED_UPDATE, whether set just now or
    // already there; the buffer is switched to big-endian before the feature list is built.
    analysisManager.isTrackSaved(feature);
    if (feature.getInfo().uploadState == UploadStatus.NEED_UPDATE)
    {
      result.order(ByteOrder.BIG_ENDIAN);
      analysisManager.getMusicDb().insertUploadMusic(MusicAnalyzer2.buildFeatureList(feature.getIndex(), result));
      if (analysisManager.triggerController != null) {
        analysisManager.triggerController.updateTrigger(UploadTrigger.ANALYSISDATA_UPDATE_TRIGGER, true);
      }
    }
    
    return isSuccess;
  }
  
  /**
   * Both methods forward to the main player's conversions between points and indexes.
   */
  public int getMixParam(int id, int fx)
  {
    return mainPlayer.getIndexFromPoint(id, fx);
  }
  
  public int getMixParamAlt(int id, int fx)
  {
    return mainPlayer.getPointFromIndex(id, fx);
  }
  
  public int getPlaybackMode()
  {
    // Returns the same value as getPreviewMode.
    return mainPlayer.getCorrectedTempo();
  }
  
  public void applyTrackGain(int gain)
  {
    MediaItem mf = null;
    MusicAnalysisInfo analysisData = null;
    
    mf = new MediaItem();

    // Uses the analysis of the first play-list item, not the playing one, and applies it with the
    // gain to both players.
    mf = getMusicAt(getPlayList(), 0);

    analysisData = mf.getPlayer();

    mainPlayer.setCorrectedTempo(analysisData, gain);

    subPlayer.setCorrectedTempo(analysisData, gain);
  }
  
  public int getPreviewMode()
  {
    return mainPlayer.getCorrectedTempo();
  }
  
  public float getPlaybackRate()
  {
    float playbackRate = 1.0F;
    // Code 1 gives 0.5, code 2 gives 2.0, and any other code 1.0.
    switch (mainPlayer.getCorrectedTempo()) {
    case 1: 
      playbackRate = 0.5F;
      break;
    case 2: 
      playbackRate = 2.0F;
      break;
    default:
      break;
    }
    
    return playbackRate;
  }
  
  public float getCurrentRate() {
    // 1.0 when the playing item has no analysis.
    float rate = 1.0F;
    MediaItem mf = getPlayingMusic();
    if (mf != null) {
      MusicAnalysisInfo analysis = mf.getPlayer();
      if (analysis != null) {
        rate = analysis.getTempo();
      }
    }
    return rate;
  }
  
  public boolean setRate(float rate)
  {
    boolean rateSet = false;
    MediaItem mf = getPlayingMusic();
    if (mf != null) {
      MusicAnalysisInfo analysis = mf.getPlayer();
      if (analysis != null)
      {
        // The tempo is stored in the item's analysis and applied as gain factor to both players;
        // false when the item has no analysis.
        analysis.setTempo(rate);
        mf.setPlayer(analysis);
        mainPlayer.setGainFactor(rate);
        subPlayer.setGainFactor(rate);
        rateSet = true;
      }
    }
    return rateSet;
  }
  
  public boolean syncRateFromServer()
  {
    boolean rateGet = false;
    MediaItem mf = getPlayingMusic();
    // The stored tempo is re-applied only when isAnalysisInvalid returns true, with the flag set
    // for server-sourced items.
    if (MusicAnalyzer2.isAnalysisInvalid(mf, mf.getInfo().source == MixSource.SERVER)) {
      mf = getPlayingMusic();
      if (mf != null) {
        MusicAnalysisInfo analysis = mf.getPlayer();
        if (analysis != null) {
          float rate = analysis.getTempo();
          mainPlayer.setGainFactor(rate);
          subPlayer.setGainFactor(rate);
          rateGet = true;
        }
      }
    }
    return rateGet;
  }
  
  public void setStyle(int style)
  {
    // Same mapping as prepareTrack: STANDARD 1, SIMPLE 2, ACTIVE 3 and 0 for anything else,
    // applied to both players.
    DisplayMode mode = DisplayMode.fromValue(style);
    int value = 0;
    switch (mode) {
    case STANDARD: 
      value = 1;
      break;
    case SIMPLE: 
      value = 2;
      break;
    case ACTIVE: 
      value = 3;
      break;
    default:
      break;
    }
    
    mainPlayer.setMixStyle(value);
    subPlayer.setMixStyle(value);
  }
  

  public MixPlayer getPrimaryPlayer()
  {
    // Rotation replaces the main player after each track, so the returned player can stop being
    // main later.
    return mainPlayer;
  }
  
  public Boolean isTrackEndClear()
  {
    // True when no seek-to-end skip is waiting for its completion.
    if (skipPending == 0) {
      return Boolean.valueOf(true);
    }
    return Boolean.valueOf(false);
  }
}
