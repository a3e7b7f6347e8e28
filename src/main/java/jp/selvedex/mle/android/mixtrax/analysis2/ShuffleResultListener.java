package jp.selvedex.mle.android.mixtrax.analysis2;

/**
 * スマートシャッフル処理の結果リスナー.
 */
public interface ShuffleResultListener {

    /**
     * スマートシャッフル処理の結果処理
     * @param result 実行結果
     * @param trackIdents 順序が変更された曲情報
     * @param trackIndexes 順序が変更されたリスト番号
     */
    void onShuffleResult(int result, short[] trackIdents, short[] trackIndexes);
}
