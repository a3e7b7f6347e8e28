package jp.selvedex.mle.android.mixtrax.utils;

/**
 * クエリーごとにタイプを振る
 */
public enum ListQueryType {
    /**
     * Codes 1 to 33 run without gaps; NONE sits apart at 99.
     */
    UN_ANALYZED(1),//未解析リスト
    ANALYZED(2),// 解析済音楽リスト
    NON_UPLOADED_MUSIC_INFO(3),// 未アップロード音楽情報
    NON_UPLOADED_ANALYZED_MUSIC(4),//未アップロード解析済み音楽
    PLAYBACK_OK_MUSIC(5),//再生可能な楽曲
    RECOMMEND_MIX_BEAT(6),//推奨ミックス（ビート）
    RECOMMEND_MIX_CHIL(7),//推奨ミックス（チル）
    RECOMMEND_MIX_THUMP(8),//推奨ミックス（サンプ）
    RECOMMEND_MIX_DISTORTION(9),//推奨ミックス（ディストーション）
    RECOMMEND_MIX_HIGH(10),//推奨ミックス（ハイ）
    ALBUM_DATA_LIST (11),//アルバムリスト
    ALBUM_TRACK_LIST(12),//アルバムの楽曲リスト
    ARTIST_LIST_TRACK_NUM(13),//アーティストのトラック数リスト
    ARTIST_ALBUM_LIST(14),//アーティストのアルバムリスト
    ARTIST_TRACK_LIST(15),//アーティストの楽曲リスト
    GENRE_LIST_TRACK_NUM(16),//ジャンルのトラック数リスト
    GENRE_TRACK_LIST(17),//ジャンルの楽曲リスト
    BPM_LIST_TRACK_NUM(18),//ＢＰＭのトラック数リスト
    BPM_TRACK_LIST(19),//ＢＰＭの楽曲リスト
    GENERATION_LIST_TRACK_NUM(20),//世代のトラック数リスト
    GENERATION_TRACK_LIST(21),//世代の楽曲リスト
    FOLDER_LIST_TRACK_NUM(22),//保存フォルダのトラック数リスト
    STORING_FOLDER_NAME_TRACK_LIST(23),//保存フォルダ名の楽曲リスト
    ALL_TRACK_LIST(24),//全曲リスト
    ARTIST_ALL_LIST(25),//全アーティスト取得
    ALBUM_DATA_ALL_LIST (26),//全アルバムデータ
    CART_ADDITION_TRACK_LIST(27),// CART追加
    PLAYLIST_LIST_TRACK_NUM (28),//プレイリストのトラック数リスト
    PLAYLIST_TRACK_LIST (29), //プレイリストの楽曲リスト
    ALL_DB_LIST(30),// 全楽曲リスト
    GENERATION_TRACK_LIST_INCLUDE(31),//世代の楽曲リスト
    ALBUM_TRACK_PLAYLIST(32),// アルバムの楽曲リスト(プレイリスト内)
    UPDATE_MUSIC_INFO(33), // 更新後音楽情報
    /**
     * 99 lies outside the numbered range, so new types can take 34 onward without clashing with
     * it.
     */
    NONE(99);

    private int value;
    private ListQueryType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Unknown codes return null rather than NONE; NONE comes back only when 99 is passed.
     */
    public static ListQueryType fromValue(int status) {
        for (ListQueryType c : values()) {
            if (c.getValue() == status) {
                return c;
            }
        }
        return null;
    }
}
