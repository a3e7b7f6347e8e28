/*
 * Enumerates mix kinds with codes 0 to 13 in declaration order, so each code equals its constant's
 * ordinal; fromCode searches linearly and returns null for any code outside that range, for
 * example 14.
 */
package jp.selvedex.mle.android.mixtrax.utils;

/**
 *	Mixの種別
 */
public enum MixType {

    NONE(0),
    ALL_MIX(1),                     // 全曲Mix
    RECOMMEND_BEAT_MIX(2),          // お薦めBeat
    RECOMMEND_CHIL_MIX(3),          // お薦めChil
    RECOMMEND_THUMP_MIX(4),         // お薦めThump
    RECOMMEND_DISTORTION_MIX(5),    // お薦めDistortion
    RECOMMEND_HIGH_MIX(6),          // お薦めHigh
    ALBUM(7),       // Albumのグルーピング
    ARTIST(8),      // Artistのグルーピング
    GENRE(9),       // Genreのグルーピング
    TEMPO(10),      // Tempoのグルーピング
    YEAR(11),       // Yearのグルーピング
    PLAYLIST(12),   // プレイリスト
    FOLDER_MIX(13), // フォルダ内の楽曲

    /**
     * The lone semicolon ends the constant list, so a new constant goes above it, with 14 as the
     * next code.
     */
    ;

    private int code;

    MixType(int v) {
        this.code = v;
    }

    public int getCode() {
        return this.code;
    }

    public static MixType fromCode(int code) {
        for (MixType t : MixType.values()) {
            if (t.getCode() == code) {
                return t;
            }
        }
        return null;
    }
}
