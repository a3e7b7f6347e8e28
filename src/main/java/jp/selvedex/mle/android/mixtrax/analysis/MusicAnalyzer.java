/*
 * Coordinates a background analysis worker (MusicAnalyzer2) and upload tasks around a small state
 * machine over AnalyzeState. startAnalyze uses the caller kind (system or user), the advised flag
 * and the current state to decide whether to start. When it starts, it reports the new state
 * through the callback, marks the analyze wake-lock owner active and launches a fresh worker.
 * Stopping sets E_STOP_ANALYZE and blocks in stopAndWait until markWaiting sets E_WAIT_ANALYZE, so
 * the start, stop and markWaiting methods synchronize on this object. Progress, position and
 * failure counters are plain fields set by callers, and startRegister and startUpdate hand a track
 * list to an UploadTask and keep it as pending.
 */
package jp.selvedex.mle.android.mixtrax.analysis;

import android.content.Context;

import java.util.ArrayList;

import jp.selvedex.mle.android.mixtrax.utils.Logger;
import jp.selvedex.mle.android.mixtrax.utils.WakeLockManager;
import jp.selvedex.mle.android.mixtrax.utils.WakeLockOwner;

public class MusicAnalyzer {

	private Context context = null;
	private AnalyzeCallback callback = null;
	private MusicAnalyzer2 worker = null;
	private UploadTask updater = null;

	/**
	 * Starts as E_WAIT_ANALYZE, the one state from which every kind of start request is accepted.
	 */
	public AnalyzeState state = AnalyzeState.E_WAIT_ANALYZE;
	private int totalCount = 0;
	public int analyzedCount = 0;
	private boolean interruptible = false;
	private int progress = 0;
	private int position = 0;
	private int failedCount = 0;
	private ArrayList pendingTracks = null;

	public void setContext(Context context) {
		this.context = context;
	}
	
	public void setCallback(AnalyzeCallback callback) {
		this.callback = callback;
	}
	
	public int getState() {
		return state.getCode();
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int val) {
		progress = val;
	}

	public void addProgress(int val) {
		progress += val;
	}

	public void incrementProgress() {
		progress++;
	}

	public int getFailedCount() {
		return failedCount;
	}

	public void resetFailedCount() {
		failedCount = 0;
	}

	public void incrementFailedCount() {
		failedCount++;
	}

	/**
	 * A user request may preempt a running automatic analysis, while a system request may not; a
	 * manual run blocks both, and every other state allows both.
	 */
	public boolean canStart(boolean bySystem) {
        if (AnalyzeState.E_AUTO_ANALYZE.getCode() == getState()) {
            return !bySystem;
        }else if (AnalyzeState.E_MANAL_ANALYZE.getCode() == getState()) {
			return false;
        }else {
            return true;
        }
	}
	
	/**
	 * Returns true only when a new worker was started. An advised call skips the caller-kind rules
	 * and refuses only in E_STOP_ANALYZE, leaving state and callback untouched; non-advised calls
	 * need callback to be set.
	 */
	public synchronized boolean startAnalyze(boolean bySystem, ArrayList targetFiles, boolean onLowBattery, boolean adviced) {
		boolean result = false;

		// An empty list never starts a worker, whatever the state.
		if (targetFiles.size() == 0) {
			return result;
		}
		if (adviced){
            if(AnalyzeState.E_STOP_ANALYZE == state){
                return result;
            }
		}else {
            // A system start succeeds only from E_WAIT_ANALYZE, E_STOP_BY_LOW_BATTERY or
            // E_END_ANALYZE.
            if(bySystem){
                if(AnalyzeState.E_AUTO_ANALYZE == state){
                    return result;
                }else if(AnalyzeState.E_MANAL_ANALYZE == state){
                    return result;
                }else if(AnalyzeState.E_STOP_ANALYZE == state){
                    return result;
                }else{
                    state = AnalyzeState.E_AUTO_ANALYZE;
                    callback.onStateChanged(AnalyzeState.E_AUTO_ANALYZE, bySystem);
                }
            }else{
                // A user start first stops a running automatic analysis and blocks until it
                // reports waiting, then takes over as manual; for example AUTO becomes STOP, then
                // WAIT, then MANUAL.
                if(AnalyzeState.E_AUTO_ANALYZE == state){
                    stopAndWait();
                }else if(AnalyzeState.E_MANAL_ANALYZE == state){
                    return result;
                }else if(AnalyzeState.E_STOP_ANALYZE == state){
                    return result;
                }

                state = AnalyzeState.E_MANAL_ANALYZE;
                callback.onStateChanged(AnalyzeState.E_MANAL_ANALYZE, bySystem);
            }
		}

		totalCount = targetFiles.size();

        if (!adviced){
            Logger.logWithType(0, "MusicAnalyzeThread Start autoAnalyze = " + bySystem);
        }

		//start
		worker = new MusicAnalyzer2(context, bySystem, targetFiles, this, callback, onLowBattery);
        {
            // Marked active before start() so the analyze owner is already active when the worker
            // thread begins.
            WakeLockManager.setOwnerActive(WakeLockOwner.ANALYZE, true);
        }
		worker.start();

		result = true;
        return result;
	}

	/**
	 * Stops and waits only while a run is active; in any state it then calls the callback's cancel
	 * and returns true.
	 */
	public synchronized boolean stopAnalyze() {
		if (AnalyzeState.E_AUTO_ANALYZE == state || AnalyzeState.E_MANAL_ANALYZE == state) {
			stopAndWait();
		}

		if (null != callback) callback.cancel();
		return true;
	}
	
	/**
	 * The caller must hold this object's monitor, as wait() requires; both callers are
	 * synchronized. The state is set to E_STOP_ANALYZE before the worker is told to stop, and
	 * wait() releases the lock so markWaiting can get in.
	 */
	private void stopAndWait() {
		state = AnalyzeState.E_STOP_ANALYZE;
		// With no worker, nothing waits and the state stays E_STOP_ANALYZE.
		if (worker != null) {
			worker.stopAnalyze();
			worker = null;
			// Interrupts are swallowed and the loop keeps waiting, so it returns only after
			// markWaiting has set E_WAIT_ANALYZE.
			while (AnalyzeState.E_WAIT_ANALYZE != state) {
				try {
					wait();
				} catch (InterruptedException e) {
				}
			}
		}
	}

	/**
	 * Wakes any thread blocked in stopAndWait; until this runs after a stop, stopAnalyze and a
	 * preempting user start stay blocked.
	 */
	public synchronized void markWaiting() {
		state = AnalyzeState.E_WAIT_ANALYZE;
		notifyAll();
	}
	
	public int getTotalCount() {
		return totalCount;
	}
	
	public int getAnalyzedCount() {
		return analyzedCount;
	}

	public int getLimit() {
		return 36;
	}

	public void setInterruptible(boolean flag) {
		interruptible = flag;
	}
	
	/**
	 * Keeps the list as pending and runs a new UploadTask in RESITER mode; startUpdate does the
	 * same in UPDATE mode, and each call replaces the previous updater reference.
	 */
	public void startRegister(ArrayList targetFiles) {
		pendingTracks = targetFiles;
		updater = new UploadTask(context, this, callback);
		updater.execute(targetFiles, UploadMode.RESITER);
	}

	public void startUpdate(ArrayList targetFiles) {
		pendingTracks = targetFiles;
		updater = new UploadTask(context, this, callback);
		updater.execute(targetFiles, UploadMode.UPDATE);
	}

	/**
	 * The list last handed to startRegister or startUpdate; null when none or after
	 * clearPendingTracks.
	 */
	public ArrayList getPendingTracks() {
		return pendingTracks;
	}

	public void clearPendingTracks() {
		pendingTracks = null;
	}

	/**
	 * Overall result of the last upload batch; nothing here needs it. Failures of single tracks
	 * are counted by incrementFailedCount.
	 */
	public void notifyUploadResult(boolean succeeded) {
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int val) {
		position = val;
	}

}
