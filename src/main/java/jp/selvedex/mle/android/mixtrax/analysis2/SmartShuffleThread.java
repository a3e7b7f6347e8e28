/*
 * Runs the native smart shuffle on its own low-priority thread. The constructor stores the
 * caller's arrays as given; run passes them with the mode to MIXTRAXJni, hands the result code and
 * the same output arrays to the listener, then sets finished and wakes any waiters. Callers start
 * the thread and may block in waitUntilFinished until the listener call has returned.
 */
package jp.selvedex.mle.android.mixtrax.analysis2;

import android.content.Context;

import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.media.MIXTRAXJni;

/**
 * スマートシャッフル用スレッド.
 * パラメータを設定し、実行して結果を返す
 */
public class SmartShuffleThread extends Thread {

    /** リスナー */
    private ShuffleResultListener listener;
    /** モード */
    private short mode;

    /** ネイティブに渡すデータ群 */
    private short[] trackFeatures;
    /** 重み*/
    private float[] weights;
    /** シード */
    private short[] seedTracks;
    /** 入力側のデータ */
    private short[] resultTracks;
    /**
     * Input list indexes, passed alongside resultTracks.
     */
    private short[] resultIndexes;
    /** 結果の出力先 */
    private short[] outputTracks;
    /**
     * Paired with outputTracks; both arrays go back to the listener.
     */
    private short[] outputIndexes;
    /** 処理が終了したか */
    private boolean finished = false;

    /** コンテキスト */
    private Context context;

    /**
     * コンストラクタ.<br>
     * @param context コンテキスト
     * @param listener リスナー
     * @param mode モード
     * @param trackFeatures トラック情報
     * @param weights 重み
     * @param seedTracks シードトラック
     * @param orignalTracks 入力側のトラック
     * @param originalIds 入力側のID
     * @param outputTracks 出力するトラック
     * @param outputIds 出力するID
     */
    public SmartShuffleThread(Context context, ShuffleResultListener listener, short mode,
                              short[] trackFeatures, float[] weights, short[] seedTracks,
                              short[] orignalTracks, short[] originalIds,
                              short[] outputTracks, short[] outputIds) {

        // Arrays are kept by reference with no copy, so later changes by the caller are seen by
        // run.
        this.context = context;
        this.listener = listener;
        this.mode = mode;
        this.trackFeatures = trackFeatures;
        this.weights = weights;
        this.seedTracks = seedTracks;
        this.resultTracks = orignalTracks;
        this.resultIndexes = originalIds;
        this.outputTracks = outputTracks;
        this.outputIndexes = outputIds;

    }

    /**
     * 各スレッドの実行.<br>
     */
    @Override
    public void run() {

        // The name comes from a string resource, so context must be non-null when the thread runs.
        Thread.currentThread().setName(context.getString(R.string.SMART_SHUFFLE));
        // Minimum priority lets threads of higher priority run ahead of the shuffle.
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

        // ネイティブ呼び出し
        int result = MIXTRAXJni.getInstance().SmartShuffleExecute(1, 1, this.mode,
                                                                  this.trackFeatures,
                                                                  this.weights, this.seedTracks,
                                                                  this.resultTracks, this.resultIndexes,
                                                                  this.outputTracks, this.outputIndexes);
        // listenerに処理結果を通知
        this.listener.onShuffleResult(result, this.outputTracks, this.outputIndexes);

        // 終了フラグを設定して通知
        synchronized(this) {
            // 終了
            finished = true;
            // 通知
            notifyAll();
        }
    }

    /**
     * スレッドの完了を待つ.<br>
     */
    public synchronized void waitUntilFinished() {
        // 停止判定
        while(finished == false) {
            // An interrupt is swallowed and the loop waits again, so this returns only once run
            // has set finished; the thread's interrupt status is cleared by the exception.
            try {
                wait();
            } catch (InterruptedException e) {
            }
        }
    }
}
