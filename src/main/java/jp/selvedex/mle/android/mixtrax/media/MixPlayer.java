/*
 * Wraps one native player behind a playback API, addressed by the integer id that MIXTRAXJni hands
 * out, with most methods forwarding to the matching native call for that id. The constructor
 * registers the player with MIXTRAXJni and builds a PlayerHandler on the calling thread's looper,
 * or failing that on the main looper. Native events come back through the notify methods, which
 * post messages to that handler, and the handler then calls the listener fields. start, pause,
 * stop and release also switch the PLAYER wake lock owner, and syncState realigns it with
 * isPlaying. release unregisters the id and drops pending messages and listeners.
 */
package jp.selvedex.mle.android.mixtrax.media;

import android.content.Context;
import android.os.Looper;
import android.os.Message;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.utils.WakeLockManager;
import jp.selvedex.mle.android.mixtrax.utils.WakeLockOwner;
import jp.selvedex.mle.android.mixtrax.utils.DisplayMode;
import jp.selvedex.mle.android.mixtrax.utils.MusicAnalysisInfo;

public class MixPlayer {
    private MIXTRAXJni jni = null;
    /**
     * Holds whatever playerAppend returned; the constructor does not check it, so a value of zero
     * or below means the native calls get an id that is not in the player map.
     */
    private int playerId = -1;

    /**
     * Recorded only after the native setDataSource call returns, and read by isDataSource.
     */
    private String dataSourcePath;

    private PlayerHandler handler;
    /**
     * Package-private so that PlayerHandler reads them when each message is delivered, not when it
     * is posted.
     */
    CompletionListener completionListener = null;
    ErrorListener errorListener = null;
    InfoListener infoListener = null;
    PreparedListener preparedListener = null;
    SeekCompleteListener seekCompleteListener = null;

    private String prepareSyncText = null;
    /** Stored only: the native side has no looping call, and nothing reads it back. */
    private boolean looping = false;

    /**
     * Initializes new MixPlayer
     */
    public MixPlayer(Context context) {
        // Listener callbacks run on the thread that owns this looper, so a player built on a
        // worker thread with a looper delivers there and not on the main thread.
        Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            handler = new PlayerHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            handler = new PlayerHandler(this, looper);
        } else {
            handler = null;
        }

        jni = MIXTRAXJni.getInstance();
        // Registering makes this object reachable from the native event callbacks by id.
        playerId = jni.playerAppend(this);

        prepareSyncText = context.getString(R.string.PREPARE_SYNC);
    }

    public int getCurrentPosition() {
        return jni.playerGetCurrentPosition(playerId);
    }

    public int getDuration() {
        return jni.playerGetDuration(playerId);
    }

    public int getInPoint() {
        return jni.playerGetInPoint(playerId);
    }

    public int getOutPoint() {
        return jni.playerGetOutPoint(playerId);
    }

    public boolean isPlaying() {
        return jni.playerIsPlaying(playerId);
    }

    public void pause() {
        // The wake lock is released before the native pause, so it is cleared even if that call
        // misbehaves.
        WakeLockManager.setOwnerActive(WakeLockOwner.PLAYER, false);
        jni.playerPause(playerId);
    }

    public void prepare() throws IOException {
        jni.playerPrepare(playerId);
    }

    public void release() {
        WakeLockManager.setOwnerActive(WakeLockOwner.PLAYER, false);
        // The id is unregistered first so new native events find no player, and then messages
        // already queued are removed.
        jni.playerRemove(playerId);
        handler.removeCallbacksAndMessages(null);

        // Clearing the listeners means a message still being handled after release finds nothing
        // to call.
        completionListener = null;
        errorListener = null;
        infoListener = null;
        preparedListener = null;
        seekCompleteListener = null;
    }

    public void reset(boolean isStop) {
        jni.playerReset(playerId, isStop);
        // Events queued before the reset are discarded so listeners don't see stale completions or
        // errors.
        handler.removeCallbacksAndMessages(null);
    }

    public void seekTo(int msec) {
        // Negative positions are clamped, so seekTo(-500) seeks to 0.
        if (msec < 0) {
            msec = 0;
        }

        jni.playerSeekTo(playerId, msec);
    }

    public void start() {
        // The wake lock is taken before playback starts so the device cannot sleep between the two
        // calls.
        WakeLockManager.setOwnerActive(WakeLockOwner.PLAYER, true);
        jni.playerStart(playerId);
    }

    /**
     * Brings the PLAYER wake lock in line with whether the native player is really playing.
     */
    public void syncState() {
        // Useful after the native side stops on its own, for example at the end of a track, when
        // no pause or stop call cleared the lock.
        WakeLockManager.setOwnerActive(WakeLockOwner.PLAYER, isPlaying());
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void stop() {
        WakeLockManager.setOwnerActive(WakeLockOwner.PLAYER, false);
        jni.playerStop(playerId);
    }

    /**
     * Sets data source
     *
     * @param path Audio path
     * @param thumbnailMax Maximum of thumbnail
     * @param inputGainDb Input gain factor in dB.
     */
    public void setDataSource(String path, String mediaDataSource, int thumbnailMax, float inputGainDb, MusicAnalysisInfo musicAnalysisInfo) throws IOException {
        FileChannel outFc = null;
        FileOutputStream outStream = null;
        FileChannel inFc = null;
        FileInputStream inStream = null;
        // Without analysis info the native call gets version 0 and a null buffer.
        int infoVersion = 0;
        ByteBuffer infoBuffer = null;

        if (null != musicAnalysisInfo) {
            infoVersion = musicAnalysisInfo.getParams().version;
            infoBuffer = musicAnalysisInfo.getFeatureBuffer();
        }

        // check for debug setting
        int mfdummy = 0;
        // The property is read through reflection and defaults to "0" when it cannot be read.
        String debugDummy = getSystemProperty("debug.mixtrax.mfdummy", "0");
        mfdummy = Integer.parseInt(debugDummy);

        // Debug path: the current analysis buffer is written to the audio path plus ".minf.org",
        // then replaced by the contents of the audio path plus ".minf" if that file opens.
        if(1 == mfdummy) {
            try {
                if(infoBuffer != null) {
                    // Write errors are ignored, and the stream is closed in finally even when the
                    // write fails.
                    outStream = new FileOutputStream(path + ".minf.org");
                    outFc = outStream.getChannel();
                    outFc.write(infoBuffer);
                    outFc.close();
                }
            }
            catch(IOException e1) {
                /* ignore */
            }
            finally {
                if(outStream != null) {
                    try {
                        outStream.close();
                    }
                    catch(IOException e2) {
                        /* ignore */
                    }
                }
            }

            try {
                inStream = new FileInputStream(path + ".minf");
                inFc = inStream.getChannel();
                // The replacement buffer is allocated only after the file opens, so a missing
                // ".minf" file leaves the original analysis buffer in place.
                infoBuffer = ByteBuffer.allocateDirect(38005);
                inFc.read(infoBuffer);
                inFc.close();
            }
            catch(FileNotFoundException e3) {
                /* ignore */
            }
            catch(IOException e4) {
                /* ignore */
            }
            finally {
                if(inStream != null) {
                    try {
                        inStream.close();
                    }
                    catch(IOException e5) {
                        /* ignore */
                	}
                }
            }
        }

        // If the native call throws, dataSourcePath keeps its previous value.
        jni.playerSetDataSource(playerId, path, mediaDataSource, thumbnailMax, inputGainDb, infoVersion, infoBuffer);

        dataSourcePath = path;
    }

    public void setNextPlayer(MixPlayer player) {
        // A null next player is sent as id 0, which the native side is given to mean no chained
        // player.
        if (player != null) {
            jni.playerSetNextPlayer(playerId, player.getPlayerId());
        } else {
            jni.playerSetNextPlayer(playerId, 0);
        }
    }

    public void setCompletionListener(CompletionListener listener) {
        completionListener = listener;
    }

    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    public void setInfoListener(InfoListener listener) {
        infoListener = listener;
    }

    public void setPreparedListener(PreparedListener listener) {
        preparedListener = listener;
    }

    public void setSeekCompleteListener(SeekCompleteListener listener) {
        seekCompleteListener = listener;
    }

    /**
     * Called by MIXTRAXJni when the player has completed.
     */
    void notifyCompletion() {
        // Posting to the handler moves listener calls off the thread that raised the event and
        // onto the handler's looper.
        handler.sendEmptyMessage(PlayerHandler.COMPLETION);
    }

    /**
     * Called by MIXTRAXJni when an error occurred.
     */
    void notifyError(int what, int extra) {
        // Error codes travel in arg1 and arg2, which PlayerHandler passes to the listener as what
        // and extra.
        Message msg = Message.obtain();
        msg.what = PlayerHandler.ERROR;
        msg.arg1 = what;
        msg.arg2 = extra;
        handler.sendMessage(msg);
    }

    /**
     * Called by MIXTRAXJni when the player notifies information.
     */
    void notifyInfo(int what, int extra) {
        Message msg = Message.obtain();
        msg.what = PlayerHandler.INFO;
        msg.arg1 = what;
        msg.arg2 = extra;
        handler.sendMessage(msg);
    }

    /**
     * Called by MIXTRAXJni when the player is prepared.
     */
    void notifyPrepared() {
        handler.sendEmptyMessage(PlayerHandler.PREPARED);
    }

    /**
     * Called by MIXTRAXJni when the player has completed seeking.
     */
    void notifySeekComplete() {
        handler.sendEmptyMessage(PlayerHandler.SEEK_COMPLETE);
    }

    public int getPlayerId() {
        return playerId;
    }

    /**
     * android.os.SystemProperties is not public API, so it is reached by reflection, and any
     * failure from lookup or invocation returns def.
     */
    private String getSystemProperty(String key, String def) {
        String retVal = def;

        try {
            Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
            Method get = SystemProperties.getMethod("get", new Class[] {String.class, String.class});
            retVal = (String)get.invoke(null, new Object[]{key, def});
        }
        catch (ClassNotFoundException e) {
            // ignore
        }
        catch (SecurityException e) {
            // ignore
        }
        catch (NoSuchMethodException e) {
            // ignore
        }
        catch (IllegalArgumentException e) {
            // ignore
        }
        catch (IllegalAccessException e) {
            // ignore
        }
        catch (InvocationTargetException e) {
            // ignore
        }

        return retVal;
    }

    /**
     * Compares with equals, so a null argument or no source set yet gives false.
     */
    public boolean isDataSource(String dataSource) {
        if (dataSourcePath != null) {
            return dataSourcePath.equals(dataSource);
        } else {
            return false;
        }
    }

    public void setPlayRangeSettingEnable(boolean enable) {
        jni.playerSetPlayRangeSettingEnable(playerId, enable);
    }

    public void setEffectEnable(boolean enable) {
        jni.playerSetEffectEnable(playerId, enable);
    }

    /**
     * The display mode's integer value is passed to the native side as the mode that selects which
     * index set is used.
     */
    public void setInPointIndex(DisplayMode musicSortMode, int index) { jni.playerSetInPointIndex(playerId, musicSortMode.getValue(), index); }

    public void setOutPointIndex(DisplayMode musicSortMode, int index) {
        jni.playerSetOutPointIndex(playerId, musicSortMode.getValue(), index);
    }

    public int getInPointIndex(DisplayMode musicSortMode) { return jni.playerGetInPointIndex(playerId,musicSortMode.getValue()); }

    public int getOutPointIndex(DisplayMode musicSortMode) {
        return jni.playerGetOutPointIndex(playerId, musicSortMode.getValue());
    }

    public int getInPointIndexDefault() { return jni.playerGetInPointIndexDefault(playerId); }

    public int getOutPointIndexDefault() {
        return jni.playerGetOutPointIndexDefault(playerId);
    }

    /**
     * coarseIndex goes into the native mode argument and fineIndex into the index argument.
     */
    public int getPointFromIndex(int coarseIndex, int fineIndex) { return jni.playerGetPointFromIndex(playerId,coarseIndex,fineIndex); }

    public int getIndexFromPoint(int point, int coarse) { return jni.playerGetIndexFromPoint(playerId,point, coarse); }

    public int getBarBeatLength() {
        return jni.playerGetBarBeatLength(playerId);
    }

    /**
     * Builds its version and buffer the same way as setDataSource; note the native argument order
     * is buffer first, then version.
     */
    public void setCorrectedTempo(MusicAnalysisInfo musicAnalysisInfo, int tempo) {
        int infoVersion = 0;
        ByteBuffer infoBuffer = null;

        if (null != musicAnalysisInfo) {
            infoVersion = musicAnalysisInfo.getParams().version;
            infoBuffer = musicAnalysisInfo.getFeatureBuffer();
        }

        jni.playerSetCorrectedTempo(playerId, infoBuffer, infoVersion, tempo);
    }

    public int getCorrectedTempo() {
        return jni.playerGetCorrectedTempo(playerId);
    }

    public void setGainFactor(float factor) {
        jni.playerSetGainFactor(playerId, factor);
    }

    public void setMixStyle(int mixStyleValue) {
        jni.playerSetMixStyle(playerId, mixStyleValue);
    }
}
