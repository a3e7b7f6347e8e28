/*
 * Uploads one track on a worker thread: run copies the track's analysis binary and tags into a
 * MusicDataPacket, fills year, track number and genre with fixed values, sends it through
 * HttpPoster.register and reports the boolean result with onResult. Its UploadListener callbacks
 * are empty.
 */
package jp.selvedex.mle.android.mixtrax.protocol;

import android.content.Context;

import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.utils.MediaItem;
import jp.selvedex.mle.android.mixtrax.utils.MusicAnalysisInfo;

/**
 * 楽曲アップロード用スレッド。
 * Http接続を行い、結果を通知する。
 */
class UploadMusicThread extends Thread implements UploadListener {

    /** ネットワーク伝送アクションによる実行結果を受け取る先のリスナー。 */
    private ResultListener listener = null;

    /** 実行時に渡されたアプリケーションコンテキスト */
    private Context context = null;
    
    /** アップロードする楽曲 */
    private MediaItem track = null;

    /**
     * UploadMusicThread。
     * 
     * @param context このスレッドの実行時に渡された外部コンテキスト
     * @param listener このスレッドの実行結果を受け取る先のリスナー
     * @param track アップロードする楽曲
     */
    public UploadMusicThread(Context context, ResultListener listener, MediaItem track) {
        this.context = context;
        this.listener = listener;
        // Each instance keeps its own track, so run uploads the one given here.
        this.track = track;
    }

    /**
     * スレッドを開始する。
     */
    @Override
    public synchronized void start() {
        super.start();
    }

    /**
     * このスレッドの実行本体。
     * 送信用データの生成、送信実行、結果通知の処理を行う。
     */
    @Override
    public void run() {

        HttpPoster poster = new HttpPoster();
        poster.setListener(this);

        MusicDataPacket[] song = new MusicDataPacket[1];
        song[0] = new MusicDataPacket();
        MusicAnalysisInfo info = track.getPlayer();
        // An analysis binary longer than 38005 bytes makes arraycopy throw; a shorter one leaves
        // the rest of the block zero.
        song[0].setAnalysisData(info.getBinary());
        
        song[0].setTitle(track.getTitle());
        song[0].setArtist(track.getArtist());
        song[0].setAlbum(track.getAlbum());

        // setYear keeps at most three bytes of this resource string, padding the front if shorter.
        song[0].setYear(context.getString(R.string.ORG_002));

        // Track number 0 is stored as two zero bytes, and genre "1" as its single byte.
        song[0].setTrackNumber(0);
        song[0].setGenre("1");
        boolean succeeded = poster.register(song, 1);

        // The result is delivered on this worker thread.
        this.listener.onResult(succeeded);
    }

    @Override
    public void onStart() {
        // 未実装
    }

    @Override
    public void onComplete() {
        // 未実装        
    }

    @Override
    public void onError() {
        // 未実装
    }
}
