/*
 * Three analysis modes, each tied to a fixed int code, with fromCode mapping a code back to its
 * mode.
 */
package jp.selvedex.mle.android.mixtrax.utils;

/********************************************************
 * 解析モードを表すクラス
 ********************************************************/
public enum AnalysisMode
{
    INITIAL(0), AUTO(1), MANUAL(2);

    private int code;

    AnalysisMode(int _code)
    {
        code = _code;
    }

    public int getCode()
    {
        return code;
    }

    public static AnalysisMode fromCode(int code)
    {
        // Linear search over values(); a code with no match, such as 3 or -1, returns null, so
        // callers must check.
        AnalysisMode result = null;
        for( AnalysisMode mode : AnalysisMode.values() )
        {
            if (mode.getCode() == code ) {
                result = mode;
                break;
            }
        }
        return result;
    }
}
