/*
 * Callbacks that MusicAnalyzer hands to its analysis worker and upload tasks; MusicAnalyzer also
 * calls onStateChanged on a non-advised start and cancel from stopAnalyze.
 */
package jp.selvedex.mle.android.mixtrax.analysis;

import java.util.ArrayList;

import jp.selvedex.mle.android.mixtrax.utils.MediaItem;

public interface AnalyzeCallback {
    void onComplete(ArrayList audioFiles,AnalyzeResult result);
	void onStateChanged(AnalyzeState state, boolean bySystem);
    void onProgress(MediaItem item);
    boolean checkFiles(ArrayList audioFiles,ArrayList processQueue,boolean bySystem,int total);
    void cancel();
}
