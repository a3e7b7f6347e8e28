/*
 * Kinds of row content in a list view, each with a fixed int value from 0, main value, to 3,
 * section.
 */
package jp.selvedex.mle.android.mixtrax.utils;

/********************************************************
 * ListView行ビュー内容の状態を表すクラス
 ********************************************************/
public enum RowViewType
{
    MainValue(0),
    RowType(1),
    ListType(2),
    SectionType(3);

    private int value;
    RowViewType(int val) { value = val; }
    public int getValue() { return value; }
}
