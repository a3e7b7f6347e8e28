/*
 * Mutable result pair recording whether something was found and a count, starting at false and 0.
 */
package jp.selvedex.mle.android.mixtrax.utils;

/********************************************************
 * 結果を保持するクラス
 ********************************************************/
public class ScanResult
{
    public boolean found;
    public int count;

    public ScanResult()
    {
        found = false;
        count = 0;
    }
}
