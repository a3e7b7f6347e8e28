/*
 * Two-value on/off setting whose value is 0 for OFF and 1 for ON, unlike SwitchState's codes.
 */
package jp.selvedex.mle.android.mixtrax.utils;

/********************************************************
 * ON/OFFの設定値を表すクラス
 ********************************************************/
public enum ToggleState
{
    OFF(0),
    ON(1);

    private int value;
    ToggleState(int val) { value = val; }
    public int getValue() { return value; }
}
