/*
 * Debug menu runner for three network actions, each blocking the caller until done. Key 0 starts
 * the connection check and polls every second until a ResultListener callback arrives; key 1
 * uploads the track saved by the last check; key 2 starts the analyzed-music upload through
 * UploadController and polls until its state is IDLE. Callbacks arrive on worker threads and write
 * static volatile fields, so every instance shares one result.
 */
package jp.selvedex.mle.android.mixtrax.protocol;

import android.content.Context;

import jp.selvedex.mle.android.mixtrax.analysis2.AnalysisManager;
import jp.selvedex.mle.android.mixtrax.analysis2.UploadState;
import jp.selvedex.mle.android.mixtrax.debugsettings.DebugSetting;
import jp.selvedex.mle.android.mixtrax.utils.AnalyzeStatus;
import jp.selvedex.mle.android.mixtrax.utils.MediaItem;

/**
 *  DEBUGメニュー：音楽データ同期タスク
 *
 *  接続チェック・楽曲アップロード・同期の動作確認を行う。<br>
 *  結果を受け取るまで待機する。
 *
 */
public class MusicDataSyncTask extends DebugSetting implements ResultListener {

    /** ネットワーク通信の成否フラグ */
    private static volatile boolean succeeded = false;

    /** コールバックを受け取ったかどうかのフラグ */
    private static volatile boolean callbackReceived = false;

    /** アップロード対象のトラック */
    private static MediaItem pendingTrack = null;

    /** DEBUGメニューOPTION用：認証チェック */
    private final int actionCheck = 0;

    /** DEBUGメニューOPTION用：固定楽曲アップロード */
    private final int actionUpload = 1;

    /** DEBUGメニューOPTION用：同期ボタン */
    public final int actionSync = 2;

    /** ネットワーク通信のリクエスト発行元 */
    private NetworkRequester listenerFlag;

    /**
     * MusicDataSyncTask、publicコンストラクタ
     */
    public MusicDataSyncTask() {

        // Each task keeps its own requester, though the listener it holds is static in
        // NetworkRequester.
        listenerFlag = new NetworkRequester();
    }

    /**
     * 楽曲を伴う処理のコールバック受信関数
     * 最後に受け取った結果だけが有効
     */
    @Override
    public void onResultWithTrack(boolean isSuccess, MediaItem track) {

        succeeded = isSuccess;
        callbackReceived = true;
        // Every check overwrites the saved track, so a failed check leaves null and disables the
        // upload action.
        pendingTrack = track;
    }

    /**
     * 楽曲を伴わない処理のリスナー
     * @param isSucess 成功したかどうか
     */
    @Override
    public void onResult(boolean isSucess) {

        // Track-less results leave pendingTrack in place, so the same track can be uploaded again.
        succeeded = isSucess;
        callbackReceived = true;
    }

    /**
     * 音楽データ同期などの処理を実行するための本体
     * 結果を受け取るまで1000ms間隔で待機する。割り込み時は待機を終了する。
     * 
     * @param key タスク種別
     */
    @Override
    public boolean apply(int key, Context context) {

        // 成功フラグは初期化
        succeeded = false;

        switch (key) {

            // The case labels compile because the final fields with constant initializers are
            // compile-time constants.
            case actionCheck:
                // The listener is set before the thread starts because NetworkRequester hands the
                // thread the listener current at that moment.
                this.listenerFlag.setListener(this);
                this.listenerFlag.startAuthCheck(context);

                while(callbackReceived == false) {
                    try {
                        // タイムチェック
                        Thread.sleep(1000);
                    }
                    catch(InterruptedException e) {
                        // An interrupt ends the wait early, and apply then returns whatever
                        // succeeded holds.
                        break;
                    }
                }
                // リセット
                callbackReceived = false;

                // 終了処理
                this.listenerFlag.clearListener();
                break;

            // pendingTrack comes from the last onResultWithTrack. With no track from a check yet,
            // or one without a successful analysis, the upload is skipped and false returned.
            case actionUpload:
                // 解析成功の楽曲のみ投稿
                if (pendingTrack != null && AnalyzeStatus.ANALYZE_SUCCESS ==
                    pendingTrack.getInfoRef().analyze) {

                    this.listenerFlag.setListener(this);
                    this.listenerFlag.startUpload(context, pendingTrack);

                    while(callbackReceived == false) {
                        try {
                            // タイムチェック
                            Thread.sleep(1000);
                        }
                        catch(InterruptedException e) {
                            break;
                        }
                    }
                    
                    // リセット
                    callbackReceived = false;
                    this.listenerFlag.clearListener();
                }
                break;

            // uploadAnalyzedMusic(false) queries and starts only when the singleton's upload state
            // is IDLE.
            case actionSync:
                // 状態を問わずアップロードを開始し、停止中になるまで待機する
                AnalysisManager.getInstance().triggerController.uploadAnalyzedMusic(false);
                
                // Also ends at once when nothing was queued, since that path sets IDLE.
                while(UploadState.IDLE != AnalysisManager.getInstance().triggerController.getUploadState()) {
                    
                    try {
                        // アップロード中は待機
                        Thread.sleep(1000);
                    }
                    catch(InterruptedException e) {
                        break;
                    }
                }
                
                // Reported as success whether the upload finished or the wait was interrupted.
                succeeded = true;
                
                break;

            default:
                break;
        }

        return succeeded;
    }

}
