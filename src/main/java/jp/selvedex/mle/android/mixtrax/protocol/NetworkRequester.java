/*
 * Starts one worker thread per request, either the connection check or a single-track upload, and
 * gives it the listener held in a static field that all instances share.
 */
package jp.selvedex.mle.android.mixtrax.protocol;

import android.content.Context;

import jp.selvedex.mle.android.mixtrax.utils.MediaItem;

/**
 * ネットワーク通信アクションの発行をリクエストするためのクラス。
 * 各リクエストの種類は、以下の通り：<br>
 *  - 接続チェック<br>
 *  - 楽曲アップロード<br>
 */
class NetworkRequester {

    /** ネットワーク伝送アクションによる結果通知先のリスナー。 */
    private static ResultListener listener = null;


    /**
     * Overwrites the listener seen by every instance.
     */
    public void setListener(ResultListener listener) {
        NetworkRequester.listener = listener;
    }
    public void clearListener() {
        NetworkRequester.listener = null;
    }

    /**
     * 接続チェックを行うためのリクエスト。
     * 本メソッドは、接続チェック用のスレッドを生成して開始する。
     *
     * @param context アプリケーションコンテキスト
     */
    public void startAuthCheck(Context context) {
        // The thread keeps the listener current at this moment, so clearing it later does not stop
        // the running thread's callback.
        DownloadMusicInfoThread messenger = new DownloadMusicInfoThread(context, NetworkRequester.listener);
        messenger.start();
    }

    /**
     * 単一の楽曲のアップロードを行うためのリクエスト。
     * 本メソッド内で、アップロード用のスレッドを生成して開始する。
     * 
     * @param context アプリケーションコンテキスト
     * @param track アップロードする楽曲
     */
    public void startUpload(Context context, MediaItem track) {
        UploadMusicThread messenger = new UploadMusicThread(context, NetworkRequester.listener, track);
        messenger.start();
    }

}
