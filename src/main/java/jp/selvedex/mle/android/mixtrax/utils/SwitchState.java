/*
 * Three-way on/off state where 0 means not available; On is 1 and Off is 2, unlike ToggleState's
 * codes.
 */
package jp.selvedex.mle.android.mixtrax.utils;

/********************************************************
 * On/Offの状態を表すクラス
 ********************************************************/
public enum SwitchState
{
    NotAvailable(0),
    On(1),
    Off(2);

    private int code;
    SwitchState(int data) { code = data; }
    public int getCode() { return code; }
}
