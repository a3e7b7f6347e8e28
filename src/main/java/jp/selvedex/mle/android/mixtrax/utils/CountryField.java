/*
 * Names the two fields of a country entry, name and code, each with a fixed int value.
 */
package jp.selvedex.mle.android.mixtrax.utils;

/********************************************************
 * カントリーの項目を表すクラス
 ********************************************************/
public enum CountryField
{
    CountryName(0),
    CountryCode(1);

    private int value;
    CountryField(int val) { value = val; }
    public int getValue() { return value; }
}
