/*
 * Checks the server by posting one fixed query and, if the reply's first byte matches, turns the
 * reply into a MediaItem. run builds a SongInfo from string resources, sends it through
 * HttpPoster.post, parses the response with parseTrack, and reports success and track to the
 * ResultListener from this worker thread. The UploadListener callbacks it registers on the poster
 * do nothing.
 */
package jp.selvedex.mle.android.mixtrax.protocol;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.utils.AnalyzeStatus;
import jp.selvedex.mle.android.mixtrax.utils.MediaItem;
import jp.selvedex.mle.android.mixtrax.utils.MusicAnalysisInfo;

/**
 * サーバー接続チェック用のスレッド。
 * Http接続を行い、レスポンスの先頭バイトで接続・サーバー状態を判断する。
 */
class DownloadMusicInfoThread extends Thread implements UploadListener {
    /** ネットワーク伝送アクションによる実行結果を受け取る先のリスナー。 */
    private ResultListener listener = null;
    
    /** ネットワーク伝送アクションによる実行結果。 */
    private boolean succeeded = false;

    /** 実行時に渡されたアプリケーションコンテキスト */
    private Context context = null;
    
    /** レスポンスから生成した楽曲 */
    private MediaItem track = null;

    /** サーバーから帰ってきたレスポンス */
    private byte[] response = null;

    /**
     * DownloadMusicInfoThread。
     * 
     * @param context スレッドの実行時に渡された外部コンテキスト
     * @param listener スレッドの実行結果を受け取る先のリスナー
     */
    public DownloadMusicInfoThread(Context context, ResultListener listener) {
        this.context = context;
        this.listener = listener;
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
     * 接続用データの生成、接続実行、接続結果チェックの処理を行う。
     */
    @Override
    public void run() {

        HttpPoster poster = new HttpPoster();
        
        poster.setListener(this);

        // 接続チェック用の送信情報を作成する。
        SongInfo[] song = new SongInfo[1];
        song[0] = new SongInfo();
        
        song[0].language = this.context.getString(R.string.ORG_002);
        song[0].title = this.context.getString(R.string.ORG_003);
        song[0].artist = this.context.getString(R.string.ORG_004);
        song[0].album = this.context.getString(R.string.ORG_005);
        song[0].offset = 0;
        song[0].count = 1;
        // A null result from post leaves succeeded false and track null for the listener.
        response = poster.post(song, 1);

        // 先頭バイトが'0'なら成功
        if (response != null &&
            0x30 == this.response[0]) {
            
            // Success is set before parsing, so if parseTrack throws, the listener still gets
            // true, with a null track.
            this.succeeded = true;

            // 成功すれば、レスポンスから楽曲を生成する
            try {
                this.track = parseTrack(this.response);
            }
            catch (IOException e) {
            }
        }

        // ステータス通知
        this.listener.onResultWithTrack(this.succeeded, this.track);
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
    
    /**
     * サーバーから受信したレスポンスを解析し、楽曲を返す。
     * <br>
     * [レスポンス構成]<pre>
     * | 先頭(2B) | サイズ(2B) | 解析データ(38005B) | タイトル長(2B) | アーティスト長(2B)
     * | アルバム長(2B) | (3B) | タイトル | アーティスト | アルバム |
     * </pre>
     * 
     * @return 解析後の楽曲
     * @throws IOException ストリームの読み込みに失敗した
     */
    public MediaItem parseTrack(byte[] response) throws IOException {
        
        MediaItem result = new MediaItem();
        
        // DataInputStream reads big-endian shorts, so bytes 0x00 0x05 give a length of 5.
        ByteArrayInputStream bais = new ByteArrayInputStream(response);
        DataInputStream dis = new DataInputStream(bais);

        // 先頭2バイトを読み飛ばす。
        dis.skip(2);

        // サイズ(2バイト、未使用)
        dis.readShort();

        // 音楽解析バイナリデータ取得
        byte[] analysisRaw = new byte[38005];
        // After the 2 skipped bytes and the 2-byte size, the analysis block runs from offset 4 to
        // 38008.
        dis.read(analysisRaw, 0, 38005);

        // 各テキストの長さ(2バイトずつ)
        short titleLength = dis.readShort();
        short artistLength = dis.readShort();
        // The three lengths sit at offsets 38009 to 38014; after the 3-byte skip the text starts
        // at offset 38018.
        short albumLength = dis.readShort();

        // 3バイト読み飛ばす
        dis.skip(3);
        
        // テキストデータ取得
        byte[] rawTitle = new byte[titleLength];
        // Each string is decoded as UTF-8 from exactly its stated length, title then artist then
        // album; a negative length makes the array allocation throw.
        dis.read(rawTitle, 0, titleLength);
        result.setTitle(new String(rawTitle, "UTF-8"));

        byte[] rawArtist = new byte[artistLength];
        dis.read(rawArtist, 0, artistLength);
        result.setArtist(new String(rawArtist, "UTF-8"));

        byte[] rawAlbum = new byte[albumLength];
        dis.read(rawAlbum, 0, albumLength);
        result.setAlbum(new String(rawAlbum, "UTF-8"));

        // The analysis info is attached to the item before it is filled from the raw block at
        // offset 0.
        MusicAnalysisInfo info = new MusicAnalysisInfo(-1);

        result.setPlayer(info);
        info.loadAnalysis(analysisRaw, 0);
        // Marking ANALYZE_SUCCESS is what lets MusicDataSyncTask's upload action accept this
        // track.
        result.getInfoRef().analyze = (AnalyzeStatus.ANALYZE_SUCCESS);


        return result;
    }
}
