/*
 * Kinds of detail display, each tied to a fixed int code from 0 for not available to 2 for a list
 * item.
 */
package jp.selvedex.mle.android.mixtrax.utils;

/********************************************************
 * 詳細表示の種類を表すクラス
 ********************************************************/
public enum  DetailType
{
    NotAvailable(0),
    Information(1),
    ListItem(2);

    private int code;
    DetailType(int data) { code = data; }
    public int getCode() { return code; }
}
