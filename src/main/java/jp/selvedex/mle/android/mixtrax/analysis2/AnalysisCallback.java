/*
 * Receives analysis status changes and the boolean result of loading tracks.
 */
package jp.selvedex.mle.android.mixtrax.analysis2;

public interface AnalysisCallback
{
    void onStatus(AnalysisStatus analysisstatus);  

    void onTrackLoaded(boolean flag);
}
