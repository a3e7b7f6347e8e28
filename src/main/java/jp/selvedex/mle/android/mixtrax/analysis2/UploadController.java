/*
 * Decides when to upload analysis data by tracking five trigger bits in one int. It starts with
 * bits 4 and 8 set (value 12) and in the IDLE state; updateTrigger, ignored while UPLOADING, sets
 * or clears one bit, then runs the first-time upload when the flags equal AnalysisManager's
 * triggerMask, or the update upload when bits 16, 2 and 8 are all set, clearing bit 16 afterwards,
 * and otherwise sets IDLE. Both upload methods query the music database and, if tracks come back,
 * queue them on the analyzer and switch to UPLOADING; with none they clear pending tracks and
 * return to IDLE.
 */
package jp.selvedex.mle.android.mixtrax.analysis2;

import jp.selvedex.mle.android.mixtrax.musicdb.TrackInfo;
import jp.selvedex.mle.android.mixtrax.utils.AnalyzeStatus;
import jp.selvedex.mle.android.mixtrax.utils.ListQueryType;

/**
 * アップロード制御用のクラス
 *
 */
public class UploadController{

    /** アプリオブジェクト */
    final AnalysisManager app;

    /** Trigger用ビットフラグ(16 / 8 / 4 / 2 / 1)*/
    private int triggerFlags;

    /** アップロード状態 */
    private UploadState uploadState;

    /**
     * コンストラクタ
     *
     * @param analysisManager アプリオブジェクト
     */
    public UploadController(AnalysisManager analysisManager){

        // アプリオブジェクト
        app = analysisManager;

        // 初回時のフラグ処理（未解析・未同期フラグON）
        triggerFlags = UploadTrigger.UN_ANALIZEING_TRIGGER.getBitValue() |
                       UploadTrigger.UN_DBSYNCING_TRIGGER.getBitValue();

        // アップロード状態
        uploadState = UploadState.IDLE;
    }

    /**
     * アップロード状態を返却する.<br>
     *
     * @return アップロード状態
     */
    public UploadState getUploadState(){
        // The upload methods read this state through
        // AnalysisManager.getInstance().triggerController but write it through
        // app.triggerController.
        return uploadState;
    }

    /**
     * アップロード状態をセットする.<br>
     *
     * @param state アップロード状態
     */
    public void setUploadState(UploadState state){
        uploadState = state;
    }

    /**
     * Triggerフラグがアプリオブジェクトのマスク値と一致するかを返却する.<br>
     *
     * @return true:一致する（初回アップロード対象） / false:一致しない
     */
    public boolean hasNoPendingTriggers(){

        // Exact equality: every mask bit must be set and no other bit, so if the mask were 12,
        // flags of 12 would match while 14 (adding Wi-Fi) would not.
        return (getTriggerFlags() == app.triggerMask);
    }

    /**
     * 更新アップロードの条件を満たすかどうかを返却する.<br>
     * 解析データ更新 / WiFi接続 / 変更未同期 の3つがONの場合に満たす.<br>
     *
     * @return true:更新アップロードの条件を満たす / false:条件を満たさない
     */
    public boolean isUploadReady(){

        // Flags are read once under the lock so the three bit tests see one consistent value.
        int flag = getTriggerFlags();
        // Needs bits 16, 2 and 8 together; bits 1 and 4 are ignored. Example: 26 (16+8+2) or 31
        // pass, while 10 fails for lack of 16.
        return (((flag & UploadTrigger.ANALYSISDATA_UPDATE_TRIGGER.getBitValue())    == UploadTrigger.ANALYSISDATA_UPDATE_TRIGGER.getBitValue()) &&
                ((flag & UploadTrigger.WIFI_CONECTING_TRIGGER.getBitValue())         == UploadTrigger.WIFI_CONECTING_TRIGGER.getBitValue())      &&
                ((flag & UploadTrigger.UN_DBSYNCING_TRIGGER.getBitValue())           == UploadTrigger.UN_DBSYNCING_TRIGGER.getBitValue()));

    }

    /**
     * Triggerフラグを取得する.<br>
     *
     * @return Trigger用ビットフラグ(16 / 8 / 4 / 2 / 1)
     */
    final synchronized int getTriggerFlags() {

        // Getter and setter lock on this controller, the same monitor the two upload methods hold.
        return triggerFlags;
    }

    /**
     * Triggerフラグをメンバに設定する.<br>
     *  <br>
     * @param flags Trigger用ビットフラグ(16 / 8 / 4 / 2 / 1)
     */
    synchronized void setTriggerFlags(int flags) {

        // Replaces all bits at once; callers combine with the current value to change a single
        // bit.
        triggerFlags = flags;
    }

    /**
     * 初回用アップロード処理.<br>
     * 条件:アップロード状態が停止中、または引数がtrue<br>
     *
     * @param isDebugEnabled true:アップロード状態を無視して実行 / false:通常動作
     */
    public synchronized void uploadAnalyzedMusic(boolean isDebugEnabled) {
        // 非アップロード状態の場合
        // または 状態を無視する場合
        if((AnalysisManager.getInstance().triggerController.getUploadState() == UploadState.IDLE) ||
           (isDebugEnabled)) {
            // 音楽情報保持クラス生成
            TrackInfo archive = new TrackInfo(ListQueryType.NON_UPLOADED_ANALYZED_MUSIC);

            // The query's count is set to the ANALYZE_SUCCESS status code.
            int count = AnalyzeStatus.ANALYZE_SUCCESS.getCode();
            archive.setCount(count);
            // Tracks whose upload failed stay NON_UPLOAD; the offset skips them.
            archive.setRank(app.analyzer.getFailedCount());

            // The analyzer's pending tracks are passed into the query through setGenres.
            archive.setGenres(app.analyzer.getPendingTracks());

            // runQuery reports whether the query succeeded; matching tracks are read back from
            // archive.getArtists().
            boolean found = AnalysisManager.musicDb.runQuery(archive);
            int size = archive.getArtists().size();
            // Both a successful query and at least one track are required; otherwise pending
            // tracks are dropped and the state goes IDLE so a later trigger can run again.
            if(found && (size > 0)) {

                // キューにセット
                app.analyzer.startRegister(archive.getArtists());

                // 配信状態に
                app.triggerController.setUploadState(UploadState.UPLOADING);

            } else {
                // 対象の楽曲が無い場合
                app.analyzer.clearPendingTracks();

                // 完全停止
                app.triggerController.setUploadState(UploadState.IDLE);
            }
        }
    }

    /**
     * 更新アップロード処理.<br>
     * 条件:アップロード状態が停止中、または引数がtrue<br>
     *
     * @param isDebugEnabled true:アップロード状態を無視して実行 / false:通常動作
     */
    public synchronized void uploadUpdatedMusic(boolean isDebugEnabled) {
        // 非アップロード状態の場合
        // または 状態を無視する場合
        if((AnalysisManager.getInstance().triggerController.getUploadState() == UploadState.IDLE) ||
           (isDebugEnabled)) {
            // 音楽情報保持クラス生成
            TrackInfo archive = new TrackInfo(ListQueryType.UPDATE_MUSIC_INFO);

            // Same query setup as the first-time upload, but with the UPDATE_MUSIC_INFO list type.
            int count = AnalyzeStatus.ANALYZE_SUCCESS.getCode();
            archive.setCount(count);
            // The failed count is the query's offset, as in ConnectionReceiver's update query.
            archive.setRank(app.analyzer.getFailedCount());

            archive.setGenres(app.analyzer.getPendingTracks());

            boolean found = AnalysisManager.musicDb.runQuery(archive);
            int size = archive.getArtists().size();
            // Results are handed to startUpdate instead of startRegister; the empty case resets
            // the same way.
            if(found && (size > 0)) {

                // キューにセット
                app.analyzer.startUpdate(archive.getArtists());

                // 配信状態に
                app.triggerController.setUploadState(UploadState.UPLOADING);

            } else {
                // 対象の楽曲が無い場合
                app.analyzer.clearPendingTracks();

                // 完全停止
                app.triggerController.setUploadState(UploadState.IDLE);
            }
        }
    }

    /**
     * 制御部による状態更新（外部条件）.<br>
     * トリガーフラグを更新し、アップロード条件のチェックを行う<br>
     *
     * @param key      対象種別キー（16 / 8 / 4 / 2 / 1）
     * @param isUpdate true:フラグON / false:フラグOFF
     */
    public void updateTrigger(UploadTrigger key, boolean isUpdate) {
        // 配信中の場合は何もしない
        if(getUploadState() != UploadState.UPLOADING) {
            // 引数の状態をセット
            if(isUpdate) {
                // フラグON
                setTriggerFlags(getTriggerFlags() | key.getBitValue());
            } else {
                // フラグOFF
                setTriggerFlags(getTriggerFlags() & (~key.getBitValue()));
            }

            // フラグがマスク値と一致するか
            if(hasNoPendingTriggers()) {
                // 無条件でアップロード（初回データアップロード）
                uploadAnalyzedMusic(false);
            } else {
                // 更新アップロードの条件を満たすかをチェック
                if(isUploadReady()){
                    // 更新アップロード実行
                    uploadUpdatedMusic(false);

                    // 解析データ更新フラグを下げる
                    setTriggerFlags(getTriggerFlags() & (~UploadTrigger.ANALYSISDATA_UPDATE_TRIGGER.getBitValue()));
                } else {
                    // 更新アップロードの条件を満たしていない場合、アップロード状態は停止中
                    setUploadState(UploadState.IDLE);
                }
            }
        }
    }
}
