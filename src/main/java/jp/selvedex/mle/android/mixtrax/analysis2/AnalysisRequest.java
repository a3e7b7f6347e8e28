/*
 * Pairs one track's ScanResult with cancelled and finished flags and the AnalysisManager that owns
 * it; both flags start false and are public for direct reads and writes.
 */
package jp.selvedex.mle.android.mixtrax.analysis2;

import jp.selvedex.mle.android.mixtrax.utils.ItemGroup;
import jp.selvedex.mle.android.mixtrax.utils.ScanResult;

/**
 * 解析対象の楽曲情報を格納するクラス.
 */
public class AnalysisRequest extends ItemGroup {

    /** アプリオブジェクトの参照 */
    final AnalysisManager owner;

    /** 音楽情報 */
    public ScanResult musicData = new ScanResult();
    /** キャンセルされたか */
    public boolean cancelled = false;

    /** タスクが完了しているか */
    public boolean finished = false;

    /** コンストラクタ
     *
     * @param owner AnalysisManagerオブジェクト
     */
    public AnalysisRequest(AnalysisManager owner) {
        super();
        this.owner = owner;
    }
}
