/*
 * Kinds of list entries, each mapped to a fixed int code from 0, not available, through 6,
 * playlist.
 */
package jp.selvedex.mle.android.mixtrax.utils;

/********************************************************
 * リストの項目の種類を表すクラス
 ********************************************************/
public enum ItemType
{
    NotAvailable(0),
    MusicAccessor(1),
    MusicAlbum(2),
    MusicArtist(3),
    String(4),
    Int(5),
    PlayList(6);

    private int code;
    ItemType(int data) { code = data; }
    public int getCode() { return code; }
}
