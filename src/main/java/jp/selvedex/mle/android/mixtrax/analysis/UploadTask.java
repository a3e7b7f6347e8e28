/*
 * Sends analysed tracks to a server on a background thread, either registering features for tracks
 * not yet uploaded or resending tags for tracks marked as needing an update. execute stores the
 * track list and mode and starts the thread, and run picks register or update from the mode. Each
 * path counts the eligible tracks and preallocates that many packets. It fills one packet per
 * track that has analysis bytes, feature data and non-empty tags, posts them as one batch through
 * HttpPoster, and after a batch failure retries track by track. Upload states are changed in place
 * on each MediaItem's info, per-track progress goes to AnalyzeCallback, and overall results go to
 * MusicAnalyzer.
 */
package jp.selvedex.mle.android.mixtrax.analysis;

import android.content.Context;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.protocol.HttpPoster;
import jp.selvedex.mle.android.mixtrax.protocol.MusicDataPacket;
import jp.selvedex.mle.android.mixtrax.protocol.UploadListener;
import jp.selvedex.mle.android.mixtrax.utils.AnalyzeStatus;
import jp.selvedex.mle.android.mixtrax.utils.AppSettings;
import jp.selvedex.mle.android.mixtrax.utils.FeatureData;
import jp.selvedex.mle.android.mixtrax.utils.MediaItem;
import jp.selvedex.mle.android.mixtrax.utils.MixSource;
import jp.selvedex.mle.android.mixtrax.utils.MusicUtils;
import jp.selvedex.mle.android.mixtrax.utils.SettingKey;
import jp.selvedex.mle.android.mixtrax.utils.UploadStatus;

/**
 * 楽曲登録を行なう<br>
 * （楽曲の特徴データをサーバーへ登録する）
 * 
 */
public class UploadTask extends Thread implements UploadListener {

    /** 解析したデータのList */
    private ArrayList                 tracks   = null;
    /** コンテキスト */
    private Context                   context  = null;
    /** 解析イベントリスナー */
    private AnalyzeCallback           listener = null;
    /** 楽曲解析のコントロール */
    private MusicAnalyzer             callback = null;
    /** 動作モード */
    private UploadMode                mode    = null;

    /**
     * コンストラクタ<br>
     * 楽曲登録を行なうクラスのコンストラクタ
     * 
     * @param context
     *            コンテキスト
     * @param control
     *            楽曲解析のコントロール
     * @param listener
     *            楽曲解析の通知
     */
    public UploadTask(Context context, MusicAnalyzer control,
            AnalyzeCallback listener) {
        // The listener receives per-track onProgress and the final onComplete, while control
        // receives notifyUploadResult and incrementFailedCount.
        this.listener = listener;
        this.callback = control;
        this.context = context;

        // This is only a default, because execute overwrites the mode before the thread starts.
        this.mode = UploadMode.RESITER;
    }

    /**
     * 楽曲特徴の登録の開始を行う
     * @param tracks 楽曲の特徴データのリスト
     * @param mode 動作モード
     * 
     */
    public void execute(ArrayList tracks, UploadMode mode) {
        // tracks and mode must be set before start because run reads them on the new thread; as
        // with any Thread, a second execute on the same instance makes start throw
        // IllegalThreadStateException.
        this.tracks = tracks;
        this.mode = mode;
        super.start();
    }

    /**
     * 呼び出し元のモードごとにRegisterを行う。<br>
     * 
     */
    @Override
    public void run() {

        // A null mode matches neither branch, so the thread ends without any callback.
        if(this.mode==UploadMode.UPDATE){
            this.update();
        }else if(this.mode==UploadMode.RESITER){
            this.register();
        }
        
    }

    /**
     * 楽曲を登録する
     */
    private void register() {

        // スレッド優先度LOW
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        // The thread is named from a string resource, which is the only use of context besides
        // building AppSettings.
        Thread.currentThread().setName(
                this.context.getString(R.string.MUSIC_UPLOAD));

        // 登録する楽曲の数をカウント
        int qty = 0;
        // Only tracks that are NON_UPLOAD and ANALYZE_SUCCESS are counted, and qty is an upper
        // bound: tracks rejected later for missing data or tags leave trailing packet slots
        // unused.
        for (int i = 0; i < tracks.size(); i++) {
            if (UploadStatus.NON_UPLOAD == ((MediaItem) this.tracks.get(i)).getInfoRef().uploadState) {
                if (AnalyzeStatus.ANALYZE_SUCCESS == ((MediaItem) this.tracks
                        .get(i)).getInfoRef().analyze) {
                    qty++;
                }
            }
        }

        // パケットデータの生成
        AppSettings set = null;
        HttpPoster poster = null;
        MusicDataPacket[] packets = null;
        try {
            set = new AppSettings(this.context);
            poster = new HttpPoster();
            poster.setListener(this);
            // The array has exactly qty slots and is indexed by sendNum below, which relies on the
            // second pass using the same filter.
            packets = new MusicDataPacket[qty];

            // パケットのインスタンス生成
            if (this.tracks.size() != 0) {
                for (int i = 0; i < qty; i++) {
                    packets[i] = new MusicDataPacket();
                }
            }
        } catch (OutOfMemoryError e) {
            // On OutOfMemoryError the method returns before onComplete, so the AnalyzeCallback
            // never hears about this run.
            this.callback.notifyUploadResult(false);
            return;
        }

        // 解析データ取得
        int sendNum = 0;
        // The filter here matches the counting loop, so sendNum can never exceed qty.
        for (int i = 0; i < tracks.size(); i++) {
            // 解析に成功した場合
            if (UploadStatus.NON_UPLOAD == ((MediaItem) tracks.get(i)).getInfoRef().uploadState
                    && AnalyzeStatus.ANALYZE_SUCCESS == ((MediaItem) tracks.get(i))
                    .getInfoRef().analyze) {
                byte[] analyze = ((MediaItem) tracks.get(i)).getPlayer().getBinary();
                FeatureData featureData = ((MediaItem) tracks.get(i)).getPlayer().getUploadFeatureData();

                // 特徴データがあり、タグ情報が空または<unknown>でない場合
                if (featureData != null && analyze != null
                        && !MusicUtils.equalsNormalizedIgnoreCase(((MediaItem) tracks.get(i)).getTitle(), "")
                        && !MusicUtils.equalsNormalizedIgnoreCase(((MediaItem) tracks.get(i)).getArtist(), "<unknown>")
                        && !MusicUtils.equalsNormalizedIgnoreCase(((MediaItem) tracks.get(i)).getArtist(), "")
                        && !MusicUtils.equalsNormalizedIgnoreCase(((MediaItem) tracks.get(i)).getAlbum(), "")) {

                    // 送信パケットに楽曲情報を設定
                    packets[sendNum].setAnalysisData(analyze);
                    // Tags are copied as returned; the check above has already rejected an empty
                    // title, an empty or "<unknown>" artist and an empty album using
                    // MusicUtils.equalsNormalizedIgnoreCase.
                    packets[sendNum].setTitle(((MediaItem) this.tracks.get(i))
                            .getTitle());
                    packets[sendNum].setArtist(((MediaItem) this.tracks.get(i))
                            .getArtist());
                    packets[sendNum].setAlbum(((MediaItem) this.tracks.get(i))
                            .getAlbum());
                    // The year field is filled with the PREVIEW_LANGUAGE setting converted to a
                    // string, and the genre below is always "1".
                    packets[sendNum].setYear(String.valueOf(set
                            .getSetting(SettingKey.PREVIEW_LANGUAGE)));
                    packets[sendNum]
                            .setTrackNumber((int) ((MediaItem) this.tracks.get(i))
                                    .getTrackNumber());
                    packets[sendNum].setGenre("1");
                    // Feature fields map to differently named packet fields: barBeatPosition to
                    // spectrum, bpm to tempo, specBpm to energy, speedScore to level, and
                    // blockInformation to waveform summary.
                    packets[sendNum].setSpectrum(featureData.barBeatPosition);
                    packets[sendNum].setTempo(featureData.bpm);
                    packets[sendNum].setEnergy(featureData.specBpm);
                    packets[sendNum].setLevel(featureData.speedScore);
                    packets[sendNum].setWaveformSummary(featureData.blockInformation);

                    // sendNum is both the count of filled packets and the index of the next free
                    // slot.
                    sendNum++;

                } else {
                    // 解析データ,特徴データがnullまたはタグ情報が空の場合,登録できない
                    ((MediaItem) this.tracks.get(i)).getInfoRef().uploadState = UploadStatus.IMPOSSIBILITY_UPLOAD;
                }

            } // end of 解析成功チェック
        }

        // コールバック用のステータスを用意
        AnalyzeResult result = AnalyzeResult.E_FAIL;

        // 送信項目がゼロの時
        if (sendNum == 0) {
            // With nothing to send, MusicAnalyzer is told success, and every track marked
            // IMPOSSIBILITY_UPLOAD is moved to UPLOAD; result becomes E_SUCCESS only if at least
            // one such track existed. For example, if every track was already UPLOAD, onComplete
            // receives E_FAIL.
            this.callback.notifyUploadResult(true);

            // ステータス変更
            for (int i = 0; i < this.tracks.size(); i++) {
                if (UploadStatus.IMPOSSIBILITY_UPLOAD == ((MediaItem) this.tracks
                        .get(i)).getInfoRef().uploadState) {
                    result = AnalyzeResult.E_SUCCESS;
                    ((MediaItem) this.tracks.get(i)).getInfoRef().uploadState = UploadStatus.UPLOAD;
                }
            }
            
            //送信
        } else if (poster.register(packets, sendNum)) {

            // ステータス変更
            for (int i = 0; i < this.tracks.size(); i++) {
                // After a successful batch, every ANALYZE_SUCCESS track becomes UPLOAD, including
                // tracks just marked IMPOSSIBILITY_UPLOAD and tracks that were already uploaded.
                if (AnalyzeStatus.ANALYZE_SUCCESS == ((MediaItem) this.tracks
                        .get(i)).getInfoRef().analyze) {
                    ((MediaItem) this.tracks.get(i)).getInfoRef().uploadState = UploadStatus.UPLOAD;
                }
            }

            this.callback.notifyUploadResult(true);
            result = AnalyzeResult.E_SUCCESS;

        } else {
            // 登録に失敗した場合

            this.callback.notifyUploadResult(false);

            // 選択曲が複数の場合
            if (this.tracks.size() > 1) {
                // The per-track retry runs only when several tracks were selected, and a single
                // one-element array is reused for each send.
                MusicDataPacket[] packet = new MusicDataPacket[1];

                // 登録可能な楽曲を個別登録
                int k = 0;
                // k counts earlier tracks that got no packet, so i - k is the packet slot for
                // track i. For example, with tracks [A unregistrable, B eligible], B at i = 1 has
                // k = 1 and uses packets[0].
                for (int i = 0; i < tracks.size(); i++) {
                    // 解析データが作成できなかったもの
                    boolean uploadResult = true;

                    if (UploadStatus.IMPOSSIBILITY_UPLOAD == ((MediaItem) tracks
                            .get(i)).getInfoRef().uploadState) {
                        // アップロード用のデータを準備していないので投げない
                        k++;
                    } else if (UploadStatus.NON_UPLOAD != ((MediaItem) tracks.get(i)).getInfoRef().uploadState
                            || AnalyzeStatus.ANALYZE_SUCCESS != ((MediaItem) tracks.get(i)).getInfoRef().analyze) {
                        k++;
                        // Tracks outside the upload filter are skipped entirely, with no state
                        // change, no onProgress and no failure count.
                        continue;
                    } else {

                        // The retry sends the packet already built for this track.
                        packet[0] = packets[i - k];

                        // 登録
                        uploadResult = poster.register(packet, 1);
                    }

                    // A track skipped as unregistrable keeps uploadResult true, so it is also set
                    // to UPLOAD and reported through onProgress.
                    if (uploadResult) {
                        ((MediaItem) tracks.get(i)).getInfoRef().uploadState = UploadStatus.UPLOAD;
                        this.listener
                                .onProgress(((MediaItem) this.tracks.get(i)));
                    } else {
                        // Each track that fails its individual retry adds one to MusicAnalyzer's
                        // failed count, and result stays E_FAIL.
                        this.callback.incrementFailedCount();
                    }
                }

            } else {
                // With one selected track there is no retry, so the batch failure counts as that
                // track's failure.
                this.callback.incrementFailedCount();
            }

        } // end of else

        // onComplete is reached on every path except the OutOfMemoryError return, and it always
        // receives the full track list.
        this.listener.onComplete(this.tracks, result);

    }

    /**
     * タグの更新を行う
     */
    private void update() {
        // スレッド優先度LOW
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        Thread.currentThread().setName(
                this.context.getString(R.string.MUSIC_UPLOAD));

        // 送信する楽曲の数をカウント
        int qty = 0;
        // Only NEED_UPDATE tracks with a successful analysis are counted, which sizes the packet
        // array the same way register does.
        for (int i = 0; i < tracks.size(); i++) {
            // 送信する楽曲チェック
            if (UploadStatus.NEED_UPDATE == ((MediaItem) this.tracks.get(i))
                    .getInfoRef().uploadState) {
                // 解析に成功した場合のみ数に入れる
                if (AnalyzeStatus.ANALYZE_SUCCESS == ((MediaItem) this.tracks
                        .get(i)).getInfoRef().analyze) {
                    qty++;
                }
            }
        }

        // パケットデータ生成
        AppSettings setting = null;
        HttpPoster poster = null;
        MusicDataPacket[] packets = null;
        try {
            setting = new AppSettings(this.context);
            poster = new HttpPoster();
            poster.setListener(this);

            packets = new MusicDataPacket[qty];

            // パケットのインスタンス生成
            if (this.tracks.size() != 0) {
                for (int i = 0; i < qty; i++) {
                    packets[i] = new MusicDataPacket();
                }
            }
        } catch (OutOfMemoryError e) {
            // As in register, running out of memory reports failure and ends without onComplete.
            this.callback.notifyUploadResult(false);
            return;
        }

        // オプションデータ生成
        byte[] optional = new byte[16];
        // A fixed 16-byte block is attached to every update packet, and the flag field is set to
        // its length, 16.
        optional[0] = 15;
        optional[1] = -64;
        optional[2] = 32;
        optional[6] = -15;
        optional[15] = 2;

        // 更新するタグ情報の設定
        int sendNum = 0;
        // packetOf maps a track index to its packet slot, or -1 when the track got no packet, so
        // per-packet results and retries can be tied back to tracks.
        int[] packetOf = new int[this.tracks.size()];
        Arrays.fill(packetOf, -1);
        for (int i = 0; i < this.tracks.size(); i++) {
            if (UploadStatus.NEED_UPDATE == ((MediaItem) this.tracks.get(i)).getInfoRef().uploadState
                    && AnalyzeStatus.ANALYZE_SUCCESS == ((MediaItem) this.tracks.get(i))
                    .getInfoRef().analyze) {
                // 解析データの取得
                byte[] analyze = ((MediaItem) this.tracks.get(i)).getPlayer().getBinary();

                // 解析データのエンディアン変換
                if (analyze != null && analyze.length > 26694){
                    // For j = 0, 1 and 2, the loop reads a byte and two ints at offset 26710 +
                    // 12·j in little-endian order. It then writes them back at the same offset in
                    // big-endian order with the byte increased by one, through the wrapped analyze
                    // array. For example, j = 2 rewrites bytes 26734 to 26742. This happens before
                    // the tag check, so the array of a track rejected below is also rewritten.
                    for(int j=0;j<3;j++){
                      ByteBuffer bb = ByteBuffer.wrap(analyze);
                      //リトルエンディアンで取得
                      bb.order(ByteOrder.LITTLE_ENDIAN);
                      bb.position( (12*j) + (26694+16) );
                      byte beat = bb.get();
                      int time1 = bb.getInt();
                      int time2 = bb.getInt();
                      //ビックエンディアンに戻す
                      bb.order(ByteOrder.BIG_ENDIAN);
                      bb.position( (12*j) + (26694+16) );
                      //ビート＋１
                      bb.put((byte)(beat+0x01));
                      bb.putInt(time1);
                      bb.putInt(time2);
                    }
                }
                
                // 特徴データの取得
                FeatureData featureData = ((MediaItem) this.tracks.get(i)).getPlayer()
                        .getUploadFeatureData();

                // 特徴データがnullの場合,解析失敗で登録できない
                if (featureData != null && analyze != null
                        && !MusicUtils.equalsNormalizedIgnoreCase(((MediaItem) tracks.get(i)).getTitle(), "")
                        && !MusicUtils.equalsNormalizedIgnoreCase(((MediaItem) tracks.get(i)).getArtist(), "<unknown>")
                        && !MusicUtils.equalsNormalizedIgnoreCase(((MediaItem) tracks.get(i)).getArtist(), "")
                        && !MusicUtils.equalsNormalizedIgnoreCase(((MediaItem) tracks.get(i)).getAlbum(), "")) {

                    // 送信パケットに楽曲情報を設定
                    packets[sendNum].setAnalysisData(analyze);
                    packets[sendNum].setTitle(((MediaItem) this.tracks.get(i))
                            .getTitle());
                    packets[sendNum].setArtist(((MediaItem) this.tracks.get(i))
                            .getArtist());
                    packets[sendNum].setAlbum(((MediaItem) this.tracks.get(i))
                            .getAlbum());
                    packets[sendNum].setYear(String.valueOf(setting
                            .getSetting(SettingKey.PREVIEW_LANGUAGE)));
                    packets[sendNum]
                            .setTrackNumber((int) ((MediaItem) this.tracks.get(i))
                                    .getTrackNumber());
                    packets[sendNum].setGenre("1");
                    // The flag carries the optional block's length so it precedes the 16 optional
                    // bytes in the packet.
                    packets[sendNum].setFlag((byte) optional.length);
                    packets[sendNum].setOptional(optional);
                    packets[sendNum].setSpectrum(featureData.barBeatPosition);
                    packets[sendNum].setTempo(featureData.bpm);
                    packets[sendNum].setEnergy(featureData.specBpm);
                    packets[sendNum].setLevel(featureData.speedScore);
                    packets[sendNum].setWaveformSummary(featureData.blockInformation);

                    // The track-to-packet link is recorded only for tracks that actually got a
                    // packet.
                    packetOf[i] = sendNum;
                    sendNum++;

                } else {
                    //ステータスを変更
                    ((MediaItem) this.tracks.get(i)).getInfoRef().uploadState = UploadStatus.IMPOSSIBILITY_UPLOAD;
                }
            }
        }

        // データ送信
        if (sendNum != 0) {

            // poster.update returns one result per packet; they are spread to their tracks, and
            // failed entries are retried alone below.
            boolean[] sentResult = poster.update(packets, sendNum);
            // Entries default to false, so tracks without a packet also enter the failure branch,
            // where a multi-track run marks them true without sending. In this branch
            // MusicAnalyzer's notifyUploadResult is not called.
            boolean[] uploadresult = new boolean[this.tracks.size()];
            for (int i = 0; i < uploadresult.length; i++) {
                if (packetOf[i] >= 0) {
                    uploadresult[i] = sentResult[packetOf[i]];
                }
            }

            // 登録失敗チェック
            for (int i = 0; i < uploadresult.length; i++) {
                // A failed track is retried alone only when several tracks were selected;
                // otherwise it counts as failed straight away.
                if (uploadresult[i] == false) {
                    // 選択曲が複数の場合
                    if (this.tracks.size() > 1) {

                        // 個別に登録
                        MusicDataPacket[] packet = new MusicDataPacket[1];

                        // The retried packet is the one built for track i.

                            // 解析データが作成できなかったもの
                            if (UploadStatus.IMPOSSIBILITY_UPLOAD == ((MediaItem) tracks
                                    .get(i)).getInfoRef().uploadState || packetOf[i] < 0) {
                                // アップロード用のデータを準備していないので投げない
                                uploadresult[i] = true;
                            } else {
                                // packetOf[i] is at least 0 here, so this is the packet built for
                                // track i in the batch.
                                packet[0] = packets[packetOf[i]];
                                // 登録
                                uploadresult[i] = poster.update(packet, 1)[0];
                            }

                        //個別登録でだめな場合
                        if (uploadresult[i] == false) {
                            // 登録に失敗した場合
                            this.callback.incrementFailedCount();
                        }
                        //選択が1曲の場合
                    } else {
                        // 登録に失敗した場合
                        this.callback.incrementFailedCount();
                    }
                }

                // サーバー情報更新チェック
                if (((MediaItem) tracks.get(i)).getInfoRef().source == MixSource.LOCAL) {
                    // Every track in the list reaches this step whether or not its send succeeded,
                    // including tracks that were never NEED_UPDATE. LOCAL tracks become UPLOAD
                    // with onProgress if they were not already, and other sources reset to
                    // NON_UPLOAD without a callback. For example, a LOCAL track that failed its
                    // retry is still set to UPLOAD.
                    if (UploadStatus.UPLOAD != ((MediaItem) this.tracks.get(i)).getInfoRef().uploadState) {
                        ((MediaItem) this.tracks.get(i)).getInfoRef().uploadState = UploadStatus.UPLOAD;
                        this.listener
                                .onProgress(((MediaItem) this.tracks.get(i)));
                    }
                } else {
                    if (UploadStatus.NON_UPLOAD != ((MediaItem) this.tracks
                            .get(i)).getInfoRef().uploadState) {
                        ((MediaItem) this.tracks.get(i)).getInfoRef().uploadState = UploadStatus.NON_UPLOAD;
                    }
                }
            }
        } else {
            // With no packets built, success is reported, and only the tracks marked
            // IMPOSSIBILITY_UPLOAD are moved: LOCAL ones to UPLOAD, others to NON_UPLOAD. No
            // onProgress is sent in this branch.
            this.callback.notifyUploadResult(true);
            // ステータス変更
            for (int i = 0; i < this.tracks.size(); i++) {
                if (UploadStatus.IMPOSSIBILITY_UPLOAD == ((MediaItem) this.tracks
                        .get(i)).getInfoRef().uploadState) {
                    // ローカルの場合
                    if (((MediaItem) tracks.get(i)).getInfoRef().source == MixSource.LOCAL) {
                        ((MediaItem) this.tracks.get(i)).getInfoRef().uploadState = UploadStatus.UPLOAD;

                    } else {// サーバの場合
                        ((MediaItem) this.tracks.get(i)).getInfoRef().uploadState = UploadStatus.NON_UPLOAD;
                    }
                }
            }
        }

        // The update path always reports E_SUCCESS; per-track failures are only signalled through
        // incrementFailedCount.
        this.listener.onComplete(this.tracks, AnalyzeResult.E_SUCCESS);

    }

    /**
     * UploadListenerを実装するメソッド<br>
     * （動作なし）
     */
    @Override
    public void onStart() {
        // nop
    }

    /**
     * UploadListenerを実装するメソッド<br>
     * （動作なし）
     */
    @Override
    public void onComplete() {
        // nop
    }

    /**
     * UploadListenerを実装するメソッド<br>
     * （動作なし）
     */
    @Override
    public void onError() {
        // nop
    }

}
