/*
 * Outcomes passed to AnalysisCallback.onStatus for analysis success, failure, stop and pause.
 */
package jp.selvedex.mle.android.mixtrax.analysis2;

public enum AnalysisStatus
{ 	
    ANALIZE_SUCCESS,    
    ANALIZE_FAIL,       
    STOP_SUCCESS,       
    STOP_FAIL,          
    PAUSE_ANALYZE,      
	INITIAL_ANALIZE_SUCCESS;
}
