/*
 * Listener contract through which clients hear of service start and end, playback progress, play
 * status, analysis progress and status, list data and setting values. Arguments are plain ints and
 * untyped Lists, so each implementer must match the encoding its caller uses.
 */
package jp.selvedex.mle.android.mixtrax.service;

import java.util.List;

public interface IMixTraxCallback {
    public void notifyStartService();
    public void notifyEndService();
    public void notifyPlayProgress(final int iArg1, final int iArg2, final int iArg3, final int iArg4, final int iArg5, final int iArg6, final int iArg7);
    public void notifyPlayStatus(final int iPlayStatusValue);
    public void notifyAnalysisInformation(final int iArg1, final int iArg2, final int iArg3, final int iArg4, final int iArg5);
    public void notifyAnalysisStatus(final int iArg1);
    public void notifyMusicList(final int iArg1, final List iArg2);
    /**
     * PlaybackEvent is the only enum-typed argument, telling whether the set holding the playing
     * playlist changed.
     */
    public void notifyPlayList(final List iArg1, final int iArg2, final PlaybackEvent iArg3);
    public void notifySettingValue(final boolean bArg1, final int iArg2, final int iArg3);
    public void notifyMusicListNum(final int iArg1, final List iArg2);
    public void notifyPlayListNum(List iArg1);
    public void notifyCurrentPlayListPosition(int iTotalPlayListNum, int iCurrentPlayListNum, int iCurrentPosition);
    public void notifyDifferenceInDBandMediaStore();
    public void notifyScreenTransitions();
}
