/*
 * Int codes for commands sent to MixTraxService in an Intent's "INTENT" extra and decoded with
 * fromValue. Codes 3, 10, 11 and 30 are skipped, so values are neither contiguous nor equal to the
 * constants' ordinals.
 */
package jp.selvedex.mle.android.mixtrax.service;

/**
 * <p>MixTraxServiceへリクエストするコマンドを定義する</p>
 *
 *
 */
public enum ServiceCommand {
    /**
     * なし
     */
    NONE(0),

    /**
     * ServiceObject初期化
     */
    INITIALIZE(1),

    /**
     * Activity PlayerObjectを設定する.
     */
    SET_PLAYSTATUS(2),

    /**
     * Activity ミックス解析情報を転送する.
     */
    GET_ANALYSIS_INFORMATION(4),

    /**
     * Activity: ミュージックリストを転送する.
     */
    GET_LIST_SONG(5),

    /**
     * ミックス設定を生成する.
     */
    GET_SETTING_VALUE(6),

    /**
     * 次の曲を再生する.
     */
    NEXT_MUSIC(7),

    /**
     * 再生を一時停止する
     */
    PAUSE(8),

    /**
     * 音楽再生中の場合、最初から再生する。
     * それ以外の場合、再生する
     */
    PLAY(9),

    /**
     * MediaActionReceiver sends this with the current player position in the "INTEGER" extra.
     */
    PREVIOUS_MUSIC(12),

    /**
     * 選択曲を開始位置にして再生する
     */
    SET_EXCLUSION_MUSIC(13),

    /**
     * 選択中バリエーション変更
     */
    SET_MIX_KIND(14),

    /**
     * 再生
     */
    START(15),

    /**
     * ミックス自動解析　Service開始
     */
    START_ANALYSIS(16),

    /**
     * 再生停止
     */
    STOP(17),

    /**
     * ミックス自動解析　Service停止
     */
    STOP_ANALYSIS(18),

    DETECTION_FOREGROUND(19),

    /**
     * スマートシャッフル実行
     */
    SMART_SHUFFLE(20),

    SEEK(21),

    /**
     * Sent with a ClientType code in "INTEGER" on the first accepted fast-forward key press; the
     * end code 23 follows from ForwardEndTask.
     */
    FORWARD_MUSIC_START(22),

    FORWARD_MUSIC_END(23),

    /**
     * Rewind counterpart of 22 and 23, sent with the same ClientType payload.
     */
    REWIND_MUSIC_START(24),

    REWIND_MUSIC_END(25),

    /**
     * Activity: プレイリストを転送するイベントを起こす.
     */
    GET_LIST_PLAY(26),

    /**
     * Activity: 再生曲に関する情報を転送するイベントを起こす.
     */
    GET_PLAY_LIST_INFO(27),

    /**
     * プレイリストを転送する
     */
    GET_LIST_PLAY_NUM(28),

     /**
     * 再生開始位置セット終了
     */
    SET_EXCLUSION_MUSIC_END(29),

    /**
     * 一覧表示する曲数を計算する
     */
    GET_LIST_SONG_NUM(31),

    /**
     * AUDIO FOCUS GET
     * 単曲再生用
     */
    AUDIO_FOCUS_PLAY(32),
    /**
     * AUDIO FOCUS RELELASE
     * 単曲再生用
     */
    AUDIO_FOCUS_PAUSE(33),

    /**
     * 単曲再生の準備
     * 単曲再生用
     */
    SINGLE_PLAY_PREPARE(34),
    /**
     * 単曲再生 (再生のみ)
     * 単曲再生用
     */
    SINGLE_PLAY(35),
    /**
     * 単曲再生再生停止
     * 単曲再生用
     */
    SINGLE_STOP(36),

    /**
     * Service,Notification,Player終了
     */
    FINISH(37),

    /**
     * DBからバックアップか自動解析済データかを判定
     * また、Insert/Update/Deleteもする
     */
    DIFFERENCE_IN_DB_AND_MEDIASTORE(38),

    CHECK_DB_AND_MEDIASTORE(39),

    /**
     * DBと実ファイルの差異を実行
     */
    SYNC_DB_AND_MEDIASTORE(40),

    /**
     * 設定変更
     */
    SET_SETTING_VALLE(41),

    /**
     * 単曲再生を止め任意のPlayStatusにします
     */
    STOP_SINGLE_PLAYER(42);

    // ////////////////////////////////////////////////////
    //
    // 変数定義
    //
    // ////////////////////////////////////////////////////
    private int value;

    // ////////////////////////////////////////////////////
    //
    // コンストラクタ
    //
    // ////////////////////////////////////////////////////
    private ServiceCommand(final int iValue) {
        this.value = iValue;
    }

    // ////////////////////////////////////////////////////
    //
    // publicメソッド
    //
    // ////////////////////////////////////////////////////
    public int getValue() {
        return value;
    }

    /**
     * Linear scan; a skipped or unknown code such as 10 returns null, so handlers must treat null
     * as no command.
     */
    public static ServiceCommand  fromValue(final int iValue) {
        for (ServiceCommand serviceCommand : ServiceCommand.values()) {
           if (serviceCommand.getValue() == iValue) {
               return serviceCommand;
           }
         }
        return null;
    }
}
