/*
 * A mutable holder for a play range, given as start and end indices plus a weight, all zero by
 * default.
 */
package jp.selvedex.mle.android.mixtrax.utils;

/**
 *	楽曲の演奏位置を指し示すデータ形式
 */
public class PlayPosition {
    public int startIndex = 0;
    public int   endIndex = 0;
    public float weight = 0.0f;
    // 解析情報のバージョン (MixPlayer がネイティブ再生に渡す。0 = 情報なしと同じ既定値)
    public int version = 0;

    public PlayPosition() {
    }

}
