/*
 * Public mutable status fields for one track, each starting at a default: unparsed, no source, not
 * excluded, not uploaded.
 */
package jp.selvedex.mle.android.mixtrax.utils;

/**
 * 楽曲の状態を管理するプロパティ群
 */
public class TrackStatus {
    public AnalyzeStatus analyze = AnalyzeStatus.UNPARSED;              // 楽曲解析状態
    public MixSource source = MixSource.NONE;                           // 楽曲解析結果の参照元

    /**
     * Starts at PLAYBACK_NG rather than UNKNOWN, so a new track reads as NG until this is set.
     */
    public PlaybackResult playback = PlaybackResult.PLAYBACK_NG;        // 演奏データとしての良否
    public ExclusionState exclusion = ExclusionState.NO_EXCLUSION;      // 除外状態
    public UploadStatus uploadState = UploadStatus.NON_UPLOAD;          // アップロード状態
    /**
     * Kept separate from uploadState; both start at NON_UPLOAD.
     */
    public UploadStatus lastUploadState = UploadStatus.NON_UPLOAD;          // アップロード状態


    public TrackStatus() {
    }
}
