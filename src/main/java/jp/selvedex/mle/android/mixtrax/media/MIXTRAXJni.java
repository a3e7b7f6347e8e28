/*
 * Process-wide bridge to the native MIXTRAXJni library: it loads the library, creates and releases
 * native players by integer id, and maps each id back to its MixPlayer. Playback, range, tempo and
 * analysis work goes through the native methods, most of which take that player id as the first
 * argument. The onPlayer* methods look up the MixPlayer for an id and call its notify method,
 * which posts the event to that player's handler. The id-to-player map is guarded by this
 * instance's lock, and the stored shared preferences supply integer settings through
 * getIntPreference.
 */
package jp.selvedex.mle.android.mixtrax.media;

import android.content.SharedPreferences;
import android.os.Process;
import android.util.SparseArray;

import java.nio.ByteBuffer;

public class MIXTRAXJni {

    static {
        // Runs once, when the class is first initialised, so the library is loaded before any
        // native method here can be called.
        System.loadLibrary("MIXTRAXJni");
    }

    /**
     * Created lazily by getInstance, which is synchronized on the class, so a single instance is
     * made even with concurrent first callers.
     */
    private static MIXTRAXJni sSingleton = null;
    private SharedPreferences mSharedPref = null;
    /**
     * Maps the native player id to its MixPlayer; only ids above zero are ever added.
     */
    private SparseArray mPlayerList = new SparseArray();

    private MIXTRAXJni() {}

    /**
     * Gets singleton instance.
     */
    static synchronized public MIXTRAXJni getInstance() {
        if (sSingleton == null) {
            sSingleton = new MIXTRAXJni();
        }

        return sSingleton;
    }

    /**
     * Append a player in player's list
     */
    synchronized public int playerAppend(MixPlayer player) {
        // The native side allocates the player first; a result of zero or below is returned to the
        // caller without registering the player, so no events can reach it.
        int ret = playerCreate();
        if (ret > 0) {
            mPlayerList.append(ret, player);
        }

        return ret;
    }

    /**
     * Remove a player from player's list
     */
    synchronized public void playerRemove(int id) {
        // The native player is released before the id leaves the map, so events raised during
        // release can still find this player.
        playerRelease(id);
        mPlayerList.remove(id);
    }

    /**
     * Called when player completed.
     */
    public void onPlayerCompletion(int id) {
        // findPlayer returns null for an id that was removed or never registered, so late events
        // for a released player are dropped.
        MixPlayer player = findPlayer(id);

        if (player != null) {
            player.notifyCompletion();
        }
    }

    /**
     * Called when error occured.
     */
    public void onPlayerError(int id, int what, int extra) {
        MixPlayer player = findPlayer(id);

        if (player != null) {
            player.notifyError(what, extra);
        }
    }

    /**
     * Called when player notify information.
     */
    public void onPlayerInfo(int id, int what, int extra) {
        MixPlayer player = findPlayer(id);

        if (player != null) {
            player.notifyInfo(what, extra);
        }
    }

    /**
     * Called when player prepared.
     */
    public void onPlayerPrepared(int id) {
        MixPlayer player = findPlayer(id);

        if (player != null) {
            player.notifyPrepared();
        }
    }

    /**
     * Called when player seek completed.
     */
    public void onPlayerSeekComplete(int id) {
        MixPlayer player = findPlayer(id);

        if (player != null) {
            player.notifySeekComplete();
        }
    }

    /**
     * Synchronized on the same lock as playerAppend and playerRemove, so a lookup never sees the
     * map half updated.
     */
    private synchronized MixPlayer findPlayer(int id) {
        return (MixPlayer)mPlayerList.get(id);
    }

    /**
     * Sets shared preference
     */
    public void setSharedPreferences(SharedPreferences pref) {
        mSharedPref = pref;
    }

    /**
     * Gets value from shared preference
     */
    public int getIntPreference(String key, int defaultValue) {
        // Until setSharedPreferences has been called, the caller's default comes back unchanged.
        int value = defaultValue;

        if (mSharedPref != null) {
            value = mSharedPref.getInt(key, defaultValue);
        }

        return value;
    }

    /**
     * Any exception from the platform call, for example for a thread id that does not exist, is
     * swallowed and the priority stays as it was.
     */
    public void setThreadPriority(int tid, int priority) {
        try {
            Process.setThreadPriority(tid, priority);
        }
        catch(Exception e) {
            // ignore
        }
    }

    private native int playerCreate();
    private native void playerRelease(int id);
    public native void playerSetPlayRangeSettingEnable(int id, boolean enable);
    public native void playerSetEffectEnable(int id, boolean enable);
    public native void playerSetDataSource(int id, String uri, String mediaDataSource, int thumbnailMax, float inputGainDb, int infoVersion, ByteBuffer infoBuffer);
    public native void playerSetPreviewSource(int id, int offset, int trackId);
    /**
     * MixPlayer passes 0 as nextPlayerId to clear the chained player.
     */
    public native void playerSetNextPlayer(int id, int nextPlayerId);
    public native void playerStart(int id);
    public native void playerStop(int id);
    public native boolean playerIsPlaying(int id);
    public native void playerSeekTo(int id, int positionMs);
    public native void playerPause(int id);
    public native void playerPrepare(int id);
    public native void playerPrepareAsync(int id);
    public native void playerReset(int id, boolean isStop);
    public native int playerGetCurrentPosition(int id);
    public native int playerGetDuration(int id);
    public native int playerGetInPoint(int id);
    public native int playerGetOutPoint(int id);
    public native int playerSetInPointIndex(int id, int mode, int index);
    public native int playerSetOutPointIndex(int id, int mode, int index);
    public native int playerGetInPointIndex(int id, int mode);
    public native int playerGetInPointIndexDefault(int id);
    public native int playerGetOutPointIndex(int id, int mode);
    public native int playerGetOutPointIndexDefault(int id);
    public native int playerGetPointFromIndex(int id, int mode, int index);
    public native int playerGetIndexFromPoint(int id, int mode, int point);
    public native int playerGetBarBeatLength(int id);
    public native int playerGetMixPoint(int id);
    public native void playerSetCorrectedTempo(int id, ByteBuffer info, int infoVersion, int correctedTempo);
    public native int playerGetCorrectedTempo(int id);
    public native void playerSetGainFactor(int id, float factor);
    public native void playerSetMixStyle(int id, int mixStyleValue);
    public native String getLWString();
    public native int AnalyzeExec(String midiPath, String wavPath, ByteBuffer infoBuffer, ByteBuffer audioInfoBuffer);
    public native int StopAnalyze();
    public native boolean MakeWavaFile(String Src,String Dst);
    public native boolean GetMusicOffset(ByteBuffer infoBuffer,int[] maxFFTLengthThresh,int[] noDetectThresh,float[] firstPowerThresh);
    public native int mediaGetDuration(String fileName, String dataSource);
    public native int SmartShuffleExecute(int soft, int isYcombPointMode, short returnSoft, short[] Tmp, float[] oldBpmData, short[] trackResult, short[] bar1, short[] bar2, short[] manualCue, short[] manualCue2);
    public native int CorrectExec(ByteBuffer uinfo);
}
