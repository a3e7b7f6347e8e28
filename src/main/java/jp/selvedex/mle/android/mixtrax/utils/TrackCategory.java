/*
 * Track-set categories with codes 1 to 11 in declaration order; fromValue scans them and returns
 * null for an unknown code. These codes differ from ListQueryType's for similar names: UN_ANALYZED
 * is 3 here and 1 there, so one type's value cannot stand in for the other.
 */
package jp.selvedex.mle.android.mixtrax.utils;

public enum TrackCategory {
    /**
     * 全楽曲
     */
    ALL_TRACK(1),
    /**
     * 解析完了
     */
    ANALYZE_SUCCESS(2),
    /**
     * 未解析
     */
    UN_ANALYZED(3),
    /**
     * 再生可楽曲
     */
    PLAYBACK_OK(4),
    /**
     * 推奨ミックス(ビート)
     */
    RECOMMEND_MIX_BEAT(5),
    /**
     * 推奨ミックス(チル)
     */
    RECOMMEND_MIX_CHIL(6),
    /**
     * 推奨ミックス(サンプ)
     */
    RECOMMEND_MIX_THUMP(7),
    /**
     * 推奨ミックス(ディストーション)
     */
    RECOMMEND_MIX_DISTORTION(8),
    /**
     * 推奨ミックス(ハイ)
     */
    RECOMMEND_MIX_HIGH(9),
    /**
     * FILE_EXIST has code 10; as with every constant, its code must stay unique for fromValue to
     * find it.
     */
    FILE_EXIST(10),
    /**
     * アップロード用DB
     */
    UPLOAD_DB(11);

    private int value;
    private TrackCategory(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static TrackCategory fromValue(int status) {
        for (TrackCategory c : values()) {
            if (c.getValue() == status) {
                return c;
            }
        }
        return null;
    }
}
