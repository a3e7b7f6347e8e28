/*
 * Coordinates music analysis, the shared track database, smart-shuffle ordering and upload
 * triggers. initialize wires the static TrackDatabase, a MusicAnalyzer and a ServiceHolder to this
 * object as their callback. It also starts a background HandlerThread that syncs the database with
 * the media store on request, and registers a ConnectionReceiver that turns battery and Wi-Fi
 * broadcasts into UploadController trigger bits. startAnalysis queries unanalyzed tracks and hands
 * them to the analyzer; onStateChanged fetches the next batch whenever one ends, and onComplete
 * persists results and picks an upload step. reorderTracks runs a SmartShuffleThread, reads the
 * order reported back through onShuffleResult, then moves recently played tracks to the end.
 */
package jp.selvedex.mle.android.mixtrax.analysis2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.Collections;

import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.analysis.AnalyzeCallback;
import jp.selvedex.mle.android.mixtrax.analysis.AnalyzeResult;
import jp.selvedex.mle.android.mixtrax.analysis.AnalyzeState;
import jp.selvedex.mle.android.mixtrax.analysis.MusicAnalyzer;
import jp.selvedex.mle.android.mixtrax.media.MIXTRAXJni;
import jp.selvedex.mle.android.mixtrax.musicdb.AlbumComparator;
import jp.selvedex.mle.android.mixtrax.musicdb.TrackDatabase;
import jp.selvedex.mle.android.mixtrax.musicdb.TrackInfo;
import jp.selvedex.mle.android.mixtrax.protocol.MediaListener;
import jp.selvedex.mle.android.mixtrax.protocol.ServiceHolder;
import jp.selvedex.mle.android.mixtrax.utils.AnalysisMode;
import jp.selvedex.mle.android.mixtrax.utils.ListQueryType;
import jp.selvedex.mle.android.mixtrax.utils.MediaItem;
import jp.selvedex.mle.android.mixtrax.utils.MixType;
import jp.selvedex.mle.android.mixtrax.utils.MusicAnalysisInfo;
import jp.selvedex.mle.android.mixtrax.utils.MusicListHolder;
import jp.selvedex.mle.android.mixtrax.utils.MusicUtils;
import jp.selvedex.mle.android.mixtrax.utils.ScanResult;
import jp.selvedex.mle.android.mixtrax.utils.TrackCategory;
import jp.selvedex.mle.android.mixtrax.utils.WakeLockManager;
import jp.selvedex.mle.android.mixtrax.utils.WakeLockOwner;
import jp.selvedex.mle.android.mixtrax.utils.Logger;

public class AnalysisManager implements Handler.Callback, AnalyzeCallback, ShuffleResultListener, MediaListener
{
    /**
     * Upper bound on recentTrackIds; addRecentTrack drops the oldest entry once this many are
     * held.
     */
    private static int maxRecentCount = 100;
    /**
     * Set by the first initialize call only, so getInstance returns null until then.
     */
    private static AnalysisManager instance = null;
    /**
     * Static so ConnectionReceiver can query it as AnalysisManager.musicDb without going through
     * an instance.
     */
    static TrackDatabase musicDb = new TrackDatabase();
    private boolean autoAnalyze;
    /**
     * Force flag from the last startAnalysis that had pending tracks; onStateChanged reuses it
     * when it restarts the analyzer for the next batch.
     */
    private boolean forceUpdate;
    /**
     * Count of successfully analyzed tracks, cached only while it is below 1; checkAnalyzeUpdate
     * and checkFiles refresh it until the database reports at least one success.
     */
    private int analyzedCount;
    /**
     * Size of the batch last passed to the analyzer; onStateChanged compares it with
     * analyzer.analyzedCount to detect that the batch is done.
     */
    private int pendingCount;
    private ArrayList pendingTracks;
    /**
     * Last battery status seen by ConnectionReceiver, used to detect a change into charging or
     * full.
     */
    int batteryStatus;
    private boolean receiversRegistered;
    /**
     * 0 means onShuffleResult delivered a usable order; resetShuffleState sets 99 so a stale
     * result is never reused.
     */
    private int resultMode;
    private Looper looper;
    private Handler handler;
    private HandlerThread handlerThread;
    /**
     * Order and count written by onShuffleResult and read by reorderTracks right after its shuffle
     * thread finishes.
     */
    private short[] sortedIndexes = null;
    private short[] sortedCounts = null;
    public int triggerMask = UploadTrigger.CHARGING_TRIGGER.getBitValue() | 
    		UploadTrigger.WIFI_CONECTING_TRIGGER.getBitValue() |
    		UploadTrigger.UN_ANALIZEING_TRIGGER.getBitValue() |
            UploadTrigger.UN_DBSYNCING_TRIGGER.getBitValue();
    private Context context = null;
    private AnalysisCallback callback = null;
    private ShuffleResultListener listener = null;
    private MIXTRAXJni jni = null;
    public UploadController triggerController = new UploadController(this);
    MusicAnalyzer analyzer = new MusicAnalyzer();
    private ServiceHolder mediaMonitor = new ServiceHolder();
    private ArrayList recentTrackIds = null;
    /**
     * True while the handler thread runs syncWithMediaStore, so requestAnalysis skips queuing
     * another sync.
     */
    private boolean busy = false;
    private BroadcastReceiver stateReceiver = new ConnectionReceiver(this);
    
    public boolean isForceUpdate()
    {
        return forceUpdate;
    }

    /**
     * Reports the DB-sync trigger as false to the UploadController; disableDbSync reports it as
     * true.
     */
    public void enableDbSync()
    {
        triggerController.updateTrigger(UploadTrigger.UN_DBSYNCING_TRIGGER, false);
    }

    public void disableDbSync()
    {
        triggerController.updateTrigger(UploadTrigger.UN_DBSYNCING_TRIGGER, true);
    }

    /**
     * Queues message 1, which handleMessage turns into a media-store sync; handler exists only
     * between initialize and release, so calling outside that window fails.
     */
    public void requestAnalysis()
    {
        if(!busy)
            handler.sendMessage(handler.obtainMessage(1, 0, 0, null));
    }

    /**
     * Returns whatever commitChanges reports for the shared database.
     */
    public boolean isDbReady()
    {
        return musicDb.commitChanges();
    }

    @Override
    public boolean handleMessage(Message message)
    {
        // Drops the handler thread to the lowest Java priority so the sync does not compete with
        // the UI.
        Thread.currentThread().setPriority(1);
        switch(message.what)
        {
        case 1: 
            // busy brackets only the sync call, so requests made during it are ignored and later
            // ones are queued again.
            busy = true;
            boolean loadResult = musicDb.syncWithMediaStore();
            busy = false;
            if(callback != null)
                callback.onTrackLoaded(loadResult);
            break;
        }
        // Returning true for every message, handled or not, stops Handler from passing it on to
        // handleMessage overrides.
        return true;
    }

    /**
     * Unregisters through the context kept by initialize, not the argument; initialize has run
     * registerReceivers, so the receiver is registered. Quits the handler thread's looper.
     */
    public void release(Context context)
    {
        if(handlerThread != null)
        {
            handlerThread.quit();
            handlerThread = null;
        }
        looper = null;
        handler = null;
        this.context.unregisterReceiver(stateReceiver);
        stateReceiver = null;
    }

    /**
     * Must run before most other methods: it creates the handler thread, the recent-track list and
     * the analyzer and media wiring, then registers the broadcast receivers. A second call keeps
     * the first context and instance.
     */
    public void initialize(Context context)
    {
        if(this.context == null)
            this.context = context;
        if(instance == null)
            instance = this;
        musicDb.initialize(this.context);
        analyzer.setContext(this.context);
        analyzer.setCallback(this);
        mediaMonitor.setContext(this.context);
        mediaMonitor.setListener(this);
        jni = MIXTRAXJni.getInstance();
        recentTrackIds = new ArrayList();
        // Starts as status 1 so the first charging or full broadcast counts as a change and sets
        // the charging trigger.
        batteryStatus = 1;
        receiversRegistered = false;
        // reorderTracks passes this listener to SmartShuffleThread, so shuffle results come back
        // through onShuffleResult on this object.
        listener = this;
        // release nulls stateReceiver, so a new one is made here when initialize runs again after
        // release.
        if(stateReceiver == null)
            stateReceiver = new ConnectionReceiver(this);
        resetShuffleState();
        handlerThread = new HandlerThread(this.context.getString(R.string.MANAGER_HANDLEMESSAGE));
        handlerThread.start();
        looper = handlerThread.getLooper();
        handler = new Handler(looper, this);
        // With no analyzed tracks yet, the analyzer position is set to 1 - count, e.g. 0 successes
        // gives position 1; otherwise it is left unchanged.
        analyzedCount = musicDb.countTracks(TrackCategory.ANALYZE_SUCCESS);
        if(1 > analyzedCount)
            analyzer.setPosition(1 - analyzedCount);
        registerReceivers();
    }

    public void registerReceivers()
    {
        // Guard so repeated calls do not register stateReceiver twice.
        if(!receiversRegistered)
        {
            IntentFilter batteryFilter1 = new IntentFilter("android.intent.action.BATTERY_CHANGED");
            // With a null receiver, registerReceiver only returns the current sticky broadcast;
            // feeding it straight to stateReceiver sets the charging and Wi-Fi triggers from the
            // present state before any live broadcast arrives.
            Intent batteryIntent1 = context.registerReceiver(null, batteryFilter1);
            if(batteryIntent1 != null)
                stateReceiver.onReceive(context, batteryIntent1);
            IntentFilter batteryFilter2 = new IntentFilter("android.net.wifi.STATE_CHANGE");
            Intent batteryIntent2 = context.registerReceiver(null, batteryFilter2);
            if(batteryIntent2 != null)
                stateReceiver.onReceive(context, batteryIntent2);
            // The live registration covers power connect and disconnect as well as the two sticky
            // actions replayed above.
            IntentFilter batteryFilter3 = new IntentFilter();
            batteryFilter3.addAction("android.intent.action.ACTION_POWER_CONNECTED");
            batteryFilter3.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
            batteryFilter3.addAction("android.intent.action.BATTERY_CHANGED");
            batteryFilter3.addAction("android.net.wifi.STATE_CHANGE");
            context.registerReceiver(stateReceiver, batteryFilter3);
            receiversRegistered = true;
        }
    }

    public static AnalysisManager getInstance()
    {
        return instance;
    }

    public TrackDatabase getMusicDb()
    {
        return musicDb;
    }

    public int getAnalyzeState()
    {
        return analyzer.getState();
    }

    public ArrayList getRecentTrackIds()
    {
        return recentTrackIds;
    }

    /**
     * Keeps only recent ids that still appear in the PLAYBACK_OK_MUSIC query result; nothing is
     * removed when the query fails.
     */
    public void pruneRecentTracks()
    {
        TrackInfo trackInfo2 = null;
        trackInfo2 = new TrackInfo(ListQueryType.PLAYBACK_OK_MUSIC);
        boolean queryResult = musicDb.runQuery(trackInfo2);
        if(queryResult == true) 
        {
            for(int i = 0; i < recentTrackIds.size(); )
            {
                boolean matchFound = false;
                // Linear scan of the query result for each recent id, so cost grows with the
                // product of both list sizes.
                for(int j = 0; j < trackInfo2.getArtists().size(); j++)
                {
                    if(((Integer)recentTrackIds.get(i)).intValue() == ((MediaItem)trackInfo2.getArtists().get(j)).getIndex())
                    {
                        matchFound = true;
                        break;
                    }
                }
                if(matchFound == false) 
                {
                    // i is not advanced after a removal because the next id shifts into position
                    // i.
                    recentTrackIds.remove(i);
                } else
                {
                    i++;
                }
            }

        }
    }

    public synchronized void stopAnalysis()
    {
       analyzer.stopAnalyze();
    }

    /**
     * Returns the analyzer's limit value unchanged.
     */
    public int getUnanalyzedCount()
    {
        return analyzer.getLimit();
    }

    /**
     * Only acts while no analyzed track was cached: once the database reports one or more
     * successes it caches the count, resets the analyzer position to 0 and returns UPDATE, so
     * later calls return NOT_UPDATE.
     */
    public UpdateMode checkAnalyzeUpdate()
    {
        UpdateMode updateMode = UpdateMode.NOT_UPDATE;
        if(1 > analyzedCount)
        {
            int queryResult = musicDb.countTracks(TrackCategory.ANALYZE_SUCCESS);
            if(1 <= queryResult)
            {

                analyzedCount = queryResult;
                analyzer.setPosition(0);
                updateMode = UpdateMode.UPDATE;
            }
        }
        return updateMode;
    }

    public boolean queryMusic(TrackInfo trackinfo)
    {
        return musicDb.runQuery(trackinfo);
    }

    public void setCallback(AnalysisCallback callback)
    {
        this.callback = callback;
    }

    public boolean queryMusicFilter(MusicListHolder musicListHolder)
    {
        return musicDb.updateRemovesState(musicListHolder);
    }

    /**
     * Acts as a bounded FIFO: with 100 ids held, the oldest at index 0 is dropped before
     * appending; duplicates are kept.
     */
    public void addRecentTrack(int trackIndex)
    {
        if(maxRecentCount <= recentTrackIds.size())
            recentTrackIds.remove(0);
        recentTrackIds.add(Integer.valueOf(trackIndex));
    }

    /**
     * Sorts trackList in place with the comparator chosen by sortKey, then, if selectedIndex is
     * found, returns a new list rotated by MusicUtils.rotateSongList at that position; otherwise
     * returns the sorted input list itself.
     */
    public ArrayList sortTracks(int selectedIndex, SortKey sortKey, boolean rotate, ArrayList trackList)
    {
        ArrayList resultList = new ArrayList();
        switch(sortKey)
        {
        case BPM:
            Collections.sort(trackList, new YearComparator(this));
            break;
        case YEAR:
            Collections.sort(trackList, new BpmComparator(this));
            break;
        case ALBUM_TRACK_ID:
            Collections.sort(trackList, new TrackIdComparator(this));
            break;
        default:
            Collections.sort(trackList, new AlbumComparator());
            break;
        }
        // findSongIndex reports whether a track with selectedIndex exists and its position in
        // count.
        ScanResult scanResult = MusicUtils.findSongIndex(trackList, selectedIndex);
        if(scanResult.found)
        {
            resultList = MusicUtils.rotateSongList(scanResult.count, trackList);
            return resultList;
        }
        return trackList;
    }

    /**
     * Returns false without touching the list when jni is missing or the list is empty or has
     * 32767 or more tracks; otherwise runs the shuffle thread and returns true whether or not a
     * new order was applied.
     */
    public boolean reorderTracks(int selectedIndex, MixType mixType, boolean rotate, ArrayList trackList)
    {
        boolean success = true;
        if(jni == null)
            success = false;
        // Indexes are stored in short arrays, so the size must stay below 32767; e.g. 40000 tracks
        // is refused.
        if(trackList.size() >= 32767)
            success = false;
        if(trackList.size() <= 0)
            success = false;
        // All arrays are allocated even when success is false; they are only filled and used in
        // the success branch.
        short sortIndexes[] = new short[trackList.size()];
        float speedValues[] = new float[trackList.size()];
        short loudnessValues[] = new short[trackList.size()];
        short beatCounts[] = new short[trackList.size()];
        short barCounts[] = new short[trackList.size()];
        short outIndexes[] = new short[trackList.size()];
        short outCount[] = new short[1];
        if(success)
        {
            // Stays 0 when the selected track is absent or has no analysis player.
            short startIndex=0;
            for(short i = 0; i < trackList.size(); i++)
            {
                sortIndexes[i] = i;
                
                // Tracks without a player keep zero speed, loudness, beat and bar values in the
                // arrays passed to the shuffle.
                if(((MediaItem)trackList.get(i)).hasPlayer())
                {
                    MusicAnalysisInfo analysisInfo = ((MediaItem)trackList.get(i)).getPlayer();
                    speedValues[i] = analysisInfo.getSpeedAdjustedFactor();
                    loudnessValues[i] = analysisInfo.getLoudnessLevel();
                    beatCounts[i] = analysisInfo.getBeatCount();
                    barCounts[i] = analysisInfo.getBarCount();
                    if(((MediaItem)trackList.get(i)).getIndex() == selectedIndex)
                        startIndex = i;
                }
            }

            // The thread fills outIndexes and outCount; the order actually applied is the one
            // delivered to onShuffleResult through listener.
            SmartShuffleThread smartShuffleThread = new SmartShuffleThread(context, listener, startIndex, sortIndexes, speedValues, loudnessValues, beatCounts, barCounts, outIndexes, outCount);
            smartShuffleThread.start();
            // Blocks until the shuffle finishes, so resultMode and the sorted arrays are read only
            // after the thread is done.
            smartShuffleThread.waitUntilFinished();
            // Any resultMode other than 0, including the 99 left when no result arrived, leaves
            // the list order unchanged.
            if(resultMode == 0)
            {
                // The shuffle may return fewer entries than the input; only sortedCounts[0] tracks
                // are kept, picked by sortedIndexes.
                short count = sortedCounts[0];
                ArrayList reorderedList = new ArrayList(count) ;
                for(int i = 0; i < count; i++)
                    reorderedList.add((MediaItem)trackList.get(sortedIndexes[i]));

                // Rewrites the caller's list in place so the caller sees the shuffled order.
                trackList.clear();
                for(int i = 0; i < reorderedList.size(); i++)
                    trackList.add((MediaItem)reorderedList.get(i));

                ScanResult scanResult = MusicUtils.findSongIndex(trackList, selectedIndex);
                // Rotation assigns a new list to the local variable, so the recent-track moves
                // below work on that list.
                if(scanResult.found)
                    trackList = MusicUtils.rotateSongList(scanResult.count, trackList);

                // move recently played tracks, except the selected one, to the end
                for(int i = 0; i < recentTrackIds.size(); i++)
                {
                    for(int j = 0; j < trackList.size(); j++)
                    {
                        // Skips the selected track and non-matching positions; only the first
                        // occurrence of each recent id is moved.
                        if(((Integer)recentTrackIds.get(i)).intValue() == selectedIndex || ((Integer)recentTrackIds.get(i)).intValue() != ((MediaItem)trackList.get(j)).getIndex()) continue;
                        // Appending before removing keeps the moved item at the end; e.g. [A,B,C]
                        // with B recent becomes [A,B,C,B] then [A,C,B].
                        trackList.add((MediaItem)trackList.get(j));
                        trackList.remove(j);
                        break;
                    }

                }

            }
            // Clears the shuffle result so the next call cannot pick up this one.
            resetShuffleState();
            return success;

        } else
        {
            return success;
        }
    }

    /**
     * Appends every item of newList that MusicUtils.isTrackAnalyzed reports as not analyzed to
     * originalList in place and returns originalList.
     */
    public ArrayList appendMissing(ArrayList originalList, ArrayList newList)
    {
        ArrayList appendedList = new ArrayList();
        for(int i = 0; i < newList.size(); i++)
        {
            if(!MusicUtils.isTrackAnalyzed((MediaItem)newList.get(i)))
                originalList.add((MediaItem)newList.get(i));
        }

        return originalList;
    }

    /**
     * Maps each media index to its list position; a repeated media index keeps the last position.
     */
    public void buildIndexMap(SparseIntArray indexMap, ArrayList trackList)
    {
        int trackCount = trackList.size();
        for(int i = 0; i < trackCount; i++)
            indexMap.put(((MediaItem)trackList.get(i)).getIndex(), i);

    }

    /**
     * Builds an AnalysisRequest whose items are list A's tracks ordered as in list B, followed by
     * A's tracks absent from B, and records the position of targetIndex. E.g. A=[1,2,3], B=[3,1]
     * gives [3,1,2], finished true and count 2 for target 2.
     */
    public AnalysisRequest computeTrackDiff(ArrayList trackListA, ArrayList trackListB, int targetIndex)
    {
        AnalysisRequest updateInfo = new AnalysisRequest(this);
        ArrayList diffList = new ArrayList();
        SparseIntArray indexMap = new SparseIntArray();
        buildIndexMap(indexMap, trackListA);
        int trackBCount = trackListB.size();
        int matchCount = 0;
        for(int k = 0; k < trackBCount; k++)
        {
            int mediaIndex = ((MediaItem)trackListB.get(k)).getIndex();
            // -1 marks a media index of B that is not in A; such tracks are dropped.
            int mappedIndex = indexMap.get(mediaIndex, -1);
            if(mappedIndex != -1)
            {
                diffList.add((MediaItem)trackListA.get(mappedIndex));
                matchCount++;
            }
        }
        // Every B track found in A and equal sizes means the same tracks, possibly reordered, so
        // the request is marked cancelled and no A-only tracks are added.
        if(trackListB.size() == matchCount && trackListA.size() == trackListB.size())
        {
            updateInfo.cancelled = true;
        }
        
        else
        {
            // The map is rebuilt over diffList so the second pass can find A tracks not yet
            // collected.
            indexMap.clear();
            buildIndexMap(indexMap, diffList);
            int trackACount = trackListA.size();
            for(int j = 0; j < trackACount; j++)
            {
                int mediaIndex = ((MediaItem)trackListA.get(j)).getIndex();
                if(indexMap.get(mediaIndex, -1) == -1)
                {
                    diffList.add((MediaItem)trackListA.get(j));
                    // finished becomes true only when at least one A track was missing from B.
                    updateInfo.finished = true;
                }
            }
        }
        int count = diffList.size();
        // The loop does not stop at a match, so with duplicate indexes the last position wins.
        for(int i = 0; i < count; i++)
        {
            if(targetIndex == ((MediaItem)diffList.get(i)).getIndex())
            {
                updateInfo.musicData.count = i;
                updateInfo.musicData.found = true;
            }
        }
        // expanded is set in every case, including cancelled.
        updateInfo.expanded = true;
        updateInfo.items = diffList;
        return updateInfo;
    }

    public int countByResult(TrackCategory trackCategory)
    {
        return musicDb.countTracks(trackCategory);
    }

    /**
     * Synchronized with stopAnalysis so starting and stopping do not interleave on the analyzer.
     */
    public synchronized boolean startAnalysis(AnalysisMode analysisMode, boolean forceUpdate)
    {
        boolean startResult = true;
        // INITIAL and AUTO both select automatic analysis and MANUAL selects manual; any other
        // mode keeps the previous autoAnalyze value.
        if(AnalysisMode.INITIAL == analysisMode)
            autoAnalyze = true;
        else if(AnalysisMode.AUTO == analysisMode)
            autoAnalyze = true;
        else if(AnalysisMode.MANUAL == analysisMode)
            autoAnalyze = false;
        // Returns true when the analyzer cannot start, the query fails or no tracks are pending;
        // false comes only from startAnalyze.
        boolean canAnalyze = analyzer.canStart(autoAnalyze);
        if(canAnalyze)
        {
            analyzer.setProgress(0);
            TrackInfo info = new TrackInfo(ListQueryType.UN_ANALYZED);
            // Progress is reset to 0 just before, so the first batch is queried from rank 0.
            info.setRank(analyzer.getProgress());
            boolean queryResult = musicDb.runQuery(info);

            if(queryResult)
            {
                pendingTracks = info.getArtists();
                pendingCount = pendingTracks.size();
                if(pendingCount > 0)
                {
                    // Stored only when a batch is really started, so a skipped start keeps the
                    // previous force flag.
                    this.forceUpdate = forceUpdate;
                    startResult = analyzer.startAnalyze(autoAnalyze, pendingTracks, this.forceUpdate, false);
                }
            }
        }
        
        return startResult;
    }

    /**
     * Runs only with a callback set and a non-null selected list; returns true after saving
     * features, storing the unselected list for upload and reloading each selected item's
     * analysis, false otherwise, including when space is short.
     */
    @Override
    public boolean checkFiles(ArrayList selectedPaths, ArrayList unselectedPaths, boolean flag1, int i)
    {
        boolean proceedError = false;
        if(callback != null && selectedPaths != null) 
        {
            long availableSpace = MusicUtils.getAvailableBytes(Environment.getDataDirectory());
            // proceed when at least 300 MB is free or the free space is unknown
            if(availableSpace >= 0x12c00000L || availableSpace <= 0L)
            {
                // Selected items get their features saved and unselected ones are recorded for
                // upload.
                musicDb.updateTrackFeatures(selectedPaths);
                musicDb.insertUploadMusic(unselectedPaths);
                for(int k = 0; k < selectedPaths.size(); k++)
                    if(((MediaItem)selectedPaths.get(k)).getPlayer() != null)
                        ((MediaItem)selectedPaths.get(k)).getPlayer().loadAnalysis(null, 0);

                int analyzeResult = countByResult(TrackCategory.ANALYZE_SUCCESS);
                // While no analyzed track was cached, sets the analyzer position from the fresh
                // count: 0 successes gives 1, 1 or more gives 0.
                if(1 > analyzedCount)
                {
                    int startOffset = 0;
                    if(1 > analyzeResult)
                        startOffset = 1 - analyzeResult;
                    analyzer.setPosition(startOffset);
                    // Reached once the database has at least one success; caching that count
                    // blocks this branch afterwards, so INITIAL_ANALIZE_SUCCESS is reported at
                    // most once per session.
                    if(startOffset == 0)
                    {
                        analyzedCount = analyzeResult;
                        callback.onStatus(AnalysisStatus.INITIAL_ANALIZE_SUCCESS);
                    }
                }
                return true;
            }
        }
        return proceedError;
    }

    @Override
    public void cancel()
    {
        if(callback != null)
        {
            callback.onStatus(AnalysisStatus.STOP_SUCCESS);
        }
    }

    @Override
    public void onStateChanged(AnalyzeState currentState, boolean isManual)
    {
        // Either running state reports the analyzing trigger as false.
        if(currentState == AnalyzeState.E_AUTO_ANALYZE || currentState == AnalyzeState.E_MANAL_ANALYZE)
        {
            triggerController.updateTrigger(UploadTrigger.UN_ANALIZEING_TRIGGER, false);
        }
        else if(currentState == AnalyzeState.E_STOP_BY_LOW_BATTERY)
        {
            // Low battery
            Logger.logWithType(0, "MusicAnalyzeThread End: State = " + currentState);
        
            // Low battery is the only terminal branch that reports PAUSE_ANALYZE.
            analyzer.markWaiting();
            callback.onStatus(AnalysisStatus.PAUSE_ANALYZE);
            triggerController.updateTrigger(UploadTrigger.UN_ANALIZEING_TRIGGER, true);
            WakeLockManager.setOwnerActive(WakeLockOwner.ANALYZE, false);
        } 
        else if(currentState == AnalyzeState.E_STOP_ANALYZE)
        {
            Logger.logWithType(0, "MusicAnalyzeThread End: State = " + currentState);
        
            analyzer.markWaiting();
            triggerController.updateTrigger(UploadTrigger.UN_ANALIZEING_TRIGGER, true);
            WakeLockManager.setOwnerActive(WakeLockOwner.ANALYZE, false);
        } 
        else if(currentState == AnalyzeState.E_END_ANALYZE)
        {
            Logger.logWithType(0, "MusicAnalyzeThread End: State = " + currentState);
        
            analyzer.markWaiting();
            callback.onStatus(AnalysisStatus.ANALIZE_SUCCESS);
            triggerController.updateTrigger(UploadTrigger.UN_ANALIZEING_TRIGGER, true);
            WakeLockManager.setOwnerActive(WakeLockOwner.ANALYZE, false);
        } 
        else if(currentState == AnalyzeState.E_WAIT_ANALYZE)
        {
            // A batch counts as done when the analyzer's count equals the size handed to it; the
            // next unanalyzed batch is then queried at the analyzer's current progress.
            if(analyzer.analyzedCount == pendingCount)
            {
                pendingCount = 0;
                pendingTracks = null;
                TrackInfo info = new TrackInfo(ListQueryType.UN_ANALYZED);
                info.setRank(analyzer.getProgress());
                boolean queryResult = musicDb.runQuery(info);
                if(queryResult)
                {
                    pendingTracks = info.getArtists();
                    pendingCount = pendingTracks.size();
                    if(pendingCount > 0)
                    {
                        // The fourth argument true marks this as a follow-on batch, unlike the
                        // first start in startAnalysis.
                        boolean startResult = analyzer.startAnalyze(isManual, pendingTracks, forceUpdate, true);
                        if(startResult)
                        {
                            // Early return skips the teardown below, so the wake lock and
                            // analyzing trigger stay as they are while the next batch runs.
                            return;
                        }
                    }
                    else if(pendingCount == 0)
                    {
                        // No tracks left: progress resets to 0 and success is reported, then the
                        // teardown below still runs.
                        analyzer.setProgress(0);
                        pendingTracks = null;
                        callback.onStatus(AnalysisStatus.ANALIZE_SUCCESS);
                    }
                }
            }
            
            // Reached after the last batch, when counts differ, or when the query or restart
            // fails; only the empty-batch case reports a status.
            Logger.logWithType(0, "MusicAnalyzeThread End: State = " + currentState);
            
            analyzer.markWaiting();
            triggerController.updateTrigger(UploadTrigger.UN_ANALIZEING_TRIGGER, true);
            WakeLockManager.setOwnerActive(WakeLockOwner.ANALYZE, false);
        }
        
    }

    @Override
    public void onComplete(ArrayList trackList, AnalyzeResult analyzeResult)
    {
        if(analyzeResult == AnalyzeResult.E_SUCCESS) 
        {
            musicDb.saveTracks(trackList);
            musicDb.deleteUploadMusic(trackList);
            // Clears only the analysis-data-update bit and keeps the other trigger flags.
            triggerController.setTriggerFlags(triggerController.getTriggerFlags() & ~UploadTrigger.ANALYSISDATA_UPDATE_TRIGGER.getBitValue());
        }

        if(triggerController.hasNoPendingTriggers() == true) 
        {
            triggerController.uploadAnalyzedMusic(true);   
        }
        else if(triggerController.isUploadReady() == true)
        {
            triggerController.uploadUpdatedMusic(true);
        }
        
        else
        {
            analyzer.resetFailedCount();
            triggerController.setUploadState(UploadState.IDLE);
        }
    }
    
    @Override
    public void onShuffleResult(int result, short[] shuffledIndexes, short[] shuffledCounts)
    {
        resultMode = result;
        sortedIndexes = shuffledIndexes;
        sortedCounts = shuffledCounts;
    }

    
    /**
     * 99 marks no result pending; any value other than 0 makes reorderTracks keep the input order.
     */
    private void resetShuffleState()
    {
        resultMode = 99;
        sortedIndexes = null;
        sortedCounts = null;
    }

    @Override
    public void onProgress(MediaItem trackInfo)
    {
        ArrayList trackList = new ArrayList();
        trackList.add(trackInfo);
        musicDb.saveTracks(trackList);
    }

    
    /**
     * Returns whether the database finds the path in the media store.
     */
    public boolean queryMusicFilterByPath(String dirPath)
    {
        return musicDb.existsInMediaStore(dirPath);
    }

    
    /**
     * Returns the result of saving the single track.
     */
    public boolean isTrackSaved(MediaItem trackInfo)
    {
        return musicDb.saveTrack(trackInfo);
    }

    
}
