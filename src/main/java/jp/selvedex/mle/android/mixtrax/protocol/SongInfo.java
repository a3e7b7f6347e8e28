package jp.selvedex.mle.android.mixtrax.protocol;

/**
 * 解析サーバーへ問い合わせる楽曲情報。
 * HttpPoster.post(SongInfo[], int) がフォームの項目として送る。
 */
public class SongInfo {

    /** 国コード（3桁、例 "001"） */
    public String language;

    /** タイトル */
    public String title;

    /** アーティスト */
    public String artist;

    /** アルバム */
    public String album;

    /** 楽曲の長さ（MediaItem.fileSize、秒） */
    public long fileSize;

    /** 種別（常に1） */
    public int type;

    /** 取得開始位置 */
    public int offset;

    /** 取得件数 */
    public int count;
}
