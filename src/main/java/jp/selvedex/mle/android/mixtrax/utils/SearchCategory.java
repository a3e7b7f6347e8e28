/*
 * Artist, album and music search categories, each constructed with its own int code.
 */
package jp.selvedex.mle.android.mixtrax.utils;

/********************************************************
 * カテゴリーを表すクラス。
 * 1:ARTIST, 2:ALBUM, 3:MUSIC
 ********************************************************/
public enum SearchCategory
{
    ARTIST(1),
    ALBUM(2),
    MUSIC(3);

    private int code;
    SearchCategory(int data) { code = data; }
}
